/*
 * Records video through a MovieRecorderView with a single start/stop button, then opens
 * VideoCoverActivity with the recorded file's path. A recording can end in two ways: the
 * recorder's finish callback, or a second tap that stops recording and reads the path itself.
 * isRecording, resumeRecording and stopRecording let the host control the recorder and check for a
 * null recorderView. onPause also ends any recording in progress.
 */
package com.dortanor.yuanqiutianxia.ui.video.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.base.BaseFragmentNew;
import com.dortanor.yuanqiutianxia.ui.video.activity.VideoCoverActivity;
import com.dortanor.yuanqiutianxia.ui.video.view.MovieRecorderView;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.io.File;

/**
 * 视频录制Fragment
 */
public class VideoRECFragment extends BaseFragmentNew implements View.OnClickListener {
    private MovieRecorderView recorderView;
    private Button startButton;
    private LinearLayout photoLayout;
    private ImageView closeButton;


    public static VideoRECFragment newInstance(String param) {
        return new VideoRECFragment();
    }

    /**
     * Must run before setListeners, which uses these views; initData calls the two in that order.
     */
    private void bindViews() {
        recorderView = contentView.findViewById(R.id.moive_rv);
        startButton = contentView.findViewById(R.id.start_btn);
        photoLayout = contentView.findViewById(R.id.ll_photo);
        closeButton = contentView.findViewById(R.id.iv_close);
    }

    private void setListeners() {
        startButton.setOnClickListener(this);
        photoLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_rec;
    }

    @Override
    public void initData() {
        bindViews();
        setListeners();
    }


    // 重建后本页尚未创建视图时 recorderView 为 null
    public boolean isRecording() {
        // False whenever the view is not created yet, so callers need no null check.
        return recorderView != null && recorderView.isRecording();
    }

    public void resumeRecording() {
        if (recorderView != null) {
            // Reopens the recorder's camera when the host resumes this page; it does nothing when
            // the view is not created yet.
            recorderView.reopenCamera();
        }
    }

    public void stopRecording() {
        Logger.log("stopRec");
        // Resets the button before stopping so the UI shows the idle state; it does not open the
        // cover screen.
        if (isRecording()) {
            startButton.setSelected(false);
            recorderView.stopRecord();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The host activity finishes only on confirm.
                showConfirmDialog("操作确认", "作品尚未保存，确认要取消吗?", new BaseFragmentNew.DialogCallback() {

                    @Override
                    public void onConfirm() {
                        getActivity().finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                break;
            case R.id.start_btn:
                //启动录制
                if (!recorderView.isRecording()) {
                    startButton.setSelected(true);
                    // The listener opens the cover screen once the recorder reports a finished
                    // file.
                    recorderView.startRecord(new MovieRecorderView.RecordListener() {

                        @Override
                        public void onRecordFinished(String videoPath) {
                            //获取录制的视频, 跳转到视频截图页面
                            Intent intent = new Intent();
                            intent.putExtra("filePath", videoPath);
                            navigateTo(VideoCoverActivity.class, intent, true);
                            //重置按钮
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The reset is posted to the UI thread because the callback
                                    // may arrive off the main thread.
                                    startButton.setSelected(false);
                                }
                            });
                        }

                    });
                    // Checked right after startRecord: if recording did not begin, the button is
                    // reset and a failure toast is shown.
                    if (!recorderView.isRecording()) {
                        startButton.setSelected(false);
                        showToast("录制失败");
                    }
                    // 已经启动录制, 点击停止录制
                } else {
                    startButton.setSelected(false);
                    // Recording is stopped before reading the path so the file is complete.
                    recorderView.stopRecord();
                    //获取录制的视频
                    String videoPath = recorderView.getVideoPath();

                    // With no path, the button is reset and nothing else happens; otherwise the
                    // file is scanned into the media library before the cover screen opens.
                    if (videoPath != null) {
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(Uri.fromFile(new File(videoPath)));
                        getContext().sendBroadcast(scanIntent);

                        //跳转到预览界面
                        Intent intent = new Intent();
                        intent.putExtra("filePath", videoPath);
                        navigateTo(VideoCoverActivity.class, intent, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.log("onPause");
        // Pausing stops an active recording without opening the cover screen, unlike a second tap
        // on the button.
        if (recorderView.isRecording()) {
            recorderView.stopRecord();
        }
    }

}
