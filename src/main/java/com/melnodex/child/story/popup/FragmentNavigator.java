/*
 * Keeps a static stack of (tag, fragment) pairs next to the support FragmentManager back stack, so
 * callers can ask for the top fragment, its tag, or a fragment by tag. Fragments shown through
 * showMainFragment or showSubFragment are added, not replaced, and are pushed onto both stacks
 * under the same tag. Popping removes the top FragmentManager entry and drops the local top only
 * when its tag equals that entry's name. The replaceContent methods use only the FragmentManager
 * stack. Many entry points go through MainActivity.Instance, so that activity must be set before
 * they are called.
 */
package com.melnodex.child.story.popup;

import androidx.core.util.ObjectsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.args.FragmentArgs;
import com.melnodex.child.story.ui.activity.MainActivity;

import base.core.lib.util.StringUtils;
import base.common.app.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.Stack;

/**
 * fragment页面跳转控制。
 */
public class FragmentNavigator {
	static final String TAG = "FragmentControl";

	public static final String MAIN_FRAGMENT = "TabFragment";
	/**
	 * The last element is the top. Each pair holds the tag first and the fragment second. The
	 * stack is static, so it is shared by every activity that calls these methods.
	 */
	static Stack<Pair<String, Fragment>> backStack = new Stack<Pair<String, Fragment>>();

	static void clearStack() {
		backStack.clear();
	}

	public static boolean popAllFragments(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		// 1: pop inclusive
		fm.popBackStack(null, 1);
		// The FragmentManager now has nothing left to pop, so the local stack is emptied to match
		// it.
		clearStack();
		return true;
	}

	/**
	 * Scans from the bottom (index 0) upward, so if two entries share a tag the older fragment is
	 * returned. An empty tag returns null without scanning.
	 */
	public static Fragment findFragment(String tag) {
		if (StringUtils.isEmpty(tag)) {
			return null;
		}

		for (int index = 0; index < backStack.size(); index++) {
			Pair<String, Fragment> entry = backStack.get(index);
			if (entry.first.equals(tag)) {
				return entry.second;
			}
		}

		return null;
	}

	public static Fragment getCurrentFragment() {
		if (backStack.size() > 0) {
			return backStack.get(backStack.size() - 1).second;
		}
		return null;
	}

	// 获取当前顶端fragment的tag
	public static String getCurrentTag() {
		// With an empty stack this falls back to MAIN_FRAGMENT, while getCurrentFragment returns
		// null in the same case.
		if (backStack.size() > 0) {
			return backStack.get(backStack.size() - 1).first;
		}
		return MAIN_FRAGMENT;
	}

	public static void switchTab(FragmentActivity activity, final int tabHostId, final String tabSpec) {
		// Every overlay fragment is removed before the tab changes. The TitleHolder event is
		// posted even when MainActivity.Instance is null and no tab is shown.
		popAllFragments(activity); // 清空所有fragment

		if (MainActivity.Instance != null)
			MainActivity.Instance.showTab(tabHostId);

		EventBus.getDefault().post(new FragmentArgs.TitleHolder(tabSpec));
	}

	public static final void replaceMainContent(int resId, Fragment fragment) {
		replaceActivityContent(MainActivity.Instance, resId, fragment);
	}

	public static final void replaceActivityContent(FragmentActivity fa, int resId, Fragment fragment) {
		replaceContent(fa.getSupportFragmentManager(), resId, fragment);
	}

