/*
 * Lists the child items of commonBean in a video grid and opens a tapped child in a
 * VideoBookListFrg, passing on the parent's root id and source path; the favourite button toggles
 * commonBean through FavActions.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.manager.helper.FavActions;
import com.melnodex.child.story.manager.nav.FragmentNavigator;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.VideoGridAdapter;

public class SetHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    private final String logTag = "PictureHomeFrg";

    public SetHomeFrg() {
    }

    /**
     * Sets the bean, title and header options on the instance before it is shown;
     * newInstanceDefault uses the bean's own title with a header.
     */
    public static SetHomeFrg newInstance(CommonBean cb, boolean useItemTitle, boolean hasHead) {
        SetHomeFrg f = new SetHomeFrg();
        f.commonBean = cb;
        f.useItemNameAsTitle = useItemTitle;
        f.showHeader = hasHead;
        return f;
    }

    public static SetHomeFrg newInstanceDefault(CommonBean cb) {
        return newInstance(cb, false, true);
    }

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        return new VideoGridAdapter(getHostActivity());
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.fav_btn:
                FavActions.toggleFavorite(adapter, view, commonBean, listView, getHostActivity());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean child = adapter.getItem(position);
        if (child == null) {
            return;
        }
        final Fragment f;
        if (child != null) {
            // The child takes the parent's root id and path so the opened list reports the same
            // source.
            child.mRootId = commonBean.mRootId;
            child.mFrPath = commonBean.mFrPath;
        }
        f = VideoBookListFrg.newInstance(child);
        f.setArguments(child.toBundle());
        FragmentNavigator.navigateTo(R.id.app_child_layout, f);
    }
}
