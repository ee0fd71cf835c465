/*
 * Audio category screen: rows come from an AudioListAdapter and a three-column grid is backed by a
 * GridAdapter of 9 audio entries built from commonBean. Tapping a row builds a playlist of the
 * non-ad items and hands it to MediaPlayerMgr with the tapped item's index in that list. A
 * download button checks the item, starts a download task and logs it; progress returns through
 * mDownloadUpdater and through DownloadUpdateEvent, and both redraw only the affected rows.
 * adapter, listView, dataList and commonBean are state inherited from DuoHomeListViewFrg.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import common.core.base.util.ToastUtil;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.event.download.DownloadEvents.DownloadUpdateEvent;
import com.melnodex.child.story.helper.download.DownloadChecker;
import com.melnodex.child.story.helper.stat.EventLogger;
import com.melnodex.child.story.logic.list.ItemUpdateHelper;
import com.melnodex.child.story.media.MediaPlayerMgr;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridAdapter;
import com.melnodex.child.story.util.ScreenUtils;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 音频分类列表界面
 */

public class AudioHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    /**
     * Created in initPlayPanel and attached to each bean whose download starts, so it stays null
     * until the play panel is set up.
     */
    private ItemUpdateHelper mDownloadUpdater = null;

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        // Builds a new adapter on every call; AudioBookListFrg overrides this to build it once.
        return new AudioListAdapter(getHostActivity());
    }

    @Override
    protected GridAdapter attachFailedView() {
        return new GridAdapter(getHostActivity(), 9, commonBean, GridAdapter.ContentType.Audio);
    }

    @Override
    protected boolean checkAutoLoad() {
        return true;
    }

    @Override
    protected boolean isBottomEnabled() {
        return false;
    }

    @Override
    protected void onGridCreated(UnScrollGridView gridView) {
        gridView.setNumColumns(3);
        gridView.setPadding(0, 0, 0, 0);
        gridView.setVerticalSpacing(0);
        gridView.setBackgroundResource(R.color.block_divider);
    }

    @Override
    protected void initPlayPanel(View playPanel) {
        // The callback lets the helper read items by index and redraw one row instead of the whole
        // list.
        mDownloadUpdater = new ItemUpdateHelper(new ItemUpdateHelper.ItemAdapterCallback() {
            @Override
            public CommonBean getItem(int index) {
                return adapter.getItem(index);
            }

            @Override
            public void refreshItem(int position) {
                listView.refreshItem(position);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All padding values become zero except the large one, which is 8dp converted to pixels
        // for the screen density.
        paddingBottom = paddingMedium = paddingSmall = 0;
        paddingLarge = ScreenUtils.dp2px(getHostActivity(), 8.0F);
    }

    @Override
    public void onClick(View view) {
        if (null == view)
            return;
        // The row position must be stored in the clicked view's tag as decimal text; a non-numeric
        // tag makes parseInt throw.
        int pos = Integer.parseInt(view.getTag().toString());
        CommonBean bean = adapter.getItem(pos);
        if (null == bean)
            return;

        if (view.getId() == R.id.download_btn) {
            // If DownloadChecker refuses, nothing is shown, queued or logged.
            if (!DownloadChecker.check(bean, getHostActivity(), "download"))
                return;
            ToastUtil.show(AppConfig.getString(R.string.toast_begin_download_song) + bean.mName);
            // The listener is set before the task is added so that progress from the task can
            // reach this fragment's rows.
            bean.listener = mDownloadUpdater;
            FavDataMgr.instance().AddDownTask(getHostActivity(), bean);
            // Logs the item's rid and the category's rid with true.
            EventLogger.logAction(bean.mRid, commonBean.mRid, true, commonBean.mFrPath);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = adapter.getItem(position);

        // b becomes the tapped item's index in the ad-free playlist; e.g. rows [song, ad, song,
        // song] with position 2 give three entries and b = 1, while tapping the ad at position 1
        // leaves b at -1.
        int b = -1;
        DuoList<CommonBean> playList = new DuoList<>();
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean bean1 = dataList.get(i);

            if (!bean1.mIsAd) {
                if (b == -1 && i == position) {
                    b = playList.size();
                }
                playList.add(bean1);
            }
        }
        // Carries the source list's has-more flag onto the playlist.
        playList.setHasMore(dataList.HasMore());

        MediaPlayerMgr.getInstance(getHostActivity()).play(playList, commonBean, b);
    }

    /**
     * Runs on the main thread, so the list can be redrawn here. Every row with the event bean's
     * mRid copies its progress and download state and is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(DownloadUpdateEvent event) {
        CommonBean bean = event.getBean();
        if (bean == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            CommonBean current = adapter.getItem(i);
            if (current != null && current.mRid == bean.mRid) {
                current.mDlProgress = bean.mDlProgress;
                current.mDownload = bean.mDownload;
                listView.refreshItem(i);
            }
        }
    }
}
