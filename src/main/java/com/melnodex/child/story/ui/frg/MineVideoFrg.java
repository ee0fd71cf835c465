/*
 * Shows the user's saved favorite videos as a list with no refresh and no load-more, built on the
 * video home screen. reloadData fills the edit-mode adapter from the favorite store, or switches
 * to the empty view, whose button jumps to the first tab. Tapping a row's delete button removes
 * that favorite from the store and from the list. Tapping a row plays the whole loaded list,
 * starting at that row.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import base.common.ui.view.ViewUtil;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.page.nav.FragmentNavigator;
import com.melnodex.child.story.service.stat.EventLogger;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.FavoriteAdapter;

public class MineVideoFrg extends VideoHomeFrg {

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        // The adapter is created once and cached in the inherited field, so later calls return the
        // same instance. Edit mode is turned on so rows show the button that onClick handles.
        if (adapter == null) {
            adapter = new FavoriteAdapter(getHostActivity());
            ((FavoriteAdapter) adapter).setEditMode(true);
        }
        return adapter;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        final View view = obtainInflater().inflate(
                R.layout.my_list_empty_view, parent, false);
        final String desStr = "您的列表是空的\n请到\"宝宝看\"下载歌曲";
        ViewUtil.setClickListener(view, R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to tab index 0 with an empty extra string; the button's own label is
                // cleared just below.
                FragmentNavigator.switchTab(getHostActivity(), 0, "");
            }
        }).setText("");
        ViewUtil.setText(view, R.id.empty_indicate_tv, desStr).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myvideo, 0, 0, 0);
        return view;
    }


    @Override
    protected boolean isBottomEnabled() {
        return false;
    }


    @Override
    protected boolean isRefreshable() {
        return false;
    }

    @Override
    protected String getTitle() {
        return (commonBean == null ? "" : commonBean.mName);
    }

    private DuoList<CommonBean> getFavoriteList() {
        // Without a parent bean there is nothing to show, and reloadData treats the null as an
        // empty list. The query result is added to a fresh list, so the adapter never gets the
        // store's own list object.
        if (commonBean == null) {
            return null;
        }
        DuoList<CommonBean> list = new DuoList<CommonBean>();
        list.addAll(FavDataMgr.instance().queryFavoriteVideo());
        return list;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                // The row position travels in the button's tag as text, so a tag of "3" selects
                // item 3. The favorite is deleted from the store before the row leaves the
                // adapter. Removing the last row switches to the empty state instead of redrawing.
                int pos = Integer.parseInt(v.getTag().toString());
                CommonBean bean = adapter.getItem(pos);
                if (bean == null || commonBean == null) {
                    return;
                }
                FavDataMgr.instance().deleteFavorite(bean);
                EventLogger.logFavorite(bean.mRid, commonBean.mRid, false,
                        "");
                if (adapter.removeAt(pos)) {
                    if (adapter.getCount() == 0) {
                        updateState(STATE_EMPTY);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The player gets a copy of the adapter data marked as having no more pages, so playback
        // covers only the favorites already loaded.
        DuoList<CommonBean> list = new DuoList<>();
        list.addAll(adapter.getDataList());
        list.setHasMore(false);
        PlayerFactory.getInstance().play(getHostActivity(), commonBean, list, position);
    }

    @Override
    protected void reloadData() {
        DuoList<CommonBean> list = getFavoriteList();
        if (list == null || list.size() == 0) {
            updateState(STATE_EMPTY);
        } else {
            adapter.setData(list);
            updateState(STATE_CONTENT);
        }
        // Load-more is turned off in both branches, including the empty one.
        listView.setLoadMoreEnabled(false);
    }
}
