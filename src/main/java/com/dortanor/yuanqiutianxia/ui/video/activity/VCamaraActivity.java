/*
 * Hosts three fragments in a ViewPager driven by a SlidingTabLayout, and keeps the recording
 * fragment in step with page and tab changes. onCreate builds or recovers the fragments and fills
 * the shared fragments list, which the inner adapter reads for its count and items. It then binds
 * the tabs with tabTitles and opens on the second page. FileLoadFragment reports back through
 * switchMode, which moves the tab selection, and the back key is held until the user confirms a
 * dialog.
 */
package com.dortanor.yuanqiutianxia.ui.video.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.base.BaseFragmentNew;
import com.dortanor.yuanqiutianxia.ui.video.fragment.AlbumFragment;
import com.dortanor.yuanqiutianxia.ui.video.fragment.FileLoadFragment;
import com.dortanor.yuanqiutianxia.ui.video.fragment.VideoRECFragment;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.util.ArrayList;

public class VCamaraActivity extends BaseActivity implements FileLoadFragment.ModeListener
{

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private FileLoadFragment fileLoadFragment;
    private AlbumFragment albumFragment;
    private VideoRECFragment videoRecFragment;

    /**
     * Read by TabPagerAdapter. Its order sets page positions 0, 1 and 2, and must stay aligned
     * with tabTitles, which getPageTitle indexes by the same position.
     */
    private ArrayList<BaseFragmentNew> fragments = new ArrayList<>();
    private String[] tabTitles = {"相册", "多图", "拍摄"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vcamara);

        viewPager = (ViewPager) findViewById(R.id.vp_toggle);
        tabLayout = (SlidingTabLayout) findViewById(R.id.stl_toggle);


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //现在tablayout设置宽度和屏幕当前宽度一直，宽度
        // px转dp 0.5f 为了四舍五入
        float dpi = dm.widthPixels / dm.density + 0.5f;
        // 设置tabItem居中显示宽度 dp
        tabLayout.setTabWidth(dpi/3);

        // Fresh instances are made every time, but when state is restored they are replaced below
        // so the pager and this activity refer to the same objects.
        fileLoadFragment = FileLoadFragment.newInstance("123");
        albumFragment = AlbumFragment.newInstance("345");
        videoRecFragment = VideoRECFragment.newInstance("234");
        if (savedInstanceState != null) {// 重建时ViewPager沿用恢复的页面
            // FragmentPagerAdapter tags the fragments it adds as android:switcher:<pager id>:<item
            // id>, and the item id is the position by default, so these lookups find the fragments
            // the FragmentManager re-created.
            String tag = "android:switcher:" + R.id.vp_toggle + ":";
            fileLoadFragment = (FileLoadFragment) getSupportFragmentManager().findFragmentByTag(tag + 0);
            albumFragment = (AlbumFragment) getSupportFragmentManager().findFragmentByTag(tag + 1);
            videoRecFragment = (VideoRECFragment) getSupportFragmentManager().findFragmentByTag(tag + 2);
        }

        // Must run after the restore branch so the listener is set on the fragment the pager
        // actually shows.
        fileLoadFragment.setModeListener(this);

        fragments.add(fileLoadFragment);
        fragments.add(albumFragment);
        fragments.add(videoRecFragment);

        TabPagerAdapter adapter = new TabPagerAdapter
                (getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout.setViewPager(viewPager, tabTitles);
        // Selects index 1, the second entry of both fragments and tabTitles.
        tabLayout.setCurrentTab(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                Logger.log("position:" + position);
                // Moving to page 0 stops an active recording, while every selection of page 1 or 2
                // calls resumeRecording.
                if (position == 0)
                {
                    if (videoRecFragment.isRecording()){
                        videoRecFragment.stopRecording();
                    }
                }else {
                    videoRecFragment.resumeRecording();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener()
        {
            @Override
            public void onTabSelect(int position)
            {
                Logger.log("position:" + position);
                // Tapping the first tab calls stopRecording without the isRecording check that
                // onPageSelected makes.
                if (position == 0){
                    videoRecFragment.stopRecording();
                }
            }

            @Override
            public void onTabReselect(int position)
            {

            }
        });

    }

    @Override
    public void switchMode(int mode)
    {
        // Mode 1 selects tab 2, and every other mode value selects tab 1.
        tabLayout.setCurrentTab(mode == 1 ? 2 : 1);
    }

    private class TabPagerAdapter extends FragmentPagerAdapter
    {

        public TabPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {

            return fragments.size();
        }

        @Override
        public Fragment getItem(int position)
        {

            return fragments.get(position);
        }


        @Override
        public CharSequence getPageTitle(int position)
        {
            return tabTitles[position];
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the activity closes only when the dialog's
        // confirm calls finish, and cancel leaves it open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog("操作确认", "作品尚未保存，确认要取消吗?", new DialogListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    finish();
                }
            });
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
