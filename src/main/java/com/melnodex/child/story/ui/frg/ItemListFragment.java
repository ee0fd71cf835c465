/*
 * Plain picture list for a given bean, using a non-edit PictureAdapter with no auto load. Item
 * playback and favourite toggling come from PictureListFragment.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.module.adapter.PictureAdapter;

public class ItemListFragment extends PictureListFragment {
   /**
    * Sets bean directly on the new instance; the caller in MineTabFragment also sets the arguments
    * bundle afterwards.
    */
   public static ItemListFragment createWithBean(final CommonBean cm){
        ItemListFragment frg = new ItemListFragment();
        frg.bean = cm;
        return frg;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (adapter == null) {
            adapter = new PictureAdapter(getHostActivity());
        }
        return adapter;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected String getTitle() {
        return  (bean == null) ? "" : bean.mName;
    }
}
