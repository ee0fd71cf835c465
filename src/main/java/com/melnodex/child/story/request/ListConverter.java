/*
 * Turns parsed list responses into DuoList pages of CommonBean and rewrites their addresses
 * against a URL head. toDuoList copies the items and the paging state, then calls resolveUrls on
 * each bean, which changes the beans in place.
 */
package com.melnodex.child.story.request;

import android.text.TextUtils;

import com.melnodex.child.story.api.parse.IListBean;
import com.melnodex.child.story.data.BeanUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.gson.VideoInfo;

import java.util.ArrayList;

public class ListConverter {

    /**
     * Does nothing for a null bean or an empty head. Otherwise it runs the bean's url, image, nav
     * picture and every VideoInfo url through BeanUtils.getTrulyUrl with the head.
     */
    public static void resolveUrls(CommonBean bean, String urlHead) {
        if (bean == null || TextUtils.isEmpty(urlHead)) {
            return;
        }

        bean.setUrl(BeanUtils.getTrulyUrl(urlHead, bean.getUrl()));
        bean.mImgUrl = BeanUtils.getTrulyUrl(urlHead, bean.mImgUrl);
        bean.mNavPic = BeanUtils.getTrulyUrl(urlHead, bean.mNavPic);

        ArrayList<VideoInfo> ones = bean.mVideoInfos;
        if (ones != null && ones.size() > 0) {
            for (VideoInfo one : bean.mVideoInfos) {
                one.setUrl(BeanUtils.getTrulyUrl(urlHead, one.getUrl()));
            }
        }
    }

    public static DuoList<CommonBean> toDuoList(String urlHead, IListBean list) {
        DuoList<CommonBean> duoList = new DuoList<>();
        // A null source gives an empty DuoList with its default page and hasMore values.
        if (list == null) {
            return duoList;
        }
        duoList.addAll(list.getList());
        if (!TextUtils.isEmpty(urlHead)) {
            for (CommonBean bean : duoList) {
                resolveUrls(bean, urlHead);
            }
        }
        duoList.setCurPage(list.getCurPage());
        duoList.setHasMore(list.hasMore());
        return duoList;
    }
}
