/*
 * Shows the user's favorite pictures, read from FavDataMgr instead of a network request, and
 * switches between the empty and content states. Each row's favorite button removes the item from
 * storage and from the adapter and logs an unfavorite event. The empty view's action button
 * switches to tab 0.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import common.core.ui.view.ViewUtil;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.helper.nav.FragmentNavigator;
import com.melnodex.child.story.service.stat.EventLogger;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.PictureListAdapter;

public class MinePictureFrg extends PictureHomeFrg {

    @Override
    protected String getHeaderTitle() {
        return commonBean == null ? "" : commonBean.mName;
    }

    private DuoList<CommonBean> getFavoriteList() {
        return FavDataMgr.instance().queryFavoritePicture();
    }

    @Override
    protected View createEmptyView(ViewGroup parentView) {
        // The view is inflated without a parent; attachEmptyView adds it with MATCH_PARENT
        // parameters and replaces the default empty layout.
        View view = obtainInflater().inflate(com.melnodex.child.story.R.layout.my_list_empty_view, null);
        ViewUtil.setOnClick(view, com.melnodex.child.story.R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentNavigator.switchToTab(getHostActivity(), 0, "");
            }
        }).setText("");

        ViewUtil.setText(view, com.melnodex.child.story.R.id.empty_indicate_tv, "您的列表是空的\n请到\"宝宝看\"下载绘本").
                setCompoundDrawablesWithIntrinsicBounds(com.melnodex.child.story.R.drawable.icon_empty_mypic, 0, 0, 0);

        return view;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is created once and reused; it is editable so each row shows its favorite
        // button.
        if (listAdapter == null) {
            PictureListAdapter pictureAdapter = new PictureListAdapter(getHostActivity());
            pictureAdapter.setEditable(true);
            listAdapter = pictureAdapter;
        }
        return listAdapter;
    }

    @Override
    protected void reloadData() {
        // The read is synchronous, so no request goes through DataManager. A null list and an
        // empty list both lead to the empty view.
        DuoList<CommonBean> list = getFavoriteList();

        if (list == null || list.size() == 0) {
            updateState(STATE_EMPTY);
        } else {
            listAdapter.setData(list);
            updateState(STATE_CONTENT);
        }
        // The refresh indicator is stopped in both branches.
        refreshView.setRefreshing(false);
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == com.melnodex.child.story.R.id.fav_btn) {
            // The button's tag holds its row position as text, which must parse as an integer.
            int pos = Integer.parseInt(view.getTag().toString());
            CommonBean bean = listAdapter.getItem(pos);
            if (bean == null || commonBean == null) {
                return;
            }
            FavDataMgr.instance().deleteFavorite(bean);
            EventLogger.logFavorite(bean.mRid, commonBean.mRid, false, "");
            // The adapter is updated only if removeAt succeeds. Removing the last row shows the
            // empty view instead of redrawing the list.
            if (listAdapter.removeAt(pos)) {
                if (listAdapter.getCount() == 0) {
                    updateState(STATE_EMPTY);
                } else {
                    listAdapter.notifyDataSetChanged();
                }
            }
        }
    }

}
