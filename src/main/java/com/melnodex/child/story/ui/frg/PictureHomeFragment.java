/*
 * Lists CommonBean items with a FavoriteListAdapter on top of DuoListFragment2, handles favourite
 * button clicks, and opens a DetailFragment for a tapped item. newInstance turns off the title and
 * turns on auto-loading, while newInstanceWithOptions sets both flags explicitly.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.FavoriteListAdapter;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.popup.FragmentNavigator;

public class PictureHomeFragment extends DuoListFragment2 implements View.OnClickListener {
    private final String tag;

    public PictureHomeFragment() {
        tag = "PictureHomeFrg";
    }

    public static PictureHomeFragment newInstance(CommonBean commonBean) {
        return newInstanceWithOptions(commonBean, false, true);
    }

    public static PictureHomeFragment newInstanceWithOptions(CommonBean commonBean, boolean showTitle, boolean autoLoad) {
        PictureHomeFragment pictureHomeFragment = new PictureHomeFragment();
        pictureHomeFragment.bean = commonBean;
        pictureHomeFragment.showTitle = showTitle;
        pictureHomeFragment.autoLoad = autoLoad;
        return pictureHomeFragment;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        // A new adapter is returned on each call rather than cached in the adapter field.
        return new FavoriteListAdapter(getHostActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_btn) {
            // Only the favourite button is handled, and the work goes to CommonBeanActions along
            // with the adapter, the list view and this screen's bean.
            CommonBeanActions.onFavoriteClick(this.adapter, v, this.bean, this.listView, getHostActivity());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean item = this.adapter.getItem(position);
        if (item == null) {
            return;
        }
        if (item != null) {
            // The item takes this screen's mRootId and mFrPath before the detail fragment is
            // built, so its bundle carries them; this.bean has to be set by this point.
            item.mRootId = this.bean.mRootId;
            item.mFrPath = this.bean.mFrPath;
        }
        Fragment fgt = DetailFragment.newInstance(item);
        fgt.setArguments(item.toBundle());
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, fgt);
    }

}
