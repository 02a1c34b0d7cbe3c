/*
 * Serves a fixed list of fragments to a ViewPager, one page per list entry, in list order.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class VpAdapaterFansAndFollow extends FragmentPagerAdapter {

  private List<Fragment> fragments;

  public VpAdapaterFansAndFollow(FragmentManager fm, List<Fragment> fragments) {
    super(fm);
    // Keeps the caller's list itself, so the page count follows whatever that list holds.
    this.fragments = fragments;
  }

  @Override
  public int getCount() {
    // A null list yields zero pages rather than an exception.
    return (null == fragments)? 0 : fragments.size();
  }

  @Override
  public Fragment getItem(int position) {
    if (null != fragments) {
      return fragments.get(position);
    }
    return null;
  }

}
