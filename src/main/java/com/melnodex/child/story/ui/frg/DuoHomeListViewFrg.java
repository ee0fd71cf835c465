/*
 * Shows a paged list of CommonBean items, with an optional navigation grid as the list header,
 * filled from one JSON response that carries "list", "nav" and "ad" arrays. createContentView2
 * builds the list, the header grid and the adapter. parseResult checks and parses a response, and
 * applyPagedData either installs a first page or appends a later one. Parsed lists are kept in
 * fields so reloadData can refill the adapter without a request, and a grade-change event clears
 * them to force a new request. For playable request types, a play-state listener marks the playing
 * item in the visible rows.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DuoListParser;
import com.melnodex.child.story.data.parser.IDuoListParser;
import com.melnodex.child.story.event.settings.SettingEvents;
import com.melnodex.child.story.helper.play.PlayStateNotifier;
import com.melnodex.child.story.helper.ui.DensityUtil;
import com.melnodex.child.story.helper.ui.HeaderBinder;
import com.melnodex.child.story.media.PlayStateAdapter;
import com.melnodex.child.story.media.PlayerHolder;
import com.melnodex.child.story.media.PlayingInfo;
import com.melnodex.child.story.net.request.DataRequest;
import com.melnodex.child.story.net.request.ProgramRequests;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridAdapter;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import lib.core.util.func.ItemProcessor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class DuoHomeListViewFrg extends LoadableFrg implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "DuoListViewFrg";
	protected boolean useItemNameAsTitle = false;
	protected boolean cacheEnabled = true;
	private IDuoListParser<CommonBean> parser;
	protected PullAndLoadListView listView;
	protected BaseListAdapter<CommonBean> adapter;

	protected int paddingSmall;
	protected int paddingLarge;
	protected int paddingMedium;
	protected int paddingBottom;
	private View headerView;
	private GridAdapter gridAdapter;
	/**
	 * Acts only when the playing book id equals this page's commonBean.mRid. It sets mIsPlaying on
	 * each non-ad item by comparing the item's mRid with PlayingInfo.mRid, and the XOR redraws
	 * only rows whose flag flipped, such as the old and the new playing track.
	 */
	private PlayerHolder.PlayStateListener playStateListener = new PlayStateAdapter() {

		@Override
		public void onPlayStateChanged(boolean immediate, CommonBean bean) {
			if (adapter == null || adapter.getList() == null
					|| commonBean.mRid != PlayingInfo.mBookId)
				return;
			for (int i = 0; i < adapter.getCount(); i++) {
				CommonBean item = adapter.getItem(i);
				if (item == null || item.mIsAd)
					continue;
				boolean playing = item.mIsPlaying;
				item.mIsPlaying = item.mRid == PlayingInfo.mRid;
				if (item.mIsPlaying ^ playing) {
					listView.refreshItem(i);
				}
			}
		}

	};

	protected DuoList<CommonBean> navList = new DuoList<>();
	protected DuoList<CommonBean> dataList = new DuoList<>();
	private DuoList<CommonBean> adList = new DuoList<>();

	protected RelativeLayout headerLayout2 = null;
	protected RelativeLayout bottomLayout = null;
	protected int maxItems = 100;
	protected int columnCount = 5;

	@Override
	protected boolean isCacheEnabled() {
		return cacheEnabled;
	}

	/**
	 * 添加列表的HeaderView（导航网格），子类可以重载。
	 */
	protected void attachContentView() {
		// The grid is created with a null nav list and hidden (GONE, zero padding) until
		// applyPagedData receives a non-empty nav list.
		headerView = this.createHeaderGrid(null);
		listView.addHeaderView(headerView);
		setViewVisible(headerView, false);
	}

	/**
	 * 构建列表使用的Adapter，由子类实现。
	 *
	 * @return 列表Adapter，可为null
	 */
	protected abstract BaseListAdapter<CommonBean> attachEmptyView();

	/**
	 * Lazily builds and caches the header grid's adapter, passing columnCount * 2 (10 with the
	 * default 5 columns); later calls return the same instance.
	 */
	protected GridAdapter attachFailedView() {
		if (gridAdapter == null) {
			gridAdapter = new GridAdapter(this.getHostActivity(),
					columnCount * 2, commonBean);
		}
		return gridAdapter;
	}

	@SuppressLint("InflateParams")
	protected UnScrollGridView attachLoadingView() {
		// Inflated without a parent because it is added to the list as a header view; the
		// ColorDrawable(0) selector makes the press highlight transparent.
		UnScrollGridView gv = (UnScrollGridView) this.getHostActivity()
				.getLayoutInflater().inflate(
						R.layout.cat_header_grid_view,
						null);
		gv.setNumColumns(columnCount);
		gv.setSelector(new ColorDrawable(0));
		onGridCreated(gv);
		return gv;

	}

	/**
	 * One lazily created parser is reused for the list, nav and ad arrays.
	 */
	protected IDuoListParser<CommonBean> resetPaging() {
		if (parser == null) {
			parser = new DuoListParser<>();
		}
		return parser;
	}

	protected void reloadFromStart() {
		setState(STATE_LOADING);
		reloadData();
	}

	@Override
	protected DataRequest createRequest(boolean collapse) {
		// collapse always requests page 0; otherwise the current pageIndex is fetched, with the
		// same pageSize in both cases.
		if (collapse) {
			return ProgramRequests.create(commonBean, 0, pageSize);
		}
		return ProgramRequests.create(commonBean, pageIndex, pageSize);
	}

	@Override
	protected View createContentView2(ViewGroup container) {
		View view = obtainInflater().inflate(
				R.layout.common_listview_fragment, container, false);
		headerLayout2 = view.findViewById(R.id.header_layout);
		bottomLayout = view.findViewById(R.id.bottom_layout);

		listView = view.findViewById(R.id.content_lv);
		// Pull-to-refresh is off; only reaching the list end calls the inherited loadMore.
		listView.setRefreshable(false);
		refreshing = false;
		listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		// 生成列表头部，子类可重载
		attachContentView();
		adapter = attachEmptyView();
		if (adapter != null) {
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			adapter.setClickListener(this);
			if (commonBean != null) {
				adapter.setRequestType(commonBean.mRequestType);
			}
		}
		initHeaderLayout(view);
		initPlayPanel(view);
		return view;
	}

	@Override
	protected String getHeaderTitle() {
		if (useItemNameAsTitle && commonBean != null)
			return commonBean.mName;
		return "";
	}

	private void initHeaderLayout(View v){
		if (!checkAutoLoad())
			return;

		headerLayout2 = v.findViewById(R.id.header_layout);
		HeaderBinder.bind(getHostActivity(), obtainInflater(),headerLayout2);
	}

	private boolean isPlayableType() {
		boolean playable = false;
		// Request types 1, 9, 10 and 11 count as playable; any other type, or a null commonBean,
		// does not.
		if (commonBean != null && (commonBean.mRequestType == 1
				|| commonBean.mRequestType == 10 ||
				commonBean.mRequestType == 9 ||
				commonBean.mRequestType == 11)) {
			playable = true;
		}
		return playable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isPlayableType())
			PlayStateNotifier.getInstance(this.getHostActivity()).addListener(playStateListener);

		EventBus.getDefault().register(this);//订阅


		// 1dp, 20dp and 7dp converted to pixels; paddingBottom starts equal to the medium value
		// and serves as the right padding in setViewVisible.
		paddingSmall = DensityUtil.dpToPx(getHostActivity(), 1f);
		paddingLarge = DensityUtil.dpToPx(getHostActivity(), 20f);
		paddingMedium = DensityUtil.dpToPx(getHostActivity(), 7f);
		paddingBottom = paddingMedium;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (needsPlayPanel()) {
			PlayStateNotifier.getInstance(this.getHostActivity()).removeListener(playStateListener);
		}
		EventBus.getDefault().unregister(this);//取消订阅
	}

	protected void initPlayPanel(View v) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_GradeChanged(SettingEvents.GradeChangedEvent e) {
		// Every cached list is cleared first, because reloadData would otherwise refill from the
		// old dataList instead of requesting data for the new grade; pageIndex 0 restarts paging.
		if (dataList != null)
			dataList.clear();
		if (navList != null)
			navList.clear();
		if (adapter != null)
			adapter.clearData();
		if (gridAdapter != null)
			gridAdapter.setData(null, null);
		if (headerView != null)
			setViewVisible(headerView, false);
		refreshing = false;
		pageIndex = 0;
		reloadFromStart();
	}

	protected void onGridCreated(UnScrollGridView gv) {

	}

	@Override
	protected void reloadData() {
		if (adapter != null)
			adapter.clearData();
		// With cached data, the just-cleared adapter is empty, so applyPagedData takes its
		// first-page branch and rebuilds the list from the stored lists without a network call.
		if (dataList != null && dataList.size() > 0) {
			// 已有数据时直接重新填充，不再请求
			applyPagedData(adList, navList, dataList);
			return;
		}
		super.reloadData();
	}

	protected boolean isBottomEnabled() {
		return false;
	}

	@Override
	protected int parseResult(JSONObject jsonObject, boolean collapse) {
		// A null JSON gives hasError(), an absent or empty "list" gives 4, a stale page or missing
		// adapter gives hasError(), and applied data gives 2.
		if (jsonObject == null)
			return hasError();

		DuoList<CommonBean> adList = null;
		DuoList<CommonBean> navList = null;
		DuoList<CommonBean> dataList = null;

		if (jsonObject.has("list")) {
			dataList = resetPaging().parse(jsonObject, "list",
					CommonBeanParser.getIns(), null,
					new ItemProcessor<CommonBean>() {
						@Override
						public CommonBean process(CommonBean t, Object params) {
							FavDataMgr.instance().isFav(t);
							FavDataMgr.instance().isDown(t);
							return t;
						}
					});
		}
		if (dataList == null || dataList.size() == 0) {
			return 4;
		} else if (dataList.getCurPage() < pageIndex) {
			return hasError();
		}

		if (adapter == null) {
			return hasError();
		}

		// nav and ad are parsed only after the list has passed validation, and either one may stay
		// null.
		if (jsonObject.has("nav")) {
			navList = resetPaging().parse(jsonObject, "nav",
					CommonBeanParser.getIns(), null, null);
		}
		if (jsonObject.has("ad")) {
			adList = resetPaging().parse(jsonObject, "ad",
					CommonBeanParser.getIns(), null, null);
		}

		return applyPagedData(adList, navList, dataList);
	}

	protected int applyPagedData(DuoList<CommonBean> adList,
								 DuoList<CommonBean> navList, DuoList<CommonBean> dataList) {
		onDataLoaded(adList, navList, dataList);
		// An empty adapter means a first page: the parsed lists replace the stored fields, and the
		// nav grid is shown if it has items. Otherwise the page is appended to both dataList and
		// the adapter, nav and ad are ignored, and hasMore comes from the accumulated dataList.
		if (adapter.isEmpty()) {
			if (dataList == null || dataList.isEmpty()) {
				return 4;
			}
			if (navList != null && !navList.isEmpty()) {
				gridAdapter.setData(navList,
						commonBean == null ? "" : commonBean.mName);
				setViewVisible(headerView, true);
			}
			adapter.setFirstPage(dataList);
			listView.setHasMore(dataList.HasMore());

			this.dataList = dataList;
			this.navList = navList;
			this.adList = adList;
		} else {
			this.dataList.appendList(dataList);
			adapter.appendList(dataList);
			listView.setHasMore(this.dataList.HasMore());
		}
		return 2;
	}

	protected void onDataLoaded(DuoList<CommonBean> adList,
								DuoList<CommonBean> navList, DuoList<CommonBean> dataList) {

	}

	/**
	 * The grid adapter also acts as the grid's item click listener; data is set only when
	 * commonBean is non-null, with its name passed alongside the nav list.
	 */
	protected View createHeaderGrid(DuoList<CommonBean> navList) {
		GridView gv = attachLoadingView();
		gridAdapter = attachFailedView();
		gv.setAdapter(gridAdapter);
		gv.setOnItemClickListener(gridAdapter);
		if (commonBean != null) {
			gridAdapter.setData(navList, commonBean.mName);
		}
		return gv;
	}

	protected void setViewVisible(View view, boolean visible) {
		// A visible view gets, in pixels, left 7dp, top 1dp, right paddingBottom (7dp unless
		// changed) and bottom 20dp.
		int left = paddingMedium;
		int top = paddingSmall;
		int right = paddingBottom;
		int bottom = paddingLarge;
		setViewVisiblePadding(view, visible, left, top, right, bottom);
	}

	protected void setViewVisiblePadding(View view, boolean visible, int left,
										 int top, int right, int bottom) {
		if (view == null) {
			return;
		}
		if (visible) {
			view.setVisibility(View.VISIBLE);
			view.setPadding(left, top, right, bottom);
		} else {
			view.setVisibility(View.GONE);
			view.setPadding(0, 0, 0, 0);
		}
	}


	protected boolean checkAutoLoad() {
		return false;
	}
}
