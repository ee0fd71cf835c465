/*
 * Lists the items of one category in a grid through a VideoGridAdapter, with the category's name
 * as the header title, and opens a CartoonlistFrg for a tapped item. Clicked views carry their row
 * position as a tag, which onClick reads back to find the item.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import lib.common.core.text.StringUtil;

import com.melnodex.child.story.R;
import com.melnodex.child.story.controller.nav.FragmentNavigator;
import com.melnodex.child.story.controller.widget.FavActions;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.VideoGridAdapter;

public class CartoonCategoryFrg extends DuoHomeListViewFrg {
    private VideoGridAdapter listAdapter;

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected String getHeaderTitle() {
        // Uses a fixed title when there is no bean, so the header and its shadows are built in
        // that case too.
        return commonBean == null ? "未知分类" : commonBean.mName;
    }

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        if (listAdapter == null) {
            listAdapter = new VideoGridAdapter(getHostActivity());
        }
        return listAdapter;
    }


    private int initHeaderLayout(View v) {
        // Returns -1 for a missing view or tag; a tag that is not a number throws
        // NumberFormatException.
        int index = -1;
        if (v == null || v.getTag() == null) {
            return index;
        }
        index = Integer.parseInt(v.getTag().toString());
        return index;
    }


    @Override
    public void onClick(View v) {
        int index = initHeaderLayout(v);
        CommonBean bean = (CommonBean) listAdapter.getItem(index);
        if (bean == null) {
            return;
        }
        if (null != bean && v.getId() == R.id.fav_btn) {
            FavActions.toggleFav(listAdapter, v, commonBean, listView, getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = (CommonBean) listAdapter.getItem(position);
        if (bean == null) {
            return;
        }
        Fragment fragment = new CartoonlistFrg();
        // The opened list keeps the category's own path and root id, or gets "nav" and 0 when the
        // category has none.
        String frPath = commonBean != null && !StringUtil.isEmpty(commonBean.mFrPath) ? commonBean.mFrPath
                : "nav";
        fragment.setArguments(bean.toBundle(frPath,
                commonBean == null ? 0 : commonBean.mRootId));
        FragmentNavigator.open(fragment, "");
    }
}
