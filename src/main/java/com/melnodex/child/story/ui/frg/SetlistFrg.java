/*
 * Shows a list of beans copied in by newInstanceFromList, reusing the SetHomeFrg screen with
 * caching and the play panel turned off. reloadData puts the stored items into the adapter and
 * sets paging from their hasMore flag, and a tapped item opens the fragment
 * FavActions.createFragment picks for it.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.manager.helper.FavActions;
import com.melnodex.child.story.manager.nav.FragmentNavigator;
import com.melnodex.child.story.ui.adapter.AudioSetAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.VideoGridAdapter;

public class SetlistFrg extends SetHomeFrg implements View.OnClickListener {
    private DuoList<CommonBean> items = new DuoList<CommonBean>();

    public static SetlistFrg newInstanceFromList(DuoList<CommonBean> items) {
        SetlistFrg f = new SetlistFrg();
        f.items.appendList(items);
        return f;
    }

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        // Builds the adapter once: a video grid when the parent bean has type 15, otherwise an
        // audio set list; later calls return the same adapter.
        if (adapter == null) {
            if (commonBean != null && commonBean.mRequestType == 15) {
                adapter = new VideoGridAdapter(getHostActivity());
            } else {
                adapter = new AudioSetAdapter(getHostActivity());
            }
        }
        return adapter;
    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    public String getHeaderTitle() {
        // Falls back to a fixed title when no parent bean was set.
        return commonBean == null ? "未知分类" : commonBean.mName;
    }

    @Override
    protected void initPlayPanel(View root) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
        CommonBean child = adapter.getItem(p);
        if (child != null) {
            // Each child is opened with the parent's source path and root id.
            // Without a parent, the child's own path and root id are used.
            final CommonBean src = commonBean != null ? commonBean : child;
            final Fragment f = FavActions.createFragment(child, src.mFrPath, src.mRootId);
            f.setArguments(child.toBundle(src.mFrPath, src.mRootId));
            FragmentNavigator.navigateTo(R.id.app_child_layout, f);
        }
    }

    @Override
    protected void reloadData() {
        // Uses the list stored at construction, so no request is made; the page counter still
        // advances and load-more follows the list's hasMore flag.
        adapter.setData(items);
        pageIndex++;
        listView.setHasMore(items != null && items.HasMore());
        updateState(STATE_CONTENT);
    }
}
