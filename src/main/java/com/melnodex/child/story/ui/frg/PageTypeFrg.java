/*
 * Builds a tab page whose tabs come from a navigation response for the page type given in the
 * "pagetype" argument. onCreate stores that type and calls loadTabs, which runs the nav call on a
 * separate thread and waits for its response. A usable list, or the built-in defaultTabs list when
 * the response is empty or fails, goes through reset, which turns each bean into a child fragment
 * via createFragment and hands the tabs to SwipeTabFrg. tabRids maps each tab position to its
 * bean's rid, so onTabSelected can save that rid under "key_last_close_home_id".
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.util.SparseIntArray;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.api.parse.ResultV1;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.request.ContentRequests;
import com.melnodex.child.story.request.ListConverter;
import com.melnodex.child.story.ui.args.FragmentArgs;

import app.util.ListUtils;
import app.util.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

/*
 *	根据页面类型动态创建多个Tab页面的Fragment。
 *	表头信息优先从网络获取，获取失败或为空时使用本地默认表头信息。
 */
public class PageTypeFrg extends SwipeTabFrg {
    /**
     * Maps tab position to the rid of the bean shown there. Positions count only beans that
     * produced a fragment, so they match the indexes of the list passed to setDataAndAdapter.
     */
    private SparseIntArray tabRids = new SparseIntArray();

    /**
     * Turns a tab list into fragments and installs them with the first tab selected. A null or
     * empty list is replaced by defaultTabs(). Null beans and beans with no fragment are skipped
     * without leaving a gap in positions.
     */
    private void reset(DuoList<CommonBean> listData) {
        boolean useFrList = listData == null || listData.size() == 0;
        if (useFrList) {
            listData = defaultTabs();
        }

        // 读取上次关闭时的首页 tab id，结果未使用
        PrefsUtils.getInt("key_last_close_home_id", 0);
        final List<TabInfo> infos = new ArrayList<>();
        for (CommonBean bean : listData) {
            if (bean == null) {
                continue;
            }

            Fragment frg = createFragment(bean);
            if (frg == null)
                continue;
            // The key is infos.size() before the add, so it equals the index this TabInfo gets;
            // e.g. if the second bean is null, the third bean is stored at position 1.
            tabRids.append(infos.size(), bean.mRid);
            infos.add(new TabInfo(bean.mName, frg));
        }
        // This runs during onCreate, before the view exists, so the adapter is already built when
        // SwipeTabFrg's setupViewPager runs.
        setDataAndAdapter(infos, 0);
    }

