/*
 * Shows two fan-list fragments, FansFragment and VFansFragment, in a ViewPager whose tabs are
 * titled from the fanTab string array. The fragments are built once in initViews, handed to
 * VrecpagerAdapter along with the titles, and the TabLayout is then bound to the pager. The back
 * arrow finishes the activity.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.FansFragment;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.VFansFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecpagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FansActivity extends BaseActivity implements View.OnClickListener {


  private ImageView ivBack;
  private ImageView ivRight;
  private LinearLayout llTitleBar;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private List<Fragment> fragments = new ArrayList<>();

  private FansFragment fansFragment;
  private VFansFragment vFansFragment;

  private void initViews(){
    ivBack = (ImageView) findViewById(R.id.iv_back);
    ivRight = (ImageView) findViewById(R.id.iv_right);
    llTitleBar = (LinearLayout) findViewById(R.id.ll_title_bar);
    tabLayout = (TabLayout) findViewById(R.id.tab_follow);
    viewPager = (ViewPager) findViewById(R.id.vp_follow);

    ivBack.setOnClickListener(this);

    //初始化viewpager
    String[] tabArray = getResources().getStringArray(R.array.fanTab);
    FragmentManager fragmentManager = getSupportFragmentManager();
    fansFragment = new FansFragment();
    vFansFragment = new VFansFragment();


    fragments.add(fansFragment);
    fragments.add(vFansFragment);


    // The fragment list order fixes page order, and tabArray supplies the titles in the same
    // order; the first title goes with FansFragment.
    VrecpagerAdapter vrecpagerAdapter = new VrecpagerAdapter(fragmentManager,fragments,tabArray);
    viewPager.setAdapter(vrecpagerAdapter);
    // With only two pages, a limit of 2 keeps both fragments alive while switching tabs, so
    // neither is recreated on return.
    viewPager.setOffscreenPageLimit(2);
    // setupWithViewPager builds the tabs from the adapter's page titles, so it must come after
    // setAdapter.
    tabLayout.setupWithViewPager(viewPager);

  }

  @Override
  public void onClick(View v) {
    // Only the back arrow has this activity as its click listener, so other ids fall to the empty
    // default.
    switch (v.getId()){
      case R.id.iv_back:
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fans);
    initViews();
  }
}
