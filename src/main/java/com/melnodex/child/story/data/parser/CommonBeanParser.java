/*
 * Maps one JSON item object to a CommonBean and back; the list parsers and the recent-play store
 * use it. One shared instance holds a CDN host, and every URL field passes through
 * BeanUtils.getTrulyUrl with it. Setting the host through getIns(host) therefore affects later
 * parses by all callers. parse reads each field with a default and applies several fallbacks,
 * where later steps can overwrite earlier ones. serialize writes keys that parse reads back, some
 * under different names.
 */
package com.melnodex.child.story.data.parser;

import frame.core.common.utils.JsonUtils;
import base.core.lib.util.StringUtils;
import com.google.gson.reflect.TypeToken;

import com.melnodex.child.story.data.BeanUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.gson.GsonHelper;
import com.melnodex.child.story.data.gson.VideoInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBeanParser implements IParseByJson<CommonBean> {

    /**
     * Shared by every caller; it keeps its value until replaced and is unset before any
     * getIns(host) call.
     */
    private String cdnhost;

    private static CommonBeanParser mIns = new CommonBeanParser();

    public static CommonBeanParser getIns() {
        return mIns;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    /**
     * Changes the singleton, so the host stays in effect for later getIns() callers too.
     */
    public static CommonBeanParser getIns(String cdnhost) {
        mIns.setCdnhost(cdnhost);
        return mIns;
    }

    @Override
    public CommonBean parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CommonBean bean = new CommonBean();
        bean.mName = JsonUtils.getString(json, "name", "");
        bean.setUrl(BeanUtils.getTrulyUrl(cdnhost, JsonUtils.getString(json, "url", "")));
        // Falls back to downurl when url gives an empty play URL.
        if (StringUtils.isEmpty(bean.getPlayUrl())) {
            bean.setUrl(BeanUtils.getTrulyUrl(cdnhost, JsonUtils.getString(json, "downurl", "")));
        }

        bean.mRid = JsonUtils.getInt(json, "id", 0);
        bean.mUid = JsonUtils.getInt(json, "uid", 0);
        bean.mUname = JsonUtils.getString(json, "uname", "");
        bean.mUAvatar = JsonUtils.getString(json, "uavatar", "");
        bean.mChildType = JsonUtils.getInt(json, "child", 0);
        bean.mRequestType = JsonUtils.getInt(json, "method", 0);
        // A missing playcnt defaults to 10, not 0.
        bean.mPlayCount = JsonUtils.getLong(json, "playcnt", 10L);
        // Converts seconds held as a double to truncated milliseconds: 12.5 becomes 12500, and
        // 0.0004 becomes 0.
        bean.mDuration = (int) (JsonUtils.getDouble(json, "duration", 0.0) * 1000.0);
        bean.mArtist = JsonUtils.getString(json, "artist", "");
        if (StringUtils.isEmpty(bean.mArtist)) {
            // The uploader name stands in for an empty artist.
            bean.mArtist = bean.mUname;
        }
        bean.mAlbum = JsonUtils.getString(json, "album", "");
        bean.mIsMusic = JsonUtils.getInt(json, "ismusic", 0);
        bean.mCateId = JsonUtils.getInt(json, "cateid", 0);
        bean.mFileSize = JsonUtils.getInt(json, "filesize", 0);
        bean.mScore = JsonUtils.getString(json, "score", "0");
        bean.mCtime = JsonUtils.getString(json, "ctime", "");
        bean.mChildNum = JsonUtils.getInt(json, "tracks", 0);
        if (bean.mChildNum == 0) {
            // tracks takes precedence, and total is used only when tracks is missing or 0.
            bean.mChildNum = JsonUtils.getInt(json, "total", 0);
        }
        bean.mImgUrl = BeanUtils.getTrulyUrl(cdnhost, JsonUtils.getString(json, "pic", ""));
        bean.mAdSrc = JsonUtils.getString(json, "adsrc", "");
        bean.mIsClickOnce = JsonUtils.getInt(json, "clickonce", 0) > 0;
        bean.mWebUrl = BeanUtils.getTrulyUrl(cdnhost, JsonUtils.getString(json, "weburl", ""));
        bean.mPrice = JsonUtils.getInt(json, "price", 0);
        bean.mOriginalPrice = JsonUtils.getInt(json, "originalprice", 0);
        bean.mSales = JsonUtils.getInt(json, "sales", 0);
        bean.mAdType = JsonUtils.getString(json, "fixed", "");

        bean.mPackageName = JsonUtils.getString(json, "pkgname", "");
        if (StringUtils.isEmpty(bean.mPackageName)) {
            bean.mPackageName = JsonUtils.getString(json, "package_name", "");
        }
        String url = JsonUtils.getString(json, "game_url", "");
        url = BeanUtils.getTrulyUrl(cdnhost, url);
        if (!StringUtils.isEmpty(url)) {
            // A non-empty game_url overrides the url or downurl chosen above.
            bean.setUrl(url);
        }
        bean.mDesc = JsonUtils.getString(json, "desc", "");
        bean.mVer = JsonUtils.getInt(json, "ver", 0);
        bean.mViewStyle = JsonUtils.getInt(json, "viewstyle", 1);
        bean.mOpenType = JsonUtils.getInt(json, "opentype", 1);
        bean.isVip = JsonUtils.getInt(json, "isvip", 0) > 0;
        String resType = JsonUtils.getString(json, "restype", "melnodex");
        bean.mResType = SourceType.parse(resType);
        if (SourceType.Youku.equals(bean.mResType)) {
            // When mResType equals SourceType.Youku, playkey replaces the URL if present;
            // otherwise the current URL is kept.
            bean.setUrl(JsonUtils.getString(json, "playkey", bean.getUrl()));
        }

        bean.mIsLeafCat = JsonUtils.getInt(json, "isLeaf", 0) == 1;
        bean.mCreateYear = JsonUtils.getString(json, "tvYear", "");
        bean.mArea = JsonUtils.getString(json, "area", "");
        bean.mLang = JsonUtils.getString(json, "lang", "");
        bean.mContentType = JsonUtils.getString(json, "contentType", "");

        // 0 表示连载中，1已完结
        bean.isEnd = JsonUtils.getInt(json, "isend", 1) > 0;

        // 0 非新片，1 新片
        bean.isNew = JsonUtils.getInt(json, "isnew", 0) > 0;

        // searchkey wins, then hasseq as a decimal string (3 becomes "3"), then the name.
        if (json.has("searchkey")) {
            bean.mSearchKey = json.getString("searchkey");
        } else if (json.has("hasseq")) {
            bean.mSearchKey = json.getInt("hasseq") + "";
        } else {
            bean.mSearchKey = bean.mName;
        }

        bean.mNavPic = JsonUtils.getString(json, "starpic", "");
        if (StringUtils.isEmpty(bean.mNavPic)) {
            // starpic is preferred over navpic, and the chosen value is then passed through the
            // CDN host.
            bean.mNavPic = JsonUtils.getString(json, "navpic", "");
        }
        bean.mNavPic = BeanUtils.getTrulyUrl(cdnhost, bean.mNavPic);
        bean.mAlbumId = JsonUtils.getInt(json, "pid", 0);
        bean.mPosition = JsonUtils.getInt(json,"position",0);
        bean.mSnapshot = JsonUtils.getString(json,"snapshot","");

        bean.mAudioId = JsonUtils.getInt(json,"audioid",0);
        bean.mImgWidth = JsonUtils.getInt(json,"width",0);
        bean.mImgHeight = JsonUtils.getInt(json,"height",0);

        bean.mShareCount = JsonUtils.getInt(json,"share",0);
        bean.mPraiseCount = JsonUtils.getInt(json,"praise",0);

        //黑名单
        bean.banlist = JsonUtils.getInt(json,"banlist",0);
        try {
            JSONArray vArray = JsonUtils.getJSONArray(json,"plist");
            if(vArray != null){
                // Gson decodes plist into VideoInfo objects, and each URL is then passed through
                // the CDN host; any exception here is swallowed without failing the rest of the
                // bean.
                bean.mVideoInfos = GsonHelper.getGson().fromJson(vArray.toString(), new TypeToken<List<VideoInfo>>() {
                }.getType());
                if (bean.mVideoInfos != null && bean.mVideoInfos.size() > 0){
                    for (VideoInfo info : bean.mVideoInfos) {
                        info.setUrl(BeanUtils.getTrulyUrl(cdnhost,info.getUrl()));
                    }
                }
            }
        } catch (Exception e){
        }

        // Orders the infos by VideoInfo's natural ordering.
        Collections.sort(bean.mVideoInfos);

        return bean;
    }

    @Override
    public JSONObject serialize(CommonBean bean) {
        Map<String, Object> retMap = new HashMap<String, Object>();
        retMap.put("name", bean.mName);
        // The URL is written as both downurl and game_url, so parse recovers it through either
        // branch; the url key itself is not written.
        retMap.put("downurl", bean.getUrl());
        retMap.put("id", bean.mRid);
        retMap.put("child", bean.mChildType);
        retMap.put("method", bean.mRequestType);
        retMap.put("playcnt", bean.mPlayCount);
        // Converts milliseconds back to seconds: 12500 becomes 12.5.
        retMap.put("duration", bean.mDuration * 1.0 / 1000);
        retMap.put("artist", bean.mArtist);
        retMap.put("album", bean.mAlbum);
        retMap.put("ismusic", bean.mIsMusic);
        retMap.put("cateid", bean.mCateId);
        retMap.put("filesize", bean.mFileSize);
        retMap.put("score", bean.mScore);
        // The child count goes under total, which parse reads when tracks is absent.
        retMap.put("total", bean.mChildNum);
        retMap.put("pic", bean.mImgUrl);
        retMap.put("adsrc", bean.mAdSrc);
        retMap.put("clickonce", bean.mIsClickOnce ? 1 : 0);
        retMap.put("weburl", bean.mWebUrl);
        retMap.put("price", bean.mPrice);
        retMap.put("originalprice", bean.mOriginalPrice);
        retMap.put("sales", bean.mSales);
        retMap.put("fixed", bean.mAdType);
        retMap.put("viewstyle", bean.mViewStyle);
        retMap.put("opentype", bean.mOpenType);

        retMap.put("pkgname", bean.mPackageName);
        retMap.put("game_url", bean.getUrl());
        retMap.put("desc", bean.mDesc);
        retMap.put("ver", bean.mVer);
        retMap.put("searchkey", bean.mSearchKey);

        String sourceType;
        // A null source type is written as melnodex, the same default that parse uses.
        if(bean.mResType == null){
            sourceType = "melnodex";
        }else {
            sourceType = bean.mResType.getCode();
        }

        retMap.put("restype",sourceType);

        retMap.put("isLeaf", bean.mIsLeafCat ? 1 : 0);
        retMap.put("tvYear", bean.mCreateYear);
        retMap.put("area", bean.mArea);
        retMap.put("lang", bean.mLang);
        retMap.put("contentType", bean.mContentType);
        retMap.put("isvip", bean.isVip ? 1 : 0);
        retMap.put("uid",bean.mUid);
        retMap.put("uname",bean.mUname);
        retMap.put("uavatar",bean.mUAvatar);
        retMap.put("position",bean.mPosition);
        retMap.put("snapshot",bean.mSnapshot);
        retMap.put("banlist",bean.banlist);

        // Keys such as isend, isnew, navpic, pid, audioid, width, height, share and praise are not
        // written, so a re-parsed bean gets parse's defaults for them, e.g. isend 1.
        JSONObject json = new JSONObject(retMap);

        // plist is always written, as an empty array when there are no video infos.
        JSONArray vArray = new JSONArray();
        if(bean.mVideoInfos != null){
            for (VideoInfo info : bean.mVideoInfos) {
                vArray.put(info.toJSONObject());
            }
        }

        try {
            json.put("plist", vArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
