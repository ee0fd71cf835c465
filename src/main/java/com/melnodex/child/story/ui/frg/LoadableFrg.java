/*
 * Base fragment that puts a subclass's content view into one RelativeLayout together with loading,
 * failed and empty views, and shows at most one of them according to an integer state.
 * createContentView builds these views and then calls checkAutoLoad, which starts reloadData once
 * the view exists and, when loading on show applies, once the page has been shown. Requests go
 * through DataManager: requestData accepts local and remote results, while reload accepts only
 * remote ones. Both paths end in handleResult, which has the subclass parse the JSON into a new
 * state and counts pages. The loading flag makes reload and requestData ignore new calls until the
 * earlier request has reported back.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import common.core.base.text.StringUtil;
import common.core.ui.view.ViewUtil;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.service.cache.CacheMgr;
import com.melnodex.child.story.service.error.ErrorInfo;
import com.melnodex.child.story.service.http.DataManager;
import com.melnodex.child.story.service.http.DataRequest;
import com.melnodex.child.story.service.http.RequestCallbacks;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import org.json.JSONObject;

public abstract class LoadableFrg extends BaseTitleFrg {

    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";
    /**
     * 刚刚创建, 未做任何操作
     */
    protected static final int STATE_IDLE = 0;
    /**
     * 正在加载
     */
    protected static final int STATE_LOADING = 1;
    /**
     * 当前内容视图
     */
    protected static final int STATE_CONTENT = 2;
    /**
     * 加载失败
     */
    protected static final int STATE_FAILED = 3;
    /**
     * 空白视图
     */
    protected static final int STATE_EMPTY = 4;

    /**
     * Both the reload and refresh buttons share this listener, so either one takes the reload()
     * path, which uses createRequest(true) and skips local results.
     */
    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reload();
        }
    };
    /**
     * Holds the key of the newest request from either path; handleResult drops any result whose
     * key differs, unless this is empty.
     */
    private String lastRequestKey = null;
    /**
     * Only reload sets this key, and it stays set through later requestData calls; handleResult
     * uses it to invalidate the cached response when a result does not parse to content.
     */
    private String cacheKey = null;
    private RelativeLayout mainLayout = null;
    private View contentView = null;
    private View failedLayout = null;
    private View loadingLayout = null;
    private View emptyLayout = null;
    /**
     * handleResult sets this true when a result parses to STATE_CONTENT, and only resetPaging
     * clears it. While it is true, updateState accepts only the content state, and neither
     * onRemoteStart nor onError shows the loading or failed view.
     */
    private boolean hasError = false;
    protected boolean refreshing = false;
    protected boolean loading = false;
    /**
     * Because the state starts as loading, attachLoadingView makes the loading view visible as
     * soon as the views are built, before any request has been sent.
     */
    protected int state = STATE_LOADING;
    private boolean viewCreated = false;
    private boolean visibleToUser = false;

    /**
     * Counts content results since the last reset: the first content result moves it from 0 to 1,
     * and resetPaging sets it back to 0. pageSize is not read in this class.
     */
    protected int pageIndex = 0;
    protected int pageSize = 30;

    @Override
    public final View createContentView(ViewGroup parentView) {
        // The default views must be looked up before the attach methods run, because those methods
        // may swap them out for subclass views.
        View view = obtainInflater().inflate(R.layout.loadable_fragment, parentView, false);
        failedLayout = view.findViewById(R.id.load_failed_layout);
        loadingLayout = view.findViewById(R.id.loading_layout);
        emptyLayout = view.findViewById(R.id.empty_data_layout);
        mainLayout = (RelativeLayout) view.findViewById(R.id.main_layout);

        ViewUtil.setOnClick(view, R.id.btn_reload, reloadListener);
        ViewUtil.setOnClick(view, R.id.btn_refresh, reloadListener);

        ViewUtil.setText(view, R.id.empty_tv, getEmptyText());

        // The order here sets the child order, and RelativeLayout draws later children above
        // earlier ones, so the overlay views sit on top of the content.
        attachContentView();
        attachFailedView();
        attachLoadingView();
        attachEmptyView();

        // viewCreated must be set before checkAutoLoad runs, or that call would skip the first
        // load.
        viewCreated = true;

        checkAutoLoad();

        return view;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected int addContentView() {
        return 0;
    }

    /**
     * The flag is set only by a visible call while needsLoadOnShow holds, and no hidden call
     * resets it. If this runs before the view exists, checkAutoLoad does nothing, but
     * createContentView will load later because the flag is still set.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && needsLoadOnShow()) {
            visibleToUser = true;
            checkAutoLoad();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Unlike the overlay views, the content view comes only from the abstract createContentView2,
     * and its visibility is matched to the current state.
     */
    private void attachContentView() {
        contentView = this.createContentView2(mainLayout);
        mainLayout.addView(contentView, new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
    }

    /**
     * If the subclass returns a view, it replaces the default empty layout and is added with
     * MATCH_PARENT. If it returns null, the layout's own view stays. In both cases the view's
     * visibility is matched to the stored state.
     */
    private void attachEmptyView() {
        View view = this.createEmptyView(mainLayout);
        if (null != view) {
            mainLayout.removeView(emptyLayout);
            mainLayout.addView(view, new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            emptyLayout = view;
        }
        emptyLayout.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * The failed view follows the same replacement rule as attachEmptyView.
     */
    private void attachFailedView() {
        View view = this.createFailedView(mainLayout);
        if (null != view) {
            mainLayout.removeView(failedLayout);
            mainLayout.addView(view, new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            failedLayout = view;
        }
        failedLayout.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    /**
     * The loading view follows the same replacement rule as attachEmptyView.
     */
    private void attachLoadingView() {
        View view = this.createLoadingView(mainLayout);
        if (null != view) {
            mainLayout.removeView(loadingLayout);
            mainLayout.addView(view, new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loadingLayout = view;
        }
        loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private void resetPaging() {
        pageIndex = 0;
        // Clearing hasError lets the loading, failed and empty states appear again after content
        // has been shown.
        hasError = false;
        onReset();
    }

    protected boolean needsLoadOnShow() {
        return true;
    }

    protected boolean isCacheEnabled() {
        return false;
    }

    /**
     * With the defaults (needsLoadOnShow true, isCacheEnabled false), isLoadOnShow is false, so
     * the load starts as soon as the view exists. Only when both hooks return true does the load
     * wait for setUserVisibleHint.
     */
    private void checkAutoLoad() {
        boolean isLoadOnShow = this.needsLoadOnShow() && isCacheEnabled();
        if (viewCreated && (!isLoadOnShow || visibleToUser)) {
            reloadData();
        }
    }

    protected void addShadows() {
        DataRequest request = this.createRequest(false);
        // Passing showLoading false keeps the current view on screen when the remote call starts.
        // The result still goes through handleResult and can change the state.
        requestData(request, false);
    }

    protected abstract View createContentView2(ViewGroup parentView);

    protected View createLoadingView(ViewGroup parentView) {
        return null;
    }

    protected View createFailedView(ViewGroup parentView) {
        return null;
    }

    protected View createEmptyView(ViewGroup parentView) {
        return null;
    }

    protected int getState() {
        return state;
    }

    /**
     * This goes through requestData with the loading view allowed. Subclasses that hold their data
     * locally override it.
     */
    protected void reloadData() {
        DataRequest request = createRequest(false);
        requestData(request, true);
    }

    /**
     * If no request is created or one is already in flight, the call is ignored. No local callback
     * is given, and an error reaches showError with reload set to true, but unlike requestData it
     * never switches to the failed state.
     */
    protected void reload() {
        final DataRequest request = createRequest(true);
        if (loading || null == request) {
            return;
        }
        loading = true;
        lastRequestKey = request.getKey();
        cacheKey = request.getCacheKey();
        DataManager.getInstance().load(request, null, false, new RequestCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject json) {
                loading = false;
                LoadableFrg.this.handleResult(request.getKey(), json, true);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                loading = false;
                LoadableFrg.this.showError(errorInfo, true);
            }
        });
    }

    protected void restart() {
        resetPaging();
        reloadData();
    }

    /**
     * The default returns null, so reload and requestData do nothing until a subclass overrides
     * this.
     */
    protected DataRequest createRequest(boolean forReload) {
        return null;
    }

    protected void onReset() {
    }

    /**
     * 因为允许先从本地读取, 然后进行网络访问, 所以可能需要更改当前的状态
     */
    protected void setState(int state) {
        this.state = state;
        // The null checks let this run before createContentView; the stored state is applied later
        // by the attach methods.
        if (null != loadingLayout) {
            loadingLayout.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (null != contentView) {
            contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (null != failedLayout) {
            failedLayout.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }

        if (null != emptyLayout) {
            emptyLayout.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Empty hook; reload is true for errors from reload() and false for errors from requestData.
     */
    protected void showError(ErrorInfo errorInfo, boolean reload) {
    }

    /**
     * Once content has been shown, only a switch to the content state is applied.
     */
    protected void updateState(int state) {
        // When hasError is false, any state is applied. resetPaging clears the flag, so every
        // state is accepted again after a restart.
        if (!hasError || state == STATE_CONTENT) {
            setState(state);
        }
    }

    /**
     * The default keeps the loading view on screen. Because that is not content, handleResult also
     * invalidates the cached response.
     */
    protected int parseResult(JSONObject jsonObject, boolean isReload) {
        return STATE_LOADING;
    }

    protected void requestData(final DataRequest request, final boolean showLoading) {
        if (loading || null == request) {
            return;
        }
        loading = true;
        lastRequestKey = request.getKey();
        DataManager.getInstance().load(request,
                new RequestCallbacks.LocalResultCallback<JSONObject>() {
                    @Override
                    public void onLocalResult(JSONObject jsonObject) {
                        // Clearing the flag on the local result means another request can start
                        // before this request's remote result arrives.
                        loading = false;
                        LoadableFrg.this.handleResult(request.getKey(), jsonObject, false);
                    }
                },
                true,
                new RequestCallbacks.RemoteResultCallback<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                        // When content is already showing, the loading view is not brought back,
                        // so a refresh keeps the current list visible.
                        if (showLoading && !hasError) {
                            updateState(STATE_LOADING);
                        }
                    }

                    @Override
                    public void onRemoteResult(JSONObject json) {
                        loading = false;
                        LoadableFrg.this.handleResult(request.getKey(), json, false);
                    }
                },
                new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        loading = false;
                        // The failed view appears only if no content has been shown yet, but
                        // showError is called in either case.
                        if (!hasError) {
                            updateState(STATE_FAILED);
                        }
                        LoadableFrg.this.showError(errorInfo, false);
                    }
                });
    }

    private void handleResult(String key, JSONObject jsonObject, boolean isReload) {
        // A result from an older request is dropped. For example, if request A is followed by
        // request B, A's late result fails this check.
        if(!StringUtil.isEmpty(lastRequestKey) && !lastRequestKey.equals(key)){
            return;
        }
        // A null result changes nothing; the loading flag was already cleared by the callback.
        if (null == jsonObject) {
            return;
        }

        int state = parseResult(jsonObject, isReload);
        if (state == STATE_CONTENT) {
            hasError = true;
            ++pageIndex;
        } else {
            // Any state other than content drops the HTTP_CACHE entry for cacheKey. Before the
            // first reload, cacheKey is null and nothing is removed. Exceptions from the cache are
            // ignored, so the state update below still runs.
            try {
                if (!StringUtil.isEmpty(cacheKey)) {
                    CacheMgr.getInstance().invalidate("HTTP_CACHE", cacheKey);
                }
            } catch (Exception e) {

            }
        }
        updateState(state);
    }

    /**
     * Maps the list to a state: null gives STATE_FAILED, an empty list gives STATE_EMPTY, and
     * otherwise the adapter receives the list and STATE_CONTENT is returned.
     */
    protected final <T> int bindList(BaseListAdapter<T> adapter, DuoList<T> arrayList) {
        if (null == arrayList) {
            return STATE_FAILED;
        } else if (arrayList.size() == 0) {
            return STATE_EMPTY;
        } else {
            adapter.setData(arrayList);
            return STATE_CONTENT;
        }
    }

}
