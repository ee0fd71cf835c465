/*
 * Shows the detail page for one CommonBean on the VideoHomeFrg screen, with automatic loading off
 * and a favourite toggle in the right button. newInstance stores the bean directly on the
 * fragment, and the title and button methods fall back when it is null. A click flips the
 * favourite state through FavDataMgr, logs it, shows a toast and redraws the icon.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;

import app.util.ToastUtils;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.util.DensityUtil;

public class DetailFragment extends VideoHomeFrg {
    public static DetailFragment newInstance(CommonBean commonBean) {
        DetailFragment detailFragment = new DetailFragment();
        detailFragment.bean = commonBean;
        return detailFragment;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    /**
     * Picks the icon from FavDataMgr rather than from bean.mIsFavorite, so the icon follows the
     * stored state.
     */
    private void updateFavIcon() {
        if (FavDataMgr.instance().isFav(this.bean)) {
            this.rightButton.setImageResource(R.drawable.icon_favourite_checked);
        } else {
            this.rightButton.setImageResource(R.drawable.icon_favourite_normal);
        }
    }

    @Override
    protected String getTitle() {
        return this.bean == null ? "未知分类" : this.bean.mName;
    }

    @Override
    protected void initRightButton() {
        if (this.bean == null) {
            return;
        }
        this.rightButton.setVisibility(View.VISIBLE);
        // Adds 10 dp of right padding, converted to pixels for the host activity's screen density.
        this.rightButton.setPadding(0, 0, DensityUtil.dpToPx(getHostActivity(), 10.0f), 0);
        updateFavIcon();
    }

    @Override
    protected void onRightButtonClick() {
        if (this.bean == null) {
            return;
        }
        // The state is read before the change, so the log, the toast and the flag below all work
        // from the value before the click; for example, isFav true deletes the favourite, logs
        // false and shows the delete message.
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
}
