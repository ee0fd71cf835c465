/*
 * Generic picture list built on a PictureAdapter. Tapping an item hands that item, the list bean,
 * all adapter items and the position to PlayLauncher. A click on an item's fav_btn toggles its
 * favourite state in FavDataMgr, shows a toast, logs the change and redraws only that row.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.module.adapter.PictureAdapter;
import com.melnodex.child.story.log.LogHelper;

import app.util.ToastUtils;

/**
 * 通用图片列表界面
 */
public class PictureListFragment extends DuoListFragment2 implements View.OnClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommonBean curBean = adapter.getItem(position);
        // The full adapter list goes with the position, so the viewer can move through the other
        // pictures.
        PlayLauncher.getInstance(getHostActivity()).playPicture(curBean, bean, adapter.getItems(), position);
    }

    @Override
    protected DuoListAdapter<CommonBean> createAdapter() {
        return new PictureAdapter(getHostActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fav_btn) {
            // The tag holds the item's position as text; a tag of "2" targets the third picture.
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean curBean = adapter.getItem(position);
            if (curBean != null) {
                // The current mIsFavorite decides between delete and insert, and the flag is
                // flipped afterwards. For example, item 2 with the flag true is deleted, logged
                // with false, set to false, and only row 2 is redrawn. Logging reads bean's rid
                // and path.
                if (curBean.mIsFavorite) {
                    FavDataMgr.instance().deleteFavorite(curBean);
                    ToastUtils.showShortToast(AppConfig.getString(R.string.toast_downlaod_delete_picture) + curBean.mName);
                    LogHelper.sendFavoriteLog(curBean.mRid, bean.mRid, false, bean.mFrPath);
                } else {
                    FavDataMgr.instance().insertFavorite(getHostActivity(), curBean);
                    ToastUtils.showShortToast(AppConfig.getString(R.string.toast_begin_download_picture) + curBean.mName);
                    LogHelper.sendFavoriteLog(curBean.mRid, bean.mRid, true, bean.mFrPath);
                }
                curBean.mIsFavorite = !curBean.mIsFavorite;
                listView.refreshItem(position);
            }
        }
    }
}
