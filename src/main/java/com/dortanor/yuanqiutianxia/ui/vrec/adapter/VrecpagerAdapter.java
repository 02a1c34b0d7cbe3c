/*
 * Serves a fixed list of fragments as pages, with page count taken from the list. The title for
 * position i is titles[i], so the array needs at least as many entries as the list.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VrecpagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private String[] titles;

    public VrecpagerAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
        super(fm);
        // Only the reference is stored, so later changes the caller makes to this list change what
        // the adapter returns.
        this.fragments = list;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
