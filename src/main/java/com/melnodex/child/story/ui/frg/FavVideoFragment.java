/*
 * Shows favourite videos from FavDataMgr in an edit-mode VideoListAdapter, without auto load,
 * bottom area or paging. A click on an item's download_btn deletes that favourite, logs it and
 * removes the row, going to the empty state when none are left. Tapping a row hands the whole
 * current list and the tapped position to the player from PlayerFactory. The empty view's button
 * switches to tab 0.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.VideoListAdapter;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.log.LogHelper;

import lib.core.ui.view.ViewFinder;

/**
 * 喜欢的视频
 */

public class FavVideoFragment extends VideoHomeFrg {

    /**
     * Returns null when bean is missing, which loadData shows as empty. Otherwise it copies the
     * query result into a new DuoList, so the adapter holds its own list.
     */
    private DuoList<CommonBean> queryFavoriteVideos() {
        if (bean == null) {
            return null;
        }

        DuoList<CommonBean> list = new DuoList<>();

        list.addAll(FavDataMgr.instance().queryFavoriteVideo());

        return list;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (adapter == null) {
            // Built once and reused; edit mode exposes the delete button that onClick handles.
            VideoListAdapter commonVideoAdapter = new VideoListAdapter(getHostActivity(), false);
            commonVideoAdapter.setEditMode(true);
            adapter = commonVideoAdapter;
        }
        return adapter;
    }

    @Override
    protected String getTitle() {
        return (bean == null) ? "" : bean.mName;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected boolean hasBottom() {
        return false;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Inflated against the container without attaching, so the container's layout params apply
        // to the root.
        View emptyView = getInflater().inflate(R.layout.my_list_empty_view, container, false);
        ViewFinder.bindClick(
                emptyView,
                R.id.btn_action,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentNavigator.switchTab(getHostActivity(), 0, "");
                    }
                }
        ).setText("");

        ViewFinder.bindText(emptyView, R.id.empty_indicate_tv,
                "您的列表是空的\n请到\"宝宝看\"下载歌曲")
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myvideo, 0, 0, 0);
        return emptyView;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.download_btn) {
            // The tag is the row position as text; parseInt throws if it is not numeric.
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean curBean = adapter.getItem(position);
            if (curBean != null && bean != null) {
                // Both the current item and the list bean must be present, since both rids are
                // logged.
                FavDataMgr.instance().deleteFavorite(curBean);
                LogHelper.sendFavoriteLog(curBean.mRid, bean.mRid, false, "");
                // Only a successful removal updates the view: 0 items left shows the empty state,
                // otherwise the rows are redrawn.
                if (adapter.removeItemAtIndex(position)) {
                    if (adapter.getCount() == 0) {
                        setState(STATE_EMPTY);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds a one-page copy of the adapter's items as the play queue, so later list edits do
        // not change it.
        DuoList<CommonBean> playList = new DuoList<>();
        playList.addAll(adapter.getItems());
        playList.setHasMore(false);
        PlayerFactory.getPlayer().play(getHostActivity(), bean, playList, position);
    }

    @Override
    protected void loadData() {
        final DuoList<CommonBean> list = queryFavoriteVideos();
        if (list != null && list.size() != 0) {
            adapter.setItemList(list);
            setState(STATE_CONTENT);
        } else {
            setState(STATE_EMPTY);
        }
        // The full favourite list is loaded at once, so load-more stays off.
        listView.setLoadMoreEnabled(false);
    }
}
