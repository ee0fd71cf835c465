/*
 * Shows the audio items of one category bean, reusing the list, download and play behaviour of
 * AudioHomeFrg, and adds a header star button that adds or removes the bean in FavDataMgr. The
 * factory stores the bean and the play-panel flag on the instance; the adapter is built once and
 * then kept. When the bean's mFrPath is "history", the list is filled from the local history
 * playlist in one step instead of the parent's paged loading.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;

import common.core.base.util.ToastUtil;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.mgr.HistoryDataMgr;
import com.melnodex.child.story.helper.stat.EventLogger;
import com.melnodex.child.story.media.list.PlayList;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

public class AudioBookListFrg extends AudioHomeFrg {

    /**
     * Picks the right button icon from the stored favourite state; it runs on init and after each
     * toggle, so the icon follows FavDataMgr rather than the local flag.
     */
    private void isPlayableType() {
        rightButton.setImageResource(FavDataMgr.instance().isFav(commonBean) ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    /**
     * The flag passed here lands in mShowFavorite, which only needsPlayPanel reads.
     */
    public static AudioBookListFrg newInstance(boolean useItemNameAsTitle, CommonBean bean) {
        AudioBookListFrg f = new AudioBookListFrg();
        f.mShowFavorite = useItemNameAsTitle;
        f.commonBean = bean;
        return f;
    }

    /**
     * Boxed, so an instance not built through newInstance keeps null, which needsPlayPanel treats
     * as true.
     */
    private Boolean mShowFavorite;

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected BaseListAdapter<CommonBean> attachEmptyView() {
        // Built lazily and reused, so repeated calls return the same adapter with the same option
        // setting.
        if (null == adapter) {
            AudioListAdapter audioAdapter = new AudioListAdapter(getHostActivity());
            // A category bean with mRid 1 gets rows without the option control.
            if (null != commonBean && commonBean.mRid == 1) {
                audioAdapter.setShowOption(false);
            }
            adapter = audioAdapter;
        }
        return adapter;
    }

    @Override
    public String getHeaderTitle() {
        return commonBean != null ? commonBean.mName : "未知分类";
    }

    @Override
    protected void onRightButtonInit() {
        // Without a bean the button is left in its default visibility and no icon is set.
        if (null == commonBean)
            return;
        rightButton.setVisibility(View.VISIBLE);
        isPlayableType();
    }

    @Override
    protected void onRightClick() {
        if (null != commonBean) {
            // The state is read before it changes, so the toast text, the logged flag (!isFav) and
            // the new icon all describe the result; for example isFav true deletes, shows the
            // delete text and logs false.
            boolean isFav = FavDataMgr.instance().isFav(commonBean);
            int strId;
            if (isFav) {
                FavDataMgr.instance().deleteFavorite(commonBean);
                strId = R.string.toast_downlaod_delete;
            } else {
                FavDataMgr.instance().insertFavorite(getHostActivity(), commonBean);
                strId = R.string.toast_begin_download;
            }
            EventLogger.logAction(commonBean.mRid, commonBean.mRid, !isFav, commonBean.mFrPath);
            ToastUtil.show(AppConfig.getString(strId) + commonBean.mName);
            // Flips the bean's own flag to match the change just made in FavDataMgr.
            commonBean.mIsFavorite = !commonBean.mIsFavorite;
            isPlayableType();
        }
    }

    @Override
    protected boolean needsPlayPanel() {
        return mShowFavorite == null ? true : mShowFavorite;
    }

    @Override
    protected void reloadData() {
        // The whole history playlist is applied at once and pageIndex is derived from its size,
        // e.g. 25 items with pageSize 10 gives 2. The content state is set even when the playlist
        // is null.
        if (null != commonBean && "history".equals(commonBean.mFrPath)) {
            PlayList pl = HistoryDataMgr.Ins.readOnly();
            if (null != pl) {
                applyPagedData(null, null, pl);
                pageIndex = pl.size() / pageSize;
            }
            updateState(STATE_CONTENT);
        } else
            super.reloadData();
    }
}
