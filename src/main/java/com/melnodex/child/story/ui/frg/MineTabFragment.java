/*
 * The "mine" tab: a list of groups read from FavDataMgr.getMineGroup, with a settings footer that
 * posts a drawer toggle event. Tapping a group builds a fragment chosen by its request type and
 * puts it in the main content area. The fragment registers with EventBus in onCreate and
 * unregisters in onDestroy. A favourite-removed event drops the matching row, while
 * favourite-added events and show events for this class reload the list.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.ui.args.BeanWrappers;
import com.melnodex.child.story.ui.args.EmptyMarkers;
import com.melnodex.child.story.ui.args.FragmentArgs;
import com.melnodex.child.story.module.adapter.MineAdapter;
import com.melnodex.child.story.popup.ClickThrottle;
import com.melnodex.child.story.popup.FragmentNavigator;

import frame.core.common.func.Filter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineTabFragment extends LoadableDataFragment implements AdapterView.OnItemClickListener{
    private MineAdapter adapter;
    private ListView listView = null;
    /**
     * Cleared and refilled by loadData, but onItemClick reassigns it to the adapter's own list.
     */
    private DuoList<CommonBean> mineItems = new DuoList<>();

    @Override
    protected void initLeftButton() {
        // INVISIBLE hides the button but keeps its space in the title layout.
        leftButton.setVisibility(View.INVISIBLE);
        super.initLeftButton();
    }

    @Override
    protected View createContentView3(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_mine_tab, container, false);
        listView = (ListView) view.findViewById(R.id.chapter_lv);
        // As a main tab the list starts below the main header.
        if (getArguments() != null && getArguments().getBoolean("showpadding")) {
            // Shifts the content down by the navigation panel height.
            view.setPadding(0, getResources().getDimensionPixelSize(R.dimen.navigation_panel_height), 0, 0);
        }
        listView.setOnItemClickListener(this);
        initHeader3(view);
        // The footer is added here, before loadData sets an adapter on the list.
        addSettingFooter(listView);

        setState(STATE_CONTENT);
        initFooter();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so event handlers stop once the fragment is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    private void initHeader3(View rootView) {
    }

    private void initFooter() {
    }

    private void addSettingFooter(ViewGroup container) {
        View footerView = getInflater().inflate(R.layout.footer_mine_tab, container, false);
        listView.addFooterView(footerView);
        footerView.findViewById(R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings row only posts an event; whatever handles ToggleDrawerEvent opens
                // the settings.
                EventBus.getDefault().post(new EmptyMarkers.ToggleDrawerEvent());
            }
        });
    }

    private void prepareAdapter() {
    }

    @Override
    public void loadData() {
        // Refills the shared list and builds a new adapter on each call. The null check covers
        // event-driven calls made before createContentView3 has found the list.
        mineItems.clear();
        mineItems.addAll(FavDataMgr.instance().getMineGroup());
        prepareAdapter();
        adapter = new MineAdapter(getHostActivity());
        adapter.setItemList(mineItems);
        if (listView != null) {
            listView.setAdapter(adapter);
        }
        setState(STATE_CONTENT);
    }

    private Fragment createFragmentFor(CommonBean bean) {
        // Returns null for a missing bean, and that null is passed on to replaceMainContent.
        if (bean == null) return null;

        // 从我的界面进入：根ID为8，路径清空
        bean.mRootId = 8;
        bean.mFrPath = "";
        // The bean is changed in place before toBundle, so the bundle carries root id 8 and the
        // empty path.
        Bundle bundle = bean.toBundle();
        switch (bean.mRequestType) {
            // 我的界面：最近播放、喜欢的儿歌和故事
            case 10:
            case 11:
            case 9: {
                // Types 9, 10 and 11 all open FavListFragment, which picks its query from the same
                // mRequestType in the bundle.
                return Fragment.instantiate(getHostActivity(), FavListFragment.class.getName(), bundle);
            }
            case 15: {
                // For factory-built fragments, the bundle is set as the arguments after
                // construction.
                Fragment fragment = DetailFragment.newInstance(bean);
                fragment.setArguments(bundle);
                return fragment;
            }
            case 18: {
                Fragment fragment = ItemListFragment.createWithBean(bean);
                fragment.setArguments(bundle);
                return fragment;
            }
            // 喜欢的图片
            case 20: {
                return Fragment.instantiate(getHostActivity(), FavPictureFragment.class.getName(), bundle);
            }
            // 喜欢的视频
            case 17: {
                return Fragment.instantiate(getHostActivity(), FavVideoFragment.class.getName(), bundle);
            }
            case 1: {
                Fragment fragment = FavoriteFragment.newInstance(true, bean);
                fragment.setArguments(bundle);
                return fragment;
            }
            default: {
                // Any request type not listed opens a SongListFragment.
                return Fragment.instantiate(getHostActivity(), SongListFragment.class.getName(), bundle);
            }
        }
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
        // The bounds check rejects positions outside the group list, such as a tap on the footer:
        // with 3 groups the footer is position 3 and fails size > position. The throttle key drops
        // repeat taps within 500 ms.
        mineItems = adapter.getItems();
        if (mineItems != null && mineItems.size() > position && position >= 0 &&
                        ClickThrottle.checkClickWithInterval("MineTag_onItemClick", 500L)) {
            FragmentNavigator.replaceMainContent(R.id.app_child_layout, createFragmentFor(mineItems.get(position)));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Del_Fav(BeanWrappers.FavRemoved event) {
        final CommonBean target = event.getBean();
        // Rows are matched by mRid; only the first match is removed, and the list is refreshed
        // only when something was removed.
        if (adapter != null
                && adapter.removeFirstMatch(new Filter<CommonBean>() {
            @Override
            public boolean isOk(CommonBean item) {
                return item.mRid == target.mRid;
            }
        })) {
            adapter.notifyItemsChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Add_Fav(BeanWrappers.FavAdded event) {
        // The adapter holds its own copy of the groups, so the list is read again.
        if (adapter != null) {
            // A non-null adapter means loadData has already run once, so a reload is only done
            // after the first load.
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Show_Frg(FragmentArgs.FragmentClassHolder framentClassHolder) {
        // Reloads only when the event names this class.
        if (framentClassHolder.getFragmentClass().equals(MineTabFragment.class)) {
            loadData();
        }
    }
}
