/*
 * Shows either a panel of hot keywords or a search result list whose header holds a grid of user
 * and story results. searchWithType disposes any pending request, clears both adapters and resets
 * the page, then searchKeyword requests one page on the io scheduler and delivers it on the main
 * thread to handleSearchResult. That method binds the header grid only for the first batch and
 * appends each batch to the list, so load-more, which increments page and reuses the stored
 * keyword, grows the same result set. createContentView2 registers a back interceptor and a
 * play-state listener, and onDestroy removes both. Taps are routed by each item's mRequestType to
 * detail screens, playback or downloads, and download progress refreshes only the visible rows
 * through refreshItemView.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.bean.SearchResultBean;
import com.melnodex.child.story.api.parse.ListV1;
import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.base.util.AdGate;
import com.melnodex.child.story.base.util.BanChecker;
import com.melnodex.child.story.log.LogHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlayStateAdapter;
import com.melnodex.child.story.media.PlayerEvents;
import com.melnodex.child.story.media.player.PlayerControl;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.adapter.GridAdapter;
import com.melnodex.child.story.adapter.HotWordAdapter;
import com.melnodex.child.story.adapter.UserResultAdapter;
import com.melnodex.child.story.drawer.DownloadProgressListener;
import com.melnodex.child.story.drawer.DrawerHeaderController;
import com.melnodex.child.story.drawer.MainPlayController;
import com.melnodex.child.story.popup.FragmentNavigator;
import com.melnodex.child.story.request.ContentRequests;
import com.melnodex.child.story.request.ListConverter;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;
import com.melnodex.ui.widget.UnScrollListView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import base.common.app.log.Logger;
import app.util.ListUtils;
import app.util.ToastUtils;
import base.core.lib.util.StringUtils;
import lib.core.ui.view.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends LoadableFragment implements View.OnClickListener {
    private static final String SEARCH_TAG = "SearchResult";

    /**
     * Zero-based page index sent with each search. searchWithType resets it to 0, load-more
     * increments it, and a failed request steps it back by one while it is above 0.
     */
    public int page = 0;
    public int pageSize = 30;
    private String keyword = null;
    /**
     * Source type of the current search, 29 for hot-word taps. It picks the path string through
     * sourceOfType and becomes the request type of the bean from buildSearchBean.
     */
    private int searchType = 33;

    private ViewFinder viewFinder;

    private View hotLayout;
    private GridView hotWordGridView;
    private View videoLayout;

    protected PullAndLoadListView resultListView;
    private TextView addMoreView;
    private UnScrollListView unScrollListView;

    private View audioTipsView;
    private View storyTipsView;

    private UnScrollGridView userGridView;

    private UserResultAdapter userAdapter;
    private GridAdapter videoAdapter;
    private HotWordAdapter hotWordAdapter;

    /**
     * Keeps loadHotWords from starting a second request while one is running; both onNext and
     * onError clear it.
     */
    private boolean loading = false;
    private boolean searching = false;
    /**
     * Set in onSubscribe so the next searchWithType can dispose a request still in flight before
     * it clears the adapters.
     */
    private Disposable searchDisposable;

    private DownloadProgressListener videoRefreshHelper;
    private DownloadProgressListener userRefreshHelper;
    /**
     * True while the hot panel is shown; handleBack reads it to decide whether back should leave
     * the results.
     */
    private boolean showingHot = true;

    private SearchListener searchListener;

    private boolean hasMoreUsers = false;
    /**
     * Taken from the HasMore flag of the last list page, and handed to the play list built when a
     * list item is tapped.
     */
    private boolean hasMoreVideos = false;

    /**
     * Registered with the drawer header in createContentView2 and cleared in onDestroy; it lets
     * back return from results to the hot panel before anything else handles it.
     */
    private final DrawerHeaderController.BackInterceptor backHandler = new DrawerHeaderController.BackInterceptor() {
        @Override
        public boolean intercept() {
            return handleBack();
        }
    };

    private final PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The keyword is not reset here, so the next page appends to the same query.
            // videoAdapter.appendAll keeps earlier pages.
            page++;
            searchKeyword(keyword);
        }
    };


    /**
     * Handles clicks on child views inside user-grid items. The view tag holds the item position
     * as text, which is parsed back to an int; a view with no tag is ignored, and a non-numeric
     * tag makes parseInt throw NumberFormatException.
     */
    private final View.OnClickListener userItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (v.getTag() == null) {
                return;
            }
            int position = Integer.parseInt(v.getTag().toString());
            CommonBean data = userAdapter.getItem(position);
            onDownloadClicked(id, position, data);
        }
    };
    /**
     * Here the view tag holds the CommonBean itself rather than a position, and only the
     * tv_act_download view acts.
     */
    private final View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            CommonBean bean = (CommonBean) v.getTag();
            if (bean == null) {
                return;
            }
            if (bean != null && vId == R.id.tv_act_download) {
                // 下载
                if (!AdGate.shouldShowBean(bean, getHostActivity(), "user_audio_download")) {
                    return;
                }
                ToastUtils.showShortToast(AppConfig.getString(R.string.toast_begin_download_song)
                        + bean.mName);
                // The listener is attached to the bean before AddDownTask so the queued task can
                // report progress back.
                bean.listener = downloadListener;
                FavDataMgr.instance().AddDownTask(getHostActivity(), bean);
                LogHelper.sendDownloadLog(bean.mRid, 0);
            }
        }
    };

    /**
     * A type-1 item opens FavoriteFragment with the item's bundle; any other type starts playback
     * of the loaded non-type-1 items at the tapped one.
     */
    private final AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean temp = videoAdapter.getItem(position);
            if (temp == null) {
                return;
            }
            int requestType = temp.mRequestType;
            if (requestType == 1) {
                temp.mFrPath = sourceOfType(searchType);
                temp.mRootId = 0;
                final Fragment frg = FavoriteFragment.newInstance(true, temp);
                final Bundle bundle = temp.toBundle();
                frg.setArguments(bundle);
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, frg);
            } else {
                // Collects every loaded item except type-1 entries and records the tapped item's
                // index within that filtered list. For example, items [A(type 1), B, C] with C
                // tapped give the list [B, C] and count 1. If several items share the tapped mRid,
                // the index of the last one is kept.
                DuoList<CommonBean> tempList = new DuoList<CommonBean>();
                int count = 0;
                for (CommonBean data : videoAdapter.getItems()) {
                    if (data.mRequestType != 1) {
                        if (data.mRid == temp.mRid) {
                            count = tempList.size();
                        }
                        tempList.add(data);
                    }
                }

                DuoList<CommonBean> playList = new DuoList<>();
                // hasMoreVideos tells the play list whether the server has further pages beyond
                // the loaded items.
                playList.appendList(tempList, hasMoreVideos);
                // The gate is checked after the list is built; a false result skips playback.
                if (!AdGate.shouldShowBean(temp, getHostActivity(), "search_a")) {
                    return;
                }
                PlayLauncher.getInstance(getHostActivity()).playChapter(playList, buildSearchBean(keyword), count);
            }
        }
    };


    /**
     * Routes header-grid taps by request type: 15 opens DetailFragment, 19 plays a single picture
     * item behind an ad gate, and any other type plays the grid's audio items.
     */
    private final AdapterView.OnItemClickListener userGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean temp = userAdapter.getItem(position);
            if (temp == null) {
                return;
            }

            final DuoList<CommonBean> tempList = new DuoList<>();
            int count = 0;
            int requestType = temp.mRequestType;
            if (requestType == 15) {
                temp.mFrPath = sourceOfType(searchType);
                temp.mRootId = 0;
                final Fragment frg = DetailFragment.newInstance(temp);
                final Bundle bundle = temp.toBundle();
                frg.setArguments(bundle);
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, frg);
            } else if (requestType == 19) {
                if (!AdGate.shouldShowBean(temp, getHostActivity(), "search_v")) {
                    return;
                }
                PlayLauncher.getInstance(getHostActivity()).playPicture(temp, buildSearchBean(keyword));
            } else {
                // Types 15 and 19 are left out, so count is the tapped item's index among playable
                // items only. For example, [D(15), E, F] with F tapped gives [E, F] and count 1.
                for (CommonBean data : userAdapter.getItems()) {
                    int type = data.mRequestType;
                    if (type != 19 && type != 15) {
                        if (data.mRid == temp.mRid) {
                            count = tempList.size();
                        }
                        tempList.add(data);
                    }
                }

                DuoList<CommonBean> playList = new DuoList<CommonBean>();
                // false is passed for more pages, since the header grid has no load-more of its
                // own.
                playList.appendList(tempList, false);

                PlayerControl playerControl = PlayerFactory.getPlayer();
                playerControl.play(getHostActivity(), buildSearchBean(keyword), playList, count);
            }
        }
    };

    /**
     * Hides the keyboard, passes the chosen word to the search listener, then runs a fresh search
     * with type 29, which sourceOfType maps to "search_hotkey".
     */
    private final AdapterView.OnItemClickListener hotWordItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FormatUtils.hideSoftInputFromWindow(getActivity(), view);
            CommonBean temp = hotWordAdapter.getItem(position);
            if (temp != null) {
                if (searchListener != null) {
                    searchListener.onKeywordSelected(temp.mName);
                }
                searchWithType(temp.mName, 29);
            }
        }
    };

    /**
     * Progress callback for list items. The list has a header view, so its header count is passed
     * to shift adapter positions to list rows.
     */
    private final DownloadProgressListener.ItemCallback videoItemCallback = new DownloadProgressListener.ItemCallback() {
        @Override
        public void notifyItemChanged(int position) {
            refreshItemView(resultListView, videoAdapter,
                    resultListView.getHeaderViewsCount(), position);
        }

        @Override
        public CommonBean getItem(int position) {
            return videoAdapter.getItem(position);
        }
    };

    /**
     * Progress callback for the header grid, which has no header rows, so the offset is 0.
     */
    private final DownloadProgressListener.ItemCallback userItemCallback = new DownloadProgressListener.ItemCallback() {
        @Override
        public void notifyItemChanged(int position) {
            refreshItemView(userGridView, userAdapter,
                    0, position);
        }

        @Override
        public CommonBean getItem(int position) {
            return userAdapter.getItem(position);
        }
    };

    /**
     * Marks each loaded list item as playing exactly when its mRid equals the current item's, and
     * refreshes only the rows whose flag flipped. currentDetail must not be null, since its mRid
     * is read for every item.
     */
    private final PlayerEvents.PlaybackListener playStateListener = new PlayStateAdapter() {
        @Override
        public void onPlayStateChanged(boolean isPlaying, CommonBean currentDetail) {
            if (videoAdapter == null || videoAdapter.getItems() == null) {
                return;
            }
            for (int i = 0; i < videoAdapter.getCount(); i++) {
                CommonBean data = videoAdapter.getItem(i);
                if (data != null) {
                    boolean oldPlaying = data.mIsPlaying;
                    data.mIsPlaying = (data.mRid == currentDetail.mRid);
                    // 仅变化时刷新
                    if (data.mIsPlaying ^ oldPlaying) {
                        resultListView.refreshItem(i);
                    }
                }
            }
        }
    };

    private DownloadProgressListener downloadListener;

    /**
     * showStatus is set to false on the new instance before it is returned.
     */
    public static SearchResultFragment newInstance() {
        SearchResultFragment frg = new SearchResultFragment();
        frg.showStatus = false;
        return frg;
    }

    /**
     * Returns true when back was consumed by going from results back to the hot panel. It is only
     * handled while isVisible() holds.
     */
    public boolean handleBack() {
        if (isVisible()) {
            if (!showingHot) {
                showHotPanel(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Switches between the hot panel and the result list, and forces the content state.
     * loadHotWords and searchKeyword call this before setting STATE_LOADING, so their loading
     * state is the one that remains.
     */
    private void showHotPanel(boolean b) {
        setState(STATE_CONTENT);
        hotLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        resultListView.setVisibility(b ? View.GONE : View.VISIBLE);
        showingHot = b;
        if (b) {
            // Scrolls back to the top so the next search's results start at the first row.
            resultListView.smoothScrollToPosition(0);
        }
    }

    private void bindUserResults(DuoList<CommonBean> navList) {
        // Replaces the grid's items rather than appending, since the grid is bound only for the
        // first batch of a search.
        userAdapter.setItemList(navList);
        // Derived from the adapter after setItemList, so it reflects the adapter's own collapse rule.
        hasMoreUsers = userAdapter.canExpand();

        addMoreView.setVisibility(hasMoreUsers ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends to the list; earlier pages are removed only by searchWithType. hasMoreVideos falls
     * back to false when the page is null.
     */
    private void bindVideoResults(DuoList<CommonBean> resultList) {
        audioTipsView.setVisibility(ListUtils.isEmpty(resultList) ? View.GONE : View.VISIBLE);
        videoAdapter.appendAll(resultList);
        hasMoreVideos = false;

        if (resultList != null) {
            hasMoreVideos = resultList.HasMore();
            resultListView.setHasMore(resultList.HasMore());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the play listener and the back handler added in createContentView2 so they do
        // not keep a dead view.
        MainPlayController.getInstance(getHostActivity()).removeListener(playStateListener);
        DrawerHeaderController.getInstance(getHostActivity()).clearInterceptor();
    }

    /**
     * Runs only when both adapters are empty. With no keyword it loads hot words; otherwise it
     * repeats the stored search from page 0 with the stored search type.
     */
    @Override
    protected void onLoad() {
        if (videoAdapter.isEmpty() && userAdapter.isEmpty()) {
            if (StringUtils.isEmpty(keyword)) {
                loadHotWords();
            } else {
                searchWithType(keyword, searchType);
            }
        }
    }

    /**
     * Syncs header and footer visibility with the adapters' current contents; it is called once
     * while the views are built.
     */
    private void updateEmptyState(List<CommonBean> users, List<CommonBean> videos) {
        videoLayout.setVisibility(ListUtils.isEmpty(users) ? View.GONE : View.VISIBLE);
        addMoreView.setVisibility(userAdapter.canExpand() ? View.VISIBLE : View.GONE);

        audioTipsView.setVisibility(ListUtils.isEmpty(videos) ? View.GONE : View.VISIBLE);
        resultListView.setHasMore(hasMoreVideos);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected boolean shouldReload() {
        return false;
    }

    /**
     * The keyword parameter hides the field of the same name; searchKeyword stores it. Disposing
     * first keeps a late reply from the old query from being appended to the cleared lists.
     */
    public void searchWithType(final String keyword, int frType) {
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        videoAdapter.clearItems();
        userAdapter.reset();
        page = 0;
        searchType = frType;
        searchKeyword(keyword);
    }

    /**
     * Shows the hot panel with a loading state. A null reply or an error sets the failed state,
     * and both paths clear the loading flag.
     */
    private void loadHotWords() {
        if (loading) {
            return;
        }
        showHotPanel(true);
        loading = true;
        setState(STATE_LOADING);
        ContentRequests.getHotKeys()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResultV1>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResultV1 v) {
                        if (v != null) {
                            v.normalize();
                            // Converts the normalized reply list into items for the hot-word grid.
                            DuoList<CommonBean> hotWords = ListConverter.toDuoList(null, v.list);
                            hotWordAdapter.setItemList(hotWords);
                            setState(STATE_CONTENT);
                        } else {
                            setState(STATE_FAILED);
                        }
                        loading = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        setState(STATE_FAILED);
                        loading = false;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Describes the search itself as the playback source. It uses mRid -1, the current searchType
     * as request type, the trimmed text as name and search key, and the path from sourceOfType.
     * text must not be null, because trim is called on it.
     */
    private CommonBean buildSearchBean(String text) {
        String keyword = text.trim();
        CommonBean bean = new CommonBean();
        bean.mRid = -1;
        bean.mRequestType = searchType;
        bean.mName = keyword;
        bean.mSearchKey = keyword;
        bean.mFrPath = sourceOfType(bean.mRequestType);
        return bean;
    }

    /**
     * Stores the keyword and shows the results panel even when the keyword is empty. For an empty
     * keyword it then returns without a request. The loading state is shown only when the list is
     * still empty, so a load-more keeps the current rows on screen.
     */
    private void searchKeyword(final String keyword) {
        this.keyword = keyword;
        showHotPanel(false);
        if (TextUtils.isEmpty(this.keyword)) {
            return;
        }

        searching = true;
        if (videoAdapter.isEmpty()) {
            setState(STATE_LOADING);
        }
        ContentRequests.search(this.keyword, page, pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SearchResultBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that a later searchWithType can cancel this request.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(SearchResultBean v) {
                        if (v != null) {
                            handleSearchResult(v);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Rolling the page back lets the next load-more ask for the same page
                        // again. For example, if page 2 fails, page becomes 1 and the next
                        // load-more requests 2 again.
                        setState(STATE_FAILED);
                        if (page > 0) {
                            page--;
                        }
                        pendingRefresh = false;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Normalizes the three lists in the reply: nav becomes the grid items, list becomes the list
     * rows, and story counts toward the empty check and the header's visibility.
     */
    private void handleSearchResult(SearchResultBean searchBean) {
        ListV1.normalizeItem(searchBean.list);
        ListV1.normalizeItem(searchBean.nav);
        ListV1.normalizeItem(searchBean.story);

        DuoList<CommonBean> usersList = ListConverter.toDuoList(null, searchBean.nav);
        ArrayList<CommonBean> storyList = ListConverter.toDuoList(null, searchBean.story);

        DuoList<CommonBean> resultList = ListConverter.toDuoList(null, searchBean.list);

        if (!ListUtils.isEmpty(usersList)) {
            for (CommonBean data : usersList) {
                FavDataMgr.instance().isFav(data);
                FavDataMgr.instance().isDown(data);
            }
        }

        if (!ListUtils.isEmpty(storyList)) {
            for (CommonBean data : storyList) {
                FavDataMgr.instance().isFav(data);
                FavDataMgr.instance().isDown(data);
            }
        }

        if (!ListUtils.isEmpty(resultList)) {
            for (CommonBean data : resultList) {
                FavDataMgr.instance().isFav(data);
                FavDataMgr.instance().isDown(data);
            }
        }

        // The empty state applies only when this reply has nothing and nothing was loaded before.
        // A later empty page therefore leaves earlier results on screen.
        boolean empty = ListUtils.isEmpty(usersList) && ListUtils.isEmpty(resultList) && ListUtils.isEmpty(storyList)
                && videoAdapter.isEmpty();
        if (empty) {
            setState(STATE_EMPTY);
        } else {
            // The adapter is still empty only for the first batch of a search, so the header grid
            // is set once and later pages only append list rows.
            if (videoAdapter.isEmpty()) {
                boolean userEmpty = ListUtils.isEmpty(usersList) && ListUtils.isEmpty(storyList);
                videoLayout.setVisibility(userEmpty ? View.GONE : View.VISIBLE);

                bindUserResults(usersList);
            }

            // This runs after the emptiness check above, because the append changes what
            // videoAdapter.isEmpty reports.
            bindVideoResults(resultList);

            setState(STATE_CONTENT);
        }
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Creates the three adapters, wires the hot grid, the result list and its header, and then
     * registers the back interceptor and the play listener that onDestroy removes.
     */
    @Override
    protected View createContentView2(ViewGroup container) {
        userAdapter = new UserResultAdapter(getHostActivity());
        videoAdapter = new GridAdapter(getHostActivity());
        hotWordAdapter = new HotWordAdapter(getHostActivity());

        View view = getInflater().inflate(R.layout.frg_search_result, container, false);
        viewFinder = new ViewFinder(view);

        hotLayout = view.findViewById(R.id.search_hot_layout);

        hotWordGridView = (GridView) viewFinder.find(R.id.search_hot_gv);
        hotWordGridView.setAdapter(hotWordAdapter);
        hotWordGridView.setOnItemClickListener(hotWordItemClickListener);

        resultListView = (PullAndLoadListView) viewFinder.find(R.id.search_result_lv);
        // The header is inflated with the list as layout parent but not attached. It is added as a
        // list header so the user grid scrolls with the rows, which is why list positions are
        // offset by the header count.
        View videoLayoutHeader = getInflater().inflate(R.layout.search_result_video_layout, resultListView, false);
        resultListView.addHeaderView(videoLayoutHeader);

        resultListView.setAdapter(videoAdapter);

        resultListView.setOnItemClickListener(videoItemClickListener);
        videoAdapter.setClickListener(this);
        videoRefreshHelper = new DownloadProgressListener(videoItemCallback);

        resultListView.setRefreshable(false);
        // Pull-to-refresh is off; only load-more at the bottom is active, and it requests the next
        // page.
        resultListView.setOnLoadMoreListener(loadMoreListener);

        showHotPanel(true);

        videoLayout = videoLayoutHeader.findViewById(R.id.search_result_video_layout);
        String moreText = "更多视频和绘本";

        addMoreView = ViewFinder.findTextView(videoLayoutHeader, R.id.add_more, moreText, this);
        // Each tap expands the user grid, and the button hides once the adapter reports it cannot
        // expand further or has no items.
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userAdapter == null || userAdapter.isEmpty()) {
                    addMoreView.setVisibility(View.GONE);
                    return;
                }
                userAdapter.expand();
                addMoreView.setVisibility(userAdapter.canExpand() ? View.VISIBLE : View.GONE);
            }
        });

        audioTipsView = videoLayoutHeader.findViewById(R.id.search_audio_tips);
        storyTipsView = videoLayoutHeader.findViewById(R.id.search_story_tips);

        userGridView = videoLayoutHeader.findViewById(R.id.search_result_user_gv);
        userGridView.setAdapter(userAdapter);

        userAdapter.setClickListener(userItemClickListener);
        userGridView.setOnItemClickListener(userGridItemClickListener);
        userRefreshHelper = new DownloadProgressListener(userItemCallback);

        boolean showHot = videoAdapter.isEmpty() && userAdapter.isEmpty();
        showHotPanel(showHot);

        updateEmptyState(userAdapter.getItems(), videoAdapter.getItems());

        DrawerHeaderController.getInstance(getHostActivity()).setInterceptor(backHandler);
        MainPlayController.getInstance(getHostActivity()).addListener(playStateListener);
        return view;
    }

    // 只刷新当前可见范围内的条目
    protected void refreshItemView(AbsListView listView, BaseAdapter adapter,
                                   int headCount, int position) {
        // Adapter positions are found by subtracting the header count, and the upper bound reaches
        // one row past the last visible row. For example, with header count 1 and visible rows 1
        // to 6, the range is 0 to 6, and position 3 maps to child 3.
        int first = listView.getFirstVisiblePosition() - headCount;
        int last = listView.getLastVisiblePosition() - headCount + 1;
        if (position < first || position > last) {
            return;
        }
        int delta = position - first;
        try {
            View view = listView.getChildAt(delta);
            if (view != null) {
                // Passing the on-screen child as the convert view lets the adapter rebind that one
                // row instead of redrawing the whole list.
                adapter.getView(position, view, listView);
            }
        } catch (Exception e) {
            // Failures are only logged; the row keeps its old content until the next redraw.
            Logger.error(SEARCH_TAG, "更新进度失败");
        }
    }

    /**
     * Acts only on download_btn. A type-1 item toggles its favorite state; other types pass the ad
     * gate and the ban check, then are queued for download with a progress listener.
     */
    private void onDownloadClicked(int vId, int position, CommonBean bean) {
        if (vId == R.id.download_btn) {
            if (bean == null) {
                return;
            } else if (bean.mRequestType == 1) {
                if (bean.mIsFavorite) {
                    FavDataMgr.instance().deleteFavorite(bean);
                    ToastUtils.showShortToast(AppConfig.getString(R.string.toast_downlaod_delete_picture)
                            + bean.mName);
                } else {
                    FavDataMgr.instance().insertFavorite(getHostActivity(), bean);
                    ToastUtils.showShortToast(AppConfig.getString(R.string.toast_begin_download_picture)
                            + bean.mName);
                }
                // The flag is flipped after the data manager call, so the toast text follows the
                // state from before the tap.
                bean.mIsFavorite = !bean.mIsFavorite;
                if (bean.mRequestType == 1) {
                    refreshItemView(resultListView, videoAdapter,
                            resultListView.getHeaderViewsCount(), position);
                } else {
                    refreshItemView(userGridView, userAdapter, 0, position);
                }
            } else {
                if (!AdGate.shouldShowBean(bean, getHostActivity(), "search")) {
                    return;
                }
                if (BanChecker.isBanned(bean, null)) {
                    ToastUtils.showShortToast(getHostActivity().getResources().getString(R.string.ban_down));
                    return;
                }
                ToastUtils.showShortToast(AppConfig.getString(R.string.toast_begin_download_song)
                        + bean.mName);
                // Type-16 items report progress to the grid helper and all other types to the list
                // helper, so the row that refreshes matches where the item is shown.
                if (bean.mRequestType == 16) {
                    bean.listener = userRefreshHelper;
                } else {
                    bean.listener = videoRefreshHelper;
                }
                FavDataMgr.instance().AddDownTask(getHostActivity(), bean);
                LogHelper.sendFavoriteLog(bean.mRid, -1, true, "search_d");
            }
        }
    }

    /**
     * Maps the search type to a path string. Types 29 to 32 have their own names; any other value,
     * including the default 33, gives "search".
     */
    private String sourceOfType(int requestType) {
        switch (requestType) {
            case 29: {
                return "search_hotkey";
            }
            case 31: {
                return "search_history";
            }
            case 32:
                return "search_input";
            case 30:
                return "search_push";
        }
        return "search";
    }

    /**
     * Click handler set on the list adapter. The view tag holds the row position as text, and
     * views without a tag are ignored.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (v.getTag() == null) {
            return;
        }
        int position = Integer.parseInt(v.getTag().toString());
        CommonBean data = videoAdapter.getItem(position);
        onDownloadClicked(vId, position, data);
    }

    /**
     * Notified with the hot word the user tapped, before the search for it starts.
     */
    public interface SearchListener {
        void onKeywordSelected(String keyword);
    }
}
