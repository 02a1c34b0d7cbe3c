/*
 * Supplies the ViewPager with fragments from the list passed in. The list is kept by reference,
 * not copied. A null list yields zero pages.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VpAdapater extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	
	public VpAdapater(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside the list makes get throw IndexOutOfBoundsException.
		return fragments == null ? null : fragments.get(position);
	}

}
