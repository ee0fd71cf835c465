/*
 * Shows a list of CommonBean songs in a GridAdapter, with a favourite toggle for the list itself,
 * on top of SongListFragment. newInstance sets the bean and a loadOnStart flag that decides
 * whether a play observer is needed. When the bean's mFrPath is "history", loadData reads the
 * local history playlist from HistoryDataMgr instead of calling the parent's loader.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;

import app.util.ToastUtils;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.adapter.GridAdapter;

public class FavoriteFragment extends SongListFragment {
    /**
     * Boxed so that a fragment built without newInstance leaves it null, which needsPlayObserver
     * treats as true.
     */
    private Boolean loadOnStart;

    private void updateFavIcon() {
        if (FavDataMgr.instance().isFav(this.bean)) {
            this.rightButton.setImageResource(R.drawable.icon_favourite_checked);
        } else {
            this.rightButton.setImageResource(R.drawable.icon_favourite_normal);
        }
    }

    public static FavoriteFragment newInstance(boolean loadOnStart, CommonBean commonBean) {
        FavoriteFragment favoriteFragment = new FavoriteFragment();
        favoriteFragment.loadOnStart = loadOnStart;
        favoriteFragment.bean = commonBean;
        return favoriteFragment;
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        if (this.adapter == null) {
            GridAdapter gridAdapter = new GridAdapter(getHostActivity());
            // Option controls on grid items are turned off when the bean's mRid is 1.
            if (this.bean != null && this.bean.mRid == 1) {
                gridAdapter.setOptionEnabled(false);
            }
            this.adapter = gridAdapter;
        }
        return this.adapter;
    }

    @Override
    public String getTitle() {
        return this.bean == null ? "\u672a\u77e5\u5206\u7c7b" : this.bean.mName;
    }

    @Override
    protected void initRightButton() {
        if (this.bean == null) {
            return;
        }
        this.rightButton.setVisibility(View.VISIBLE);
        updateFavIcon();
    }

    @Override
    protected void onRightButtonClick() {
        if (this.bean == null) {
            return;
        }
        // The state before the click decides between delete and insert, the log records the new
        // state, and both the stored state and bean.mIsFavorite are flipped.
        boolean isFav = FavDataMgr.instance().isFav(this.bean);
        if (isFav) {
            FavDataMgr.instance().deleteFavorite(this.bean);
        } else {
            FavDataMgr.instance().insertFavorite(getHostActivity(), this.bean);
        }
        LogHelper.sendFavoriteLog(this.bean.mRid, this.bean.mRid, !isFav, this.bean.mFrPath);
        ToastUtils.showShortToast((isFav ? AppConfig.getString(R.string.toast_downlaod_delete) : AppConfig.getString(R.string.toast_begin_download)) + this.bean.mName);
        this.bean.mIsFavorite = !this.bean.mIsFavorite;
        updateFavIcon();
    }

    @Override
    protected boolean needsPlayObserver() {
        return this.loadOnStart == null ? true : this.loadOnStart.booleanValue();
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected void loadData() {
        // Any path other than history, including a null bean, goes to the parent's loader.
        if (this.bean == null || !"history".equals(this.bean.mFrPath)) {
            super.loadData();
            return;
        }
        Playlist playlist = HistoryDataMgr.Ins.readOnly();
        if (playlist != null) {
            appendResults(null, null, playlist);
            // page is the number of full pages the history fills, by integer division; for
            // example, 25 items with pageSize 10 give page 2.
            this.page = playlist.size() / this.pageSize;
        }
        // The content state is set even when the history playlist is null.
        setState(STATE_CONTENT);
    }
}
