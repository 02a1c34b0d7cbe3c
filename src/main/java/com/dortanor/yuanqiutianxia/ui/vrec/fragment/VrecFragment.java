/*
 * Builds a three-page tabbed screen and a record button. The view is inflated, then three child
 * fragments are created in the order follow, discovery, city and handed to a pager adapter with
 * tab titles from a string array. The tab layout takes its tabs from that pager, and the middle
 * page is selected first. Tapping the record button opens the camera activity.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragment;
import com.dortanor.yuanqiutianxia.ui.video.activity.VCamaraActivity;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecpagerAdapter;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.CityFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.DiscoveryFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.fragment.fragment.FollowFragment;

import java.util.ArrayList;
import java.util.List;

public class VrecFragment extends BaseFragment implements View.OnClickListener {

    private ImageView recButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Page order here must match the order of the titles in the string array, since both go to the
     * adapter by index; clearing first keeps the list at three pages if the view is built again.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private CityFragment cityFragment;
    private FollowFragment followFragment;
    private DiscoveryFragment discoveryFragment;

    private void initViews(View view) {
        recButton = (ImageView) view.findViewById(R.id.iv_rec);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_vrec);
        viewPager = (ViewPager) view.findViewById(R.id.vp_content);
        String[] tabTitles = getResources().getStringArray(R.array.vrecTab);
        cityFragment = new CityFragment();
        followFragment = new FollowFragment();
        discoveryFragment = new DiscoveryFragment();
        fragments.clear();
        fragments.add(followFragment);
        fragments.add(discoveryFragment);
        fragments.add(cityFragment);
        VrecpagerAdapter adapter = new VrecpagerAdapter(getChildFragmentManager(), fragments, tabTitles);

        // With three pages, a limit of 2 keeps every child fragment attached whichever page is
        // showing, so the city page keeps its loaded list when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(adapter);
        // Runs after setAdapter because the tabs are built from the adapter's pages; index 1 is
        // the discovery fragment in the list order above, so the screen opens on the middle tab.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(1).select();

        recButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rec:
                // The record button is the only view given this listener, so this case is the only
                // one handled.
                openActivityAndFinish(VCamaraActivity.class, false);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vrec, container, false);
        initViews(view);
        return view;
    }
}
