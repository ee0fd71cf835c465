/*
 * Story-list entry that carries both display fields and request fields; it builds its own cache
 * file name, signature key and display title from mBookId, mType, mDigest, mTitle and mArtist.
 */
package com.melnodex.child.story.data;

import android.graphics.Bitmap;

import base.core.lib.util.StringUtils;

/**
 * 故事列表
 */
public class BookBean {
    public int mNewChapter;
    public String mTitle;
    public int mBookId;
    public String mImgUrl;
    public String mSummary;
    public int mCount;
    public int mHotIndex;
    public String mDigest = "";
    public String mArtist = "";


    public String mSearchKey;
    public int mRequestType; // 请求类型
    public int mType; // 歌谱点歌类型, 1点歌，2歌谱,3本地上传
    public int mChildType;

    public Bitmap mBitmap;

    public BookBean() {
    }

    /**
     * Sets both mTitle and mSearchKey to name; mType stays 0, so getCacheName gives the _song_V2
     * form.
     */
    public BookBean(int bookId, int itemType, int type, String name) {
        mBookId = bookId;
        mChildType = itemType;
        mRequestType = type;
        mTitle = name;
        mSearchKey = name;
    }

    /**
     * Chooses a suffix by mType: 2 gives chapter, 3 gives local and any other value gives song;
     * for example id 42 with mType 2 gives "42_chapter_V2".
     */
    public String getCacheName() {
        String name;
        if (mType == 2) {
            name = mBookId + "_chapter_V2";
        } else {
            if (mType == 3) {
                name = mBookId + "_local";
            } else {
                name = mBookId + "_song_V2";
            }
        }
        return name;
    }

    /**
     * Joins id and digest with no separator before the underscore: id 42, digest "ab" and mType 1
     * give "42ab_1".
     */
    public String getSigKey() {
        return mBookId + mDigest + "_" + mType;
    }

    /**
     * Returns only the title when StringUtils reports the artist empty, otherwise "title -
     * artist".
     */
    public String getWholeTitle() {
        if (StringUtils.isEmpty(mArtist))
            return mTitle;
        return mTitle + " - " + mArtist;
    }

    /**
     * Labels mBookId as tableid and mHotIndex as popularity, and prints the bitmap through its own
     * toString.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("tableid = ");
        builder.append(mBookId);
        builder.append("; title = ");
        builder.append(mTitle);
        builder.append("; count = ");
        builder.append(mCount);
        builder.append("; popularity = ");
        builder.append(mHotIndex);
        builder.append("; imageurl = ");
        builder.append(mImgUrl);
        builder.append("; bitmap = ");
        builder.append(mBitmap);
        builder.append("; newchapter = ");
        builder.append(mNewChapter);
        builder.append(" ;");
        return builder.toString();
    }

}
