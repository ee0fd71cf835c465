/*
 * Drives a search screen that shows either a grid of hot words or the search results, switching
 * between the two with switchView and recording which one is up in showingHome. createContentView3
 * builds both views, with the video and user section added as a header of the result list.
 * loadData then either fetches hot words when there is no keyword or reruns the stored search.
 * search resets the adapters and page before doSearch sends the request, and the DataManager
 * callbacks pass the JSON to renderResult, which fills the header grid and appends the audio list.
 * Paging raises pageIndex and calls doSearch again, while the click, download and play-state
 * listeners act on the beans held by the two result adapters.
 */
package com.melnodex.child.story.ui.frg;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import shared.common.base.log.LogUtil;
import shared.common.base.util.ListUtil;
import shared.common.base.util.ToastUtil;
import shared.common.data.process.BeanProcessor;
import shared.common.data.text.StringUtil;
import shared.common.ui.view.ViewFinder;
import shared.common.ui.view.ViewUtil;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.core.download.DownloadChecker;
import com.melnodex.child.story.core.error.ErrorInfo;
import com.melnodex.child.story.core.request.DataManager;
import com.melnodex.child.story.core.request.DataRequest;
import com.melnodex.child.story.core.request.ProgramRequests;
import com.melnodex.child.story.core.request.RequestCallbacks.ErrorCallback;
import com.melnodex.child.story.core.request.RequestCallbacks.LocalResultCallback;
import com.melnodex.child.story.core.request.RequestCallbacks.RemoteResultCallback2;
import com.melnodex.child.story.core.stat.EventLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DuoListParser;
import com.melnodex.child.story.data.parser.IDuoListParser;
import com.melnodex.child.story.data.translater.FormatUtils;
import com.melnodex.child.story.manager.helper.BackPressManager;
import com.melnodex.child.story.manager.helper.ItemUpdateHelper;
import com.melnodex.child.story.manager.helper.ItemUpdateHelper.ItemAdapterCallback;
import com.melnodex.child.story.manager.helper.PlayStateNotifier;
import com.melnodex.child.story.manager.nav.FragmentNavigator;
import com.melnodex.child.story.media.MediaPlayerMgr;
import com.melnodex.child.story.media.PlayStateAdapter;
import com.melnodex.child.story.media.listener.PlayListener;
import com.melnodex.child.story.media.player.PlayerFactory;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.HotWordAdapter;
import com.melnodex.child.story.ui.adapter.SongGridAdapter;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;
import com.melnodex.ui.widget.UnScrollListView;

import java.util.List;

import org.json.JSONObject;

public class SearchResultFrg extends DuoLoadableFrg implements OnClickListener {
    private static final String LOG_TAG = "SearchResult";

    private AudioListAdapter resultAdapter;
    private HotWordAdapter hotWordAdapter;
    private SongGridAdapter userSongAdapter;
    protected PullAndLoadListView resultListView;
    private UnScrollListView headerListView;
    private UnScrollGridView userGridView;
    private TextView addMoreButton;
    /**
     * Zero-based page sent with each search request; search resets it to 0 and the load-more
     * listener raises it before requesting, so a second page asks for page 1 of 30 items.
     */
    public int pageIndex = 0;
    public int pageSize = 30;

    private View audioTips;
    private View storyTips;
    private String keyword = null;
    /**
     * Default 33 falls through to the plain "search" source tag; hot-word clicks switch it to 29,
     * which tags played and opened items as "search_hotkey".
     */
    private int searchType = 33;

    /**
     * Set while a hot-word request is outstanding so updateEmptyView does not start a second one;
     * cleared on remote result or error.
     */
    private boolean loading = false;
    private boolean searching = false;
    /**
     * True while the hot-word layout is shown instead of results; the back handler only acts when
     * this is false.
     */
    private boolean showingHome = true;

    /**
     * Builds a fragment with the inherited showStatus flag cleared.
     */
    public static SearchResultFrg updateFailedView() {
        SearchResultFrg frg = new SearchResultFrg();
        frg.showStatus = false;
        return frg;
    }

    /**
     * Copied from the user adapter's canExpand after each first page, and drives the "more"
     * button.
     */
    private boolean hasUserItems = false;

