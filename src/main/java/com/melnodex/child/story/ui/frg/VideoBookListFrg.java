/*
 * Shows a video list for the category given to newInstance and turns the header's right button
 * into a favorite toggle. Each click adds or removes the category in FavDataMgr, logs the new
 * state, shows a toast naming the category, and then redraws the icon from FavDataMgr. Caching is
 * turned off for this list.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;

import common.core.base.utils.ToastUtil;

import com.melnodex.child.story.AppRes;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.stat.event.EventLogger;
import com.melnodex.child.story.util.ScreenUtils;

/**
 * 视频书籍列表，右上角按钮用于收藏
 */
public class VideoBookListFrg extends VideoHomeFrg {

    @Override
    protected String getHeaderTitle() {
        // Falls back to a fixed placeholder title when no category was passed in.
        return commonBean == null ? "未知分类" : commonBean.mName;
    }

    public static VideoBookListFrg newInstance(CommonBean cat) {
        VideoBookListFrg frg = new VideoBookListFrg();
        // The field is set on the instance, not through fragment arguments, so any other way of
        // creating the fragment leaves commonBean null and the right button does nothing.
        frg.commonBean = cat;
        return frg;
    }

    @Override
    protected void onRightButtonInit() {
        if (commonBean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setPadding(0, 0, ScreenUtils.dip2px(getHostActivity(), 10), 0);
        updateFavIcon();

    }

    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected void onRightClick() {
        if (commonBean == null) {
            return;
        }
        // This is read before the change, so !isFav is the new state sent to the logger.
        final boolean isFav = FavDataMgr.instance().isFav(commonBean);
        String msg;
        if (isFav) {
            FavDataMgr.instance().deleteFavorite(commonBean);
            msg = AppRes.getString(R.string.toast_downlaod_delete);
        } else {
            FavDataMgr.instance().insertFavorite(getHostActivity(), commonBean);
            msg = AppRes.getString(R.string.toast_begin_download);
        }
        EventLogger.logFavorite(commonBean.mRid, commonBean.mRid, !isFav, commonBean.mFrPath);
        ToastUtil.show(msg + commonBean.mName);

        commonBean.mIsFavorite = !commonBean.mIsFavorite;
        // The icon is taken from FavDataMgr, not from mIsFavorite.
        updateFavIcon();
    }

    private void updateFavIcon() {
        rightButton.setImageResource(FavDataMgr.instance().isFav(commonBean) ?
                R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

}
