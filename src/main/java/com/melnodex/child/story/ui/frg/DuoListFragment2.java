/*
 * Shows a paged list of CommonBean items for the current bean, with an optional grid header filled
 * from the response's nav entries, on top of LoadableDataFragment's request and state handling. A
 * request from createRequest comes back through parseState, which converts the ad, nav and list
 * parts and hands them to appendResults. The first page fills the empty adapter and the header,
 * and later pages are appended to dataList and the adapter. loadData replays the cached dataList
 * when it holds items and goes to the network only when it is empty. For request types 1, 9, 10
 * and 11 a playback listener keeps each row's playing flag in step with PlayState, and a
 * grade-change event wipes all lists and reloads from page 0.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.parse.IListBean;
import com.melnodex.child.story.api.parse.IResult;
import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.media.PlayState;
import com.melnodex.child.story.media.PlayStateAdapter;
import com.melnodex.child.story.media.PlayerEvents.PlaybackListener;
import com.melnodex.child.story.adapter.AudioAdapter;
import com.melnodex.child.story.adapter.DuoListAdapter;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.popup.ContinuePlayHelper;
import com.melnodex.child.story.util.DensityUtil;
import com.melnodex.child.story.request.ContentRequests;
import com.melnodex.child.story.request.ListConverter;
import com.melnodex.child.story.ui.args.EmptyMarkers;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.Observable;

/**
 * 页面类
 */
