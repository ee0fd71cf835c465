/*
 * Shows the "mine" tab: a list of groups read from FavDataMgr.getMineGroup, followed by a settings
 * footer. Tapping a group builds a fragment chosen by the group's request type and shows it in
 * app_child_layout. Subscriber methods reload the list when a ShowFrgEvent names this class,
 * refresh it when a favorite is added, and prune it when one is deleted. The data is local, so
 * reloadData fills the list synchronously and always ends in the content state.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import common.core.base.func.Condition;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DuoList;
import com.melnodex.child.story.data.mgr.FavDataMgr;
import com.melnodex.child.story.helper.nav.ClickThrottle;
import com.melnodex.child.story.helper.nav.FragmentNavigator;
import com.melnodex.child.story.msg.event.FavEvents;
import com.melnodex.child.story.msg.event.SettingEvents;
import com.melnodex.child.story.msg.event.ShowFrgEvents;
import com.melnodex.child.story.ui.adapter.TabListAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineTabFrg extends LoadableFrg implements AdapterView.OnItemClickListener {
    private ListView listView = null;
    private TabListAdapter adapter;
    /**
     * onItemClick replaces this list with the adapter's data, so it does not always refer to the
     * list created here.
     */
    private DuoList<CommonBean> items = new DuoList<CommonBean>();

    /**
     * With caching off, checkAutoLoad in LoadableFrg calls reloadData as soon as the content view
     * exists.
     */
    @Override
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected View createContentView2(ViewGroup parentView) {
        View view = obtainInflater().inflate(com.melnodex.child.story.R.layout.fragment_mine_tab, parentView, false);
        listView = (ListView) view.findViewById(com.melnodex.child.story.R.id.chapter_lv);
        listView.setOnItemClickListener(this);
        initPlayPanel(view);
        addFooter(listView);
        // The content view is shown at once, because the data comes from local storage rather than
        // a request.
        updateState(STATE_CONTENT);
        afterContentViewCreated();
        return view;
    }


    private void onItemsUpdated() {

    }

    private void afterContentViewCreated() {

    }

    private void addFooter(ViewGroup listView) {
        // The footer is inflated against the list passed in and added to the listView field; the
        // one caller passes that same field. Tapping the setting row hands a ShowSettingEvent to
        // EventBus.f().c.
        View view = obtainInflater().inflate(com.melnodex.child.story.R.layout.footer_mine_tab, listView, false);
        this.listView.addFooterView(view);
        view.findViewById(com.melnodex.child.story.R.id.setting_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.f().c(new SettingEvents.ShowSettingEvent());
            }
        });
    }

    @Override
    protected void onLeftButtonInit() {
        // INVISIBLE hides the left button but keeps its space in the header layout.
        leftButton.setVisibility(View.INVISIBLE);
        super.onLeftButtonInit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.f().e(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.f().g(this);
    }

    private Fragment createFragmentFor(CommonBean bean) {
        if (bean == null) {
            return null;
        }
        // These fields are set before toBundle, so the bundle carries mRootId 8 and the empty
        // mFrPath.
        bean.mRootId = 8;
        bean.mFrPath = "";
        Bundle bundle = bean.toBundle();

        // For example, types 9, 10 and 11 open MineAudioFrg, and an unlisted type such as 3 opens
        // AudioHomeFrg. For the newInstance cases, setArguments replaces whatever arguments the
        // factory set with this bundle.
        switch (bean.mRequestType) {
            case 1:
                Fragment fragment = AudioBookListFrg.newInstance(true, bean);
                fragment.setArguments(bundle);
                return fragment;
            case 15:
                Fragment videoBookFrg = VideoBookListFrg.newInstance(bean);
                videoBookFrg.setArguments(bundle);
                return videoBookFrg;
            case 20:
                return Fragment.instantiate(getHostActivity(), MinePictureFrg.class.getName(), bundle);
            case 17:
                return Fragment.instantiate(getHostActivity(), MineVideoFrg.class.getName(), bundle);
            case 18:
                Fragment pictureBookFrg = PictureBookListFrg.newInstance(bean);
                pictureBookFrg.setArguments(bundle);
                return pictureBookFrg;
            case 9:
            case 10:
            case 11:
                return Fragment.instantiate(getHostActivity(), MineAudioFrg.class.getName(), bundle);
            default:
                return Fragment.instantiate(getHostActivity(), AudioHomeFrg.class.getName(), bundle);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions outside the adapter's current data are ignored, and so is a second tap within
        // 500 ms under the same throttle key.
        items = adapter.getData();
        if (items == null || items.size() <= position || position < 0) {
            return;
        }
        if (!ClickThrottle.canClick("MineTag_onItemClick", 500L)) {
            return;
        }

        CommonBean bean = items.get(position);
        FragmentNavigator.showFragment(com.melnodex.child.story.R.id.app_child_layout, createFragmentFor(bean));
    }


    /**
     * ThreadMode.MAIN delivers these handlers on the main thread, so they can update the adapter
     * and list directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Show_Frg(ShowFrgEvents.ShowFrgEvent e) {
        if (e.getFrgClass().equals(MineTabFrg.class)) {
            reloadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Add_Fav(FavEvents.AddFavEvent e) {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Del_Fav(FavEvents.DelFavEvent e) {
        final CommonBean bean = e.getBean();
        if (adapter != null)
            if (adapter.removeIf(new Condition<CommonBean>() {
                @Override
                public boolean isOk(CommonBean data) {
                    // Rows are matched to the deleted bean by mRid, and the adapter is redrawn
                    // only if at least one row was removed.
                    return data.mRid == bean.mRid;
                }
            })) {
                adapter.refresh();
            }
    }

    @Override
    public void reloadData() {
        items.clear();
        items.addAll(FavDataMgr.instance().getMineGroup());

        onItemsUpdated();
        // A new adapter is built on every reload. If the content view has not been created yet,
        // the data is prepared but not attached to the list.
        adapter = new TabListAdapter(getHostActivity());
        adapter.setData(items);
        if (listView != null)
            listView.setAdapter(adapter);
        updateState(STATE_CONTENT);
    }

    private void initPlayPanel(View view) {
    }

}
