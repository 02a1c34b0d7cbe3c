/*
 * Signs the user in with an account and password. login() checks both fields and posts a login
 * command with the shared common parameters. On a successful reply it stores the returned profile
 * in the YQTX preferences and closes. A title extra can replace the default screen title.
 */
package com.dortanor.yuanqiutianxia.ui.login.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 登录：账号 + 密码
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("title");
        // A caller may pass a title extra to reuse this screen under another heading; without one
        // the default login string is shown.
        titleView.setText(title == null ? getString(R.string.login) : title);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_login).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_login:
                login();
                break;
        }
    }

    private void login() {
        String phone = phoneEdit.getText().toString().trim();
        // The phone is trimmed, but the password is sent exactly as typed, so surrounding spaces
        // stay part of it.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            showToast("请输入账号和密码");
            return;
        }
        NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "login");
        builder.add("phone", phone);
        builder.add("password", password);
        // postForm delivers both callbacks on the main thread, so views and finish() can be used
        // directly.
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server message is shown whatever ret is; if msg is missing, getString
                    // throws, nothing below runs and nothing is saved.
                    showToast(jsonObject.getString("msg"));
                    if (jsonObject.getLong("ret") == 1) {
                        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(LoginActivity.this, "YQTX");
                        // USER_INFO holds the fileds object as JSON text; EditInfoActivity later
                        // parses it and rewrites its nickname field.
                        prefs.saveString("USER_INFO", jsonObject.getJSONObject("fileds").toString());
                        // A null or missing mediaUser is stored as an empty string rather than
                        // left unset.
                        prefs.saveString("MEDIA_USER", jsonObject.isNull("mediaUser") ? "" : jsonObject.getJSONObject("mediaUser").toString());
                        prefs.setBoolean("USER_STATUS", true);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                showToast(getString(R.string.con_service_fail));
            }
        });
    }
}
