/*
 * Builds a bottom tab bar whose three tabs each show a fragment in one shared container, and keeps
 * the selected tab, its icon and label styling and the activity's menu visibility in step. attach
 * must be called first: it stores the activity and fragment manager, inflates one tab view per
 * entry in fragmentClasses and creates every fragment up front. Each selection, from a click or
 * from setCurrentTab, runs through selectTab, which hides the old fragment, shows the new one,
 * saves the index and restyles the bar. A tab index requested before attach is held in pendingTab
 * and applied once the tabs exist.
 */
package com.melnodex.child.story.drawer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import base.common.app.log.Logger;
import app.util.PrefsUtils;
import com.melnodex.child.story.R;
import com.melnodex.child.story.init.UmengInit;
import com.melnodex.child.story.data.DuoWelTitleSkin;
import com.melnodex.child.story.ui.activity.DdFragmentActivity;
import com.melnodex.child.story.ui.frg.MineTabFragment;
import com.melnodex.child.story.ui.frg.PageTypeFrg;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements View.OnClickListener {
    private static final String TAG = "maintabcontroller";
    private DdFragmentActivity activity;
    private int currentIndex;
    private DuoWelTitleSkin skin;


    private LayoutInflater inflater;
    private Fragment currentFragment;
    private FragmentManager fragmentManager;
    private int selectedColor = Color.parseColor("#01d9d8");
    private int unselectedColor = Color.parseColor("#898f9c");
    /**
     * The length of this array sets the tab count, and pageTypes, normalIcons and tabNames are
     * read at the same index, so they must stay the same length or longer.
     */
    private Class<?>[] fragmentClasses = new Class<?>[]{PageTypeFrg.class, PageTypeFrg.class, MineTabFragment.class};
    /**
     * Each value is passed to its fragment as the "pagetype" argument, so the first two tabs share
     * one fragment class and differ only by this value.
     */
    private int[] pageTypes = new int[]{23, 24, 8};
    private int[] normalIcons = new int[]{
            R.drawable.main_tab_look_normal, R.drawable.main_tab_listen_normal,
            R.drawable.main_tab_mine_normal};
    private int[] selectedIcons = new int[]{
            R.drawable.main_tab_look_selected, R.drawable.main_tab_listen_selected,
            R.drawable.main_tab_mine_selected, R.drawable.main_tab_study_selected};
    private String[] tabNames = new String[]{
            "宝宝看",
            "宝宝听", "我的"};
    /**
     * -1 means no tab was requested before the tabs were built.
     */
    private int pendingTab = -1;
    /**
     * Stays false until initTabs has built every tab, which tells setCurrentTab whether to select
     * now or defer.
     */
    private boolean ready = false;
    private int tabCount = 0;
    private LinearLayout tabPanel = null;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<ImageView> iconViews = new ArrayList<ImageView>();
    private List<TextView> textViews = new ArrayList<TextView>();
    private TabHost.OnTabChangeListener onTabChangeListener = null;

    /**
     * Views are appended to iconViews and textViews in call order, so a view's list position
     * equals its tab index, and updateTabStyles depends on that.
     */
    private View createTabView(int index) {
        View view = inflater.inflate(R.layout.main_tab_item, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.iv_tab_icon);
        imageView.setImageResource(normalIcons[index]);
        TextView textView = (TextView) view.findViewById(R.id.iv_tab_name);
        textView.setText(tabNames[index]);
        iconViews.add(imageView);
        textViews.add(textView);

        return view;
    }

    private void initTabs() {
        inflater = LayoutInflater.from(activity);
        tabPanel = (LinearLayout) activity.findViewById(R.id.main_tab_panel);
        // Width 0 with weight 1 splits the panel evenly between the tabs, and -1 is MATCH_PARENT
        // for the height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
        lp.weight = 1;
        final int num = fragmentClasses.length;
        tabCount = 0;
        iconViews.clear();
        textViews.clear();
        for (int i = 0; i < num; i++) {
            View view = createTabView(i);
            // onClick reads this tag back to find which tab was pressed.
            view.setTag(Integer.valueOf(i));
            view.setOnClickListener(this);
            tabPanel.addView(view, lp);

            Bundle bundle = new Bundle();
            bundle.putInt("pagetype", this.pageTypes[i]);
            bundle.putBoolean("showpadding", true);
            // Fragments are created here but only added to the fragment manager the first time
            // showFragment displays them.
            Fragment fragment = Fragment.instantiate(activity, fragmentClasses[i].getName(), bundle);
            fragments.add(fragment);
            tabCount++;
        }

        // Set before applyPendingTab so that later setCurrentTab calls select at once instead of
        // being deferred.
        ready = true;
        applyPendingTab();
    }


    private void selectTab(int index) {
        if (index < 0 || index > tabCount) {
            return;
        }

        currentIndex = index;


        // The first tab always shows the menu, while the others follow the skin's status theme
        // once a skin is set, or show the menu when it is not.
        if (activity != null) {
            if (skin != null && index != 0) {
                activity.setMenuVisible(skin.getStatusTheme());
            } else {
                activity.setMenuVisible(true);
            }
        }

        Fragment fragment = fragments.get(index);
        // The tab name is also the fragment tag, which showFragment uses to decide between adding
        // and showing.
        showFragment(R.id.realtabcontent, fragment, tabNames[index]);

        if (onTabChangeListener != null) {
            onTabChangeListener.onTabChanged(tabNames[index]);
        }
        // Saves the selected index under key_last_close_tab, except when the index is 4.
        if(index!=4){
            PrefsUtils.putInt("key_last_close_tab", index);
        }
        updateTabStyles(index);
        // Sends an analytics event whose value is the index as a string, for example "2" for the
        // third tab.
        UmengInit.onEventWithValue("tab_melnodex_show", "" +index);
    }

    /**
     * Only a pending index from 1 up to tabCount-1 is applied; -1, 0 or anything out of range
     * selects tab 0. For example, with 3 tabs a pending 2 selects tab 2, while a pending 3 is
     * cleared and tab 0 is chosen.
     */
    private void applyPendingTab() {
        if (pendingTab != -1) {
            if (pendingTab <= 0 || pendingTab >= tabCount) {
                pendingTab = -1;
            } else {
                selectTab(pendingTab);
                return;
            }
        }
        selectTab(0);
    }

    private void updateTabStyles(int index) {
        for (int i = 0; i < iconViews.size(); i++) {
            if (i == index) {
                iconViews.get(i).setImageResource(selectedIcons[i]);
            } else {
                iconViews.get(i).setImageResource(normalIcons[i]);
            }
            if (i == index) {
                textViews.get(i).setTextColor(selectedColor);
            } else {
                textViews.get(i).setTextColor(unselectedColor);
            }
        }
    }


    public void attach(DdFragmentActivity activity) {
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        initTabs();
    }

    /**
     * Before attach the index is stored unchecked and validated later by applyPendingTab; after
     * attach an index outside 0..tabCount-1 is ignored.
     */
    public void setCurrentTab(int index) {
        if (ready) {
            if (index >= 0 && index < tabCount) {
                selectTab(index);
            }
        } else {
            pendingTab = index;
        }
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }

    /**
     * Choosing the fragment that is already current does nothing, so a repeated click on the
     * active tab commits no transaction.
     */
    public void showFragment(int contentId, Fragment fragment, String tag) {
        if (currentFragment != fragment) {
            FragmentTransaction ft = this.fragmentManager.beginTransaction();
            if (this.currentFragment != null) {
                ft.hide(currentFragment);
            }
            // The first time a tag is shown its fragment is added to the container; afterwards the
            // existing fragment is only unhidden, so its state survives tab switches.
            if (this.fragmentManager.findFragmentByTag(tag) == null) {
                ft.add(contentId, fragment, tag);
            } else {
                ft.show(fragment);
            }
            ft.commit();
            currentFragment = fragment;

        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Any failure to read or parse the tag is caught below and logged, so a bad tag never
            // crashes the click.
            int index = Integer.parseInt(view.getTag().toString());
            selectTab(index);
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
    }

    /**
     * A new skin changes the menu right away only when a tab other than the first is current;
     * otherwise selectTab applies it on the next switch.
     */
    public void setSkin(DuoWelTitleSkin entity) {
        skin = entity;
        if(activity!=null && skin!=null){
            if( currentIndex!=0){
                activity.setMenuVisible(skin.getStatusTheme());
            }
        }
    }
}
