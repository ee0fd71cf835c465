/*
 * Shows the albums of one category, with favorite buttons. Tapping a row opens the album's detail
 * page, passing this category's path and root id in the launch bundle.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.FavoriteListAdapter;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.popup.FragmentNavigator;

import base.core.lib.util.StringUtils;

public class CategoryFragment extends DuoListFragment2 {
    /**
     * Created lazily and reused, so one adapter outlives view recreation.
     */
    private FavoriteListAdapter adapter2;

    private int getTagPosition(final View view) {
        if (view != null && view.getTag() != null) {
            return Integer.parseInt(view.getTag().toString());
        }

        return -1;
    }

    /**
     * Only the complete list is processed; list and first are ignored. Each item is passed to
     * isFav and isDown, whose return values are unused here, and gets mIsMusic set to 4.
     */
    @Override
    protected void checkFavorites(DuoList<CommonBean> list, DuoList<CommonBean> first, DuoList<CommonBean> complete) {
        if (complete != null && complete.size() > 0) {
            for (CommonBean bean : complete) {
                FavDataMgr.instance().isFav(bean);
                FavDataMgr.instance().isDown(bean);
                bean.mIsMusic = 4;
            }
        }
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (adapter2 == null) {
            adapter2 = new FavoriteListAdapter(getHostActivity());
        }
        return adapter2;
    }

    @Override
    protected String getTitle() {
        return (bean == null) ? "未知分类" : bean.mName;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    /**
     * Only taps on the favorite button act, and only when the tagged position maps to an item. The
     * work is handed to CommonBeanActions along with the adapter and list view.
     */
    @Override
    public void onClick(View v) {
        int pos = getTagPosition(v);
        CommonBean bean = adapter2.getItem(pos);
        if (bean == null) {
            return;
        }
        if (bean != null && v.getId() == R.id.fav_btn) {
            CommonBeanActions.onFavoriteClick(adapter2, v, this.bean, listView, getHostActivity());
        }
    }

    /**
     * The child's parent path is this category's path, or "nav" when there is none. Its root id is
     * this category's root id, or 0 without a category bean.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean bean = adapter2.getItem(position);
        if (bean == null) {
            return;
        }
        final Fragment f = new AlbumDetailFragment();
        String parentId;
        if (this.bean != null && !StringUtils.isEmpty(this.bean.mFrPath)) {
            parentId = this.bean.mFrPath;
        } else {
            parentId = "nav";
        }
        f.setArguments(bean.toBundle(parentId, this.bean == null ? 0 : this.bean.mRootId));
        FragmentNavigator.showMainFragment(f, "");
    }
}
