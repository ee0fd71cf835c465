/*
 * Displays a DuoList of CommonBean items handed to newInstance instead of loading them, since
 * auto-loading is off and loadData just gives extraList to the adapter. The adapter type depends
 * on the bean's mRequestType. A tapped item opens the fragment that CommonBeanActions builds for
 * it in the main content area.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.FavoriteListAdapter;
import com.melnodex.child.story.adapter.SimpleAdapter;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.popup.FragmentNavigator;

public class DuoListFragment extends PictureHomeFragment implements View.OnClickListener {
    /**
     * Owned by this fragment; newInstance appends the given list into it before the fragment is
     * shown.
     */
    private DuoList<CommonBean> extraList = new DuoList<>();

    public static DuoListFragment newInstance(DuoList<CommonBean> list) {
        DuoListFragment fgt = new DuoListFragment();
        fgt.extraList.appendList(list);
        return fgt;
    }

    @Override
    protected void onViewCreated(View rootView) {
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // Created once and cached in the adapter field, so repeated calls return the same
        // instance.
        if (this.adapter == null) {
            if (this.bean == null || this.bean.mRequestType != 15) {
                this.adapter = new SimpleAdapter(getHostActivity());
            } else {
                this.adapter = new FavoriteListAdapter(getHostActivity());
            }
        }
        return this.adapter;
    }

    @Override
    public String getTitle() {
        return this.bean == null ? "未知分类" : this.bean.mName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Both the new fragment and its argument bundle carry this screen's mFrPath and mRootId,
        // so the opened screen keeps the same path and root.
        Fragment fgt = CommonBeanActions.createItemFragment(item, this.bean.mFrPath, this.bean.mRootId);
        fgt.setArguments(item.toBundle(this.bean.mFrPath, this.bean.mRootId));
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, fgt);
    }

    @Override
    protected void loadData() {
        this.adapter.setItemList(this.extraList);
        // page advances once per call, and load-more is offered only when the list reports that
        // more items exist.
        this.page++;
        this.listView.setLoadMoreEnabled(this.extraList != null && this.extraList.HasMore());
        setState(STATE_CONTENT);
    }
}
