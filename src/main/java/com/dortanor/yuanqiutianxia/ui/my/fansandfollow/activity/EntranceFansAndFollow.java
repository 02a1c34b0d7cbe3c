/*
 * Hosts a two-page pager that shows the follow list on page 0 and the fans list on page 1, with a
 * cursor image that slides under the selected tab. onCreate must wire the views, measure the
 * cursor, register the page listener and only then build the pager. That order matters because the
 * listener captures the cursor geometry when it is created, and the pager's first jump relies on
 * both. Tab clicks and swipes both go through selectPage, which keeps currentIndex, the tab
 * highlight and the pager item in step.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.adapter.VpAdapaterFansAndFollow;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.FansFragment;
import com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.follow.FollowFragment;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的关注和粉丝入口类
 */

public class EntranceFansAndFollow extends BaseActivity implements View.OnClickListener {

  private ImageView ivBack;
  private TextView tvTitle;
  private TextView tvFollow;
  private TextView tvFans;
  /**
   * Start page read from the "defaultPage" intent extra; 0 when the extra is absent.
   */
  private int currentPage = 0;
  private ImageView ivCursor;
  private ViewPager vpContent;
  private VpAdapaterFansAndFollow pagerAdapter;
  private List<Fragment> fragments = new ArrayList<>();

  /**
   * Cursor geometry in pixels, filled by initCursor; offset is the gap that centres the cursor
   * under one half of the screen.
   */
  private int screenWidth = 0;
  private int cursorWidth = 0;
  private int offset = 0;
  /**
   * Page the cursor was last placed under; onPageSelected uses it as the animation's start point.
   */
  private int currentIndex = 0;

  private void initViews() {
    ivBack = (ImageView) findViewById(R.id.iv_back);
    tvTitle = (TextView) findViewById(R.id.tv_title);
    tvTitle.setText(getResources().getString(R.string.notification));
    tvFollow = (TextView) findViewById(R.id.tv_follow);
    tvFans = (TextView) findViewById(R.id.tv_fans);
    ivCursor = (ImageView) findViewById(R.id.iv_cursor);
    vpContent = (ViewPager) findViewById(R.id.vp_content);

    ivBack.setOnClickListener(this);
    tvFollow.setOnClickListener(this);
    tvFans.setOnClickListener(this);
  }

  /**
   * Clears both tabs before marking one, so any item other than 0 or 1 leaves neither tab
   * selected.
   */
  private void updateTabSelection( int item) {
    tvFollow.setSelected(false);
    tvFans.setSelected(false);

    switch (item) {
      case 0:
        tvFollow.setSelected(true);
        break;
      case 1:
        tvFans.setSelected(true);
        break;
      default:
        break;
    }

  }

  /**
   * Fragment order in the list fixes the page index: FollowFragment is page 0 and FansFragment is
   * page 1, matching the tab ids handled in onClick.
   */
  private void initViewPager() {
    fragments.add(new FollowFragment());
    fragments.add(new FansFragment());
    pagerAdapter = new VpAdapaterFansAndFollow(getSupportFragmentManager(), fragments);
    vpContent.setAdapter(pagerAdapter);

    Intent intent = getIntent();
    currentPage = intent.getIntExtra("defaultPage", 0);

    jumpToPage(currentPage);
  }

  /**
   * 初始化页面切换监听
   */
  @SuppressLint("NewApi")
  private void initPageListener() {
    vpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      // Computed once, when the listener is created, so initCursor must already have run. Example:
      // with cursorWidth 60 and offset 240, tabWidth is 540, one half of a 1080 px screen.
      int tabWidth = cursorWidth + offset * 2;

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Positions are absolute from the cursor's layout position. Moving from page 0 to page 1
        // with tabWidth 540 and offset 240 slides from 240 to 780. When the change came from
        // selectPage, currentIndex already equals position, so the cursor lands on the target
        // without sliding.
        Animation animation = new TranslateAnimation(
            tabWidth * currentIndex + offset,
            tabWidth * position + offset,
            0, 0);

        animation.setDuration(300);
        // Keeps the cursor drawn at its end point; the view's layout position itself never moves.
        animation.setFillAfter(true);

        ivCursor.startAnimation(animation);

        Logger.log("onPageSelected: " + position);
        // Syncs the tab highlight and currentIndex after a swipe. The inner setCurrentItem targets
        // the page already shown.
        selectPage(position);

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }


  /**
   * 初始化游标
   */
  @SuppressLint("NewApi")
  private void initCursor() {
    screenWidth = ImageUtils.getScreenWidth(this);
    Logger.log("screenWidth: " + screenWidth);
    cursorWidth = ContextCompat.getDrawable(this, R.drawable.cursor).getIntrinsicWidth();
    // The cast requires the cursor's parent to be a LinearLayout; the width is set to the
    // drawable's intrinsic width so the offset maths matches what is drawn.
    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ivCursor.getLayoutParams();
    layoutParams.width = cursorWidth;
    ivCursor.setLayoutParams(layoutParams);
    Logger.log("cursorWidth: " + cursorWidth);
    /**
     * 计算出偏移量
     */
    offset = ((screenWidth / 2) - cursorWidth) / 2;
    // With a 1080 px screen and a 60 px cursor, the offset just computed is (540 - 60) / 2 = 240.
    Logger.log("offset: " + offset);

    /**
     * 偏移动画
     */
    Animation animation = new TranslateAnimation(0, offset, 0, 0);
    // A near-instant move that places the cursor under the first tab at start-up.
    animation.setDuration(10);
    animation.setFillAfter(true);
    ivCursor.startAnimation(animation);
  }

  /**
   * Sets currentIndex before setCurrentItem, so an onPageSelected fired by this call sees the new
   * index.
   */
  public void selectPage( int item) {

    updateTabSelection(item);
    currentIndex = item;

    vpContent.setCurrentItem(currentIndex);
  }


  public void jumpToPage( int location) {
    selectPage( location);
  }


  @Override
  public void onClick(View v) {
    // The back arrow closes the screen; each tab label selects its page by fixed index.
    switch (v.getId()) {
      case R.id.iv_back:
        finish();
        break;
      case R.id.tv_follow:
        selectPage(0);
        break;
      case R.id.tv_fans:
        selectPage(1);
        break;
      default:
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fansandfollow_entrance);
    // Each step depends on the one before it: the cursor needs the views, the listener needs the
    // cursor sizes, and the pager's initial jump runs with the listener already attached.
    initViews();
    initCursor();
    initPageListener();
    initViewPager();
  }


}
