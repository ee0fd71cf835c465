/*
 * Shows a fixed, editable grid of locally stored items chosen by bean.mRequestType: 9 for recent
 * plays, and 10 and 11 for the two favourite lists. loadData fills the adapter from FavDataMgr in
 * one pass and turns off load-more. A tap on an item's download_btn deletes that entry from the
 * store and from the adapter, and the empty state appears when the last one goes. Tapping an item
 * plays the whole current list from that position. Only the recent list gets a clear-all right
 * button behind a confirm dialog.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.GridAdapter;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.ui.widget.duodialog.DialogBuilder;
import com.melnodex.ui.widget.duodialog.DialogButton;

import lib.core.ui.view.ViewFinder;

/**
 * 我的音频界面
 */
public class FavListFragment extends SongListFragment {
    /**
     * Maps the request type to a FavDataMgr query. It returns null when bean is missing or the
     * type is any other value, and loadData treats null the same as an empty list.
     */
    private DuoList<CommonBean> queryList() {
        if (bean == null) {
            return null;
        }

        switch (bean.mRequestType) {
            case 11:
                // 喜欢的故事
                return FavDataMgr.instance().queryFavoriteStory();
            case 10:
                // 喜欢的儿歌
                return FavDataMgr.instance().queryFavoriteMusic();
            case 9:
                // 最近播放
                return FavDataMgr.instance().queryRecents();
            default:
                return null;
        }
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Reuses the existing adapter so repeated calls keep one instance. Edit mode gives each
        // cell the delete control whose clicks reach onClick.
        if (adapter == null) {
            GridAdapter gridAdapter = new GridAdapter(getHostActivity());
            gridAdapter.setEditMode(true);
            adapter = gridAdapter;
        }
        return adapter;
    }

    @Override
    protected String getTitle() {
        return (bean == null) ? "" : bean.mName;
    }

    @Override
    protected void initRightButton() {
        // Only request type 9 sets up the clear-all button here; for other types this method
        // leaves rightButton untouched.
        if (bean != null && bean.mRequestType == 9) {
            rightButton.setStatusImage("icon_delete");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogBuilder.create(getHostActivity(), R.id.common_dialog)
                            .show("", "确定要清空列表么？", new DialogButton("", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The store is cleared first, then the adapter's items, then
                                    // the view is refreshed and switched to empty, so the grid
                                    // never shows rows that are already gone.
                                    FavDataMgr.instance().deleteAllRecents();
                                    adapter.clearItems();
                                    adapter.notifyItemsChanged();
                                    setState(STATE_EMPTY);
                                }
                            }), new DialogButton("", null));
                }
            });
        }
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.download_btn) {
            // The button's tag holds the item's adapter position as text, so a tag of "3" selects
            // the fourth item; a non-numeric tag makes parseInt throw.
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean curBean = adapter.getItem(position);

            if (curBean != null && bean != null) {
                // Recents are removed by their record. Favourite removal also sends an unfavourite
                // log with the item's rid and the list's rid.
                if (bean.mRequestType == 9) {
                    FavDataMgr.instance().deleteRecentByRid(curBean);
                } else {
                    FavDataMgr.instance().deleteFavorite(curBean);
                    // 取消收藏，上报行为信息
                    LogHelper.sendFavoriteLog(curBean.mRid, bean.mRid, false, "");
                }

                // The view is only touched when the adapter really removed the item. If the count
                // drops to 0 the empty state replaces the grid; otherwise the remaining rows are
                // redrawn.
                if (adapter.removeItemAtIndex(position)) {
                    if (adapter.getCount() == 0){
                        setState(STATE_EMPTY);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        String txt = "";
        if (!getTitle().endsWith("")) {
            txt = "";
        }

        View emptyView = getInflater().inflate(R.layout.my_list_empty_view, null);
        // The same suffix is passed to the tab switch and appended to the hint text.
        final String sufix = txt;
        ViewFinder.bindClick(
                emptyView,
                R.id.btn_action,
                new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The empty view's action button switches the host to tab 1.
                        FragmentNavigator.switchTab(getHostActivity(), 1, sufix);
                    }
                }
        ).setText("");

        ViewFinder.bindText(emptyView, R.id.empty_indicate_tv,
                "您的列表是空的\n请到\"宝宝听\"下载" + sufix)
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        return emptyView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Copies the adapter's items into a new list marked as having no more pages, so the player
        // gets a fixed queue and position indexes into that copy.
        DuoList<CommonBean> playList = new DuoList<>();
        playList.addAll(adapter.getItems());
        playList.setHasMore(false);
        PlayLauncher.getInstance(getHostActivity()).playChapter(playList, bean, position);
    }

    @Override
    protected void loadData() {
        final DuoList<CommonBean> list = queryList();
        if (list != null && list.size() != 0) {
            adapter.setItemList(list);
            setState(STATE_CONTENT);
        } else {
            setState(STATE_EMPTY);
        }
        // Runs on both branches because the whole list comes from the local store at once, so
        // there is never a next page.
        listView.setLoadMoreEnabled(false);
    }

    @Override
    protected boolean hasBottom() {
        return false;
    }

    @Override
    protected boolean needsPlayObserver() {
        return true;
    }
}
