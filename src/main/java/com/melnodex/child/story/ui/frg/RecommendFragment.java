/*
 * Loads a paged recommendation feed into a RecyclerView and opens an item screen when a row's
 * "all" control is tapped. createRequest asks ContentRequests.getRecHome for a page; parseState
 * turns the RecBean response into a DuoList and hands it to handleRecommendList, which rewrites
 * URLs, merges the groups into recommendList and feeds the adapter. recommendList acts as a cache:
 * loadData replays it into the cleared adapter instead of requesting whenever it holds items. A
 * grade-change event from EventBus empties both cache and adapter, resets page to 0 and refreshes,
 * and scrolling to the bottom while idle calls reload when the adapter still allows more.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.bean.RecBean;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.RecommendBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.ui.args.EmptyMarkers;
import com.melnodex.child.story.module.adapter.BaseClickAdapter;
import com.melnodex.child.story.module.adapter.RecommendAdapter;
import com.melnodex.child.story.drawer.CommonBeanActions;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.request.ContentRequests;
import com.melnodex.child.story.request.ListConverter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 推荐首页
 */
public class RecommendFragment extends LoadableDataFragment<RecBean> implements BaseClickAdapter.OnItemChildClickListener, RecommendAdapter.OnOpenListener {
    private final String logTag = "RecommendFrg";
    protected DuoRecycleView recyclerView;
    private RecommendAdapter adapter;
    private DuoList<RecommendBean> recommendList = new DuoList<>();

    /**
     * Relative image URLs get beans.getHost() prefixed. Under SourceType.Youku, a URL containing
     * "http" is cut to the text between "id_" and ".html", so one ending in "id_XAB.html" becomes
     * "XAB". For other types, a relative mUrl is prefixed with the host. Only groups with a
     * non-empty list are tagged with mFrPath "recommend" and mRootId 2. Returns 4 if the adapter
     * is still empty after adding, otherwise 2.
     */
    protected int handleRecommendList(DuoList<RecommendBean> beans, boolean right) {
        for (RecommendBean recommendBean : beans) {
            ArrayList<CommonBean> subList = recommendBean.list;
            if (subList != null && subList.size() > 0) {
                for (CommonBean bean : recommendBean.list) {
                    if (!TextUtils.isEmpty(bean.mImgUrl) && !bean.mImgUrl.startsWith("http")) {
                        bean.mImgUrl = beans.getHost() + bean.mImgUrl;
                    }
                    if (recommendBean.mResType == SourceType.Youku) {
                        //优酷只保留 "id_" 与 ".html" 之间的视频id
                        if (!TextUtils.isEmpty(bean.mUrl) && bean.mUrl.contains("http")) {
                            // indexOf gives the start of "id_", so adding 3 skips past those three
                            // characters to the first character of the id.
                            int start = bean.mUrl.indexOf("id_") + 3;
                            int end = bean.mUrl.indexOf(".html");
                            bean.mUrl = bean.mUrl.substring(start, end);
                        }
                    } else {
                        if (!TextUtils.isEmpty(bean.mUrl) && !bean.mUrl.startsWith("http")) {
                            bean.mUrl = beans.getHost() + bean.mUrl;
                        }
                    }
                }
                recommendBean.mFrPath = "recommend";
                recommendBean.mRootId = 2;
            }
        }
        if (recommendList == null) {
            recommendList = new DuoList<>();
        }
        // An empty adapter means a first page or a just-cleared list, so the incoming list
        // replaces the cache; later pages are appended so the cache holds every page shown. When
        // loadData replays the cache, beans is recommendList itself and is simply reassigned, not
        // appended to itself.
        if (adapter.isEmpty()) {
            recommendList = beans;
        } else {
            recommendList.appendList(beans);
        }
        adapter.addData(beans);
        // When the server reports no further pages, load-more is closed so the scroll listener's
        // canLoadMore check stops triggering reloads.
        if (!beans.HasMore()) {
            adapter.loadMoreEnd();
        }
        // Checked after addData, so only an empty response arriving at an empty list yields 4.
        if (adapter.isEmpty()) {
            return 4;
        } else {
            return 2;
        }
    }

