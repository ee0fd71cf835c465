/*
 * Shows a playlist of CommonBean items with a cached SimpleAdapter, handles favourite button
 * clicks, and opens a FavoriteFragment for a tapped item. newInstance sets the bean and the title
 * and auto-load flags.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.SimpleAdapter;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.popup.FragmentNavigator;

public class PlayListFragment extends DuoListFragment2 {
    public static PlayListFragment newInstance(CommonBean commonBean, boolean showTitle, boolean autoLoad) {
        PlayListFragment playListFragment = new PlayListFragment();
        playListFragment.bean = commonBean;
        playListFragment.showTitle = showTitle;
        playListFragment.autoLoad = autoLoad;
        return playListFragment;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (this.adapter == null) {
            this.adapter = new SimpleAdapter(getHostActivity());
        }
        return this.adapter;
    }

    @Override
    public void onClick(View view) {
        // Clicks on any other view routed here are ignored.
        if (view.getId() == R.id.fav_btn) {
            CommonBeanActions.onFavoriteClick(this.adapter, view, this.bean, this.listView, getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        // A null bean is tolerated here, and the item then keeps its own mFrPath and mRootId.
        if (this.bean != null) {
            item.mFrPath = this.bean.mFrPath;
            item.mRootId = this.bean.mRootId;
        }
        // Passing true for loadOnStart makes the opened list ask for a play observer.
        Fragment fgt = FavoriteFragment.newInstance(true, item);
        fgt.setArguments(item.toBundle());
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, fgt);
    }
}
