/*
 * Feeds a ViewPager a fixed list of fragments and, optionally, one tab title per page, both looked
 * up by the same position. FragmentStatePagerAdapter calls getItem and getCount to build pages,
 * and it may destroy and restore fragment state as pages leave the screen.
 */
package com.mirebex.yqcaibaodian.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mirebex.yqcaibaodian.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class MainTabAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> mFragments = new ArrayList<>();
    private String[] titleStrings;

    public MainTabAdapter(List<BaseFragment> fragmentList, String[] titleStrings, FragmentManager fm) {
        super(fm);
        // A null list keeps the empty default list, so getCount returns 0 instead of throwing.
        if (fragmentList != null) {
            mFragments = fragmentList;
        }
        this.titleStrings = titleStrings;
    }

    public MainTabAdapter(List<BaseFragment> fragmentList, FragmentManager fm) {
        // Titles are null here, so a pager built with this constructor must not ask for page
        // titles.
        this(fragmentList, null, fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // The title array must have at least getCount entries, in the same order as the fragments.
        return titleStrings[position];
    }

}
