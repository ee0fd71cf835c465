package com.melnodex.child.story.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import base.common.app.log.Logger;

import java.util.List;

/**
 * Pager of the tab pages (ui/adapter/CommonPagerAdapter + FragmentPagerAdapterEx, moved to androidx).
 * Each page is only detached when it leaves the window, so its fragment stays in the manager. With
 * no saved state, pages are found again by tag. The pager uses the host fragment's child manager,
 * so the pages belong to that fragment and go away with it.
 */
public class TabPagerAdapter extends PagerAdapter {
    /**
     * Used only as the log tag.
     */
    private static final String TAG = "FragmentPagerAdapter";
    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;

    // fragment列表
    private List<Fragment> mFragments;
    private List<String> mTitles;

    /**
     * The lists are kept as given, not copied, so later changes to them reach the pager.
     */
    public TabPagerAdapter(Fragment host, List<Fragment> fragments, List<String> titles) {
        mFragmentManager = host.getChildFragmentManager();
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        // A null fragment list counts as an empty pager.
        return mFragments == null ? 0 : mFragments.size();
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public Fragment getItem(int position) {
        // An empty or null list gives null. A position outside a non-empty list still throws from
        // List.get.
        if (mFragments == null || mFragments.size() == 0)
            return null;
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles show as an empty string. A null title list is not handled.
        return (mTitles.size() > position) ? mTitles.get(position) : "";
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // One transaction gathers every add, attach and detach in a pass, and finishUpdate commits
        // it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(itemId);
        // The tag comes from getItemId, so a page keeps its fragment only while its id stays the
        // same. getItem is called only when no fragment has that tag.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            Logger.debug(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            Logger.debug(TAG, "Adding item #" + itemId + ": f=" + fragment);
            // The fragment goes into the pager's own container under the tag made from its id, so
            // a later pass can attach it again instead of calling getItem.
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(itemId));
        }
        // Pages that are not primary start hidden from the menu and user, and setPrimaryItem turns
        // this on for one page at a time.
        if (fragment != mCurrentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // A pass can destroy a page before it instantiates any, so this may open the shared
        // transaction too.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        // Only used in the log line.
        String tag = String.valueOf(object);
        Logger.debug(TAG, "Detaching item #" + itemId + ": f=" + tag + " v="
                + ((Fragment) object).getView());
        // Detach keeps the fragment and its state in the manager but tears down its view.
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Flags change only when the primary page changes, so repeated calls for the same page do
        // nothing.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // The commit may lose state if the activity has already saved, and running pending
            // transactions at once makes the added views present before the pager measures them.
            mCurTransaction.commitAllowingStateLoss();
            // Cleared before the pending transactions run, so the next pass opens a new
            // transaction.
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A detached page has no view, so it matches no view until it is attached again.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Return a unique identifier for the item at the given position.
     * <p>The default implementation returns
     * the given position.
     * Subclasses should override this method if the positions of items can change.</p>
     *
     * @param position Position within this adapter
     * @return Unique identifier for the item at position
     */
    public long getItemId(int position) {
        // With ids equal to positions, reordering mFragments lets the fragment tagged for the old
        // position be attached again, and getItem is not asked for the new one.
        return position;
    }

    @Override
    public Parcelable saveState() {
        // Returns no saved state, so a rebuilt pager relies only on fragment tags.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private String makeFragmentName(long itemId) {
        // The tag holds the adapter's hashCode, so a new adapter instance will not find fragments
        // added by an earlier one.
        return "android:switcher:" + hashCode() + ":" + itemId;
    }
}
