package com.melnodex.child.story.ui.adapter;

import android.support.v4.app.Fragment;

import com.melnodex.child.story.ui.frg.BaseFragment;

import java.util.List;

public class CommonPagerAdapter extends FragmentPagerAdapterEx {

    // fragment列表
    private List<Fragment> mFragments;
    private List<String> mTitles;

    /**
     * The pager uses the host fragment's child manager, so the pages belong to that fragment and
     * go away with it.
     */
    public CommonPagerAdapter(BaseFragment baseFragment, List<Fragment> fragments, List<String> titles) {
        super(baseFragment.getChildFragmentManager());
        this.mFragments = fragments;
        this.mTitles = titles;
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments == null || mFragments.size() == 0)
            return null;
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Missing titles show as an empty string. A null title list is not handled.
        return (mTitles.size() > position) ? mTitles.get(position) : "";
    }
}
