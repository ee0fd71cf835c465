/*
 * Lists picture items and lets each row's favorite button toggle that item in the favorite store.
 * Each toggle shows a toast naming the item and logs a favorite event against the parent bean.
 * Tapping a row opens the item through the media player manager, together with the parent bean.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.MediaPlayerMgr;
import com.melnodex.child.story.service.stat.EventLogger;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.PictureListAdapter;

import base.common.android.util.ToastUtil;

public class PictureHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {

	@Override
	protected BaseListAdapter<CommonBean> attachEmptyView() {
		// Each call builds a new adapter; PictureBookListFrg overrides this to cache one.
		return new PictureListAdapter(getHostActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fav_btn:
			int pos = Integer.parseInt(v.getTag().toString());
			CommonBean picBean = adapter.getItem(pos);
			if (picBean == null) {
				return;
			}

			// The store call is chosen from the current flag, and only then is the flag flipped.
			// Redrawing just this row makes the button show the new state without reloading the
			// whole list.
			if (picBean.mIsFavorite) {
				FavDataMgr.instance().deleteFavorite(picBean);
				ToastUtil.show(AppConfig
						.getString(R.string.toast_downlaod_delete_picture)
						+ picBean.mName);
				EventLogger.logFavorite(picBean.mRid, commonBean.mRid, false,
						commonBean.mFrPath);
			} else {
				FavDataMgr.instance().insertFavorite(getHostActivity(), picBean);
				ToastUtil.show(AppConfig.getString(R.string.toast_begin_download_picture)
						+ picBean.mName);
				EventLogger.logFavorite(picBean.mRid, commonBean.mRid, true,
						commonBean.mFrPath);
			}
			picBean.mIsFavorite = !picBean.mIsFavorite;
			listView.refreshItem(pos);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
		CommonBean bean = adapter.getItem(position);
		MediaPlayerMgr.with(getHostActivity()).open(bean, commonBean);
	}

}
