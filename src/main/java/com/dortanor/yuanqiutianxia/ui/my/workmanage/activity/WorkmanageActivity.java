/*
 * Hosts a tabbed page of a work list and a notice list, with a button that opens ReleaseActivity
 * to write an article. The pager's fragments, in tab order, are the work fragment and then the
 * notice fragment, titled from the workTab string array. When ReleaseActivity returns RESULT_OK
 * with refresh=true under request code 123, the result is passed to the work fragment so it can
 * reload.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.fragment.NoticeFragment;
import com.dortanor.yuanqiutianxia.ui.my.workmanage.fragment.WorkFragment;
import com.dortanor.yuanqiutianxia.ui.vrec.adapter.VrecpagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品管理页面类
 */

public class WorkmanageActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private TextView titleText;
    private TabLayout tabLayout;
    private Button releaseButton;
    private ViewPager viewPager;
    /**
     * Page order: index 0 is the work list and index 1 is the notice list, which must line up with
     * the workTab titles.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept as a field so onActivityResult can reach the instance the pager is showing.
     */
    private WorkFragment workFragment;
    private NoticeFragment noticeFragment;

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.tab_manage);
        releaseButton = (Button) findViewById(R.id.iv_release);

        backIcon.setOnClickListener(this);
        releaseButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.vp_work);
        String[] workTabs = getResources().getStringArray(R.array.workTab);

        titleText.setText(getIntent().getStringExtra("nickName"));
        releaseButton.setBackgroundResource(R.mipmap.kuang01);
        releaseButton.setText("发表");
        // 重建后ViewPager显示的是恢复的WorkFragment（FragmentPagerAdapter的tag），发表的结果要转给它
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_work + ":0");
        // When there is no restored instance, a new WorkFragment is created.
        workFragment = restored != null ? (WorkFragment) restored : new WorkFragment();
        noticeFragment = new NoticeFragment();
        fragments.add(workFragment);
        fragments.add(noticeFragment);
        FragmentManager fm = getSupportFragmentManager();
        VrecpagerAdapter adapter = new VrecpagerAdapter(fm, fragments, workTabs);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive while the user switches between them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 123 with RESULT_OK is handled, and the result is forwarded only when
        // refresh is true, so back and cancel from ReleaseActivity cause no reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 123:
                    boolean refresh = data.getBooleanExtra("refresh", false);
                    if (refresh) {
                        // The original request code and data are passed on, so the fragment sees
                        // the same result ReleaseActivity returned.
                        workFragment.onActivityResult(requestCode, resultCode, data);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_release:
                // The "work" extra means ReleaseActivity always receives extras; without a
                // "revise" key it opens in new-article mode.
                Intent intent = new Intent();
                intent.putExtra("work", "work");
                openActivityForResultWithIntent(ReleaseActivity.class, intent, 123);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workmanage);
        initViews();
    }
}
