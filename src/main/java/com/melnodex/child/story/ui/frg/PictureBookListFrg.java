/*
 * A picture-book list screen for one category bean, which newInstance sets before the fragment is
 * shown. It caches a single list adapter instead of building one on each call, turns refresh off
 * and uses the bean's name as its title.
 */
package com.melnodex.child.story.ui.frg;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.PictureListAdapter;

public class PictureBookListFrg extends PictureHomeFrg {
	public static PictureBookListFrg newInstance(CommonBean bean) {
		PictureBookListFrg frg = new PictureBookListFrg();
		frg.commonBean = bean;
		return frg;
	}

	@Override
	protected BaseListAdapter<CommonBean> attachEmptyView() {
		if (adapter == null) {
			adapter = new PictureListAdapter(getHostActivity());
		}
		return adapter;
	}

	@Override
	protected boolean isRefreshable() {
		return false;
	}

	@Override
	protected String getTitle() {
		return (commonBean == null ? "" : commonBean.mName);
	}
}
