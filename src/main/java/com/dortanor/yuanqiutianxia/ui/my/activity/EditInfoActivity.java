/*
 * Changes the user's nickname. It loads the stored user and the optional media user from the YQTX
 * preferences, then posts an updateUserInfo command. On success it updates both cached copies and
 * returns RESULT_OK. The edit box starts with the media user's nickname when there is one,
 * otherwise the user's.
 */
package com.dortanor.yuanqiutianxia.ui.my.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.MediaUser;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

// 编辑资料：修改昵称
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText nicknameEdit;
    private SharedPreferencesUtil prefs;
    private User user;
    private MediaUser mediaUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        prefs = SharedPreferencesUtil.getInstance(this, "YQTX");
        // A stored user is required: it fills the field when there is no media user and supplies
        // the userid on save.
        user = prefs.getUser();
        mediaUser = prefs.getMediaUser();
        nicknameEdit = (EditText) findViewById(R.id.et_nickname);
        nicknameEdit.setText(mediaUser == null ? user.getNickname() : mediaUser.getNickname());
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.bt_save:
                saveNickname(nicknameEdit.getText().toString().trim());
                break;
        }
    }

    /**
     * The caller passes trimmed text, so whitespace-only input counts as empty and is rejected
     * before any request.
     */
    private void saveNickname(final String nickname) {
        if (TextUtils.isEmpty(nickname)) {
            showToast("请输入昵称");
            return;
        }
        NetworkManager networkManager = NetworkManager.getInstance(this);
        FormBody.Builder builder = networkManager.buildCommonParams();
        builder.add("commandtype", "updateUserInfo");
        builder.add("userid", user.getId());
        builder.add("nickname", nickname);
        networkManager.postForm(NetworkUtil.API_URL, builder, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.log(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    showToast(jsonObject.getString("msg"));
                    // Nothing is updated locally unless ret is 1, so a rejected change leaves the
                    // cached nickname alone.
                    if (jsonObject.getLong("ret") == 1) {
                        JSONObject userInfo = new JSONObject(prefs.getString("USER_INFO"));
                        // Only the nickname key of the stored USER_INFO JSON is replaced; the
                        // other fields are written back unchanged.
                        prefs.saveString("USER_INFO", userInfo.put("nickname", nickname).toString());
                        if (mediaUser != null) {
                            mediaUser.setNickname(nickname);
                            // The media user copy is re-serialized with Gson so both cached
                            // records show the same nickname.
                            prefs.saveString("MEDIA_USER", GsonUtil.toJson(mediaUser));
                        }
                        // RESULT_OK tells a caller that used startActivityForResult that the
                        // nickname changed.
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    // A stored USER_INFO that is not valid JSON also ends here, so the activity
                    // stays open without setting a result.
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
