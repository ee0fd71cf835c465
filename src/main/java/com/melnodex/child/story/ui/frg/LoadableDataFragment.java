/*
 * Base for fragments that fetch one typed result with RxJava and show one of four views, loading,
 * content, failed or empty, inside a shared layout. createContentView builds that frame and the
 * subclass content, then tryLoad starts the first load at once or after setUserVisibleHint(true),
 * as isAutoLoad decides. loadData, reload and retry subscribe on the io scheduler, deliver on the
 * main thread and pass results to handleData, which asks parseState for the new state, raises page
 * on content and applies the state. The loading flag allows one request at a time, and once
 * content has been shown setState refuses any other state.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.net.model.LoadResult;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import lib.core.ui.view.ViewFinder;

/**
 * 对需要加载的数据进行包装的Fragment类。
 *
 * @param <T> 对结构进行约定，在本类中进行解析。
 */
public abstract class LoadableDataFragment<T> extends BaseTitleFragment {

    /**
     * applyState shows the one view matching the code and hides the other three; STATE_INIT has no
     * view, so applying it hides all four.
     */
    protected static final int STATE_INIT = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;

    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retry();
        }
    };

    /**
     * loaded makes tryLoad run loadData at most once per view; onDestroyView resets it so a rebuilt view
     * loads again.
     */
    private boolean loaded = false;
    private RelativeLayout mainLayout = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;

    /**
     * Set to true once parseState returns STATE_CONTENT, and only ever set to true in this class;
     * from then on setState keeps the content view.
     */
    private boolean hasData = false;

    /**
     * True from the start of load or retry until onNext or onError; while it is set, new load and
     * retry calls are dropped, not queued.
     */
    protected boolean pendingRefresh = false;
    protected boolean loading = false;

    /**
     * Starts as STATE_LOADING, so the loading view is the one visible when the frame is first
     * built.
     */
    protected int state = STATE_LOADING;
    private boolean viewCreated = false;
    private boolean visibleFlag = false;

    /**
     * page is the next page to request and grows by one after each result parsed as content;
     * pageSize is the page length subclasses put in their requests.
     */
    protected int page = 0;
    protected int pageSize = 30;

    @Override
    public final View createContentView(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.loadable_fragment, parent, false);

        failedView = root.findViewById(R.id.load_failed_layout);
        loadingView = root.findViewById(R.id.loading_layout);
        emptyView = root.findViewById(R.id.empty_data_layout);
        mainLayout = (RelativeLayout) root.findViewById(R.id.main_layout);
        // Both the reload and the refresh button call retry.
        ViewFinder.setClickListener(root, R.id.btn_reload, reloadListener);
        ViewFinder.setClickListener(root, R.id.btn_refresh, reloadListener);
        ViewFinder.setText(root, R.id.empty_tv, getEmptyMessage());

        // The content view is added to mainLayout first, so replacement views for the other states
        // are added after it and drawn above it.
        this.initContentView();
        this.initFailedView();
        this.initLoadingView();
        this.initEmptyView();
        // viewCreated must be true before tryLoad, or no load starts.
        viewCreated = true;
        tryLoad();
        return root;
    }

    protected View createEmptyView(ViewGroup parent) {
        return null;
    }

    protected String getEmptyMessage() {
        return "暂无相关数据";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loaded = false;
        viewCreated = false;
    }

    private void tryLoad() {
        if (loaded) {
            return;
        }
        if (!viewCreated) {
            return;
        }
        // With isAutoLoad false the load starts as soon as the view exists; with true it waits
        // until setUserVisibleHint(true) has set visibleFlag.
        if (visibleFlag || !isAutoLoad()) {
            loadData();
            loaded = true;
        }
    }

    /**
     * 是否等到页面可见后才加载数据
     *
     * @return true-页面可见后才请求数据；false-视图创建后立即请求数据，默认false。
     */
    protected boolean isAutoLoad() {
        return false;
    }

    /**
     * The default null request makes load and retry return without doing anything.
     */
    protected Observable<T> createRequest(final boolean isRefresh) {
        return null;
    }

    protected void retry() {
        // Retry always builds a refresh request and never switches to the loading view. On error
        // it only calls onDataLoaded(null, true) and leaves the state views as they are, and a
        // null value from onNext is skipped.
        Observable<T> request = createRequest(true);
        if (loading || request == null) {
            return;
        }
        loading = true;
        request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onError(Throwable t) {
                        loading = false;
                        onDataLoaded(null, true);
                    }

                    @Override
                    public void onNext(T t) {
                        loading = false;
                        if (t != null) {
                            handleData(t, true);
                        }
                    }

                });
    }

    /**
     * useLoading shows the loading view when the subscription starts, but only while no content
     * has been shown. On error the failed view appears only if there is no data yet, then
     * onDataLoaded(null, false) is called.
     */
    protected void load(Observable<T> request, final boolean useLoading) {
        if (loading || request == null) {
            return;
        }
        loading = true;
        request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        if (useLoading && !hasData) {
                            setState(STATE_LOADING);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        loading = false;
                        if (!hasData) {
                            setState(STATE_FAILED);
                        }
                        onDataLoaded(null, false);
                    }

                    @Override
                    public void onNext(T t) {
                        loading = false;
                        handleData(t, false);
                    }

                });
    }

    protected void setState(int newState) {
        // Once hasData is set only STATE_CONTENT gets through. Example: after page one loaded, a
        // failed page-two request calls setState(STATE_FAILED), which is ignored, so the list
        // stays on screen; applyState skips this check.
        if (hasData && newState != STATE_CONTENT) {
            return;
        }
        applyState(newState);
    }

    protected void applyState(int newState) {
        this.state = newState;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(newState == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (this.contentView != null) {
            this.contentView.setVisibility(newState == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (this.failedView != null) {
            this.failedView.setVisibility(newState == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (this.emptyView != null) {
            this.emptyView.setVisibility(newState == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 请求出错时调用，result 为 null
     */
    protected void onDataLoaded(LoadResult result, boolean refresh) {

    }

    /**
     * 解析数据，并返回状态
     *
     * @return 用于确定当前页面是内容/失败/加载中/空
     */
    protected int parseState(T t, boolean refresh) {
        return STATE_LOADING;
    }

    private void handleData(T t, boolean refresh) {
        if (t == null) {
            return;
        }
        // Only STATE_CONTENT marks data as present and moves page on by one, for example from 0 to
        // 1 after the first page.
        int newState = parseState(t, refresh);
        if (newState == STATE_CONTENT) {
            hasData = true;
            page++;
        }
        setState(newState);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        if (visible) {
            // visibleFlag is set before tryLoad so a view that is already built loads now; this
            // class never clears it, and the super call comes after the load attempt.
            visibleFlag = true;
            tryLoad();
        }
        super.setUserVisibleHint(visible);
    }

    protected int getState() {
        return this.state;
    }

    protected void loadData() {
        // loadData shows the loading view while there is no data; reload requests the same page
        // but keeps the current view.
        load(createRequest(false), true);
    }

    protected void reload() {
        load(createRequest(false), false);
    }

    protected View createFailedView(ViewGroup parent) {
        return null;
    }

    /**
     * 自定义加载中视图，返回null时使用默认布局
     */
    protected View createLoadingView(ViewGroup parent) {
        return null;
    }

    /**
     * 创建内容视图
     */
    protected abstract View createContentView3(ViewGroup parent);

    private void initContentView() {
        contentView = createContentView3(mainLayout);
        // -1 for both sides is MATCH_PARENT, so each state view fills mainLayout; the content view
        // starts visible only if state is already STATE_CONTENT.
        mainLayout.addView(contentView, new RelativeLayout.LayoutParams(-1, -1));
        contentView.setVisibility(state == LoadableDataFragment.STATE_CONTENT ? View.VISIBLE : View.GONE);
    }

    private void initFailedView() {
        final View newView = createFailedView(mainLayout);
        // A custom view replaces the layout's default in mainLayout and in the field, and with
        // null the default stays; the loading and empty views follow the same pattern.
        if (newView != null) {
            mainLayout.removeView(failedView);
            mainLayout.addView(newView, new RelativeLayout.LayoutParams(-1, -1));
            this.failedView = newView;
        }
        this.failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE
                : View.GONE);
    }

    private void initLoadingView() {

        final View newView = createLoadingView(mainLayout);
        if (newView != null) {
            mainLayout.removeView(loadingView);
            mainLayout.addView(newView, new RelativeLayout.LayoutParams(-1, -1));
            loadingView = newView;
        }
        loadingView.setVisibility(state == LoadableDataFragment.STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private void initEmptyView() {
        final View newView = createEmptyView(mainLayout);
        if (newView != null) {
            mainLayout.removeView(emptyView);
            mainLayout.addView(newView, new RelativeLayout.LayoutParams(-1, -1));
            this.emptyView = newView;
        }
        this.emptyView.setVisibility(this.state == STATE_EMPTY ? View.VISIBLE
                : View.GONE);
    }
}
