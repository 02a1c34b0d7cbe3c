/*
 * Hosts the three main tabs as fragments stacked in one container, and switches by showing one and
 * hiding the others. onCreate either restores the fragments by tag after recreation or adds all
 * three with only news visible. It then syncs each tab button's selected state from the fragments.
 * onTabSwitch handles both the tab clicks and the TabSwitchListener calls made by child fragments.
 */
package com.dortanor.yuanqiutianxia.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.main.listener.TabSwitchListener;
import com.dortanor.yuanqiutianxia.ui.my.fragment.MyFragment;
import com.dortanor.yuanqiutianxia.ui.my.view.CustomVerticalImageText;
import com.dortanor.yuanqiutianxia.ui.news.fragment.NewsFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.VrecFragment;

/**
 * 主页面：底部栏切换 新闻 / 微拍 / 我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, TabSwitchListener {
    /** onTabSwitch 的下标：0 新闻，1 微拍，4 我的 */
    public static final int TAB_NEWS = 0, TAB_VREC = 1, TAB_MY = 4;

    private CustomVerticalImageText newsTab, vrecTab, myTab;
    private NewsFragment newsFragment;
    private VrecFragment vrecFragment;
    private MyFragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        newsTab = (CustomVerticalImageText) findViewById(R.id.tab_news);
        vrecTab = (CustomVerticalImageText) findViewById(R.id.tab_weipai);
        myTab = (CustomVerticalImageText) findViewById(R.id.tab_my);
        newsTab.setOnClickListener(this);
        vrecTab.setOnClickListener(this);
        myTab.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        newsFragment = (NewsFragment) fm.findFragmentByTag("news");
        vrecFragment = (VrecFragment) fm.findFragmentByTag("vrec");
        myFragment = (MyFragment) fm.findFragmentByTag("my");
        // Only the news fragment is checked; all three are added in one transaction, so they are
        // assumed to be restored together.
        if (newsFragment == null) {
            newsFragment = new NewsFragment();
            vrecFragment = new VrecFragment();
            myFragment = new MyFragment();
            fm.beginTransaction()
                    .add(R.id.fl_content, newsFragment, "news")
                    .add(R.id.fl_content, vrecFragment, "vrec")
                    .add(R.id.fl_content, myFragment, "my")
                    .hide(vrecFragment).hide(myFragment)
                    .commitNow();
        }
        // Set on every create, including after restore, so the fragments call this activity
        // instance.
        newsFragment.setMainTabSwitcher(this);
        myFragment.setMainListener(this);
        // Reading isHidden instead of assuming news keeps the restored tab highlighted after the
        // activity is recreated.
        newsTab.setSelected(!newsFragment.isHidden());
        vrecTab.setSelected(!vrecFragment.isHidden());
        myTab.setSelected(!myFragment.isHidden());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_news:
                onTabSwitch(TAB_NEWS);
                break;
            case R.id.tab_weipai:
                onTabSwitch(TAB_VREC);
                break;
            case R.id.tab_my:
                onTabSwitch(TAB_MY);
                break;
        }
    }

    @Override
    public void onTabSwitch(int index) {
        // Only 0 and 4 map to news and my; any other index, not just 1, shows the vrec fragment.
        Fragment show = index == TAB_NEWS ? newsFragment : index == TAB_MY ? myFragment : vrecFragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : new Fragment[]{newsFragment, vrecFragment, myFragment}) {
            if (f == show) {
                ft.show(f);
            } else {
                ft.hide(f);
            }
        }
        // commit is asynchronous, so the tab highlights below change before the fragment switch is
        // applied.
        ft.commit();
        newsTab.setSelected(show == newsFragment);
        vrecTab.setSelected(show == vrecFragment);
        myTab.setSelected(show == myFragment);
    }
}
