/*
 * Starts playback requests from an Activity. playChapter stores an audio chapter list and its book
 * in PlayState statics and broadcasts an intent, and playPicture stores a picture-story bean and
 * opens BookActivity. getInstance returns one shared instance and replaces the static activity on
 * each call, so every request uses the most recently passed Activity. Both paths stop early when
 * AdGate refuses the bean.
 */
package com.melnodex.child.story.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnodex.child.doudou.ui.activity.BookActivity;
import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.GlobalData;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import app.util.SystemUtils;
import app.util.ToastUtils;

import java.util.ArrayList;

public class PlayLauncher {
    private static PlayLauncher instance = new PlayLauncher();
    /**
     * Overwritten by each getInstance call and never cleared, so it keeps the last Activity passed
     * in.
     */
    private static Activity activity;

    public static PlayLauncher getInstance(Activity activity) {
        PlayLauncher.activity = activity;
        return instance;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * 检查是否和手机中的开发者模式 - 不保留活动功能 有冲突
     */
    private boolean checkDeveloperOption() {
        // If the system setting that finishes activities at once is on, this shows a dialog whose
        // second button opens developer settings, and returns false to block playback.
        if (AdGate.isAlwaysFinishActivities()) {
            DialogBuilder.with(activity, R.id.common_dialog).show("\u63d0\u793a",
                    "\u8bf7\u5173\u95ed'\u5f00\u53d1\u8005\u9009\u9879'\u4e2d'\u4e0d\u4fdd\u7559\u6d3b\u52a8'\u529f\u80fd\uff0c\u518d\u5c1d\u8bd5\u64ad\u653e",
                    new DialogButton("\u53d6\u6d88 ", null),
                    new DialogButton("\u8bbe\u7f6e ", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SystemUtils.openDevelopmentSettings(activity);

                        }
                    })
            );

            return false;
        }
        return true;
    }

    private void checkMobileTraffic() {
        // The traffic toast appears only while GlobalData.PLAY_MOBILE_TIP is false and the network
        // is mobile; the flag is then set so it does not show again.
        if (!GlobalData.PLAY_MOBILE_TIP && NetworkStateUtil.isMobileNetwork()) {
            ToastUtils.showShortToast(AppConfig.getString(R.string.toast_traffic_tips));
            GlobalData.PLAY_MOBILE_TIP = true;
        }
    }

    public void playChapter(DuoList<CommonBean> chapterList, CommonBean parentBean, int index) {
        if (null == chapterList) {
            ToastUtils.showLongToast("\u6570\u636e\u9519\u8bef\uff0c\u65e0\u6cd5\u64ad\u653e");
            return;
        }
        if (getActivity() == null) return;
        if (chapterList != null && index >= 0 && index < chapterList.size()) {
            // AdGate is consulted only for an index inside the list; an out-of-range index skips
            // the check and is still stored.
            if (!AdGate.shouldShowBean(chapterList.get(index), activity, "audo_click")) {
                return;
            }
        }
        checkMobileTraffic();
        // PlayState is filled before the broadcast is sent, so the receiver reads the new list and
        // index.
        PlayState.mChapterList = chapterList;
        PlayState.mIndex = index;
        PlayState.mRequestType = 4;

        // Without a parent bean the book fields keep whatever an earlier request left there.
        if (null != parentBean) {
            PlayState.mBookId = parentBean.mRid;
            PlayState.mCurBook = parentBean;
            PlayState.mTotalCount = parentBean.mPlayCount;
            PlayState.mBookTitle = parentBean.mName;
            PlayState.mType = parentBean.mType;
            PlayState.mDigest = parentBean.mDigest;
        }
        Intent intent = new Intent("melnodex.child.story.play");
        getActivity().sendBroadcast(intent);
        // History is saved even when parentBean is null.
        HistoryDataMgr.Ins.save(parentBean, index, chapterList);
        if (null != parentBean) {
            UmengInit.onEventWithValue("PlaySrc", parentBean.mRequestType +
                    "");
        }
    }

    public void playPicture(CommonBean picBean, CommonBean parentBean) {
        // Without a shelf list, BookActivity gets null and position -1.
        playPicture(picBean, parentBean, null, -1);
    }

    /**
     * list and pos hand a shelf's books and the chosen one to BookActivity, for its book strip and 下一本.
     */
    public void playPicture(CommonBean picBean, CommonBean parentBean, ArrayList<CommonBean> list, int pos) {
        if (null == picBean) return;
        if (getActivity() == null) return;
        if (!AdGate.shouldShowBean(picBean, activity, "pic_click")) return;
        // AdGate is checked before the developer-option dialog, so a refused bean never shows that
        // dialog.
        if (!checkDeveloperOption()) return;

        // The beans are stored before BookActivity starts, so the new screen can read them.
        PlayState.mPictureStoryBean = picBean;
        PlayState.mPictureStoryParentBean = parentBean;
        PlayState.mRequestType = 19;
        BookActivity.start(getActivity(), list, pos);

        if (null != parentBean) {
            // A play log is sent only when a parent bean is given.
            LogHelper.sendPlayLog(PlayState.mPictureStoryBean.mRid, parentBean.mRid, parentBean.mRootId, 18,
                    parentBean.mFrPath);
        }

    }

}
