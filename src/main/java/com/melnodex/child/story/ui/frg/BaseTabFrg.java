/*
 * Builds a tab page from navigation data: onCreate reads the page type from the arguments and
 * requests the nav list for it. onNavLoaded parses the response into beans, or uses a built-in
 * list when the request fails or returns nothing. It turns each bean into a page fragment chosen
 * by its request type and passes the pages to setTabs with the first tab selected. Each tab's rid
 * is kept by position, so selecting a tab records that rid in preferences. Between onStart and
 * onStop the fragment is registered on the EventBus for sub-tab requests and the inherited skin
 * event.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;

import lib.common.base.prefs.PrefsUtil;
import lib.common.core.parse.ItemProcessor;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DuoListParser;
import com.melnodex.child.story.event.msg.ShowFrgEvents;
import com.melnodex.child.story.network.request.DataManager;
import com.melnodex.child.story.network.request.DataRequest;
import com.melnodex.child.story.network.request.ProgramRequests;
import com.melnodex.child.story.network.request.RequestCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BaseTabFrg extends BaseSwipeTabFragment {
    /**
     * Maps each tab position to the rid of the bean behind it; filled in onNavLoaded.
     */
    private SparseIntArray tabRids = new SparseIntArray();
    private int pageType = 24;

    private Fragment createFragment(CommonBean bean) {
        if (bean == null) {
            return null;
        }
        // Makes the bean its own root, so the page's bundle carries its rid as the root id.
        bean.mFrPath = "default";
        bean.mRootId = bean.mRid;
        Bundle bundle = bean.toBundle("default", bean.mRootId);
        // Pages inside the tabs get showstatus false, so their own setStatusBar leaves their
        // status strip alone.
        bundle.putBoolean(BaseTitleFrg.KEY_BUNDLE_SHOW_STATUS, false);
        // The request type picks the page class, and type 1 and any unlisted type both give
        // AudioHomeFrg. For type 21, a view style of 2 or a rid of 26 gives CartoonHomeFrg; the
        // built-in entry with rid 26 and style 2 takes that branch.
        switch (bean.mRequestType) {
            case 18:
                return Fragment.instantiate(getHostActivity(), PictureHomeFrg.class.getName(), bundle);
            case 26:
                return Fragment.instantiate(getHostActivity(), AudioSetFrg.class.getName(), bundle);
            case 15:
                return Fragment.instantiate(getHostActivity(), VideoHomeFrg.class.getName(), bundle);
            case 21:
                if (bean.mViewStyle == 2 || bean.mRid == 26) {//动画片单独展示
                    return Fragment.instantiate(getHostActivity(), CartoonHomeFrg.class.getName(), bundle);
                }
                return Fragment.instantiate(getHostActivity(), SetHomeFrg.class.getName(), bundle);
            case 30:
                return Fragment.instantiate(getHostActivity(), RecommendFrg.class.getName(), bundle);
            case 1:
                return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
            default:
                return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
        }
    }

    private void loadNav(int index) {
        DataRequest request = ProgramRequests.getNavRequest(index);
        DataManager.getInstance().setCallback(request, new RequestCallbacks.Callback<JSONObject>() {
            @Override
            public void onFail() {
                // A failed request is passed on as null, so onNavLoaded falls back to the built-in
                // tabs.
                onNavLoaded((JSONObject) null);
            }

            @Override
            public void onSuccess(JSONObject json) {
                onNavLoaded(json);
            }
        });
        DataManager.getInstance().request(request, null, false, null, null);
    }

    // Built-in tabs used when the navigation data is unavailable
    private DuoList<CommonBean> defaultTabs() {
        DuoList<CommonBean> list = new DuoList<>();
        CommonBean commonBean;
        // Page type 23 gives six tabs, 24 gives four and 25 gives one; any other type returns an
        // empty list and so no tabs.
        switch (pageType) {
            case 23:
                commonBean = new CommonBean(0, 30,
                        "推荐", "");
                list.add(commonBean);
                list.add(new CommonBean(29, 15,
                        "儿歌", ""));
                list.add(new CommonBean.Builder().setRid(26).setRequestType(21)
                        .setTitle("动画片").setViewStyle(2).build());
                list.add(new CommonBean(27, 15, "故事", ""));
                list.add(new CommonBean(10000, 18, "绘本", ""));
                list.add(new CommonBean(28, 21, "学本领", ""));
                break;
            case 24:
                commonBean = new CommonBean(6, 1, "故事", "");
                list.add(commonBean);

                commonBean = new CommonBean(5, 1, "儿歌", "");
                list.add(commonBean);

                commonBean = new CommonBean(16, 1, "英语", "");
                list.add(commonBean);

                list.add(new CommonBean(31, 1, "诵读", ""));
                break;
            case 25:
                commonBean = new CommonBean(0, 27, "宝宝学", "");
                list.add(commonBean);
                break;
        }
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be present; a missing pagetype reads as 0, which has no built-in tabs.
        pageType = bundle.getInt("pagetype");
        loadNav(pageType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_To_Sub_Tab(ShowFrgEvents.SubTabEvent fragmentChangeEvent) {
        selectTabByTitle(fragmentChangeEvent.getTitle());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so sub-tab and skin events sent while the fragment is
        // stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected boolean needsPlayPanel() {
        return pageType == 24;
    }


    private void onNavLoaded(JSONObject jsonObject) {
        ArrayList<CommonBean> list = null;
        if (jsonObject != null) {
            // Parses the array under "nav", calling isFav and isDown on each item as it is parsed.
            list = new DuoListParser<CommonBean>().parse(jsonObject, "nav", CommonBeanParser.getIns(),
                    null, new ItemProcessor<CommonBean>() {
                        @Override
                        public CommonBean process(CommonBean tii, Object obj) {
                            FavDataMgr.instance().isFav(tii);
                            FavDataMgr.instance().isDown(tii);
                            return tii;
                        }
                    });
        }
        if (list == null || list.size() == 0) {
            list = defaultTabs();
        }
        // Clears the saved tab rid before the new tabs are set up; it is written again only when a
        // page change reaches onTabSelected.
        PrefsUtil.putInt("key_last_close_home_id", 0);

        List<TabItem> tabFrgs = new ArrayList<>();
        for (CommonBean bean : list) {
            if (bean == null) {
                continue;
            }
            Fragment fragment = createFragment(bean);
            if (fragment == null) {
                continue;
            }
            // Keyed by tabFrgs.size() rather than by list position, so skipped entries leave no
            // gaps: for [A, null, B], A is tab 0 and B is tab 1.
            tabRids.append(tabFrgs.size(), bean.mRid);
            TabItem tab = new TabItem(bean.mName, fragment);
            tabFrgs.add(tab);
        }
        setTabs(tabFrgs, 0);
    }


    @Override
    protected void onTabSelected(int index) {
        // Stores the rid of the selected tab; a position with no entry gives 0.
        PrefsUtil.saveInt("key_last_close_home_id",
                tabRids.get(index));
    }
}
