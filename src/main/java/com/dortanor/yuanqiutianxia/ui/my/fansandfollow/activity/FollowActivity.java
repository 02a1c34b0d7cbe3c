/*
 * Shows two follow-list fragments, FollowFragment and VFollowFragment, in a ViewPager. The
 * TabLayout above the pager is titled from the folTab string array. initViews creates both
 * fragments, passes them with the titles to VrecpagerAdapter, and binds the tab strip to the
 * pager. It mirrors the fans screen's setup with different fragments, titles and layout.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.listener.ItemActionListener;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.FollowFragment;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.VFollowFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecpagerAdapter;

import java.util.ArrayList;
import java.util.List;

// 我的关注
public class FollowActivity extends BaseActivity implements View.OnClickListener, ItemActionListener {

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private List<Fragment> fragments = new ArrayList<>();

  private FollowFragment followFragment;
  private VFollowFragment vFollowFragment;

  private ImageView ivBack;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_follow);
    initViews();
  }

  private void initViews() {
    tabLayout = (TabLayout) findViewById(R.id.tab_follow);
    viewPager = (ViewPager) findViewById(R.id.vp_follow);
    ivBack = (ImageView) findViewById(R.id.iv_back);
    ivBack.setOnClickListener(this);

    //初始化viewpager
    String[] tabArray = getResources().getStringArray(R.array.folTab);
    // Added in this order, FollowFragment is page 0 and VFollowFragment is page 1; the folTab
    // entries must follow the same order.
    followFragment = new FollowFragment();
    vFollowFragment = new VFollowFragment();
    fragments.add(followFragment);
    fragments.add(vFollowFragment);

    FragmentManager fragmentManager = getSupportFragmentManager();
    // The adapter receives the activity's support FragmentManager, so the fragments belong to this
    // activity.
    VrecpagerAdapter vrecpagerAdapter = new VrecpagerAdapter(fragmentManager, fragments, tabArray);
    viewPager.setAdapter(vrecpagerAdapter);
    // Both of the two pages stay in memory, so switching tabs does not rebuild either list.
    viewPager.setOffscreenPageLimit(2);

    // Must follow setAdapter, because the tabs are generated from the adapter's page titles.
    tabLayout.setupWithViewPager(viewPager);
  }

  @Override
  public void onItemAction(int position, Object data) {

  }

  @Override
  public void onViewAction(View view, Object data) {

  }

  @Override
  public void onClick(View v) {
    // Only the back arrow is registered, and it finishes the activity; any other id matches no
    // case and is ignored.
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
    }
  }
}
