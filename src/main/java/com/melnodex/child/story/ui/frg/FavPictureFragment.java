/*
 * Lists favourite pictures from FavDataMgr in an edit-mode PictureAdapter, with no auto load and
 * no paging. A click on an item's fav_btn deletes that favourite, logs the unfavourite and removes
 * the cell. The final onClick replaces the parent's favourite toggle with delete-only, because
 * every row shown is already a favourite. Item taps still use the inherited picture playback. An
 * empty list shows a hint whose button switches to tab 0.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.module.adapter.PictureAdapter;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.log.LogHelper;

import lib.core.ui.view.ViewFinder;

public class FavPictureFragment extends PictureListFragment {
    private DuoList<CommonBean> queryFavoritePictures() {
        return FavDataMgr.instance().queryFavoritePicture();
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Keeps one adapter across calls; edit mode shows the per-item fav_btn handled in onClick.
        if (adapter == null) {
            PictureAdapter pictureAdapter = new PictureAdapter(getHostActivity());
            pictureAdapter.setEditMode(true);
            adapter = pictureAdapter;
        }
        return adapter;
    }

    @Override
    protected String getTitle() {
        return (bean == null) ? "" : bean.mName;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        // Inflated without a parent, so the container's layout params are not applied to the root.
        View emptyView = getInflater().inflate(R.layout.my_list_empty_view, null);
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
                "您的列表是空的\n请到\"宝宝看\"下载绘本")
                .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_mypic, 0, 0, 0);
        return emptyView;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.fav_btn) {
            // The tag carries the adapter position as text; a tag of "0" targets the first
            // picture.
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean curBean = adapter.getItem(position);
            if (curBean != null && bean != null) {
                // bean must be non-null as well, because its mRid goes into the unfavourite log.
                FavDataMgr.instance().deleteFavorite(curBean);
                LogHelper.sendFavoriteLog(curBean.mRid, bean.mRid, false, "");
                // If the adapter reports no removal, the view is left as it is. An emptied list
                // switches to the empty state; otherwise the list is redrawn.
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
    protected void loadData() {
        final DuoList<CommonBean> list = queryFavoritePictures();
        if (list != null && list.size() != 0) {
            adapter.setItemList(list);
            setState(STATE_CONTENT);
        } else {
            setState(STATE_EMPTY);
        }
        // All favourites are read at once, so load-more stays off.
        listView.setLoadMoreEnabled(false);
    }
}