	/**
	 * The back stack entry added here has a null name. popFragmentTo therefore drops the local top
	 * for it only if that top's tag is also null.
	 */
	public static final void replaceContent(FragmentManager fm, int resId, Fragment fragment) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(resId, fragment);
		// 0 is TRANSIT_NONE, so no standard transition animation plays.
		ft.setTransition(0);
		ft.addToBackStack(null);
		ft.commit();
	}

	// 删除当前fragment
	public static final boolean popMainFragment() {
		return popFragmentOf(MainActivity.Instance);
	}

	public static final boolean popFragmentOf(FragmentActivity fa) {
		// A level of 0 means the top entry is popped whenever at least one entry exists.
		return popFragmentTo(fa.getSupportFragmentManager(), 0);
	}

	/**
	 * Pops at most the single topmost entry, and only when the count exceeds level. For example,
	 * level 1 with 3 entries pops one entry and returns true, while level 1 with 1 entry returns
	 * false. Any Throwable is logged and reported as false.
	 */
	public static final boolean popFragmentTo(FragmentManager fm, int level) {
		try {
			int count = fm.getBackStackEntryCount();
			if (count > level) {
				// 1: pop inclusive
				FragmentManager.BackStackEntry top = fm.getBackStackEntryAt(count - 1);
				// Popping inclusively by the top entry's own id removes exactly that one entry.
				fm.popBackStack(top.getId(), 1);
				// Matching the local top tag against the entry name keeps a pop of a
				// replaceContent entry from removing a fragment that commitFragment pushed.
				if (backStack.size() > 0 && ObjectsCompat.equals(backStack.peek().first, top.getName())) {
					popStack(1);
				}
				return true;
			}
		} catch (Throwable e) {
			Logger.exception("NavigationUtil", e);
		}
		return false;
	}

	// 出栈
	static void popStack(int number) {
		// Asks for up to number pops. Each extra pop on an empty stack is logged as an error
		// instead of throwing EmptyStackException.
		for (int i = 0; i < number; i++) {
			if (backStack.size() > 0) {
				Pair<String, Fragment> obj = backStack.pop();
				Logger.info(TAG, "pop fragment:" + obj.first);
			} else {
				Logger.error(TAG, "pop fragment error");
			}
		}
	}

	// 入栈
	static void pushFragment(Fragment fragment, String tag) {
		Pair<String, Fragment> obj = new Pair<String, Fragment>(tag, fragment);
		backStack.push(obj);
	}

	/**
	 * Only Type_Sub_Flag changes the container. The main and content types both go into
	 * app_child_layout.
	 */
	enum FragmentType {
		Type_Main_Flag, Type_Sub_Flag, Type_Content_Flag,
	}

	private static boolean showWithType(Fragment fragment, String tag, FragmentType type, int animType) {
		return commitFragment(MainActivity.Instance, fragment, tag, type, animType);
	}

	private static boolean commitFragment(FragmentActivity fa, Fragment fragment, String tag, FragmentType type, int animType) {

		FragmentManager fm = fa.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A zero animType leaves the default animations. Otherwise it becomes the enter animation,
		// with no exit animation.
		if (animType != 0) {
			ft.setCustomAnimations(animType, 0);
		}
		if (type == FragmentType.Type_Sub_Flag) {
			ft.add(R.id.realtabcontent, fragment, tag);
		} else {
			ft.add(R.id.app_child_layout, fragment, tag);
		}

		// This is checked before the push, so it hides the entry one below the current top. For
		// example, with A and B stacked, adding C hides A and leaves B. With zero or one entries
		// nothing is hidden.
		if (backStack.size() > 1) {
			Fragment old = backStack.get(backStack.size() - 2).second;
			ft.hide(old);
		}
		ft.setTransition(0);
		// The entry is named with the same tag that is pushed locally, which is what lets
		// popFragmentTo match the two stacks later.
		ft.addToBackStack(tag);
		// The push happens before the commit, so getCurrentFragment returns the new fragment at
		// once, even though the commit runs later.
		pushFragment(fragment, tag);
		ft.commit();
		return true;
	}

	public static boolean showMainFragment(Fragment fragment, String tag) {
		return showMainFragmentAnimated(fragment, tag, 0);
	}

	public static boolean showMainFragmentAnimated(Fragment fragment, String tag, int animType) {
		try {
			// Any Throwable is logged and reported as false, including one raised when
			// MainActivity.Instance is null.
			return showWithType(fragment, tag, FragmentType.Type_Main_Flag, animType);
		} catch (Throwable e) {
			Logger.error(TAG, "show main fragement error");
			return false;
		}
	}

	/**
	 * 显示多级fragment
	 */
	public static boolean showSubFragment(Fragment fragment, String tag) {
		// Always adds into realtabcontent with no animation. Only Exception is caught here, unlike
		// showMainFragmentAnimated, which catches any Throwable.
		try {
			return showWithType(fragment, tag, FragmentType.Type_Sub_Flag, 0);
		} catch (Exception e) {
			Logger.error(TAG, "show sub fragement error");
			return false;
		}
	}
}
