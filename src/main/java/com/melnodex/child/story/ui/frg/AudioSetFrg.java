/*
 * Album list screen: album beans are shown with an AudioSetAdapter, and a favourite button click
 * is handed to FavActions. Tapping an album copies the category's mFrPath and mRootId onto it,
 * then replaces the child layout with an AudioBookListFrg for that album. Because AudioBookListFrg
 * reads mFrPath, for example to detect "history", the copied path decides how the next screen
 * loads.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.logic.list.FavActions;
import com.melnodex.child.story.logic.nav.FragmentNavigator;
import com.melnodex.child.story.ui.adapter.AudioSetAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

/**
 * 专辑列表界面
 */
public class AudioSetFrg extends DuoHomeListViewFrg {

    /**
     * Settings go into fields directly; only the item-click path also puts the bean into the
     * arguments.
     */
    public static AudioSetFrg newInstance(CommonBean bean, boolean useItemNameAsTitle, boolean showHeader) {
        AudioSetFrg f = new AudioSetFrg();
        f.commonBean = bean;
        f.useItemNameAsTitle = useItemNameAsTitle;
        f.showHeader = showHeader;
        return f;
    }

    public static AudioSetFrg newInstanceFromBean(CommonBean bean) {
        // Uses the item name as title off and the header on.
        return newInstance(bean, false, true);
    }

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        // Created lazily and reused across calls.
        if (null == adapter) {
            adapter = new AudioSetAdapter(getHostActivity());
        }
        return adapter;
    }

    @Override
    public void onClick(View v) {
        // Only the favourite button is handled; clicks on any other view are ignored.
        if (v.getId() == R.id.fav_btn) {
            FavActions.handleFavClick(adapter, v, commonBean, listView,
                    getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CommonBean bean = adapter.getItem(position);
        if (null == bean)
            return;
        if (null != commonBean) {
            // Writes into the adapter's own item, so the row keeps the copied path and root id.
            bean.mFrPath = commonBean.mFrPath;
            bean.mRootId = commonBean.mRootId;
        }

        // Passing true turns on the play panel in the new screen; the bean is also written into
        // its arguments.
        Fragment fragment = AudioBookListFrg.newInstance(true, bean);
        fragment.setArguments(bean.toBundle());
        FragmentNavigator.replaceFragment(R.id.app_child_layout, fragment);
    }
}
