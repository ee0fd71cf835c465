/*
 * Holds process-wide static state for what is playing: the audio chapter list and index, the
 * book's details, the video list, and the picture-story beans. Launchers write these fields and
 * player code reads them. reset clears only the chapter and book fields, leaving video, picture,
 * request-type, digest, activity and error-list fields as they were. The accessors check the index
 * against the list and return null or -1 when nothing valid is selected.
 */
package com.melnodex.child.story.media;

import android.app.Activity;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DownloadBean;

import java.util.ArrayList;
import java.util.List;

public class PlayState {
    public static List<CommonBean> mChapterList;

    public static int mRid;
    public static int mBookId;
    /**
     * -1 means no chapter is selected; getCurrentChapter then returns null.
     */
    public static int mIndex = -1;
    public static CommonBean mCurBook;
    public static long mTotalCount;
    public static int mPlayMode;
    public static int mType;//节目类型
    public static String mBookTitle;
    public static String mArtist;


    public static List<CommonBean> mVideoList;
    public static int mVideoIndex;
    public static CommonBean mVideoParentBean;
    public static int mRequestType;
    public static int mVideoPlayMode;
    public static CommonBean mPictureStoryParentBean;
    public static CommonBean mPictureStoryBean;

    //整个列表的摘要
    public static String mDigest = "";

    public static Activity mActivity;
    public static boolean mPlaying = false;
    public static List<Integer> mErrorList = new ArrayList<>();


    public static void reset() {
        mChapterList = null;
        mRid = 0;
        mBookId = 0;
        mIndex = -1;
        mCurBook = null;
        mTotalCount = 0;
        mBookTitle = "";
        mArtist = "";
    }

    public static String getChapterTitle() {
        // Uses mIndex unchanged between two fixed strings, so index 0 puts 0 in the title.
        return "\u7b2c" + mIndex + "\u56de";
    }

    public static CommonBean getCurrentChapter() {
        // Returns null for a negative index, a missing list or an index past its end.
        if (mIndex >= 0 && mChapterList != null && mIndex < PlayState.mChapterList.size())
            return mChapterList.get(mIndex);
        return null;
    }

    public static CommonBean getCurrentVideo() {
        if (mVideoIndex >= 0 && mVideoList != null && mVideoIndex < PlayState.mVideoList.size())
            return mVideoList.get(mVideoIndex);
        return null;
    }

    /**
     * Requires mCurBook to be set, since its title is read. The rest comes from the bean plus
     * mBookId and mType, with the remaining fields zero or empty.
     */
    public static DownloadBean buildDownloadBean(CommonBean bean) {
        return new DownloadBean(mBookId,
                bean.mRid,
                mCurBook.getWholeTitle(),
                bean.mName,
                0,
                0,
                0,
                "",
                0,
                "",
                bean.mArtist,
                bean.mDuration,
                mType);
    }

    /**
     * Returns -1 when no valid chapter is selected.
     */
    public static int getCurrentRid() {
        CommonBean bean = getCurrentChapter();
        if (null == bean)
            return -1;
        return bean.mRid;
    }
}
