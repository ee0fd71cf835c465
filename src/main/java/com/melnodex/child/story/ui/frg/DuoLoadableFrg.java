/*
 * Hosts a subclass's content view in a root layout together with loading, failed and empty
 * placeholders, and shows only the one that matches the current state. createContentView builds
 * this stack once and lets subclasses swap each placeholder for their own view. It then marks the
 * view as created and may start loading. Loading starts only after the view exists and either the
 * cache is not expired or the page has been shown to the user, so setUserVisibleHint can also
 * trigger it. Both retry buttons call reload, which resets forceRefresh and shows the loading view
 * before calling loadData.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lib.core.ui.view.ViewHelper;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import org.json.JSONObject;

/**********************************
 * 
 * 支持加载中/失败页/空数据页等标准加载页的Fragment基类
 * 
 ********************************/
public abstract class DuoLoadableFrg extends BaseTitleFrg {
	protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";

	protected static final int STATE_NONE = 0;
	protected static final int STATE_LOADING = 1;
	protected static final int STATE_SUCCESS = 2;
	protected static final int STATE_FAILED = 3;
	protected static final int STATE_EMPTY = 4;
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			reload();
		}
	};
	private RelativeLayout rootLayout = null;
	private View contentView = null;
	private View failedView = null;
	private View loadingView = null;
	private View emptyView = null;
	protected boolean forceRefresh = false;
	protected boolean dataStale = false;
	/**
	 * Starts as STATE_LOADING, so the loading view shows and the content stays hidden until
	 * setState changes it.
	 */
	protected int state = STATE_LOADING;
	private boolean viewCreated = false;
	private boolean visibleOnce = false;

	private void addContentView2() {
		contentView = createContentView3(rootLayout);
		contentView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE
				: View.GONE);
		RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		rootLayout.addView(contentView, ps);
	}

	/**
	 * A non-null view from addContentView2Placeholder replaces the layout's default empty view;
	 * with null, the default stays. In both cases its visibility follows the current state. The
	 * failed and loading methods below work the same way.
	 */
	private void updateEmptyView() {
		View emptyView = addContentView2Placeholder();
		if (emptyView != null) {
			rootLayout.removeView(this.emptyView);
			RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(emptyView, ps);
			this.emptyView = emptyView;
		}
		this.emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE
				: View.GONE);
	}

	private void updateFailedView() {
		View failedView = createFailedView();
		if (failedView != null) {
			rootLayout.removeView(this.failedView);
			RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(failedView, ps);
			this.failedView = failedView;
		}
		this.failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE
				: View.GONE);
	}

	private void updateLoadingView() {
		View loadingView = createLoadingView();
		if (loadingView != null) {
			rootLayout.removeView(this.loadingView);
			RelativeLayout.LayoutParams ps = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			rootLayout.addView(loadingView, ps);
			this.loadingView = loadingView;
		}
		this.loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * With the default isCacheExpired() returning false, loading starts as soon as the view is
	 * created; an expired cache waits until the page has been visible once. loadData can run both
	 * on view creation and on each later visible hint.
	 */
	private void loadIfReady() {
		boolean expired = isCacheExpired();
		boolean canLoad = viewCreated && (!expired || visibleOnce);
		if (canLoad) {
			loadData();
		}
	}

	protected void reload() {
		forceRefresh = false;
		setState(STATE_LOADING);
		loadData();
	}

	@Override
	public final View createContentView(ViewGroup container) {
		View rootView = obtainInflater().inflate(R.layout.loadable_fragment,
				container, false);
		this.failedView = rootView.findViewById(R.id.load_failed_layout);
		this.loadingView = rootView.findViewById(R.id.loading_layout);
		this.emptyView = rootView.findViewById(R.id.empty_data_layout);
		this.rootLayout = rootView.findViewById(R.id.main_layout);

		// 重试（失败）
		ViewHelper.setClickListener(rootView, R.id.btn_reload, retryListener);
		// 重试（空数据）
		ViewHelper.setClickListener(rootView, R.id.btn_refresh, retryListener);
		ViewHelper.setText(rootView, R.id.empty_tv, getEmptyText());
		// Content is added before the placeholders are updated. viewCreated is set only after all
		// of them exist, so an earlier visible hint cannot load into a missing view.
		addContentView2();
		updateFailedView();
		updateLoadingView();
		updateEmptyView();
		viewCreated = true;
		loadIfReady();
		return rootView;
	}

	protected int getState() {
		return state;
	}
	/**
	 * Shows only the view that matches the new state and hides the other three; STATE_NONE hides
	 * all four. The null checks allow calls before createContentView.
	 */
	protected void setState(int state) {
		this.state = state;
		if (loadingView != null) {
			loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE
					: View.GONE);
		}
		if (contentView != null) {
			contentView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE
					: View.GONE);
		}
		if (failedView != null) {
			failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE
					: View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE
					: View.GONE);
		}
	}

	/**
	 * 创建并返回主Fragment的ContentView, 也就是展示正式内容的View, 需要返回此View,
	 * 请在此方法中加载并处理ContentView中的各个控件。
	 *
	 * @param container
	 *            Fragment的容器，请将此容器作为参数传递给inflate方法
	 * @return Fragment的ContentView
	 */
	protected abstract View createContentView3(ViewGroup container);

	protected View createFailedView() {
		return null;
	}

	/**
	 * 创建空数据页，子类可重载，返回null时使用默认布局
	 */
	protected View addContentView2Placeholder() {
		return null;
	}

	/**
	 * 空数据时的提示文字
	 */
	protected String getEmptyText() {
		return "暂无相关数据";
	}

	protected void loadData() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			// The flag is kept even before the view exists, so the loadIfReady call in
			// createContentView can then load an expired page.
			visibleOnce = true;
			loadIfReady();
		}
		super.setUserVisibleHint(isVisibleToUser);

	}

	/**
	 * 判断缓存是否已过期
	 * 
	 * @return 判断缓存是否已过期
	 */
	protected boolean isCacheExpired() {
		return false;
	}

	protected int parseResponse(JSONObject jsonObject) {
		return STATE_LOADING;
	}

	protected View createLoadingView() {
		return null;
	}
	/**
	 * Maps a list to a state without applying it: null gives STATE_FAILED and an empty list gives
	 * STATE_EMPTY. Otherwise the adapter receives the list and STATE_SUCCESS is returned for the
	 * caller to pass to setState.
	 */
	protected final <T> int applyListResult(BaseListAdapter<T> adapter,
			DuoList<T> list) {
		int state;
		if (list == null) {
			state = STATE_FAILED;
		} else if (list.size() == 0) {
			state = STATE_EMPTY;
		} else {
			adapter.setData(list);
			state = STATE_SUCCESS;
		}
		return state;
	}
}
