/*
 * Shows the recently played cartoon list from RecentPlayMgr.Cartoon and keeps it current through a
 * change listener. Taps on a row's favorite button toggle favorites, while taps on either item
 * open a category or album page. Configuration is set directly by newInstance rather than through
 * arguments.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.RecentPlayMgr;
import com.melnodex.child.story.adapter.DoubleAlbumAdapter;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.log.LogHelper;

import app.util.ToastUtils;

public class RecentPlayFragment extends DuoListFragment2 {
    /**
     * Built once in createAdapter; the change listener refills it later.
     */
    protected DoubleAlbumAdapter recentAdapter = null;

    private boolean showTitle2;

    /**
     * Fields are assigned directly and no arguments are set, so onCreate finds no "Rid" key and
     * leaves bean as given here.
     */
    public static RecentPlayFragment newInstance(CommonBean bean,
                                                 boolean showTitle, boolean autoLoad) {
        final RecentPlayFragment frg = new RecentPlayFragment();
        frg.bean = bean;
        frg.showTitle2 = showTitle;
        frg.autoLoad = autoLoad;
        return frg;
    }

    /**
     * Removes the row click listener and selector, because clicks are routed through onClick by
     * child view id.
     */
    @Override
    protected void onViewCreated(View rootView) {
        listView.setOnItemClickListener(null);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setBackgroundColor(Color.WHITE);
    }

    /**
     * Seeds the adapter with the current recent list, then registers a listener that replaces its
     * items on every change. A null list is replaced with an empty one so the adapter is cleared.
     */
    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (recentAdapter == null) {
            recentAdapter = new DoubleAlbumAdapter(getHostActivity());
            DuoList<CommonBean> recents = RecentPlayMgr.Cartoon.getRecent();
            if (recents != null && recents.size() > 0) {
                recentAdapter.appendItems(recents);
            }
            RecentPlayMgr.Cartoon.setOnChangedListener(new RecentPlayMgr.OnRecentChanged() {
                @Override
                public void onRecetChanged() {
                    DuoList<CommonBean> recents = RecentPlayMgr.Cartoon.getRecent();
                    if (recents == null) {
                        recents = new DuoList<CommonBean>();
                    }
                    recentAdapter.refreshItems(recents, listView);
                }
            });
        }
        return recentAdapter;
    }

    /**
     * Returns an empty title unless showTitle2 is set and there is a bean. With an empty title,
     * initHeader builds no title bar.
     */
    @Override
    public String getTitle() {
        return (showTitle2 && bean != null) ? bean.mName : "";
    }

    private int getTagPosition(final View view) {
        if (view != null && view.getTag() != null) {
            return Integer.parseInt(view.getTag().toString());
        }
        return -1;
    }

    /**
     * A missing tag gives -1, and a position without an item ends the handler early.
     */
    @Override
    public void onClick(View v) {
        final int position = getTagPosition(v);
        CommonBean bean = adapter.getItem(position);
        if (bean == null) {
            return;
        }

        switch (v.getId()) {
            // Toggles favorite based on the item's own mIsFavorite flag, shows a toast, flips the
            // flag, and refreshes the row at the tagged position.
            case R.id.fav_btn:
                if (bean != null) {
                    if (bean.mIsFavorite) {
                        FavDataMgr.instance().deleteFavorite(bean);
                        ToastUtils.showShortToast(AppConfig.getString(R.string.toast_downlaod_delete)
                                + bean.mName);
                        // Both log calls read this.bean, so they are skipped for a fragment created
                        // with a null bean.
                        if (this.bean != null) {
                            LogHelper.sendFavoriteLog(bean.mRid, this.bean.mRid, false, this.bean.mFrPath);
                        }
                    } else {
                        FavDataMgr.instance().insertFavorite(getHostActivity(), bean);
                        ToastUtils.showShortToast(AppConfig.getString(R.string.toast_begin_download) + bean.mName);
                        if (this.bean != null) {
                            LogHelper.sendFavoriteLog(bean.mRid, this.bean.mRid, true, this.bean.mFrPath);
                        }
                    }
                    bean.mIsFavorite = !bean.mIsFavorite;
                    listView.refreshItem(position);
                }
                break;
            case R.id.item_first:
            case R.id.item_sec: {
                if (bean != null) {
                    Fragment f;
                    // A request type of 100 opens a category page; any other value opens an album
                    // page.
                    if(bean.mRequestType == 100){
                        f = new CategoryFragment();
                    }else{
                        f = new AlbumDetailFragment();
                    }

                    // Items the recent adapter holds are launched with the "cartoon_history" path.
                    // Any other item uses this fragment's path, or "default" when it has no bean.
                    // The root id falls back to 0 in both cases.
                    if (recentAdapter.hasItemAt(position)) {
                        f.setArguments(bean.toBundle("cartoon_history", this.bean != null ? this.bean.mRootId : 0));
                    } else {
                        f.setArguments(bean.toBundle(this.bean == null ? "default" : this.bean.mFrPath, this.bean != null ? this.bean.mRootId : 0));
                    }
                    FragmentNavigator.showMainFragment(f, "");
                }
                break;
            }
        }
    }

    /**
     * Left empty because onViewCreated removes the row click listener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
