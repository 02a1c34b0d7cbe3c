/*
 * Shows a camera preview on a SurfaceView and records MPEG-4 video (H.264 video, AAC audio from
 * the microphone) into a temporary file, with one button for the torch and one for switching
 * between front and back lenses. The camera opens when the surface is created. startRecord creates
 * the file, reopens the camera if needed and calls prepareRecorder, which hands the unlocked
 * camera to a MediaRecorder and starts it. A Timer ticks every 10 ms to advance the progress bar;
 * when it reaches maxDuration it posts stopRecord and the listener callback to the main thread. An
 * orientation listener rounds the device angle to a multiple of 90, counter-rotates the buttons
 * and selects the orientation hint for the next recording.
 */
package com.dortanor.yuanqiutianxia.ui.video.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.googlecode.mp4parser.util.Matrix;
import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorderView extends LinearLayout implements MediaRecorder.OnErrorListener, View.OnClickListener {

    private Context context;
    private MediaRecorder mediaRecorder;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ProgressBar progressBar;

    private Button lampButton;
    private Button lensButton;

    private Camera camera;
    private Camera.Parameters cameraParameters;

    private OrientationEventListener orientationListener;
    /**
     * True when the front lens is wanted; onClick flips it before switchCamera looks for a camera
     * that faces that way.
     */
    private boolean frontCamera;
    /**
     * Torch state, reused when startRecord or reopenCamera reopens the camera after a stop.
     */
    private boolean flashOn;

    /**
     * Used both as the preview size in setCameraParams and as the recorded video size.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Starts true so the first surfaceCreated opens the camera. releaseCamera and a failed open
     * clear it, and startRecord and reopenCamera open the camera only while it is false.
     */
    private boolean cameraOpened;

    /**
     * True from a successful start until stopRecord; the timer's posted stop checks it so that a
     * manual stop is not handled a second time.
     */
    private boolean recording;

    /**
     * Number of 10 ms timer ticks since the current recording started, reset to 0 on each start.
     */
    private int timeCount;

    // 进度条最大值，定时器每10毫秒加一
    private int maxDuration;
    //录制用定时器
    private Timer timer;

    /**
     * File of the current or last recording; null when createTempFile failed.
     */
    private File videoFile = null;
    private String videoPathText = "";
    private RecordListener recordListener;

    public MovieRecorderView(Context context) {
        this(context, null);
    }

    public MovieRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public MovieRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        videoWidth = 640;
        videoHeight = 480;
        // Setting this to true here is what lets surfaceCreated open the camera the first time the
        // surface appears.
        cameraOpened = true;
        // With the 10 ms timer period, 1000 ticks stop the recording after about 10 seconds.
        maxDuration = 1000;

        LayoutInflater.from(context).inflate(R.layout.moive_recorder_view, this);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        lampButton = (Button) findViewById(R.id.btn_lamp);
        lensButton = (Button) findViewById(R.id.btn_lens);

        lampButton.setOnClickListener(this);
        lensButton.setOnClickListener(this);

        orientationListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation == ORIENTATION_UNKNOWN) return;
                // Rounds to the nearest multiple of 90 and wraps to 0..270, for example 44 gives
                // 89/90*90 = 0, 46 gives 90, and 330 gives 375/90*90 = 360, which % 360 turns into
                // 0.
                int rounded = (orientation + 45) / 90 * 90 % 360;
                if (rounded != mOrientation) {
                    mOrientation = rounded;
                    // Negating the device angle counter-rotates the buttons against the device's
                    // turn.
                    lampButton.setRotation(-mOrientation);
                    lensButton.setRotation(-mOrientation);
                    Logger.logInfo("方向", "mOrientation:" + mOrientation);
                }
            }
        };
        if (orientationListener.canDetectOrientation()) {// 能检测方向时开启监听
            orientationListener.enable();
        }
        // One tick equals one progress unit, so the bar is full exactly when the timer reaches
        // maxDuration.
        progressBar.setMax(maxDuration);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(new SurfaceCallback());
        // Push buffers are required for camera preview on old platform versions; newer versions
        // set this type automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /* 打开相机 */
    private void openCamera(boolean flash, int index) throws IOException {
        // Any open camera is released first, because the same camera cannot be opened twice.
        if (camera != null) {
            releaseCamera();
        }
        try {
            // An index of -1 opens the default camera through Camera.open(), which returns the
            // first back-facing camera.
            if (index != -1) {
                camera = Camera.open(index);
            } else {
                camera = Camera.open();
            }
        }catch (Exception e){
            e.printStackTrace();
            releaseCamera();
            cameraOpened = false;
        }

        if (camera != null) {
            setCameraParams(flash);// 设置相机参数
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();// 预览
            // unlock() lets MediaRecorder.setCamera use this camera in prepareRecorder;
            // releaseCamera calls lock() again before releasing it.
            camera.unlock();
            cameraOpened = true;
        }
    }

    /**
     * 打开闪光灯
     */
    private void turnOnFlash() {
        PackageManager packageManager = context.getPackageManager();
        FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();
        // The camera is reopened with torch mode only if the system lists the camera-flash
        // feature; otherwise nothing changes.
        for (FeatureInfo f : featureInfos) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(f.name)) {
                try {
                    openCamera(true, -1);
                    flashOn = true;
                    lampButton.setSelected(true);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    private void turnOffFlash() {
        // setCameraParams only ever turns torch mode on, so switching it off means reopening the
        // default camera with flash set to false.
        if (camera != null) {
            try {
                openCamera(false, -1);
                flashOn = false;
                lampButton.setSelected(false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    private void switchCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();// 得到摄像头的个数
        Logger.logInfo("摄像头数量", "cameraCount：" + cameraCount + " camF:" + frontCamera);
        // Opens the first camera whose facing matches frontCamera and stops there. If opening it
        // throws IOException, the loop tries the next matching camera. If none match, the current
        // camera stays as it is.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);// 得到每一个摄像头的信息
            Logger.logInfo("摄像头数量", "摄像头：" + info.facing + "  " + info.toString());
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {// 前置摄像头
                if (frontCamera) {
                    try {
                        openCamera(false, i);
                        frontCamera = true;
                        Logger.logInfo("摄像头数量", "前置摄像头：" + i);
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    continue;
                }
            } else {// 后置摄像头
                if (!frontCamera) {
                    try {
                        openCamera(false, i);
                        frontCamera = false;
                        Logger.logInfo("摄像头数量", "后置摄像头：" + i);
                        break;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    continue;
                }
            }
        }
    }

    /**
     * mp4parser rotation chosen in step with the orientation hint in prepareRecorder.
     */
    private Matrix rotateMatrix = Matrix.ROTATE_90;
    /**
     * Last rounded device angle (0, 90, 180 or 270) from the orientation listener; stopRecord
     * resets it to 0.
     */
    private int mOrientation;

    /**
     * 给MediaRecorder设置配置
     * @return 录制器是否已启动
     */
    private boolean prepareRecorder() {
        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();
            if (camera != null) {
                mediaRecorder.setCamera(camera);
            }
            mediaRecorder.setOnErrorListener(this);
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
            // MediaRecorder requires the sources before the output format, and the format before
            // the encoders, size and output file; reordering these calls makes them throw
            // IllegalStateException.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            // 2621440 bits per second is 2.5 × 1024 × 1024.
            mediaRecorder.setVideoEncodingBitRate(2621440);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // startRecord calls this method only after checking that videoFile is non-null.
            mediaRecorder.setOutputFile(videoFile.getAbsolutePath());

            // 按摄像头和设备方向设置视频旋转角度
            if (frontCamera) {
                if (mOrientation == 90) {
                    rotateMatrix = Matrix.ROTATE_180;
                    mediaRecorder.setOrientationHint(180);
                } else if (mOrientation == 180) {
                    rotateMatrix = Matrix.ROTATE_90;
                    mediaRecorder.setOrientationHint(90);
                } else if (mOrientation == 270) {
                    rotateMatrix = Matrix.ROTATE_0;
                    mediaRecorder.setOrientationHint(0);
                } else {
                    rotateMatrix = Matrix.ROTATE_270;
                    mediaRecorder.setOrientationHint(270);
                }
            } else {
                if (mOrientation == 90) {
                    rotateMatrix = Matrix.ROTATE_180;
                    mediaRecorder.setOrientationHint(180);
                } else if (mOrientation == 180) {
                    rotateMatrix = Matrix.ROTATE_270;
                    mediaRecorder.setOrientationHint(270);
                } else if (mOrientation == 270) {
                    rotateMatrix = Matrix.ROTATE_0;
                    mediaRecorder.setOrientationHint(0);
                } else {
                    rotateMatrix = Matrix.ROTATE_90;
                    mediaRecorder.setOrientationHint(90);
                }
            }

            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        releaseRecorder();
        return false;
    }

    /**
     * Detaches the error listener, releases the recorder and always clears the field, so a second
     * call does nothing.
     */
    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.setOnErrorListener(null);
            try {
                mediaRecorder.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mediaRecorder = null;
    }

    /* 关闭相机 */
    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            // lock() takes the camera back from MediaRecorder use after the unlock in openCamera;
            // clearing cameraOpened makes startRecord and reopenCamera reopen it.
            camera.lock();
            camera.release();
            camera = null;
            cameraOpened = false;
        }
    }

    /**
     * 相机配置
     * @param flash true 开灯
     */
    private void setCameraParams(boolean flash) {
        if (camera != null) {
            cameraParameters = camera.getParameters();
            if (flash) {
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }
            cameraParameters.set("orientation", "portrait");
            // The preview uses the same 640x480 size as the recording.
            cameraParameters.setPreviewSize(videoWidth, videoHeight);
            camera.setParameters(cameraParameters);
        }
    }

    /**
     * 创建录制的视频文件
     */
    private void createVideoFile() {
        // Files go into a RecordVideo folder under external storage; createTempFile adds a unique
        // part to the name between "recording" and ".mp4".
        File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "RecordVideo/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        try {
            videoFile = File.createTempFile("recording", ".mp4", dirFile);
            Logger.logInfo("Path:", videoFile.getAbsolutePath());
        } catch (IOException e) {
            // A null file makes startRecord return before the recorder is touched.
            videoFile = null;
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that built the view. Any message
     * re-enables both buttons after a stop.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            lampButton.setEnabled(true);
            lensButton.setEnabled(true);
            progressBar.setProgress(1);
        }
    };

    //  ======================  public  ======================

    /**
     * 开始录制
     */
    public void startRecord(RecordListener listener) {
        this.recordListener = listener;
        createVideoFile();
        try {
            // A previous stopRecord or surfaceDestroyed released the camera, so it is reopened
            // here with the saved torch state.
            if (!cameraOpened) {
                openCamera(flashOn, -1);
            }
            // The null check comes first, so prepareRecorder never runs without an output file.
            if (videoFile == null || !prepareRecorder()) {// 无法创建视频文件或启动录制器
                return;
            }
            recording = true;
            // Both buttons reopen the camera, so they stay disabled until uiHandler re-enables
            // them after the stop.
            lampButton.setEnabled(false);
            lensButton.setEnabled(false);
            timeCount = 0;
            timer = new Timer();
            // The first tick runs at once, then every 10 ms on the Timer's own thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timeCount++;
                    progressBar.setProgress(timeCount);// 设置进度条
                    // The equality check fires on a single tick, and the stop is posted to the
                    // main thread through uiHandler.
                    if (timeCount == maxDuration) {// 达到指定时间，在主线程停止拍摄（已手动停止则不再处理）
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!recording) {
                                    return;
                                }
                                stopRecord();

                                if (recordListener != null) {
                                    // Asks the media scanner to index the new file, then reports
                                    // its path; both happen only when a listener is set.
                                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri contentUri = Uri.fromFile(videoFile);
                                    mediaScanIntent.setData(contentUri);
                                    getContext().sendBroadcast(mediaScanIntent);
                                    recordListener.onRecordFinished(videoFile.getAbsolutePath());
                                }
                            }
                        });
                    }

                }
            }, 0, 10);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Restores the preview after a stop, and only when no camera is currently open.
     */
    public void reopenCamera() {
        if (!cameraOpened) {
            try {
                openCamera(flashOn, -1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /*停止拍摄*/
    public void stopRecord() {
        // Resetting the angle to 0 means the next recording uses the 0-degree hint until the
        // orientation listener reports a new rounded angle.
        mOrientation = 0;
        recording = false;
        // The recorder is stopped and released before the camera is locked and released; the
        // message to uiHandler then re-enables the buttons on the main thread.
        stopMediaRecorder();
        releaseRecorder();
        releaseCamera();

        uiHandler.sendEmptyMessage(0);
    }

    /*停止录制器*/
    public void stopMediaRecorder() {
        // Cancelling the timer stops the ticks. The recorder is stopped but not released here;
        // stopRecord releases it afterwards.
        progressBar.setProgress(0);
        if (timer != null) {
            timer.cancel();
        }
        if (mediaRecorder != null) {
            mediaRecorder.setOnInfoListener(null);
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.setPreviewDisplay(null);
            try {
                // stop() throws a RuntimeException when no valid data was recorded, for example
                // when it is called right after start; that exception is caught below.
                mediaRecorder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In 10 ms ticks, so 250 means about 2.5 seconds.
     */
    public int getTimeCount() {
        return timeCount;
    }

    public String getVideoPath() {
        return videoFile == null ? null : videoFile.getAbsolutePath();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_lamp:
                if (flashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                break;
            case R.id.btn_lens:
                // The flag is flipped before switchCamera, which then looks for a camera that
                // faces the new way.
                if (frontCamera) {
                    frontCamera = false;
                } else {
                    frontCamera = true;
                }
                switchCamera();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        orientationListener.disable();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Returns the recorder to its idle state after an error; the timer and the recording flag
        // are left as they are.
        if (mr != null) {
            try {
                mr.reset();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback, Camera.PreviewCallback {

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Gated on cameraOpened, so after surfaceDestroyed has released the camera, a
            // recreated surface does not reopen it; startRecord or reopenCamera has to do that.
            if (cameraOpened) {
                try {
                    openCamera(false, -1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (cameraOpened) {
                releaseCamera();
            }
        }
    }

    /**
     * Called on the main thread with the file's absolute path only when a recording reaches
     * maxDuration, not when stopRecord is called directly.
     */
    public interface RecordListener {
        void onRecordFinished(String path);
    }
}