    /**
     * 预先请求该页面类型的内容
     */
    private void preloadPage(int pageType) {
        // Fires the nav request for the page type on an io thread and observes on the main thread;
        // both the result and any error are ignored by the callbacks.
        ContentRequests.getNav(pageType).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultV1>() {
                    @Override
                    public void accept(ResultV1 result) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // A failed preload is dropped.
                    }
                });
    }

    /**
     * Picks the fragment class by mRequestType: 30 gives RecommendFragment, 18
     * PictureListFragment, 15 VideoHomeFrg, 26 PlayListFragment, and 21 is split below. Type 1 and
     * any unlisted type give SongListFragment. The bean is changed first so that it is its own
     * root with path "default", and the bundle carries those values.
     */
    private Fragment createFragment(CommonBean bean) {
        if (null == bean)
            return null;
        bean.mFrPath = "default";
        bean.mRootId = bean.mRid;

        Bundle bd = bean.toBundle("default", bean.mRootId);
        bd.putBoolean("showstatus", false);
        switch (bean.mRequestType) {
            case 1:
                return Fragment.instantiate(getHostActivity(), SongListFragment.class.getName(), bd);

            case 30:
                return Fragment.instantiate(getHostActivity(), RecommendFragment.class.getName(), bd);
            case 18:
                return Fragment.instantiate(getHostActivity(), PictureListFragment.class.getName(), bd);

            case 21:
                // e.g. the default "动画片" tab (rid 26, type 21, view style 2) opens
                // RecentPlayFragment, while "学本领" (rid 28, type 21) opens PictureHomeFragment.
                if (bean.mViewStyle == 2 || bean.mRid == 26) {
                    return Fragment.instantiate(getHostActivity(), RecentPlayFragment.class.getName(), bd);
                }
                return Fragment.instantiate(getHostActivity(), PictureHomeFragment.class.getName(), bd);

            case 15:
                return Fragment.instantiate(getHostActivity(), VideoHomeFrg.class.getName(), bd);

            case 26:
                return Fragment.instantiate(getHostActivity(), PlayListFragment.class.getName(), bd);
        }
        return Fragment.instantiate(getHostActivity(), SongListFragment.class.getName(), bd);
    }

    /**
     * Overwritten from the "pagetype" argument in onCreate; the value 24 only holds until then.
     */
    private int pageType = 24;

    /**
     * 生成本地的表头数据，类似于Json数据的bean
     */
    private DuoList<CommonBean> defaultTabs() {
        // Holds the built-in tabs for each page type, used when the network gives none. A page
        // type other than 24, 25 or 23 gives an empty list, so no tabs are installed.
        DuoList<CommonBean> tabs = new DuoList<>();
            switch (pageType) {
                case 24:
                    tabs.add(new CommonBean(6, 1, "故事", ""));
                    tabs.add(new CommonBean(5, 1, "儿歌", ""));
                    tabs.add(new CommonBean(16, 1, "英语", ""));
                    tabs.add(new CommonBean(31, 1, "诵读", ""));
                    break;
                case 25:
                    tabs.add(new CommonBean(0, 27, "宝宝学", ""));
                    break;
                case 23:
                    tabs.add(new CommonBean(0, 30, "推荐", ""));
                    tabs.add(new CommonBean(29, 15, "儿歌", ""));
                    tabs.add(new CommonBean.Builder().setRid(26).setRequestType(21).
                            setTitle("动画片").setViewStyle(2).build());
                    tabs.add(new CommonBean(27, 15, "故事", ""));
                    tabs.add(new CommonBean(10000, 18, "绘本", ""));
                    tabs.add(new CommonBean(28, 21, "学本领", ""));
                    break;
            }
            return tabs;

    }

    /**
     * 通过网络获取动态的表头信息，然后根据其中的信息加载表头内容
     *
     */
    private void loadTabs(int pageType) {
        // Blocks the caller until the nav call finishes. Only a body with a non-empty nav list is
        // normalized and converted. A null body, an empty nav, an IOException (wrapped in
        // ExecutionException) or an interruption all end in reset(null) and so in the default
        // tabs. Every handled path then calls preloadPage.
        final Call<ResultV1> call = ContentRequests.getNavCall(pageType);

        try {
            // Runs the network call on a worker thread, and onCreate waits until the nav response arrives.
            FutureTask<Response<ResultV1>> task = new FutureTask<>(new Callable<Response<ResultV1>>() {
                @Override
                public Response<ResultV1> call() throws IOException {
                    return call.execute();
                }
            });
            new Thread(task).start();
            Response<ResultV1> response = task.get();
            ResultV1 result = response.body();
            DuoList<CommonBean> listData = null;
            if (null != result && null != result.nav && !ListUtils.isEmpty(result.nav.getList())) {
                // Normalizes the result before ListConverter reads result.nav.
                result.normalize();
                listData = ListConverter.toDuoList(null, result.nav);
                reset(listData);
                preloadPage(pageType);
            } else {
                reset(listData);
                preloadPage(pageType);
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            reset(null);
            preloadPage(pageType);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. A missing "pagetype" key reads as 0, which matches
        // no case in defaultTabs.
        int pageType = getArguments().getInt("pagetype");
        this.pageType = pageType;
        loadTabs(pageType);

    }

    @Override
    protected boolean needsPlayObserver() {
        return pageType == 24;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows onStart/onStop, so tab-switch messages only act while the fragment
        // is started. EventBus also registers the inherited skin subscriber of SwipeTabFrg at this
        // point.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_To_Sub_Tab(FragmentArgs.TitleHolder holder) {
        String title = holder.getTitle();
        // Empty titles and titles that match no tab leave the selection unchanged.
        selectTabByTitle(title);
    }

    @Override
    protected void onTabSelected(int pos) {
        // SparseIntArray.get returns 0 for a position with no entry.
        PrefsUtils.putInt("key_last_close_home_id", tabRids.get(pos));
    }
}
