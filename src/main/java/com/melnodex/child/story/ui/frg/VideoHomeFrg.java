/*
 * Lists the video items for one content bean. When that bean's rid is 29, it also adds a header
 * grid that mixes recently played playlists with recommended items. refreshRecent builds the grid
 * contents on a background thread from RecentPlayMgr.Video and HistoryDataMgr, then posts them to
 * the grid on the main thread. It runs when the recent list changes, when a play-start event
 * arrives, and after loadData if recommendList has items. Clicking a row plays the whole list,
 * minus ads, starting at that row; clicking a tagged view starts a download that reports progress
 * through playHelper.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.data.mgr.RecentPlayMgr;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.drawer.DownloadProgressListener;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.RecentVideoAdapter;
import com.melnodex.child.story.adapter.VideoListAdapter;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.ui.args.MediaHolders;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.ui.widget.UnScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.core.lib.thread.ThreadPool;

public class VideoHomeFrg extends DuoListFragment2 implements View.OnClickListener {
    private static final String TAG = "VideoHomeFrg";
    /**
     * Holds the playlists of recent items, keyed by the rid of each playlist's current item.
     * refreshRecent rebuilds it on a background thread, and the header grid's click handler reads
     * it.
     */
    private HashMap<Integer, Playlist> cacheByRid = new HashMap<Integer, Playlist>();
    /**
     * Holds the recommended items that fill the header grid after the recent entries; each item
     * used gets mIsRec set to true.
     */
    private DuoList<CommonBean> recommendList = new DuoList<>();

    private DownloadProgressListener playHelper = null;

    private UnScrollGridView headerGrid = null;
    private RecentVideoAdapter gridAdapter2 = null;

    /**
     * The header grid is only added for the rid-29 page. It starts hidden, and a listener on
     * RecentPlayMgr.Video calls refreshRecent whenever the recent list changes.
     */
    @Override
    protected void addHeader() {
        super.addHeader();
        if (bean != null && bean.mRid == 29) {
            headerGrid = (UnScrollGridView) getHostActivity().getLayoutInflater()
                    .inflate(R.layout.cat_header_grid_view, null);
            headerGrid.setNumColumns(3);
            int space = DensityUtil.dip2px(getHostActivity(), 13);
            headerGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
            headerGrid.setHorizontalSpacing(space);
            gridAdapter2 = new RecentVideoAdapter(getHostActivity());
            headerGrid.setAdapter(gridAdapter2);
            headerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    CommonBean item = gridAdapter2.getItem(position);
                    if (item == null) {
                        return;
                    }

                    // Recommended items go through the generic click handler. Recent items replay
                    // their cached playlist from its current item, tagged with path "video_recent"
                    // and root 29.
                    if (item.mIsRec) {
                        CommonBeanActions.handleItemClick(getHostActivity(), item, "video_home_rec", 29);
                    } else {
                        Playlist pList = cacheByRid.get(item.mRid);
                        if (pList == null || pList.size() < 1) {
                            return;
                        }
                        CommonBean bean = pList.current;
                        if (bean != null) {
                            bean.mFrPath = "video_recent";
                            bean.mRootId = 29;
                        }
                        PlayerFactory.getPlayer().playPlaylist(getHostActivity(), pList);
                    }
                }
            });
            listView.addHeaderView(headerGrid);
            setHeaderVisible(headerGrid, false);

            RecentPlayMgr.Video.setOnChangedListener(new RecentPlayMgr.OnRecentChanged() {

                @Override
                public void onRecetChanged() {
                    refreshRecent();
                }
            });
        }
    }

    @Override
    protected void onViewCreated(View v) {
        // Refreshes single list rows as download progress arrives. It must exist before onClick
        // passes it to startDownload.
        playHelper = new DownloadProgressListener(new DownloadProgressListener.ItemCallback() {
            @Override
            public void notifyItemChanged(int postion) {
                listView.refreshItem(postion);
            }

            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }
        });
    }

    @Override
    protected void checkFavorites(DuoList<CommonBean> bannerList, DuoList<CommonBean> topList, DuoList<CommonBean> dataList1) {
        // Drops items with no play URL and decrements i so that the item shifted into slot i is
        // not skipped; e.g. in [a (no url), b], a is removed at i = 0, i becomes -1 then 0, and b
        // is checked next. The favourite and download checks and mIsMusic = 4 follow in the same
        // pass.
        if (dataList1 != null && dataList1.size() > 0) {
            for (int i = 0; i < dataList1.size(); i++) {
                CommonBean data = dataList1.get(i);
                if (TextUtils.isEmpty(data.getPlayUrl())) {
                    dataList1.remove(i);
                    i--;
                }
                FavDataMgr.instance().isFav(data);
                FavDataMgr.instance().isDown(data);
                data.mIsMusic = 4;
            }
        }
        // Items in the top list get only the favourite and download checks, with no URL filter.
        if (topList != null && topList.size() > 0) {
            for (CommonBean data : topList) {
                FavDataMgr.instance().isFav(data);
                FavDataMgr.instance().isDown(data);
            }
        }
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (adapter == null) {
            // The adapter is built only once; its flag marks the rid-29 page.
            adapter = new VideoListAdapter(getHostActivity(), bean != null && bean.mRid == 29);
        }
        return adapter;
    }

    /**
     * Builds up to three grid items: at most two recent entries followed by recommendations. It
     * returns early, leaving the grid as it was, when there is no recent history, or when recent
     * plus recommended counts are below 2, both before and after filtering.
     */
    public void refreshRecent() {
        if (bean != null && bean.mRid == 29) {
            ThreadPool.runInBackground(ThreadPool.ThreadPriority.NORMAL, new Runnable() {
                @Override
                public void run() {
                    final ArrayList<CommonBean> beans = RecentPlayMgr.Video.getRecent();
                    if (beans == null || beans.size() == 0) {
                        return;
                    }

                    // e.g. one recent item and no recommendations gives 1 + 0 < 2, so nothing is
                    // shown.
                    if (beans.size() + recommendList.size() < 2) {
                        return;
                    }

                    final DuoList<CommonBean> recentList = new DuoList<CommonBean>();
                    HashSet<Integer> ids = new HashSet<Integer>();
                    cacheByRid.clear();
                    for (CommonBean commonBean : beans) {
                        Playlist playlist = HistoryDataMgr.Ins.load(commonBean.mRid);
                        if (playlist == null || null == playlist.getCurrentItem()) {
                            continue;
                        }

                        // For rids 29 and 10000048, a playlist counts only when normalizeIndex
                        // returns 5 or more; other rids need only a current item.
                        if (commonBean.mRid == 29 || commonBean.mRid == 10000048) {
                            int index = playlist.normalizeIndex();
                            if (index < 5)
                                continue;
                        }

                        CommonBean hisBean = playlist.getCurrentItem();
                        hisBean.mIsRec = false;
                        cacheByRid.put(hisBean.mRid, playlist);
                        // Both the history entry's rid and its current item's rid are recorded, so
                        // a recommendation matching either one is skipped below.
                        ids.add(commonBean.mRid);
                        ids.add(hisBean.mRid);
                        recentList.add(hisBean);
                        // Stops after two recent entries.
                        if (recentList.size() > 1) {
                            break;
                        }
                    }

                    if (recentList.size() == 0 || recentList.size() + recommendList.size() < 2) {
                        return;
                    }

                    for (CommonBean bean : recommendList) {
                        bean.mIsRec = true;
                        // Only type-15 recommendations are checked against the recent ids;
                        // recommendations of other types are added as they come.
                        if (bean.mRequestType == 15) {
                            if (ids.contains(bean.mRid)) {
                                continue;
                            }
                        }

                        recentList.add(bean);
                        // Caps the grid at three items, e.g. two recent entries plus one
                        // recommendation.
                        if (recentList.size() >= 3) {
                            break;
                        }
                    }

                    // The grid is changed on the main thread. Side padding of 15dp and bottom
                    // padding of 10dp are applied when items are set.
                    ThreadPool.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            int padding = DensityUtil.dip2px(getHostActivity(), 15);
                            int paddingBottom = DensityUtil.dip2px(getHostActivity(), 10);
                            applyPadding(headerGrid, true, padding, 0, padding, paddingBottom);
                            gridAdapter2.setItemList(recentList);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The clicked view's tag must hold the row position as a decimal string; any other tag
        // throws NumberFormatException.
        final int pos = Integer.parseInt(v.getTag().toString());
        CommonBean bean = adapter.getItem(pos);

        if (bean == null)
            return;

        // this.bean is the page's own bean, while the local bean is the clicked row's item.
        CommonBeanActions.startDownload(bean, this.bean, getHostActivity(), playHelper);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Builds a play queue from dataList without ads and maps the clicked position to its index
        // in that queue; e.g. with [video, ad, video], clicking position 2 gives clickIndex 1. If
        // the position points at an ad, clickIndex stays -1.
        CommonBean bean = adapter.getItem(position);
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        int clickIndex = -1;
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean o = dataList.get(i);
            if (o.mIsAd) continue;
            if (clickIndex == -1 && i == position) {
                clickIndex = list.size();
            }
            list.add(o);
        }
        // The queue keeps the list's has-more flag for the player.
        list.setHasMore(dataList.HasMore());
        PlayerFactory.getPlayer().play(getHostActivity(), this.bean, list, clickIndex);
    }

    @Override
    protected boolean hasBottom() {
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(MediaHolders.MediaItemHolder holder) {
        // Each play-start event rebuilds the recent grid.
        refreshRecent();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // The grid is refreshed after loading only when recommendations are present.
        if (recommendList != null && recommendList.size() > 0) {
            refreshRecent();
        }
    }

}
