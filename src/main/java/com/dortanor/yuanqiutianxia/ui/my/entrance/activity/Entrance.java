/*
 * Runs a three-tab screen: a ViewPager holding the notification, comment and collection fragments,
 * three tab labels and a cursor image that slides under the active tab. onCreate calls initViews,
 * initCursor, initPageListener, then initViewPager, and this order matters. The page listener
 * reads the cursor width and offset when it is built, and the pager only gets fragments once the
 * listener is attached. Tapping a label calls selectPage, which marks the tab and moves the pager.
 * A swipe fires onPageSelected, which animates the cursor and then calls selectPage. currentIndex
 * is the state that both paths share.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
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
import com.dortanor.yuanqiutianxia.ui.my.entrance.adapter.VpAdapater;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.collection.Collection;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.Comment;
import com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.notification.Notification;
import com.dortanor.yuanqiutianxia.utils.ImageUtils;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class Entrance extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView,notificationTab,collectionTab,commentTab;

	private ImageView cursorView;
	private ViewPager viewPager;
	private VpAdapater pagerAdapter;

	private List<Fragment> fragments = new ArrayList<Fragment>();

	private int screenWidth = 0;//屏幕宽度
	private int cursorWidth = 0;//游标宽度
	private int cursorOffset = 0;//游标位移
	private int currentIndex = 0;//当前页

	//设置选择tab
	private void updateTabState(int position){
		collectionTab.setSelected(false);
		commentTab.setSelected(false);
		notificationTab.setSelected(false);
		switch (position) {
		case 0:
			notificationTab.setSelected(true);
			break;
		case 1:
			commentTab.setSelected(true);
			break;
		case 2:
			collectionTab.setSelected(true);
			break;
		default:
			break;
		}
	}

	private void initViews(){
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		// The title is set once here and does not change when the page changes.
		titleView.setText(getResources().getString(R.string.notification));

		notificationTab = (TextView) findViewById(R.id.tv_notification); //通知
		commentTab = (TextView) findViewById(R.id.tv_comment);			//评论
		collectionTab = (TextView) findViewById(R.id.tv_collection);	//收藏

		cursorView = (ImageView) findViewById(R.id.iv_cursor);

		viewPager = (ViewPager) findViewById(R.id.vp_content);

		backButton.setOnClickListener(this);
		notificationTab.setOnClickListener(this);
		commentTab.setOnClickListener(this);
		collectionTab.setOnClickListener(this);
	}

	private void initViewPager(){

		// The list order fixes the page indices used by updateTabState and onClick, so reordering
		// here means changing both.
		fragments.add(new Notification());
		fragments.add(new Comment());
		fragments.add(new Collection());

		pagerAdapter = new VpAdapater(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		selectTab(0);
	}

	@SuppressLint("NewApi")
	private void initPageListener(){
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// This value is computed once, when the listener is built, so initCursor must run
			// first or it is zero and the cursor never moves. For example, with a screen 1080 wide
			// and a cursor 60 wide, the offset is 150 and tabWidth is 360.
			int tabWidth = cursorWidth + cursorOffset * 2;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int index){
				// The start point uses currentIndex before selectPage overwrites it. Moving from
				// tab 0 to tab 2 with the numbers above animates x from 150 to 870.
				Animation animation = new TranslateAnimation(currentIndex * tabWidth + cursorOffset, 
						tabWidth * index + cursorOffset, 0, 0);
				animation.setDuration(300);
				// fillAfter keeps the cursor drawn at the end point. A TranslateAnimation moves
				// only the drawing, not the layout, so each animation gives absolute from and to
				// values.
				animation.setFillAfter(true);
				cursorView.startAnimation(animation);
				Logger.log("onPageSelected: " + index);
				selectPage(index);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@SuppressLint("NewApi")
	private void initCursor(){
		screenWidth = ImageUtils.getScreenWidth(this);
		Logger.log("screenWidth: " + screenWidth);
		Drawable drawable = ContextCompat.getDrawable(this, R.drawable.cursor);
		cursorWidth = drawable.getIntrinsicWidth();

		// The cast requires the cursor's parent in activity_entrance to be a LinearLayout.
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) cursorView.getLayoutParams();
		params.width = cursorWidth;
		cursorView.setLayoutParams(params);
		Logger.log("cursorWidth: " + cursorWidth);
		// This centres the cursor inside one third of the screen width, and integer division
		// rounds it down.
		cursorOffset = (screenWidth / 3 - cursorWidth) / 2;
		Logger.log("offset: " + cursorOffset);

		// A near-instant animation with fillAfter moves the cursor under the first tab before any
		// page is selected.
		Animation animation = new TranslateAnimation(0, cursorOffset, 0, 0);
		animation.setDuration(10);
		animation.setFillAfter(true);
		cursorView.startAnimation(animation);
	}

	/**
	 * 设置选中页面
	 * @param index
	 */
	public void selectPage(int index){
		// The tab state and currentIndex are updated before the pager moves, so onPageSelected
		// later sees the new index.
		updateTabState(index);
		currentIndex = index;
		viewPager.setCurrentItem(currentIndex);
	}
	/**
	 * 设置选中Tab
	 * @param index
	 */
	public void selectTab(int index){
		selectPage(index);
	}

	/**
	 * 点击监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The back arrow closes this activity.
			finish();
			break;
		case R.id.tv_notification:
			selectPage(0);
			break;
		case R.id.tv_comment:
			selectPage(1);
			break;
		case R.id.tv_collection:
			selectPage(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance);
		initViews();
		initCursor();
		initPageListener();
		initViewPager();
	}
}
