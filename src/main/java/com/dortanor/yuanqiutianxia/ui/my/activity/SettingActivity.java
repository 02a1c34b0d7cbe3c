/*
 * Settings screen with a back button and a logout button. Logout clears the stored login state in
 * the "YQTX" preferences, shows a toast and closes the screen.
 */
package com.dortanor.yuanqiutianxia.ui.my.activity;

import android.os.Bundle;
import android.view.View;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

// 设置：退出登录
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_logout:
                SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(this, "YQTX");
                // The keys are overwritten, with false and empty strings, rather than removed.
                prefs.setBoolean("USER_STATUS", false);
                prefs.saveString("USER_INFO", "");
                prefs.saveString("MEDIA_USER", "");
                showToast("已退出登录");
                finish();
                break;
        }
    }
}
