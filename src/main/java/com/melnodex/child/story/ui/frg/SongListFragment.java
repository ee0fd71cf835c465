/*
 * Shows a song list in a grid, with a download button on each item, and plays the list when an
 * item is tapped, on top of DuoListFragment2. A DownloadProgressListener created in onViewCreated
 * is attached to each bean sent for download and refreshes that bean's row by position. EventBus
 * download updates arrive on the main thread and copy progress into adapter items with a matching
 * mRid. Tapping an item builds a playlist without ad items and hands it to PlayLauncher with the
 * tapped item's index in that list.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.util.ToastUtils;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.ui.args.BeanHolders;
import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.base.util.BanChecker;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.adapter.AudioAdapter;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.GridAdapter;
import com.melnodex.child.story.drawer.DownloadProgressListener;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SongListFragment extends DuoListFragment2 implements View.OnClickListener {

    /**
     * Stays null until onViewCreated runs, so a download started before then gets a null listener.
     */
    private DownloadProgressListener downloadListener = null;

    @Override
    protected void onViewCreated(View rootView) {
        this.downloadListener = new DownloadProgressListener(new DownloadProgressListener.ItemCallback() {
            @Override
            public void notifyItemChanged(int position) {
                SongListFragment.this.listView.refreshItem(position);
            }

            @Override
            public CommonBean getItem(int position) {
                return SongListFragment.this.adapter.getItem(position);
            }
        });
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        return new GridAdapter(getHostActivity());
    }

    @Override
    protected AudioAdapter getGridAdapter() {
        return new AudioAdapter(getHostActivity(), 9, this.bean, AudioAdapter.AudioType.Audio);
    }

    @Override
    protected void onConfigureGrid(UnScrollGridView gridView) {
        // Three columns with no padding or vertical spacing, drawn over the block_divider colour.
        gridView.setNumColumns(3);
        gridView.setPadding(0, 0, 0, 0);
        gridView.setVerticalSpacing(0);
        gridView.setBackgroundResource(R.color.block_divider);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Padding is set after super.onCreate so these values replace whatever the parent sets;
        // leftPadding is assigned twice with the same value.
        this.leftPadding = 0;
        this.topPadding = 0;
        this.bottomPadding = DensityUtil.dpToPx(getHostActivity(), 8.0f);
        this.leftPadding = 0;
        this.rightPadding = 0;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The button's tag must hold the item's position as a decimal string.
        int position = Integer.parseInt(v.getTag().toString());
        CommonBean bean = this.adapter.getItem(position);
        if (bean == null) {
            return;
        }
        int id = v.getId();
        // Only the download button starts any work; any other id ends here.
        if (id != R.id.download_btn) {
            return;
        }
        // The ban check and the ad check run before anything changes, and either can stop the
        // download; a ban also shows a toast.
        if (BanChecker.isBanned(bean, this.bean)) {
            ToastUtils.showShortToast(getHostActivity().getResources().getString(R.string.ban_down));
            return;
        }
        if (!AdGate.shouldShowBean(bean, getHostActivity(), "download")) {
            return;
        }
        ToastUtils.showShortToast(AppConfig.getString(R.string.toast_begin_download_song) + bean.mName);
        // The listener is attached before the task is queued, so progress from this task can
        // refresh the row.
        bean.listener = this.downloadListener;
        FavDataMgr.instance().AddDownTask(getHostActivity(), bean);
        // The log gets the song's mRid and the list's mRid, with true as the favourite flag.
        LogHelper.sendFavoriteLog(bean.mRid, this.bean.mRid, true, this.bean.mFrPath);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = this.adapter.getItem(position);
        DuoList<CommonBean> playList = new DuoList<>();
        int count = 0;
        // start stays -1 when the tapped position is an ad or lies outside dataList; for example,
        // with dataList [song, ad, song] and position 2, the playlist is [song, song] and start is
        // 1.
        int start = -1;
        // Ads are skipped, so the start index is the clicked item's position in the filtered list
        while (count < this.dataList.size()) {
            CommonBean listItem = this.dataList.get(count);
            if (!listItem.mIsAd) {
                if (start == -1 && count == position) {
                    start = playList.size();
                }
                playList.add(listItem);
            }
            count++;
        }
        // The filtered list takes dataList's has-more flag.
        playList.setHasMore(this.dataList.HasMore());
        PlayLauncher.getInstance(getHostActivity()).playChapter(playList, this.bean, start);
    }

    @Override
    protected boolean hasBottom() {
        return false;
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Download_Update(BeanHolders.PlainBeanHolder event) {
        CommonBean cmdBean = event.getBean();
        if (cmdBean == null) {
            return;
        }
        // Every adapter item with the same mRid is updated and its row refreshed, so duplicates
        // all change together.
        for (int i = 0; i < this.adapter.getCount(); i++) {
            CommonBean bean = this.adapter.getItem(i);
            if (bean != null && bean.mRid == cmdBean.mRid) {
                bean.mDlProgress = cmdBean.mDlProgress;
                bean.mDownload = cmdBean.mDownload;
                this.listView.refreshItem(i);
            }
        }
    }
}