    private ItemUpdateHelper audioProgressCallback;
    private ItemUpdateHelper videoProgressCallback;
    private ItemUpdateHelper downloadProgressCallback;

    private GridView hotGridView;
    private View hotLayout;
    private View videoLayout;

    /**
     * Whether the last parsed result page reported more data; reset to false when a page is null,
     * and handed to the player with playlists built from the results.
     */
    private boolean hasMore = false;

    private KeywordListener keywordListener;

    private ViewFinder vf;

    /**
     * Consumes the back press only when it could move from results back to the hot words.
     */
    private BackPressManager.BackHandler backHandler = new BackPressManager.BackHandler() {
        @Override
        public boolean onBack() {
            return addContentView2();
        }
    };

    @Override
    protected View createContentView3(ViewGroup container) {
        userSongAdapter = new SongGridAdapter(getHostActivity());
        resultAdapter = new AudioListAdapter(getHostActivity());
        hotWordAdapter = new HotWordAdapter(getHostActivity());
        View root = obtainInflater().inflate(R.layout.frg_search_result, container, false);
        vf = new ViewFinder(root);
        hotLayout = root.findViewById(R.id.search_hot_layout);
        hotGridView = (GridView) vf.findView(R.id.search_hot_gv);
        hotGridView.setAdapter(hotWordAdapter);
        hotGridView.setOnItemClickListener(hotWordClickListener);

        resultListView = (PullAndLoadListView) vf.findView(R.id.search_result_lv);
        // The user and video section is a list header, so list view positions are offset by the
        // header count, which the audio progress helper passes to refreshItemView.
        View videoView = obtainInflater().inflate(R.layout.search_result_video_layout, resultListView, false);
        resultListView.addHeaderView(videoView);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(resultItemClickListener);
        resultAdapter.setClickListener(this);
        audioProgressCallback = new ItemUpdateHelper(new ItemAdapterCallback() {
            @Override
            public void refreshItem(int position) {
                refreshItemView(resultListView, resultAdapter, resultListView.getHeaderViewsCount(), position);
            }

            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) resultAdapter.getItem(position);
            }
        });
        resultListView.setRefreshable(false);
        resultListView.setOnLoadMoreListener(loadMoreListener);
        switchView(true);

        videoLayout = videoView.findViewById(R.id.search_result_video_layout);
        addMoreButton = ViewUtil.findTextView(videoView, R.id.add_more, "更多视频和绘本", this);
        // Each press shows more of the user grid, and the button hides once the adapter can expand
        // no further or holds nothing.
        addMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userSongAdapter == null || userSongAdapter.isEmpty()) {
                    addMoreButton.setVisibility(View.GONE);
                    return;
                }
                userSongAdapter.expand();
                addMoreButton.setVisibility(userSongAdapter.canExpand() ? View.VISIBLE : View.GONE);
            }
        });
        audioTips = videoView.findViewById(R.id.search_audio_tips);
        storyTips = videoView.findViewById(R.id.search_story_tips);
        userGridView = (UnScrollGridView) videoView.findViewById(R.id.search_result_user_gv);
        userGridView.setAdapter(userSongAdapter);
        userSongAdapter.setClickListener(userSongClickListener);
        userGridView.setOnItemClickListener(userGridItemClickListener);

        // The user grid has no header, so its progress helper refreshes with a header count of 0.
        videoProgressCallback = new ItemUpdateHelper(new ItemAdapterCallback() {
            @Override
            public void refreshItem(int position) {
                refreshItemView(userGridView, userSongAdapter, 0, position);
            }

            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) userSongAdapter.getItem(position);
            }
        });
        switchView(resultAdapter.isEmpty() && userSongAdapter.isEmpty());
        updateVisibility(userSongAdapter.getItems(), resultAdapter.getItems());
        // Both registrations go to shared managers; the play-state listener is removed again in
        // onDestroy.
        BackPressManager.getInstance(getHostActivity()).register(backHandler);
        PlayStateNotifier.getInstance(getHostActivity()).register(playStateListener);
        return root;
    }

    @Override
    protected void loadData() {
        // Only fetches when nothing is shown yet, so returning to a filled screen keeps the
        // current results.
        if (resultAdapter.isEmpty() && userSongAdapter.isEmpty()) {
            if (StringUtil.isEmpty(keyword)) {
                updateEmptyView();
            } else {
                // Reruns the stored keyword with the stored type, so the source tags stay the same
                // as the first search.
                search(keyword, searchType);
            }
        }
    }

    // Leaves the result list for the hot words when visible; true if handled.
    public boolean addContentView2() {
        if (isVisible() && !showingHome) {
            switchView(true);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        // Result rows carry their adapter position as the view tag, read back here as an int.
        int pos = Integer.parseInt(tag.toString());
        CommonBean bean = resultAdapter.getItem(pos);
        onItemAction(view.getId(), pos, bean);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayStateNotifier.getInstance(getHostActivity()).unregister(playStateListener);
    }


    private PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Raised before doSearch, which appends the new page because doSearch does not clear
            // the adapters.
            ++pageIndex;
            doSearch(keyword);
        }
    };

    private View.OnClickListener userSongClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            int pos = Integer.parseInt(tag.toString());
            CommonBean bean = (CommonBean) userSongAdapter.getItem(pos);
            onItemAction(view.getId(), pos, bean);
        }
    };

    private OnClickListener downloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            int vid = view.getId();
            // The bean itself is the tag here, unlike the position tags used by the other click
            // handlers.
            CommonBean bean = (CommonBean) view.getTag();
            if (bean == null) {
                return;
            }
            switch (vid) {
                case R.id.tv_act_download: {
                    if (!DownloadChecker.check(bean, getHostActivity(), "user_audio_download"))
                        return;
                    ToastUtil.show(AppConfig.getString(R.string.toast_begin_download_song) + bean.mName);
                    bean.listener = downloadProgressCallback;
                    FavDataMgr.instance().AddDownTask(getHostActivity(), bean);
                    EventLogger.log(bean.mRid, 0);
                    break;
                }
            }
        }
    };

    private OnItemClickListener resultItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean bean = (CommonBean) resultAdapter.getItem(position);
            if (bean == null) {
                return;
            }
            // Type 1 items open a book list; every other type starts playback of the result list.
            if (bean.mRequestType == 1) {
                bean.mFrPath = getSourceTag(searchType);
                bean.mRootId = 0;
                Fragment frg = AudioBookListFrg.newInstance(true, bean);
                frg.setArguments(bean.toBundle());
                FragmentNavigator.navigateTo(R.id.app_child_layout, frg);
            } else {
                DuoList<CommonBean> list = new DuoList<CommonBean>();
                int index = 0;
                // Builds a playlist of only the playable results, skipping type 1, and finds the
                // clicked bean's index in it by rid; for results [book, B, C] a click on C gives
                // list [B, C] and index 1, and index stays 0 if no rid matches.
                for (CommonBean item : resultAdapter.getItems()) {
                    if (item.mRequestType == 1) {
                        continue;
                    }
                    if (item.mRid == bean.mRid) {
                        index = list.size();
                    }
                    list.add(item);
                }
                DuoList<CommonBean> duoList = new DuoList<CommonBean>();
                duoList.appendList(list, hasMore);
                if (!DownloadChecker.check(bean, getHostActivity(), "search_a"))
                    return;
                MediaPlayerMgr.getInstance(getHostActivity()).playList(duoList, buildSearchBean(keyword), index);
            }
        }
    };

    private AdapterView.OnItemClickListener userGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean bean = (CommonBean) userSongAdapter.getItem(position);
            if (bean == null) {
                return;
            }
            DuoList<CommonBean> list = new DuoList<>();
            int playPos = 0;
            // Type 15 opens a video book list, type 19 plays that single item, and any other type
            // plays a list of the grid's items without types 15 and 19.
            if (bean.mRequestType == 15) {
                bean.mFrPath = getSourceTag(searchType);
                bean.mRootId = 0;
                Fragment frg = VideoBookListFrg.newInstance(bean);
                frg.setArguments(bean.toBundle());
                FragmentNavigator.navigateTo(R.id.app_child_layout, frg);
            } else if (bean.mRequestType == 19) {
                if (!DownloadChecker.check(bean, getHostActivity(), "search_v"))
                    return;
                MediaPlayerMgr.getInstance(getHostActivity()).playItem(bean, buildSearchBean(keyword));
            } else {
                for (CommonBean item : userSongAdapter.getItems()) {
                    if (item.mRequestType == 19 || item.mRequestType == 15) {
                        continue;
                    }
                    if (item.mRid == bean.mRid) {
                        playPos = list.size();
                    }
                    list.add(item);
                }
                DuoList<CommonBean> playList = new DuoList<CommonBean>();
                playList.appendList(list, false);
                // Unlike result-list playback, this list is marked as having no more pages and
                // goes through the player controller.
                PlayerFactory.getController().play(getHostActivity(), buildSearchBean(keyword), playList, playPos);
            }
        }
    };

    private AdapterView.OnItemClickListener hotWordClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the keyboard, lets the host update its search box through the listener, then
            // searches with type 29.
            FormatUtils.hideSoftInputFromWindow(getActivity(), view);
            CommonBean bean = (CommonBean) hotWordAdapter.getItem(position);
            if (bean != null) {
                if (keywordListener != null) {
                    keywordListener.onKeywordSelected(bean.mName);
                }
                search(bean.mName, 29);
            }
        }
    };

    /**
     * Describes the search itself as the playback source: rid -1, the current search type and its
     * source tag, with the key trimmed.
     */
    private CommonBean buildSearchBean(String key) {
        key = key.trim();
        CommonBean bean = new CommonBean();
        bean.mRid = -1;
        bean.mRequestType = searchType;
        bean.mName = key;
        bean.mSearchKey = key;
        bean.mFrPath = getSourceTag(searchType);
        return bean;
    }

    private void renderResult(JSONObject json) {
        // Runs for each parsed bean so FavDataMgr can check its favourite and download state
        // before it is shown.
        BeanProcessor processor = new BeanProcessor<CommonBean>() {
            @Override
            public CommonBean process(CommonBean bean, Object obj) {
                FavDataMgr.instance().isFav(bean);
                FavDataMgr.instance().isDown(bean);
                return bean;
            }
        };
        IDuoListParser<CommonBean> commonBeanParser = new DuoListParser<CommonBean>();
        DuoList<CommonBean> userItems = commonBeanParser.parse(json, "nav", CommonBeanParser.getIns(),
                null, processor);
        DuoList<CommonBean> storyItems = commonBeanParser.parse(json, "story",
                CommonBeanParser.getIns(), null, processor);
        DuoList<CommonBean> items = commonBeanParser.parse(json, "list", CommonBeanParser.getIns(),
                null, processor);
        // Empty is reported only when all three arrays are empty and no earlier page is shown, so
        // an empty later page keeps the existing results.
        if (ListUtil.isEmpty(userItems) && ListUtil.isEmpty(items) && ListUtil.isEmpty(storyItems)
                && resultAdapter.isEmpty()) {
            updateState(STATE_EMPTY);
        } else {
            // The header grid is filled only on the first page; story items only decide whether
            // the header section shows.
            if (resultAdapter.isEmpty()) {
                videoLayout.setVisibility(
                        ListUtil.isEmpty(userItems) && ListUtil.isEmpty(storyItems) ? View.GONE : View.VISIBLE);

                showUserSongs(userItems);
            }
            showResults(items);
            updateState(STATE_SUCCESS);
        }
    }

    public void search(String key, int type) {
        // Clears both adapters and the page before storing the new type, so doSearch starts a
        // fresh first page tagged with the new source.
        resultAdapter.clear();
        userSongAdapter.reset();
        pageIndex = 0;
        searchType = type;
        doSearch(key);
    }

    private void showResults(DuoList<CommonBean> items) {
        audioTips.setVisibility(ListUtil.isEmpty(items) ? View.GONE : View.VISIBLE);
        // Appends rather than replaces, which is how pages accumulate during load-more.
        resultAdapter.appendData(items);
        hasMore = false;
        if (items != null) {
            hasMore = items.HasMore();
            resultListView.setHasMore(items.HasMore());
        }
    }

    private void showUserSongs(DuoList<CommonBean> userItems) {
        // Replaces the grid's data, and the "more" button shows only when the adapter reports it
        // can expand.
        userSongAdapter.setData(userItems);
        hasUserItems = userSongAdapter.canExpand();
        addMoreButton.setVisibility(hasUserItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Syncs header section, "more" button, audio tips and the list's load-more state with the
     * given lists and stored flags.
     */
    private void updateVisibility(List<CommonBean> userItems, List<CommonBean> items) {
        videoLayout.setVisibility(ListUtil.isEmpty(userItems) ? View.GONE : View.VISIBLE);
        addMoreButton.setVisibility(userSongAdapter.canExpand() ? View.VISIBLE : View.GONE);
        audioTips.setVisibility(ListUtil.isEmpty(items) ? View.GONE : View.VISIBLE);
        resultListView.setHasMore(hasMore);
    }

    protected void refreshItemView(AbsListView view, BaseAdapter adapter, int headerViewCount, int position) {
        // Converts the list's visible range to adapter positions; with one header and rows 3 to 8
        // visible this gives 2 to 8, the last bound widened by one.
        int firstVisiblePosition = view.getFirstVisiblePosition() - headerViewCount;
        int lastVisiblePosition = view.getLastVisiblePosition() - headerViewCount + 1;
        if (position < firstVisiblePosition || position > lastVisiblePosition) {
            return;
        }
        try {
            // Child views are indexed from the first visible row, so adapter position 5 with first
            // visible 2 is child 3.
            int offset = position - firstVisiblePosition;
            View findView = view.getChildAt(offset);
            if (findView != null) {
                // Rebinding with the existing row as convert view redraws it in place without
                // notifying the whole adapter.
                adapter.getView(position, findView, view);
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "更新进度失败");
        }
    }

    private void onItemAction(int vid, int pos, CommonBean bean) {
        // Only the download button is handled; other view ids do nothing.
        switch (vid) {
            case R.id.download_btn:
                if (bean == null) {
                    return;
                }
                // Type 1 toggles the favourite and flips the bean's flag to match, then redraws
                // its row.
                if (bean.mRequestType == 1) {
                    if (bean.mIsFavorite) {
                        FavDataMgr.instance().deleteFavorite(bean);
                        ToastUtil.show(
                                AppConfig.getString(R.string.toast_downlaod_delete_picture) + bean.mName);
                    } else {
                        FavDataMgr.instance().insertFavorite(getHostActivity(), bean);
                        ToastUtil.show(
                                AppConfig.getString(R.string.toast_begin_download_picture) + bean.mName);
                    }
                    bean.mIsFavorite = !bean.mIsFavorite;
                    if (bean.mRequestType == 1) {
                        refreshItemView(resultListView, resultAdapter, resultListView.getHeaderViewsCount(),
                                pos);
                    } else {
                        refreshItemView(userGridView, userSongAdapter, 0, pos);
                    }
                } else {
                    // Other types start a download after DownloadChecker allows it, with type 16
                    // reporting progress to the user grid helper and the rest to the result list
                    // helper.
                    if (!DownloadChecker.check(bean, getHostActivity(), "search"))
                        return;
                    ToastUtil.show(AppConfig.getString(R.string.toast_begin_download_song) + bean.mName);
                    if (bean.mRequestType == 16) {
                        bean.listener = videoProgressCallback;
                    } else {
                        bean.listener = audioProgressCallback;
                    }
                    FavDataMgr.instance().AddDownTask(getHostActivity(), bean);
                    EventLogger.log(bean.mRid, -1, true, "search_d");
                }
                break;
        }
    }

    private IDuoListParser<CommonBean> parser = new DuoListParser<>();

    private void showHotWords(JSONObject json) {
        // A null payload is reported as a failed load rather than an empty one.
        if (json == null) {
            updateState(STATE_FAILED);
            return;
        }

        DuoList<CommonBean> items = parser.parse(json, "list", CommonBeanParser.getIns(), null, null);
        hotWordAdapter.setHotWords(items);
        updateState(STATE_SUCCESS);
    }

    private void updateEmptyView() {
        if (loading) {
            return;
        }
        // Shows the hot-word layout before fetching, even if the request cannot be created.
        switchView(true);

        DataRequest req = ProgramRequests.getHotWordsRequest();
        if (req == null) {
            return;
        }
        loading = true;
        updateState(STATE_LOADING);
        // The cached result is shown at once but leaves loading set; only the remote result or an
        // error clears it, so a retry is possible after a failure.
        DataManager.getInstance().request(req, new LocalResultCallback<JSONObject>() {
            @Override
            public void onLocalResult(JSONObject json) {
                showHotWords(json);
            }
        }, true, new RemoteResultCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject json) {
                showHotWords(json);
                loading = false;
            }
        }, new ErrorCallback() {
            @Override
            public void onError(ErrorInfo errInfo) {
                loading = false;
            }
        });
    }

    private void doSearch(String key) {
        // Stored first so load-more, loadData and playback reuse this keyword.
        keyword = key;
        switchView(false);
        DataRequest req = ProgramRequests.createSearchRequest(key, pageIndex, pageSize);
        if (req == null) {
            return;
        }
        searching = true;
        // Loading is shown only for a first page; later pages load under the existing list.
        if (resultAdapter.isEmpty()) {
            updateState(STATE_LOADING);
        }
        // One-element array gives the anonymous callbacks a shared mutable flag.
        final boolean[] localShown = {false};
        DataManager.getInstance().request(req, new LocalResultCallback<JSONObject>() {
            @Override
            public void onLocalResult(JSONObject json) {
                renderResult(json);
                localShown[0] = true;
            }
        }, true, new RemoteResultCallback2<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject json) {
                // A remote result is rendered only if no cached one was, so the same page is not
                // appended twice.
                if (!localShown[0]) {
                    renderResult(json);
                }
            }
        }, new ErrorCallback() {
            @Override
            public void onError(ErrorInfo errInfo) {
                updateState(STATE_FAILED);
                // Clears the inherited dataStale flag after a failed search.
                dataStale = false;
            }
        });
    }

    @Override
    protected boolean isCacheExpired() {
        return false;
    }

    private PlayListener playStateListener = new PlayStateAdapter() {
        @Override
        public void onStateChanged(boolean fromUser, CommonBean playing) {
            if (resultAdapter == null || resultAdapter.getItems() == null)
                return;
            for (int i = 0; i < resultAdapter.getCount(); i++) {
                CommonBean item = (CommonBean) resultAdapter.getItem(i);
                if (item != null) {
                    boolean wasPlaying = item.mIsPlaying;
                    // Only the bean whose rid matches the playing item is marked playing, and the
                    // XOR redraws just the rows whose flag changed, usually the old and the new
                    // item.
                    item.mIsPlaying = item.mRid == playing.mRid;
                    if (item.mIsPlaying ^ wasPlaying) {
                        resultListView.updateItemView(i);
                    }
                }
            }
        }
    };


    private void switchView(boolean showHotword) {
        // Every switch also sets the success state, hiding any loading or failure status shown
        // before.
        updateState(STATE_SUCCESS);
        hotLayout.setVisibility(showHotword ? View.VISIBLE : View.GONE);
        resultListView.setVisibility(showHotword ? View.GONE : View.VISIBLE);
        showingHome = showHotword;
        // Returning to hot words scrolls the hidden result list back to the top.
        if (showHotword) {
            resultListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Maps a search type to the source tag stored on beans; 29 to 32 have their own tags and
     * anything else gives "search".
     */
    private String getSourceTag(int searchType2) {
        switch (searchType2) {
            case 29:
                return "search_hotkey";
            case 30:
                return "search_push";
            case 31:
                return "search_history";
            case 32:
                return "search_input";
            default:
                return "search";
        }
    }

    public void setKeywordListener(KeywordListener listener) {
        keywordListener = listener;
    }

    @Override
    protected String getHeaderTitle() {
        return null;
    }

    /**
     * Notified with the hot word's name before the search for it starts.
     */
    public interface KeywordListener {
        void onKeywordSelected(String keyword);
    }
}