    protected void refresh() {
        applyState(1);
        loadData();
    }

    @Override
    protected int parseState(RecBean data, boolean right) {
        // A null response keeps the current state.
        if (data == null) return getState();
        List<RecommendBean> dataList = data.getList();
        // An empty list on a paging request returns 4 only if nothing is shown yet; an empty list
        // when right is true still goes through handleRecommendList.
        if (dataList == null || (dataList.size() == 0 && !right)) {
            return (adapter == null || adapter.isEmpty()) ? 4 : getState();
        }
        for (RecommendBean recommendBean : dataList) {
            ArrayList<CommonBean> subList = recommendBean.list;
            if (subList != null && subList.size() != 0) {
                for (CommonBean bean : subList) {
                    ListConverter.resolveUrls(bean, data.getHost());
                }
            }
        }
        // Wrapping the items in a DuoList carries hasMore and the current page, which
        // handleRecommendList reads through HasMore.
        DuoList<RecommendBean> list = new DuoList<>();
        list.addAll(dataList);
        list.setHasMore(data.hasMore());
        list.setCurPage(data.getCurpage());
        return handleRecommendList(list, right);
    }

    @Override
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps grade events from reaching a fragment
        // that is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(EmptyMarkers.EmptyMarkerC msg) {
        // The cache must be cleared before refresh, otherwise loadData would replay the old items
        // instead of requesting the new grade's feed.
        if (recommendList != null) {
            recommendList.clear();
        }
        if (adapter != null) {
            adapter.clear();
        }
        //列表自动加载数据
        this.page = 0;
        refresh();
    }

    /**
     * 在推荐列表页中点击更多
     */
    @Override
    public void onItemChildClick(int position, View view) {
        // Only the iv_all and tv_all children open the clicked item; taps on other children are
        // ignored.
        CommonBean bean = adapter.getItem(position);
        int viewId = view.getId();
        if (viewId == R.id.iv_all || viewId == R.id.tv_all) {
            openItem(bean);
        }
    }

    @Override
    public void openItem(CommonBean bean) {
        // Request type 15 and the 2 passed to createItemFragment go to the new screen, along with
        // the item's bundle plus "showstatus" true; it then replaces the R.id.app_child_layout
        // content.
        bean.mRequestType = 15;
        String path = bean.mFrPath;
        Fragment fragment = CommonBeanActions.createItemFragment(bean, path, 2);
        Bundle bundle = bean.toBundle();
        bundle.putBoolean("showstatus", true);
        fragment.setArguments(bundle);
        FragmentNavigator.replaceMainContent(R.id.app_child_layout, fragment);
    }

    @Override
    protected Observable<RecBean> createRequest(boolean right) {
        // A refresh (right true) always asks for page 0; otherwise the current page counter is
        // used.
        int icurpage = right ? 0 : page;
        return ContentRequests.getRecHome(icurpage, pageSize, right);
    }

    @Override
    protected void loadData() {
        // The adapter is cleared before either branch so replaying the cache does not add its rows
        // a second time.
        if (adapter != null) {
            adapter.clear();
        }
        if (recommendList != null && recommendList.size() > 0) {
            handleRecommendList(recommendList, false);
        } else {
            super.loadData();
        }
    }

    @Override
    protected View createContentView3(ViewGroup container) {
        // pageSize is fixed here, before any request built for this view.
        pageSize = 10;
        View root = getInflater().inflate(R.layout.frg_recommend,
                container, false);
        recyclerView = (DuoRecycleView) findView(root, R.id.recycler);
        LinearLayoutManager lm = new LinearLayoutManager(getHostActivity());
        recyclerView.setLayoutManager(lm);
        adapter = new RecommendAdapter(getHostActivity());
        //设置加载更多
        View moreView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        adapter.setMoreView(moreView);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnOpenListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                // Reload fires only when scrolling has stopped, the list cannot scroll further
                // down and the adapter still accepts more pages.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)
                        && adapter.canLoadMore()) {
                    reload();
                }
            }
        });
        return root;
    }
}