public abstract class DuoListFragment2 extends LoadableDataFragment<IResult>
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "DuoListViewFrg";
    protected PullAndLoadListView listView;
    protected DuoListAdapter<CommonBean> adapter;

    protected int topPadding;
    protected int bottomPadding;
    protected int leftPadding;
    protected int rightPadding;

    private View headerView;
    private AudioAdapter gridAdapter;

    protected boolean showTitle = false;
    protected boolean autoLoad = true;

    /**
     * Runs only when this fragment's bean is the book PlayState reports. Each non-ad row's
     * mIsPlaying is set from whether its mRid equals PlayState.mRid, and only rows whose flag
     * flipped are redrawn. Example: row 2 was playing and row 5 starts, so both flags change and
     * refreshItem is called for rows 2 and 5 only.
     */
    private PlaybackListener playListener = new PlayStateAdapter() {
        @Override
        public void onPlayStateChanged(boolean playing, CommonBean bean) {
            // The listener is added in onCreate but the adapter is made in createContentView3, so
            // callbacks that come before the view exists do nothing.
            if (DuoListFragment2.this.adapter == null
                    || DuoListFragment2.this.adapter.getItems() == null) {
                return;
            }
            if (DuoListFragment2.this.bean.mRid != PlayState.mBookId) {
                return;
            }
            for (int i = 0; i < DuoListFragment2.this.adapter.getCount(); i++) {
                CommonBean itemBean = DuoListFragment2.this.adapter.getItem(i);
                if (itemBean == null || itemBean.mIsAd) {
                    continue;
                }
                boolean oldPlaying = itemBean.mIsPlaying;
                itemBean.mIsPlaying = itemBean.mRid == PlayState.mRid;
                if (oldPlaying ^ itemBean.mIsPlaying) {
                    DuoListFragment2.this.listView.refreshItem(i);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // bean must already be set here; with a null bean isPlayableType returns false and no
        // listener is added.
        if (isPlayableType()) {
            MainPlayController.getInstance(getHostActivity()).addListener(playListener);
        }
        EventBus.getDefault().register(this);
        // Paddings are converted from dp to pixels once: 1dp top, 20dp bottom and 7dp on both
        // sides, and setHeaderVisible reuses them each time the header is shown.
        topPadding = DensityUtil.dip2px(getHostActivity(), 1f);
        bottomPadding = DensityUtil.dip2px(getHostActivity(), 20f);
        rightPadding = leftPadding = DensityUtil.dip2px(getHostActivity(), 7f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removal goes through isPlayableType, as adding did, so the listener never stays attached
        // after the fragment is gone.
        if (isPlayableType())
            MainPlayController.getInstance(getHostActivity()).removeListener(playListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it touches views. Clearing dataList is what makes loadData
     * go to the network instead of replaying the cache, and page goes back to 0 so the next
     * request starts from the first page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(EmptyMarkers.EmptyMarkerC ev) {
        if (dataList != null)
            dataList.clear();
        if (navList != null)
            navList.clear();
        if (adapter != null)
            adapter.clearItems();
        if (gridAdapter != null)
            gridAdapter.bindData(null, null);
        if (headerView != null)
            setHeaderVisible(headerView, false);
        pendingRefresh = false;
        page = 0;
        reloadData();
    }

    @Override
    protected Observable<IResult> createRequest(boolean isRefresh) {
        if (isRefresh)
            return ContentRequests.buildListCall(bean, 0, pageSize, isRefresh);
        else
            return ContentRequests.buildListCall(bean, page, pageSize, isRefresh);
    }

    /**
     * 设置头部是否可见，隐藏头部，必须设置内部的padding为0，即 上下左右为0
     */
    protected void setHeaderVisible(View header, boolean vis) {
        this.applyPadding(header, vis, leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * A null view is ignored; visible views get the given padding and hidden ones get zero on
     * every side.
     */
    protected void applyPadding(View view, boolean vis, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        if (vis) {
            view.setVisibility(View.VISIBLE);
            view.setPadding(left, top, right, bottom);
        } else {
            view.setVisibility(View.GONE);
            view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * applyState is used instead of setState so the loading view shows even after content was
     * loaded, which setState would refuse once hasData is set.
     */
    protected void reloadData() {
        applyState(STATE_LOADING);
        loadData();
    }

    /**
     * 加载基本的实体行
     */
    protected abstract DuoListAdapter<CommonBean> createAdapter();

    @Override
    protected int parseState(IResult result, boolean isCacheFile) {
        if (result == null) {
            return getState();
        }
        IListBean listBean = result.list;
        if (listBean == null || listBean.getList() == null
                || listBean.getList().size() == 0) {
            return STATE_EMPTY;
        }
        // normalize runs before curPage and the ad, nav and list parts are read below.
        if (result instanceof ResultV1)
            ((ResultV1) result).normalize();
        int curPage = listBean.getCurPage();
        if (curPage >= page && adapter != null) {
            // All three parts are converted with the same CDN host taken from the result.
            DuoList<CommonBean> adBeans = ListConverter.toDuoList(result.getCdnHost(), result.ad);
            DuoList<CommonBean> navBeans = ListConverter.toDuoList(result.getCdnHost(), result.nav);
            DuoList<CommonBean> listBeans = ListConverter.toDuoList(result.getCdnHost(), result.list);
            return appendResults(adBeans, navBeans, listBeans);
        } else {
            return getState();
        }
    }

    /**
     * 填通一次列表页调用的数据
     */
    protected int appendResults(DuoList<CommonBean> adBeans, DuoList<CommonBean> navBeans, DuoList<CommonBean> listBeans) {

        // Favourite and download checks run before any item reaches the adapter.
        checkFavorites(adBeans, navBeans, listBeans);

        // An empty adapter marks the first page: an empty list gives STATE_EMPTY, nav items fill
        // and show the grid header, and the lists are kept for replay by loadData. Otherwise the
        // page is added to dataList and, through addFilteredItems, to the adapter, and hasMore
        // follows the whole accumulated dataList.
        if (adapter.isEmpty()) {   //第一页数据
            if (listBeans == null || listBeans.isEmpty()) {
                return STATE_EMPTY;
            }
            if (navBeans != null && !navBeans.isEmpty()) {
                // The header title falls back to an empty string when there is no bean.
                gridAdapter.bindData(navBeans, bean == null ? "" : bean.mName);
                setHeaderVisible(headerView, true);
            }

            adapter.appendAll(listBeans);
            listView.setHasMore(listBeans.HasMore());

            // These hold the given list objects, so when loadData replays the cache the same
            // objects come back in here.
            navList = navBeans;
            this.dataList = listBeans;
            this.adList = adBeans;
        } else {  //分页加载中
            this.dataList.appendList(listBeans);
            adapter.addFilteredItems(listBeans);
            listView.setHasMore(this.dataList.HasMore());
        }
        return STATE_CONTENT;
    }

    protected void checkFavorites(DuoList<CommonBean> adBeans, DuoList<CommonBean> navBeans,
                                  DuoList<CommonBean> listBeans) {
        // Only listBeans are checked, item by item, through FavDataMgr's isFav and isDown; adBeans
        // and navBeans are passed in but not read.
        if (listBeans != null && listBeans.size() > 0) {
            for (CommonBean bean : listBeans) {
                FavDataMgr.instance().isFav(bean);
                FavDataMgr.instance().isDown(bean);
            }
        }

    }

    protected DuoList<CommonBean> navList = new DuoList<CommonBean>();
    protected DuoList<CommonBean> dataList = new DuoList<CommonBean>();
    private DuoList<CommonBean> adList = new DuoList<CommonBean>();

    protected RelativeLayout headerLayout2 = null;
    protected RelativeLayout bottomLayout = null;

    protected int maxCount = 100;

    @Override
    protected String getTitle() {
        // The bean's name is the title only when showTitle is set; otherwise the title is empty.
        if (showTitle && bean != null) {
            return bean.mName;
        }
        return "";
    }

    // 这些请求类型的列表会跟随播放状态刷新
    private boolean isPlayableType() {
        // Request types 1, 9, 10 and 11 count as playable; a null bean counts as not playable.
        if (bean != null) {
            int type = bean.mRequestType;
            return type == 1 || type == 10 || type == 9 || type == 11;
        }
        return false;
    }

    private void initHeader2(View root) {
        // headerLayout2 is already found in createContentView3; here it is looked up again and
        // filled by ContinuePlayHelper only when hasHeader is overridden to return true.
        if (!hasHeader())
            return;
        headerLayout2 = (RelativeLayout) root.findViewById(R.id.header_layout);
        ContinuePlayHelper.show(getHostActivity(), getInflater(), headerLayout2);
    }

    protected void addHeader() {
        // The grid starts without data and stays hidden until appendResults gets a non-empty nav
        // list for the first page.
        headerView = createGridView(null);
        listView.addHeaderView(headerView);
        setHeaderVisible(headerView, false);
    }

    protected int numColumns = 5;

    protected View createGridView(DuoList<CommonBean> data) {
        final UnScrollGridView gridView = inflateGridView();
        // getGridAdapter creates the AudioAdapter only once, so later calls reuse it; the same
        // adapter also handles the grid's item clicks.
        gridAdapter = getGridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(gridAdapter);
        // bindData runs only with a bean, because the title passed to it is bean.mName.
        if (null != bean)
            gridAdapter.bindData(data, bean.mName);
        return gridView;
    }

    protected AudioAdapter getGridAdapter() {
        if (null == gridAdapter) {
            // numColumns is read when the adapter is made, so the adapter gets numColumns * 2,
            // which is 10 with the default five columns.
            gridAdapter = new AudioAdapter(getHostActivity(), numColumns * 2, bean);
        }
        return gridAdapter;
    }

    /**
     * 加载GirdView，如果与布局不一致，请重写此方法
     */
    @SuppressLint("InflateParams")
    protected UnScrollGridView inflateGridView() {
        final UnScrollGridView gridView = (UnScrollGridView) getHostActivity().getLayoutInflater()
                .inflate(R.layout.cat_header_grid_view, null);
        gridView.setNumColumns(numColumns);
        gridView.setSelector(new ColorDrawable(0x00000000)); // 透明的选中背景
        // The hook runs after the column count and selector are set, so a subclass can change
        // either.
        onConfigureGrid(gridView);
        return gridView;
    }

    protected void onConfigureGrid(UnScrollGridView gridView) {

    }

    /**
     * 重写此方法，默认不显示顶部布局
     */
    protected boolean hasHeader() {
        return false;
    }

    /**
     * 重写此方法，默认需要界面底部不显示
     */
    protected boolean hasBottom() {
        return false;
    }


    @Override
    protected void loadData() {
        // The adapter is emptied first because appendResults treats an empty adapter as the first
        // page. When dataList still holds items they are shown again from memory and no request is
        // made; the state code appendResults returns is not used on this path, so the visible
        // state view stays as it is.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (dataList != null && dataList.size() > 0) {
            appendResults(adList, navList, dataList);
        } else
            super.loadData();
    }

    @Override
    protected View createContentView3(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.common_listview_fragment, parent, false);
        headerLayout2 = (RelativeLayout) root.findViewById(R.id.header_layout);
        bottomLayout = (RelativeLayout) root.findViewById(R.id.bottom_layout);

        listView = (PullAndLoadListView) root.findViewById(R.id.content_lv);

        // Pull-to-refresh is off; paging comes only from load-more, which calls reload to fetch
        // the page at its current value without showing the loading view.
        listView.setRefreshable(false);
        pendingRefresh = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                reload();
            }
        });
        // The header is added before the adapter is created and set on the list.
        addHeader();
        adapter = createAdapter();
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            adapter.setClickListener(this);
            if (bean != null) {
                // The span count is taken straight from the bean's request type.
                adapter.setSpanCount(bean.mRequestType);
            }
        }
        initHeader2(root);
        onViewCreated(root);
        return root;
    }

    @Override
    protected boolean isAutoLoad() {
        return autoLoad;
    }

    /**
     * Called at the end of createContentView3, after the header and adapter are set up, so
     * subclasses can add their own views.
     */
    protected void onViewCreated(View root) {

    }
}
