/*
 * Base for fragments that load their own data through an onLoad hook and switch between loading,
 * content, failed and empty views in a shared layout. createContentView builds the frame around
 * the subclass content from createContentView2, then checkAutoLoad decides whether to call onLoad
 * at once or wait until the page becomes visible, as shouldReload chooses. Subclasses report
 * results by calling setState, for example with the code fillAdapter returns, and the retry and
 * refresh buttons call onRetry, which shows the loading view and calls onLoad again.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.adapter.DuoListAdapter;

import org.json.JSONObject;

import lib.core.ui.view.ViewFinder;

/**
 * 带加载中、失败、空数据状态的页面基类
 */
public abstract class LoadableFragment extends BaseTitleFragment {
    protected static final String contentViewIdKey = "content_view_id";

    protected static final int STATE_INIT = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;

    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRetry();
        }
    };

    private RelativeLayout mainLayout = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;

    protected boolean retryRequested = false;
    protected boolean pendingRefresh = false;
    /**
     * Starts as STATE_LOADING, so the loading view shows until a subclass sets another state.
     */
    protected int state = LoadableFragment.STATE_LOADING;
    private boolean viewCreated = false;
    private boolean visibleFlag = false;

    @Override
    public final View createContentView(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.loadable_fragment, parent, false);

        failedView = root.findViewById(R.id.load_failed_layout);
        loadingView = root.findViewById(R.id.loading_layout);
        emptyView = root.findViewById(R.id.empty_data_layout);
        mainLayout = (RelativeLayout) root.findViewById(R.id.main_layout);
        ViewFinder.setClickListener(root, R.id.btn_reload, reloadListener);
        ViewFinder.setClickListener(root, R.id.btn_refresh, reloadListener);
        ViewFinder.setText(root, R.id.empty_tv, getEmptyMessage());

        this.initContentView();
        this.initFailedView();
        this.initLoadingView();
        this.initEmptyView();
        viewCreated = true;
        checkAutoLoad();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected boolean shouldReload() {
        return false;
    }

    protected void onLoad() {

    }

    private void checkAutoLoad() {
        final boolean reload = shouldReload();
        // onLoad runs on every call that passes this test: with shouldReload false, at view
        // creation and again on each later setUserVisibleHint(true); with true, only once the page
        // has been made visible, and because visibleFlag is never cleared, on each call after that
        // too.
        if (viewCreated && (!reload || visibleFlag)) {
            onLoad();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        if (visible) {
            visibleFlag = true;
            checkAutoLoad();
        }
        super.setUserVisibleHint(visible);
    }

    protected void onRetry() {
        // retryRequested is cleared and the loading view is shown before onLoad starts the new
        // request.
        this.retryRequested = false;
        this.setState(STATE_LOADING);
        this.onLoad();
    }

    protected abstract View createContentView2(ViewGroup parent);

    protected int getState() {
        return this.state;
    }

    protected View createFailedView() {
        return null;
    }

    protected String getEmptyMessage() {
        return "暂无相关数据";
    }

    protected View createLoadingView() {
        return null;
    }

    protected View createEmptyView() {
        return null;
    }

    private void initContentView() {
        this.contentView = this.createContentView2(mainLayout);
        // Visibility is set before the view is added, and only STATE_CONTENT shows it.
        this.contentView.setVisibility(this.state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        this.mainLayout.addView(this.contentView, new RelativeLayout.LayoutParams(-1, -1));
    }

    private void initFailedView() {
        // The create hooks here take no parent; a non-null result replaces the default view from
        // the layout, and the loading and empty views follow the same pattern.
        final View newView = createFailedView();
        if (newView != null) {
            this.mainLayout.removeView(this.failedView);
            this.mainLayout.addView(newView, new RelativeLayout.LayoutParams(-1, -1));
            this.failedView = newView;
        }
        this.failedView.setVisibility(this.state == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    private void initLoadingView() {
        View newView = createLoadingView();
        if (newView != null) {
            this.mainLayout.removeView(this.loadingView);
            this.mainLayout.addView(newView, new RelativeLayout.LayoutParams(-1, -1));
            this.loadingView = newView;
        }
        this.loadingView.setVisibility(this.state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private void initEmptyView() {
        final View newView = createEmptyView();
        if (newView != null) {
            this.mainLayout.removeView(emptyView);
            this.mainLayout.addView(newView, new RelativeLayout.LayoutParams(-1, -1));
            this.emptyView = newView;
        }
        this.emptyView.setVisibility(this.state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * 填充数据
     *
     * @param adapter 主要的适配器
     * @param datas   主要要填充的数据列表
     * @return 更新状态
     */
    protected final <T> int fillAdapter(final DuoListAdapter<T> adapter, final DuoList<T> datas) {
        // The state is returned, not applied, so the caller must pass it to setState. Example:
        // null gives STATE_FAILED, an empty list gives STATE_EMPTY, and a list of three items is
        // set on the adapter and gives STATE_CONTENT.
        int newState = STATE_CONTENT;
        if (datas == null)
            newState = STATE_FAILED;
        else if (datas.size() == 0)
            newState = STATE_EMPTY;
        else
            adapter.setItemList(datas);
        return newState;
    }

    protected int parseResult(JSONObject json) {
        // Returns STATE_LOADING unless a subclass that parses JSON overrides it.
        return STATE_LOADING;
    }

    protected void setState(int newState) {
        // Any state is applied here, even after content has been shown; state views that are not
        // built yet are skipped.
        this.state = newState;
        if (this.loadingView != null)
            this.loadingView.setVisibility(newState == STATE_LOADING ? View.VISIBLE
                    : View.GONE);
        if (this.contentView != null)
            this.contentView.setVisibility(newState == STATE_CONTENT ? View.VISIBLE
                    : View.GONE);
        if (this.failedView != null)
            this.failedView.setVisibility(newState == STATE_FAILED ? View.VISIBLE
                    : View.GONE);
        if (this.emptyView != null)
            this.emptyView.setVisibility(newState == STATE_EMPTY ? View.VISIBLE
                    : View.GONE);
    }
}
