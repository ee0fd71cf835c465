/*
 * Shows a row of text tabs over a ViewPager, with a sliding underline beneath them. Titles and
 * fragments must be set through setData or setDataAndAdapter before the view is created.
 * createContentView then sizes the indicator from the screen width, builds one TextView per title,
 * attaches the pager adapter and places the underline on the selected tab. Page changes from
 * swipes or tab clicks run moveIndicator, which restyles the old and new tabs and animates the
 * underline, and then the onTabSelected hook. A skin event replaces the selected and normal
 * colours.
 */
package com.melnodex.child.story.ui.frg;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.story.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.adapter.TabPagerAdapter;
import com.melnodex.child.story.data.DuoWelTitleSkin;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.args.SkinHolders;
import com.melnodex.child.story.util.DensityUtil;

import base.common.app.log.Logger;
import base.core.lib.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SwipeTabFrg extends BaseTitleFragment {
	private DuoWelTitleSkin skin;
	// 表头
	private TextView[] tabViews = new TextView[0];
	private ImageView bottomLine;
	protected ImageView leftIcon;
	protected ImageView rightIcon;
	private Resources resources;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titles = new ArrayList<String>();

	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private int selectedIndex = 0;
	private int tabWidth;
	private int tabOffset;
	private float selectedScale = 1.08f;
	private int selectedColor = Color.parseColor("#00d3de");
	private int normalColor = Color.parseColor("#5d646f");


	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int index) {
			tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(this.tabIndex);
		}
	}

	/**
	 * Animates the underline from the current tab's x to the target tab's x, both shifted by
	 * tabOffset. It also swaps text colour and scale between the two tabs and only then updates
	 * selectedIndex. setFillAfter keeps the line at its end position. E.g. with tabWidth 255 and
	 * tabOffset 106, going from tab 0 to tab 2 slides the line from 106 to 616 px. When tab equals
	 * selectedIndex, as on first layout, the line stays in place and the tab ends up styled as
	 * selected.
	 */
	private void moveIndicator(int tab) {
		int first = tabWidth;
		int second = tabWidth * tab;

		TranslateAnimation arg = new TranslateAnimation(first * selectedIndex + tabOffset, second + tabOffset, 0, 0);

		tabViews[selectedIndex].setTextColor(normalColor);
		tabViews[selectedIndex].setScaleX(1f);
		tabViews[selectedIndex].setScaleY(1f);
		tabViews[tab].setTextColor(selectedColor);
		tabViews[tab].setScaleX(selectedScale);
		tabViews[tab].setScaleY(selectedScale);

		arg.setFillAfter(true);
		arg.setDuration(150);

		selectedIndex = tab;
		bottomLine.startAnimation(arg);
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int arg0) {
			// The indicator moves before the subclass hook runs.
			moveIndicator(arg0);
			onTabSelected(arg0);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	private TextView createTab(int index) {
		FragmentActivity act = getActivity();
		// Falls back to MainActivity.Instance when the fragment is not attached to an activity.
		Context hostCtx = (act != null) ? act : MainActivity.Instance;
		TextView tabTxt = new TextView(hostCtx);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		tabTxt.setLayoutParams(params);
		tabTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tabTxt.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		tabTxt.setText(titles.get(index));
		tabTxt.setIncludeFontPadding(false);
		tabTxt.setBackgroundColor(Color.TRANSPARENT);
		if (index == selectedIndex) {
			tabTxt.setTextColor(selectedColor);
			tabTxt.setScaleX(selectedScale);
			tabTxt.setScaleX(selectedScale);
		} else
			tabTxt.setTextColor(normalColor);

		return tabTxt;
	}

	private void setupTabs(View rootView) {
		LinearLayout tabContainer = rootView.findViewById(R.id.titleTabsLayout);
		for (int i = 0; i < titles.size(); ++i) {
			tabViews[i] = createTab(i);
			tabViews[i].setOnClickListener(new TabClickListener(i));
			tabContainer.addView(tabViews[i]);
		}

		// With a single tab the tab row is hidden, but the pager is still shown.
		if (titles.size() == 1) {
			tabContainer.setVisibility(View.GONE);
		}
	}

	private void setupViewPager(View rootView) {
		viewPager = rootView.findViewById(R.id.viewPager);
		viewPager.setOffscreenPageLimit(3);
		// The factories add tabs before the fragment is attached, when no child fragment manager
		// exists yet, so the adapter is built here if setDataAndAdapter has not run.
		if (pagerAdapter == null) {
			// The adapter gets the same list objects that setData filled.
			pagerAdapter = new TabPagerAdapter(this, fragments, titles);
		}
		viewPager.setAdapter(pagerAdapter);
		// The initial page is set before the change listener is attached, so this first selection
		// does not call onTabSelected.
		viewPager.setCurrentItem(selectedIndex);
		viewPager.setOnPageChangeListener(new PageChangeListener());
		pagerAdapter.notifyDataSetChanged();
	}

	private void setupIndicator(View rootView) {
		int tabCount;
		// With no titles the code counts one tab, which avoids dividing by zero.
		if (titles.size() == 0)
			tabCount = 1;
		else
			tabCount = titles.size();

		int dif = (AppConfig.WIDTH - DensityUtil.dip2px(getHostActivity(), 20));
		// e.g. with AppConfig.WIDTH 1080 and 20dp equal to 60px, 4 tabs give tabWidth 1020/4 =
		// 255, and with 14dp equal to 42px, tabOffset = (255 - 42)/2 = 106, which centres a 14dp
		// span under each tab.
		tabWidth = dif / tabCount;
		tabOffset = (tabWidth - DensityUtil.dip2px(getHostActivity(), 14)) / 2;
		bottomLine = rootView.findViewById(R.id.iv_bottom_line);
		bottomLine.setBackgroundColor(selectedColor);
	}

	public static SwipeTabFrg newInstance(List<TabInfo> infos) {
		return newInstanceAt(infos, 0);
	}

	/**
	 * The returned fragment has titles and fragments but no adapter yet; setupViewPager creates
	 * the adapter when the view is built.
	 */
	public static SwipeTabFrg newInstanceAt(List<TabInfo> infos, int startIndex) {
		SwipeTabFrg self = new SwipeTabFrg();
		self.setData(infos, startIndex);
		return self;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected final View createContentView(ViewGroup parent) {
		// The order matters. setupIndicator sets tabWidth and bottomLine, and setupTabs fills
		// tabViews, and moveIndicator needs all three.
		View rootView = getInflater().inflate(R.layout.fragment_swipetab_templete, parent, false);
		resources = getResources();
		setupIndicator(rootView);
		setupTabs(rootView);
		setupViewPager(rootView);
		moveIndicator(selectedIndex);

		int topOffset = 0;
		if (null != getBaseActivity()) {
			// The base activity's request code is added in pixels to the navigation panel height
			// to form the title layout's top margin.
			topOffset = getBaseActivity().getRequestCode();
		}

		if (topOffset > 0) {
			View titleLayout = rootView.findViewById(R.id.nav_title_layout);
			RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
			params2.setMargins(params2.leftMargin, getResources().getDimensionPixelSize(R.dimen.navigation_panel_height)
					+ topOffset, params2.rightMargin, params2.bottomMargin);
			titleLayout.setLayoutParams(params2);
		}
		clearBackground();

		return rootView;
	}

	@Override
	protected boolean isStatusBarEnabled() {
		if (skin != null) {
			return skin.getStatusTheme();
		}
		return super.isStatusBarEnabled();
	}

	@Override
	protected void loadStatusBarHeight() {

	}

	/**
	 * Appends to the existing title and fragment lists and resizes tabViews to the combined count.
	 * tabIndex becomes the tab selected first, even when infos is null.
	 */
	protected void setData(List<TabInfo> infos, int tabIndex) {
		selectedIndex = tabIndex;
		if (null != infos) {
			for (TabInfo info : infos) {
				titles.add(info.title);
				fragments.add(info.fragment);
			}
			tabViews = new TextView[titles.size()];
		}
	}

	public void setDataAndAdapter(List<TabInfo> infos, int tabIndex) {
		setData(infos, tabIndex);
		pagerAdapter = new TabPagerAdapter(this, fragments, titles);
	}

	protected void onTabSelected(int pos) {

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Skin_Ready(SkinHolders.SkinHolder holder) {
		Logger.d("debuguser", "onMsg_Skin_Ready");
		skin = holder.getSkin();
		if (skin == null)
			return;

		selectedColor = skin.getNavTextSelectedColor();
		normalColor = skin.getNavTextNormalColor();
		if (bottomLine != null) {
			bottomLine.setBackgroundColor(selectedColor);
		}

		TextView[] tabs = tabViews;
		int index = 0;
		for (TextView v : tabs) {
			if (index == selectedIndex) {
				v.setTextColor(selectedColor);
			} else {
				v.setTextColor(normalColor);
			}
			index++;
		}

	}

	/**
	 * Selects the first page whose adapter title equals title exactly. It does nothing before the
	 * view and adapter exist.
	 */
	protected void selectTabByTitle(String title) {
		if (pagerAdapter == null || viewPager == null) {
			return;
		}

		if (StringUtils.isEmpty(title)) {
			return;
		}

		for (int i = 0; i < pagerAdapter.getCount(); i++) {
			if (title.equals(pagerAdapter.getPageTitle(i))) {
				viewPager.setCurrentItem(i);
				return;
			}
		}
	}
}
