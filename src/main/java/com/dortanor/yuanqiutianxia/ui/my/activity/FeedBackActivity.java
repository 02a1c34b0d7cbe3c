/*
 * Sends the text of the feedback box to the server as a feedback command and closes when the
 * server accepts it. The user id is attached only when a user is stored, so feedback can also be
 * sent while signed out.
 */
package com.dortanor.yuanqiutianxia.ui.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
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

// 意见反馈
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_submit:
                sendFeedback();
                break;
        }
    }

    private void sendFeedback() {
        User user = SharedPreferencesUtil.getInstance(this, "YQTX").getUser();
        NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "feedback");
        // Without a stored user the form leaves out userid instead of stopping, unlike screens
        // that require sign-in.
        if (user != null) {
            builder.add("userid", user.getId());
        }
        // The content is trimmed, so leading and trailing whitespace is not sent.
        builder.add("content", contentEdit.getText().toString().trim());
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The server's msg is shown for both outcomes; a missing msg throws and skips
                    // the ret check.
                    showToast(jsonObject.getString("msg"));
                    if (jsonObject.getLong("ret") == 1) {
                        // Only ret 1 closes the screen; otherwise the typed text stays in place to
                        // edit and resend.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                // Network errors and non-2xx replies both end up here, and the screen stays open.
                showToast(getString(R.string.con_service_fail));
            }
        });
    }
}
