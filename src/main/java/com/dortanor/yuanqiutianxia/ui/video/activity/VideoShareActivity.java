/*
 * Collects the text, privacy choice and optional city for one piece of media, hands the filled
 * Params to SubVrecService, then closes. onCreate wires the views and location helper and then
 * calls showMedia, the hook a subclass replaces to show other media and bind another service.
 * Publishing needs a saved user and a connected service: without a user the page opens login and
 * finishes, and before the binding completes the Params wait in pending until onServiceConnected
 * replays them. The city comes from a single location lookup that tapping the location text starts
 * or cancels.
 */
package com.dortanor.yuanqiutianxia.ui.video.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.bumptech.glide.Glide;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseActivity;
import com.dortanor.yuanqiutianxia.entity.User;
import com.dortanor.yuanqiutianxia.service.LocationHelper;
import com.dortanor.yuanqiutianxia.service.SubVrecService;
import com.dortanor.yuanqiutianxia.ui.login.activity.LoginActivity;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.io.File;

/**
 * 发布页：简介、位置、公开/私密，交给上传服务后关闭；视频(type 0)或单图/GIF(type 1)
 */
public class VideoShareActivity extends BaseActivity implements View.OnClickListener, BDLocationListener,
        ServiceConnection {

    protected EditText introText;
    protected CheckBox privateBox;
    /**
     * Whether the user asked for a location; it turns off again when a lookup returns no city.
     */
    protected boolean clickLocation;
    private TextView locationText;
    private LocationHelper locationHelper;
    /**
     * Last successful lookup result; null while the toggle is off, a lookup is still running or it
     * failed, which leaves the form's location fields empty.
     */
    private BDLocation location;
    private SubVrecService service;
    protected Params pending;   // 服务连上前点了发布：连上后再发

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        introText = (EditText) findViewById(R.id.et_intro);
        privateBox = (CheckBox) findViewById(R.id.cb_private);
        locationText = (TextView) findViewById(R.id.tv_location);
        locationText.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_btn_name).setOnClickListener(this);
        findViewById(R.id.btn_preview).setOnClickListener(this);
        locationHelper = new LocationHelper(this);
        locationHelper.registerListener(this);
        // Runs last so that an override of showMedia finds introText, privateBox and the location
        // helper ready.
        showMedia();
    }

    /**
     * 封面与预览按钮（单图/GIF无预览），绑定视频上传服务
     */
    protected void showMedia() {
        Glide.with(this).load(new File(getIntent().getStringExtra("coverPath"))).into((ImageView) findViewById(R.id.iv_cover));
        findViewById(R.id.btn_preview).setVisibility(getIntent().getIntExtra("type", 0) == 0 ? View.VISIBLE : View.GONE);
        bindService(new Intent(this, SubVrecService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((SubVrecService.ServiceBinder) binder).getService();
        if (pending != null) {
            // publish recomputes the media fields from the intent, so replaying the stored Params
            // gives the same result as the first tap.
            publish(pending);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_location:
                setClickLocation(!clickLocation);
                break;
            case R.id.btn_preview:
                Intent intent = new Intent();
                intent.putExtra("filePath", getIntent().getStringExtra("filePath"));
                openActivity(VideoPlayActivity.class, intent, false);
                break;
            case R.id.tv_btn_name:
                // Without a saved user the person is sent to login and this page closes, dropping
                // what was typed.
                User user = SharedPreferencesUtil.getInstance(this, "YQTX").getUser();
                if (user == null) {
                    openActivityAndFinish(LoginActivity.class, false);
                } else {
                    publish(formParams(user.getId()));
                }
                break;
        }
    }

    /**
     * 视频：封面+视频文件；单图/GIF：文件即封面
     */
    protected void publish(Params params) {
        String coverPath = getIntent().getStringExtra("coverPath");
        params.setType(getIntent().getIntExtra("type", 0));
        params.setCoverPath(coverPath);
        // Type 0 uploads the separate video file; any other type uploads the cover file itself,
        // e.g. a GIF path serves as both cover and file.
        params.setFilePath(params.getType() == 0 ? getIntent().getStringExtra("filePath") : coverPath);
        params.setScale(scale(coverPath));
        if (service == null) {
            pending = params;
            return;
        }
        service.startUpload(params);
        finish();
    }

    /**
     * 表单：简介、公开(0)/仅自己可见(1)、位置（未开启或定位失败时为空）
     */
    protected Params formParams(String userId) {
        Params params = new Params();
        params.setUserId(userId);
        params.setVideointroduction(introText.getText().toString());
        params.setStatusStr(privateBox.isChecked() ? "1" : "0");
        // Province and district are always empty, and the city fills both city and
        // preciseposition.
        params.setLongitude(location == null ? "" : String.valueOf(location.getLongitude()));
        params.setLatitude(location == null ? "" : String.valueOf(location.getLatitude()));
        params.setProvince("");
        params.setCity(location == null ? "" : location.getCity());
        params.setDistrict("");
        params.setPreciseposition(location == null ? "" : location.getCity());
        return params;
    }

    protected void setClickLocation(boolean on) {
        clickLocation = on;
        // Cleared on both switches so a result from an earlier lookup is never sent after the
        // toggle changes.
        location = null;
        if (on) {
            locationText.setText("定位中...");
            locationHelper.start();
        } else {
            locationHelper.stop();
            locationText.setText("显示位置");
        }
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        // Stops after the first callback, so each tap yields at most one result.
        locationHelper.stop();
        // A result without a city counts as failed: location stays null, as set when the lookup
        // started, and the toggle turns off so the next tap tries again.
        if (bdLocation.getCity() == null) {
            locationText.setText("定位失败，点击重试");
            clickLocation = false;
        } else {
            location = bdLocation;
            locationText.setText(bdLocation.getCity());
        }
    }

    /**
     * 图片尺寸 "宽x高"
     */
    protected String scale(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, so no pixel memory is allocated; a 1920 by 1080 image yields
        // "1920x1080".
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth + "x" + options.outHeight;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        locationHelper.unregisterListener(this);
        locationHelper.stop();
        // Unbinds whichever service showMedia bound through this same connection.
        unbindService(this);
    }
}
