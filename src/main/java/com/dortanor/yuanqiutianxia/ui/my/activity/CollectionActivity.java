/*
 * Shows the user's collections in two tabs, each backed by a fragment in a ViewPager, with tab
 * titles taken from the colTab string array. The back button finishes the activity.
 */
package com.dortanor.yuanqiutianxia.ui.my.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.my.fragment.VCollectionFragment;
import com.dortanor.yuanqiutianxia.ui.my.fragment.YCollectionFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecpagerAdapter;

import java.util.ArrayList;
import java.util.List;

// 我的收藏：文章 / 微拍
public class CollectionActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        // onClick acts only on iv_back.
        findViewById(R.id.iv_back).setOnClickListener(this);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new YCollectionFragment());
        fragments.add(new VCollectionFragment());
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_collection);
        viewPager.setAdapter(new VrecpagerAdapter(getSupportFragmentManager(), fragments, getResources().getStringArray(R.array.colTab)));
        // With just two pages, a limit of 2 keeps both fragments created while the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        ((TabLayout) findViewById(R.id.tab_collection)).setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
