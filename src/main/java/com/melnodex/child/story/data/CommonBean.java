/*
 * Describes one media item or category as the app passes it between screens and services.
 * SerializedName keys map the JSON names for Gson, parseFrJson fills a few fields from an org.json
 * object, and the Bundle and Parcel paths carry the bean between components. toBundle and
 * getBeanFmBundle share string keys, and writeToParcel and the Parcel constructor share a field
 * order, so each pair must change together. The play address comes from the plist entries first
 * and then from mUrl, which for VIP items is decrypted into mEncrypUrl and cached there. copy
 * copies each public field's value by reflection, so the copy shares lists and other objects with
 * its source.
 */
package com.melnodex.child.story.data;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import frame.core.common.utils.JsonUtils;
import base.core.lib.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import com.melnodex.child.story.data.gson.VideoInfo;
import com.melnodex.child.story.base.util.AesCipher;
import com.melnodex.child.story.media.PlayerEvents;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class CommonBean implements Parcelable {
    /**
     * Play sources, one per quality. getPlayUrl prefers these over mUrl, and both the Bundle path
     * and the Parcel path carry them.
     */
    @SerializedName("plist")
    public ArrayList<VideoInfo> mVideoInfos = new ArrayList<>();

    /**
     * Resource id. ListV1.normalizeItem treats a first element with an id of 0 or less as a paging
     * record rather than an item.
     */
    @SerializedName(value = "id")
    public int mRid;

    public long mUid;
    public int mAlbumId;
    public String mCtime;
    public String mParentId;
    public String mSearchKey;
    @SerializedName(value = "name")
    public String mName;
    @SerializedName(value = "album")
    public String mAlbum;
    @SerializedName(value = "pic")
    public String mImgUrl;
    /**
     * Read from navpic, or from starpic when that is the key the JSON uses.
     */
    @SerializedName(alternate = "starpic", value = "navpic")
    public String mNavPic;
    @SerializedName(value = "playcnt")
    public long mPlayCount;
    /**
     * Defaults to SourceType.Melnodex when the JSON has no restype. toBundle writes its code and
     * getBeanFmBundle parses it back.
     */
    @SerializedName(value = "restype")
    public SourceType mResType = SourceType.Melnodex;

    @SerializedName(value = "tracks")
    public int mChildNum;

    public String mSnapshot;
    public int mCateId;
    public String mPackageName;
    @SerializedName(value = "artist")
    public String mArtist = "";

    public String mGameUrl;

    @SerializedName(value = "method")
    public int mRequestType;

    public String mUname;
    public String mUAvatar;
    @SerializedName("ismusic")
    public int mIsMusic;

    public int mHotIndex;
    public int mSeries;

    public int mViewStyle;
    /**
     * Part of getSigKey; it starts empty, so a bean with no digest gives a key without extra text.
     */
    public String mDigest = "";
    public String mDesc;
    public String mArea;
    @SerializedName(value = "score")
    public String mScore;

    public int mPraiseCount;
    public int mShareCount;

    public int banlist;
    public String mCreateYear;
    public int mScoreCount;
    public int mOpenType;
    public boolean mIsClickOnce;
    public int mOriginalPrice;
    public int mSales;
    public String mAdType;

    public int mAudioId;
    public int mImgWidth;
    public int mImgHeight;

    public String mContentType;
    public boolean mIsPraised;

    @SerializedName("downurl")
    public String mUrl;

    /**
     * For VIP items, holds the decryptWithFallback result of mUrl, cached by doGetPlayUrl, or an
     * address stored directly by setPlayUrl.
     */
    public String mEncrypUrl;

    public int mRootId;
    public String mAdSrc;
    public String mWebUrl;

    public int mPrice;
    public int mDuration;
    public String mLang;
    @SerializedName("filesize")
    public int mFileSize;
    public String mFrPath;
    public int mPosition = -1;
    public boolean mIsError = false;
    public boolean mIsPlaying = false;
    public int mCacheState = -1;
    public boolean mIsLocal = false;
    public boolean mDloadError = false;
    public String mFilePath;
    public int mDlProgress;
    public int mDownload;
    public boolean mIsLeafCat = false;
    public boolean mIsAd = false;
    public boolean mIsRec = false;
    public int mVer;

    public boolean isVip = false;
    public boolean isEnd;
    public Object mObj;
    public boolean mIsFavorite;
    public int mCommentCount = 0;
    public PlayerEvents.DownloadCallback listener = null;

    public boolean isNew;
    public int mNewChapter;
    public int mHasSeq = 0;
    public int mPlayto;
    /**
     * Picks the suffix in getCacheName and ends the key in getSigKey. It is not parceled, so it
     * returns to 0 after unparceling.
     */
    public int mType;
    // transient: the cover bitmap stays out of the JSON that Gson reads and writes
    public transient Bitmap mBitmap;
    public String mSummary;
    public int mChildType;

    /**
     * Rebuilds a bean from a bundle made by toBundle, and a null bundle or any thrown error gives
     * null. The id, method, title and search key go through the four-argument constructor, and
     * other keys missing from the bundle read as 0, false or null.
     */
    public static CommonBean getBeanFmBundle(Bundle b) {
        if (b == null) {
            return null;
        }
        CommonBean bean;
        try {
            bean = new CommonBean(b.getInt("Rid"), b.getInt("Method"),
                    b.getString("Title"), b.getString("SearchKey"));
            bean.mAlbum = b.getString("Album");
            bean.mFrPath = b.getString("FrmPath");
            bean.mWebUrl = b.getString("WebUrl");
            bean.mResType = SourceType.parse(b.getString("ResType"));
            bean.mIsLeafCat = b.getBoolean("isLeafCat");
            bean.mUrl = b.getString("Url");
            bean.isVip = b.getBoolean("IsVIP");
            bean.mVer = b.getInt("Ver");
            bean.mChildNum = b.getInt("ChildNum");
            bean.mImgUrl = b.getString("Img");
            bean.mScore = b.getString("Score");
            bean.mRootId = b.getInt("RootId");
            if (b.containsKey("ViewStyle")) {
                bean.mViewStyle = b.getInt("ViewStyle");
            }
            bean.banlist = b.getInt("Banlist");
            // Becomes null when plist is missing, replacing the empty list the field starts with;
            // getPlayUrl and toBundle both accept a null list.
            bean.mVideoInfos = b.getParcelableArrayList("plist");
        } catch (Throwable e) {
            return null;
        }
        return bean;
    }

    public static CommonBean copy(CommonBean src) {
        if (src == null) {
            return null;
        }
        CommonBean bean = new CommonBean();
        // getFields lists the public fields of the runtime class, including inherited and static
        // ones such as CREATOR. A field that cannot be set prints its stack trace and is skipped,
        // and the result is always a plain CommonBean.
        Field[] arr = src.getClass().getFields();
        for (Field f : arr) {
            f.setAccessible(true);
            try {
                f.set(bean, f.get(src));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return bean;
    }

    /**
     * Reads a small set of keys; missing ones get defaults such as "melnodex" for restype. Any parse
     * error gives null.
     */
    public static CommonBean parseFrJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            CommonBean bean = new CommonBean();
            bean.mRid = JsonUtils.getInt(jsonObject, "id");
            bean.mRequestType = JsonUtils.getInt(jsonObject, "method");
            // A missing name falls back to a fixed default title, while a missing album or search
            // key falls back to an empty string.
            bean.mName = JsonUtils.getString(jsonObject, "name", "儿歌豆豆");
            bean.mAlbum = JsonUtils.getString(jsonObject, "album", "");
            bean.mSearchKey = JsonUtils.getString(jsonObject, "searchKey", "");
            bean.mResType = SourceType.parse(JsonUtils.getString(jsonObject, "restype", "melnodex"));
            bean.mViewStyle = JsonUtils.getInt(jsonObject, "viewstyle", 0);
            return bean;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Used by getBeanFmBundle to restore the four core values from a Bundle; every other field
     * keeps its declared default.
     */
    public CommonBean(int rid, int reqType, String name, String searchKey) {
        mRid = rid;
        mRequestType = reqType;
        mName = name;
        if (searchKey != "") {
            mSearchKey = searchKey;
        }
        mIsFavorite = false;
    }

    public CommonBean() {
        mIsFavorite = false;
    }

    @Override
    public String toString() {
        return "tableid = " + mRid + "; title = " + mName + "; count = "
                + mPlayCount + "; popularity = " + mHotIndex + "; imageurl = "
                + mImgUrl + "; bitmap = " + mBitmap + "; newchapter = " + mNewChapter + " ;";
    }

    /**
     * Example: mRid 42 gives 42_chapter_V2 when mType is 2, 42_local when mType is 3, and
     * 42_song_V2 for any other type.
     */
    public String getCacheName() {
        if (mType == 2) // 单集
            return mRid + "_chapter_V2";
        else if (mType == 3)
            return mRid + "_local"; // 本地歌曲
        else
            return mRid + "_song_V2";
    }

    /**
     * The int and the strings join as text: mRid 42, mDigest "ab" and mType 1 give "42ab_1".
     */
    public String getSigKey() {
        return mRid + mDigest + "_" + mType;
    }

    public String getUrl() {
        return getPlayUrl();
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    /**
     * Scans plist in order and returns the first entry with a vq of 1 or lower and a non-empty
     * url. When the list is null or empty, or no entry matches, it falls back to doGetPlayUrl.
     */
    public String getPlayUrl() {
        if (mVideoInfos == null || mVideoInfos.size() == 0) {
            return doGetPlayUrl();
        }
        for (int i = 0; i < mVideoInfos.size(); i++) {
            VideoInfo info = mVideoInfos.get(i);
            if (info.getVq() <= 1 && !TextUtils.isEmpty(info.getUrl())) {
                return info.getUrl();
            }
        }
        return doGetPlayUrl();
    }

    /**
     * Writes to the field that doGetPlayUrl reads for the current VIP state, so a VIP address set
     * here is returned as it is, without decryption.
     */
    public void setPlayUrl(String url) {
        if (isVip) {
            mEncrypUrl = url;
        } else {
            mUrl = url;
        }
    }

    /**
     * For a VIP item the first call decrypts mUrl and caches the result in mEncrypUrl, so later
     * calls skip decryption unless the cached value is empty. A non-VIP item returns mUrl
     * unchanged.
     */
    public String doGetPlayUrl() {
        if (isVip) {
            if (StringUtils.isEmpty(mEncrypUrl)) {
                mEncrypUrl = AesCipher.decryptWithFallback(mUrl);
            }
            return mEncrypUrl;
        } else {
            return mUrl;
        }
    }


    /** Not yet downloaded, with a download progress between 0 and 100 (both excluded). */
    public boolean isDownloading() {
        // Example: mDownload 0 with progress 50 counts as downloading, while progress 0 or 100, or
        // mDownload 1, does not.
        return mDownload != 1 && mDlProgress > 0 && mDlProgress < 100;
    }

    // 标题，有歌手时带上歌手名
    public String getWholeTitle() {
        // Example: name "Song" with artist "Band" gives "Song - Band"; because mArtist starts
        // empty, a bean that never gets an artist gives just the name.
        if (StringUtils.isEmpty(mArtist)) {
            return mName;
        } else {
            return mName + " - " + mArtist;
        }
    }

    /**
     * Passes the bean's own path and root id, so those two fields are written back with their
     * current values.
     */
    public Bundle toBundle() {
        return toBundle(mFrPath, mRootId);
    }

    /**
     * Writes every key that getBeanFmBundle reads, and also stores fmPath and rootId on this bean,
     * so calling it changes the bean. The capacity of 12 is only a hint, and the bundle grows to
     * hold all 19 entries.
     */
    public Bundle toBundle(String fmPath, int rootId) {
        Bundle b = new Bundle(12);
        b.putInt("Rid", mRid);
        b.putInt("Method", mRequestType);
        b.putString("Title", mName);
        b.putString("SearchKey", mSearchKey);
        b.putString("Album", mAlbum);
        b.putString("WebUrl", mWebUrl);
        b.putString("ResType", mResType.getCode());
        b.putBoolean("isLeafCat", mIsLeafCat);
        b.putString("Url", mUrl);
        b.putString("Img", mImgUrl);
        // An empty score is written as 8.3, so a round trip through the Bundle turns a missing
        // score into 8.3.
        b.putString("Score", StringUtils.isEmpty(mScore) ? "8.3" : mScore);
        mFrPath = fmPath;
        b.putString("FrmPath", fmPath);
        b.putBoolean("IsVIP", isVip);
        b.putInt("Ver", mVer);
        b.putInt("ChildNum", mChildNum);
        mRootId = rootId;
        b.putInt("RootId", rootId);
        b.putInt("ViewStyle", this.mViewStyle);
        b.putInt("Banlist", this.banlist);
        b.putParcelableArrayList("plist", mVideoInfos);
        return b;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CommonBean(Parcel) reads these fields back in exactly this order. Adding or moving a write
     * breaks unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields not written here, such as mType, mDigest, mBitmap, mObj and listener, come back
        // with their defaults after unparceling.
        dest.writeString(this.mParentId);
        dest.writeInt(this.mRid);
        dest.writeLong(this.mUid);
        dest.writeInt(this.mAlbumId);
        dest.writeString(this.mCtime);
        dest.writeString(this.mUname);
        dest.writeString(this.mUAvatar);
        dest.writeString(this.mName);
        dest.writeString(this.mAlbum);
        dest.writeString(this.mArtist);
        dest.writeString(this.mUrl);
        dest.writeString(this.mEncrypUrl);
        dest.writeInt(this.mDuration);
        dest.writeLong(this.mPlayCount);
        dest.writeInt(this.mRequestType);
        dest.writeString(this.mSearchKey);
        dest.writeInt(this.mPosition);
        dest.writeByte(this.mIsFavorite ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsPlaying ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsLocal ? (byte) 1 : (byte) 0);
        dest.writeString(this.mFilePath);
        dest.writeString(this.mImgUrl);
        dest.writeString(this.mNavPic);
        dest.writeString(this.mSnapshot);
        dest.writeInt(this.mChildNum);
        dest.writeInt(this.mIsMusic);
        dest.writeInt(this.mFileSize);
        dest.writeInt(this.mDownload);
        dest.writeInt(this.mDlProgress);
        dest.writeString(this.mFrPath);
        dest.writeInt(this.mRootId);
        dest.writeString(this.mAdSrc);
        dest.writeString(this.mWebUrl);
        dest.writeInt(this.mPrice);

        dest.writeInt(this.mOriginalPrice);
        dest.writeInt(this.mSales);

        dest.writeString(this.mAdType);
        dest.writeInt(this.mViewStyle);
        dest.writeInt(this.mOpenType);
        dest.writeByte(this.mIsClickOnce ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPackageName);
        dest.writeString(this.mDesc);
        dest.writeInt(this.mVer);
        dest.writeString(this.mCreateYear);
        dest.writeString(this.mArea);
        dest.writeString(this.mLang);
        dest.writeString(this.mContentType);
        dest.writeString(this.mScore);
        dest.writeByte(this.isEnd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsRec ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mAudioId);
        dest.writeInt(mImgWidth);
        dest.writeInt(mImgHeight);
        dest.writeByte(this.mIsPraised ? (byte) 1 : (byte) 0);
        dest.writeInt(mPraiseCount);
        dest.writeInt(mShareCount);
        // The constructor reads this list back with VideoInfo.CREATOR, and a null list is written
        // as a length of -1 and read back as null.
        dest.writeTypedList(mVideoInfos);
        dest.writeInt(banlist);
    }

    protected CommonBean(Parcel in) {
        this.mParentId = in.readString();
        this.mRid = in.readInt();
        this.mUid = in.readLong();
        this.mAlbumId = in.readInt();
        this.mCtime = in.readString();
        this.mUname = in.readString();
        this.mUAvatar = in.readString();
        this.mName = in.readString();
        this.mAlbum = in.readString();
        this.mArtist = in.readString();
        this.mUrl = in.readString();
        this.mEncrypUrl = in.readString();
        this.mDuration = in.readInt();
        this.mPlayCount = in.readLong();
        this.mRequestType = in.readInt();
        this.mSearchKey = in.readString();
        this.mPosition = in.readInt();
        this.mIsFavorite = in.readByte() != 0;
        this.mIsPlaying = in.readByte() != 0;
        this.mIsLocal = in.readByte() != 0;
        this.mFilePath = in.readString();
        this.mImgUrl = in.readString();
        this.mNavPic = in.readString();
        this.mSnapshot = in.readString();
        this.mChildNum = in.readInt();
        this.mIsMusic = in.readInt();
        this.mFileSize = in.readInt();
        this.mDownload = in.readInt();
        this.mDlProgress = in.readInt();
        this.mFrPath = in.readString();
        this.mRootId = in.readInt();
        this.mAdSrc = in.readString();
        this.mWebUrl = in.readString();
        this.mPrice = in.readInt();

        this.mOriginalPrice = in.readInt();
        this.mSales = in.readInt();

        this.mAdType = in.readString();
        this.mViewStyle = in.readInt();
        this.mOpenType = in.readInt();
        this.mIsClickOnce = in.readByte() != 0;
        this.mPackageName = in.readString();
        this.mDesc = in.readString();
        this.mVer = in.readInt();
        this.mCreateYear = in.readString();
        this.mArea = in.readString();
        this.mLang = in.readString();
        this.mContentType = in.readString();
        this.mScore = in.readString();
        this.isEnd = in.readByte() != 0;
        this.isVip = in.readByte() != 0;
        this.mIsRec = in.readByte() != 0;
        this.mAudioId = in.readInt();
        this.mImgWidth = in.readInt();
        this.mImgHeight = in.readInt();
        this.mIsPraised = in.readByte() != 0;
        this.mPraiseCount = in.readInt();
        this.mShareCount = in.readInt();
        this.mVideoInfos = in.createTypedArrayList(VideoInfo.CREATOR);
        this.banlist = in.readInt();
    }

    /**
     * Android uses this to rebuild single beans and bean arrays from a Parcel through the
     * protected constructor.
     */
    public static final Creator<CommonBean> CREATOR = new Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel source) {
            return new CommonBean(source);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };

    /**
     * Collects a few values, and build() copies them into a new CommonBean each time it is called,
     * so one builder can produce several beans. mTitle starts empty, so an unset title gives an
     * empty name rather than null.
     */
    public static class Builder {
        private int mRid;
        private long mUid;
        private String mTitle = "";
        private int mRequestType;
        private int mRootId;
        private int mViewStyle;
        private String mFrmPath;

        public CommonBean build() {
            CommonBean abtBean = new CommonBean();
            abtBean.mRid = mRid;
            abtBean.mUid = mUid;
            abtBean.mRequestType = mRequestType;
            abtBean.mName = mTitle;
            abtBean.mViewStyle = mViewStyle;
            abtBean.mRootId = mRootId;
            abtBean.mFrPath = mFrmPath;
            return abtBean;
        }

        public Builder setFrmPath(String frmPath) {
            this.mFrmPath = frmPath;
            return this;
        }

        public Builder setRequestType(int requestType) {
            this.mRequestType = requestType;
            return this;
        }

        public Builder setRid(int rid) {
            this.mRid = rid;
            return this;
        }

        public Builder setRootId(int rootId) {
            this.mRootId = rootId;
            return this;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setUid(long uid) {
            this.mUid = uid;
            return this;
        }

        public Builder setViewStyle(int viewStyle) {
            this.mViewStyle = viewStyle;
            return this;
        }

    }
}
