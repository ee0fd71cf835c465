/*
 * Shows a row of text tabs above a ViewPager and keeps a colored underline, the tab colors and the
 * selected page in step. Titles and page fragments are collected by addTabs, either at creation or
 * later through setTabs. createContentView then builds the indicator, the tab views and the pager
 * from those lists, in that order. A swipe or a tab tap both reach MyOnPageChangeListener, which
 * calls moveIndicator and then the onTabSelected hook for subclasses. A skin event, when it
 * arrives, replaces the selected and normal colors and decides the status theme.
 */
package com.melnodex.child.story.ui.frg;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.common.base.log.LogUtil;
import lib.common.core.text.StringUtil;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DuoWelTitleSkin;
import com.melnodex.child.story.event.msg.SkinEvents;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.adapter.CommonPagerAdapter;
import com.melnodex.child.story.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseSwipeTabFragment extends BaseTitleFrg {
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    private ViewPager viewPager;
    private CommonPagerAdapter pagerAdapter;
    private ImageView bottomLine;
    protected ImageView topShadow, bottomShadow;
    private int tabWidth, tabPadding;
    private DuoWelTitleSkin skin;
    /**
     * Starts empty, so the skin handler's loop does nothing before any tabs exist; addTabs resizes
     * it to the title count and initTabs fills it.
     */
    private TextView[] tabViews = new TextView[0];
    /**
     * Index of the selected tab: it is both the page setupViewPager opens on and the start point
     * of the next indicator animation.
     */
    private int currentIndex = 0;
    private float selectedScale = 1.08f;
    private int selectedColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#5d646f");
    private Resources resources;

    /**
     * Tabs are added before the view exists; the pager adapter is not built here, so
     * setupViewPager builds it when setTabs has not run.
     */
    public static BaseSwipeTabFragment createWithIndex(List<TabItem> tabs, int index) {
        BaseSwipeTabFragment frg = new BaseSwipeTabFragment();
        frg.addTabs(tabs, index);
        return frg;
    }

    private void initIndicator(View v) {
        // Zero titles are treated as one tab, so the width division never divides by zero.
        int tabCount = titles.size() == 0 ? 1 : titles.size();
        // Each tab gets an equal share of AppConfig.WIDTH less 20dp; for example, with 1020 px
        // left after that margin and 4 tabs, tabWidth is 255.
        tabWidth = (AppConfig.WIDTH - ScreenUtils.dp2px(getHostActivity(), 20)) / tabCount;
        // Offset that centers a 14dp span inside one tab: if 14dp is 42 px, (255 - 42) / 2 gives
        // 106.
        tabPadding = (tabWidth - ScreenUtils.dp2px(getHostActivity(), 14)) / 2;
        bottomLine = (ImageView) v.findViewById(R.id.iv_bottom_line);
        bottomLine.setBackgroundColor(selectedColor);
    }


    public void setTabs(List<TabItem> tabs, int index) {
        addTabs(tabs, index);
        // Building the adapter here means setupViewPager reuses this one instead of creating its
        // own.
        pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
    }

    @Override
    protected boolean isStatusTheme() {
        // Once a skin has arrived it decides the status bar theme; until then the base default
        // applies.
        if (skin != null) {
            return skin.getStatusTheme();
        }
        return super.isStatusTheme();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void applyActivityTitle() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(SkinEvents.SkinReady event) {
        LogUtil.d("devlog", "onMsg_Skin_Ready");
        skin = event.getSkin();
        // A null skin is still stored, so the old colors stay and isStatusTheme falls back to the
        // base value.
        if (skin == null) {
            return;
        }
        selectedColor = skin.getNavTextSelectedColor();
        normalColor = skin.getNavTextNormalColor();
        if (bottomLine != null) {
            bottomLine.setBackgroundColor(selectedColor);
        }
        int i = 0;
        for (TextView tv : tabViews) {
            if (i == currentIndex) {
                tv.setTextColor(selectedColor);
            } else {
                tv.setTextColor(normalColor);
            }
            i++;
        }
    }


    public static BaseSwipeTabFragment create(List<TabItem> tabs) {
        return createWithIndex(tabs, 0);
    }

    private void initTabs(View v) {
        LinearLayout tabsLayout = (LinearLayout) v.findViewById(R.id.titleTabsLayout);
        for (int i = 0; i < titles.size(); i++) {
            tabViews[i] = createTabView(i);
            tabViews[i].setOnClickListener(new TabClickListener(i));
            tabsLayout.addView(tabViews[i]);
        }
        // A lone tab needs no strip, so the whole row is hidden while its page still shows.
        if (titles.size() == 1) {
            tabsLayout.setVisibility(View.GONE);
        }
    }

    private void setupViewPager(View v) {
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // Keeps up to three pages on each side of the current one attached, so their fragments are
        // not rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(3);
        if (pagerAdapter == null) {
            pagerAdapter = new CommonPagerAdapter(this, fragments, titles);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        pagerAdapter.notifyDataSetChanged();
    }

    protected void addTabs(List<TabItem> tabFrgs, int index) {
        // The index is stored even when tabFrgs is null, so a null list still changes the starting
        // tab.
        currentIndex = index;
        if (tabFrgs == null) {
            return;
        }
        // Titles and fragments are appended in step, which keeps the two lists aligned by
        // position; a second call adds to the existing tabs instead of replacing them.
        for (TabItem tabFrg : tabFrgs) {
            titles.add(tabFrg.title);
            fragments.add(tabFrg.fragment);
        }
        // Reallocated to the full title count, which drops any tab views built earlier.
        tabViews = new TextView[titles.size()];
    }


    private TextView createTabView(int index) {
        // Falls back to MainActivity.Instance when the fragment is not attached to an activity
        // yet.
        FragmentActivity context = getActivity();
        if (context == null) {
            context = MainActivity.Instance;
        }
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLayoutParams(lp);
        tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        tv.setText(titles.get(index));
        tv.setIncludeFontPadding(false);
        tv.setBackgroundColor(0);
        if (index == currentIndex) {
            tv.setTextColor(selectedColor);
            tv.setScaleX(selectedScale);
            tv.setScaleX(selectedScale);
        } else {
            tv.setTextColor(normalColor);
        }
        return tv;
    }

    /**
     * Expects currentIndex and index to be valid positions in tabViews, and initIndicator to have
     * run so that bottomLine and the widths are set.
     */
    private void moveIndicator(int index) {
        // Both ends are left offsets from the strip's origin: moving from tab 0 to tab 2 with
        // tabWidth 255 and tabPadding 106 animates from 106 to 616 px. On the first call both
        // indexes are equal, so the line simply lands under the starting tab.
        int x = tabWidth * currentIndex + tabPadding;
        int to = tabWidth * index + tabPadding;
        TranslateAnimation anim = new TranslateAnimation(x, to, 0, 0);
        tabViews[currentIndex].setTextColor(normalColor);
        tabViews[currentIndex].setScaleX(1);
        tabViews[currentIndex].setScaleY(1);
        tabViews[index].setTextColor(selectedColor);
        tabViews[index].setScaleX(selectedScale);
        tabViews[index].setScaleY(selectedScale);
        // Fill-after keeps the line at the end position, because a TranslateAnimation does not
        // move the view itself.
        anim.setFillAfter(true);
        anim.setDuration(150);
        // Updated before the animation starts so the next call begins from this tab.
        currentIndex = index;
        bottomLine.startAnimation(anim);
    }


    @Override
    protected final View createContentView(ViewGroup container) {
        LayoutInflater inflater = obtainInflater();
        View v = inflater.inflate(R.layout.fragment_swipetab_templete, container, false);
        resources = getResources();
        // The widths and bottomLine from initIndicator and the tab views from initTabs must exist
        // before moveIndicator uses them.
        initIndicator(v);
        initTabs(v);
        setupViewPager(v);
        moveIndicator(currentIndex);
        int statusHeight = 0;
        if (getHostCallback() != null) {
            statusHeight = getHostCallback().getStatusBarHeight();
        }
        // With a known status bar height, the title row's top margin becomes that height plus the
        // navigation panel height, which keeps the tabs below both.
        if (statusHeight > 0) {
            View layout = v.findViewById(R.id.nav_title_layout);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            lp.setMargins(lp.leftMargin, statusHeight
                            + getResources().getDimensionPixelSize(R.dimen.navigation_panel_height),
                    lp.rightMargin, lp.bottomMargin);
            layout.setLayoutParams(lp);
        }
        clearBackgrounds();
        return v;
    }

    /**
     * Hook called after the indicator moves on each page change; it is not called for the starting
     * tab.
     */
    protected void onTabSelected(int index) {

    }

    /**
     * 初始化ViewPager页面切换的监听方法
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int arg0) {
            moveIndicator(arg0);
            onTabSelected(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    public class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }


        @Override
        public void onClick(View arg0) {
            // Goes through the pager, so a tap and a swipe take the same path to moveIndicator and
            // onTabSelected.
            viewPager.setCurrentItem(tabIndex);
        }

    }

    protected void selectTabByTitle(String title) {
        // Does nothing before the pager and adapter exist, or when the title is empty.
        if (pagerAdapter == null || viewPager == null || StringUtil.isEmpty(title)) {
            return;
        }
        // The first page whose title equals the given one is selected; later pages with the same
        // title are never reached.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            CharSequence pageTitle = pagerAdapter.getPageTitle(i);
            if (title.equals(pageTitle)) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
