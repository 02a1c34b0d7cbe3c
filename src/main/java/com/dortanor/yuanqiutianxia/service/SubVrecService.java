/*
 * Bound service that uploads a video and its cover image in one multipart POST, each upload on its
 * own thread. Progress and status changes are pushed to Observers through a static
 * ProgressObservable that passes the Params object itself. The same changes are mirrored in a
 * system notification whose id comes from notifyIdCounter. Callers bind, take the service from
 * ServiceBinder, add an observer, then call startUpload. The network callback posts a Message to
 * handler, created on the main thread, which shows the final title and then cancels the
 * notification.
 */
package com.dortanor.yuanqiutianxia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.http.ResponseCallback;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频上传服务
 *
 */
public class SubVrecService extends Service {
    /**
     * Static, so ids keep rising across service instances in the process; the first upload gets id
     * 1, the next 2, and so on.
     */
    private static int notifyIdCounter = 0;

    private NotificationManager notificationManager = null;

    private NotificationCompat.Builder notificationBuilder = null;

    private Notification notification = null;

    /**
     * Shared by every upload thread and by both progress listeners; it holds the last percentage
     * any of them computed.
     */
    private int progress = 0;

    /**
     * Static, so an observer added through any instance is told about every upload.
     */
    static ProgressObservable progressObservable = new ProgressObservable();

    private Binder binder = new ServiceBinder();

    /**
     * 取消通知
     */
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    /**
     * 开始上传
     *
     */
    public void startUpload(Params params) {
        // Status -2 is what observers receive in the first notification sent from run().
        notifyIdCounter ++;
        params.setNotifyId(notifyIdCounter);
        params.setSubStatus(-2);
        new Thread(new UploadTask(params)).start();
    }

    /**
     * 上传任务
     *
     */
    private class UploadTask implements Runnable {

        /**
         * This task mutates params (progress, status) and hands the same object to observers on
         * every change, so observers see later changes through it too.
         */
        private Params params;

        public UploadTask(Params params) {
            this.params = params;
        }

        @Override
        public void run() {
            Logger.logInfo("开启上传线程", "params ：" + params.getNotifyId());
            String origin = NetworkUtil.getOrigin();
            String extend_flag = NetworkUtil.getExtendFlag();
            String extend = NetworkUtil.getExtend();

            // Observers get the Params before any bytes are sent, with subStatus as the caller
            // left it.
            progressObservable.notifyParamsChanged(params);

            final NetworkManager networkManager = NetworkManager.getInstance(SubVrecService.this);
            final File coverFile = new File(params.getCoverPath());
            final File videoFile = new File(params.getFilePath());

            RequestBody coverBody;

            // For type 0 the cover is sent without progress reports. Otherwise both bodies report
            // into the shared progress, and since the cover part is written first, the
            // notification counts up for the cover and then starts again from 0 for the video.
            if (params.getType() == 0) {
                coverBody = RequestBody.create(MediaType.parse("application/octet-stream"),
                        coverFile);
            } else {
                coverBody = NetworkManager.createProgressRequestBody(MultipartBody.FORM, coverFile,
                        new NetworkManager.ProgressListener() {
                            @Override
                            public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                                // Example: totalBytes 5000 and remainingBytes 1250 give 3750 * 100
                                // / 5000 = 75.
                                progress = (int) ((totalBytes - remainingBytes) * 100 / totalBytes);
                                // Only even percentages reach observers and the notification; the
                                // listener can fire several times at one percentage, so the same
                                // value may be posted more than once.
                                if (progress % 2 == 0) {
                                    notificationBuilder.setContentTitle("正在分享..." + progress + "%");
                                    notificationBuilder.setProgress(100, progress, false);
                                    notification = notificationBuilder.build();
                                    params.setProgress(progress);
                                    progressObservable.notifyParamsChanged(params);
                                    notificationManager.notify(params.getNotifyId(), notification);
                                }
                            }
                        });
            }

            RequestBody videoBody = NetworkManager.createProgressRequestBody(MultipartBody.FORM,
                    videoFile, new NetworkManager.ProgressListener() {
                        @Override
                        public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                            progress = (int) ((totalBytes - remainingBytes) * 100 / totalBytes);
                            // The video updates only on multiples of 4: with 75 nothing is posted,
                            // with 76 it is.
                            if (progress % 4 == 0) {
                                notificationBuilder.setContentTitle("正在分享..." + progress + "%");
                                notificationBuilder.setProgress(100, progress, false);
                                notification = notificationBuilder.build();
                                params.setProgress(progress);
                                progressObservable.notifyParamsChanged(params);
                                notificationManager.notify(params.getNotifyId(), notification);
                            }
                        }
                    });

            // The cover and video parts carry the files' names; their bodies stream the files
            // while the request is being written.
            RequestBody requestBody = new MultipartBody.Builder()
                    .addFormDataPart("userId", params.getUserId())
                    .addFormDataPart("longitude", params.getLongitude())
                    .addFormDataPart("latitude", params.getLatitude())
                    .addFormDataPart("addressPro", params.getProvince())
                    .addFormDataPart("adressCity", params.getCity())
                    .addFormDataPart("addressCounty", params.getDistrict())
                    .addFormDataPart("preciseposition", params.getPreciseposition())
                    .addFormDataPart("videointroduction", params.getVideointroduction())
                    .addFormDataPart("type", String.valueOf(params.getType()))
                    .addFormDataPart("origin", origin)
                    .addFormDataPart("extend_flag", extend_flag)
                    .addFormDataPart("extend", extend)
                    .addFormDataPart("coverSize", params.getScale())
                    .addFormDataPart("cover", coverFile.getName(), coverBody)
                    .addFormDataPart("video", videoFile.getName(), videoBody)
                    .addFormDataPart("commandtype", "addfastvideo")
                    .addFormDataPart("status", params.getStatusStr())
                    .setType(MultipartBody.FORM).build();
            // The callback updates params and observers on whatever thread calls it, and only
            // touches the notification through handler.
            networkManager.postBody(NetworkUtil.API_URL, requestBody, new ResponseCallback() {
                @Override
                public void onSuccess(String response) {
                    Logger.logInfo("SubVrecService", "返回值：" + response);
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject responseJson;
                        try {
                            responseJson = new JSONObject(response);
                            Message message = new Message();
                            // ret 1 maps to message 0 and status 0. Any other ret maps to message
                            // 1 and status 1. A reply without a "ret" key throws JSONException and
                            // ends in onFailure.
                            if (responseJson.getInt("ret") == 1) {
                                message.what = 0;
                                message.arg1 = params.getNotifyId();
                                params.setSubStatus(0);
                                progressObservable.notifyParamsChanged(params);
                                handler.sendMessage(message);
                            } else {
                                message.what = 1;
                                message.arg1 = params.getNotifyId();
                                params.setSubStatus(1);
                                progressObservable.notifyParamsChanged(params);
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors and empty replies reuse onFailure, so observers and the
                            // notification get the same failure state (status 1, message 1) as a
                            // network error.
                            onFailure(null, new IOException(e));
                        }
                    } else {
                        onFailure(null, new IOException("empty reply"));
                    }
                }

                @Override
                public void onFailure(Request request, IOException e) {
                    Logger.logInfo("SubVrecService", "onFailure：" + e.getMessage());
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = params.getNotifyId();
                    handler.sendMessage(message);
                    params.setSubStatus(1);
                    progressObservable.notifyParamsChanged(params);
                }
            });
        }
    }

    /**
     * 添加观察者
     */
    public void addObserver(Observer observer) {
        progressObservable.addObserver(observer);
    }

    /**
     * 重新上传
     */
    public void resumeUpload(Params params) {
        // Unlike startUpload this keeps the existing notify id and status, so the first
        // notification from run() carries the previous status, for example 1 after a failed
        // upload.
        new Thread(new UploadTask(params)).start();
    }

    public void removeObserver(Observer observer) {
        progressObservable.deleteObserver(observer);
    }

    static class ProgressObservable extends Observable {

        public void notifyParamsChanged(Params params) {
            // Observable only notifies while its changed flag is set and clears it afterwards, so
            // it must be set before every notify.
            setChanged();
            notifyObservers(params);

        }

    }

    /**
     * Returns the service instance directly, so it can only be used by clients in the same
     * process.
     */
    public class ServiceBinder extends Binder {
        public SubVrecService getService() {
            return SubVrecService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One builder is shared by all uploads; each notify call picks the upload's own
        // notification id.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setTicker("视频处理");
        notificationBuilder.setContentTitle("上传分享");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setSmallIcon(R.mipmap.icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R
                .mipmap.icon));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentTitle("正在分享..." + progress + "%");
        notificationBuilder.setProgress(100, progress, false);
        notification = notificationBuilder.build();
    }

    /**
     * what 0 means success and 1 means failure; arg1 carries the upload's notification id.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        notificationBuilder.setContentTitle("上传完成,已分享。");
                        notificationBuilder.setProgress(100, 100, false);
                        notification = notificationBuilder.build();
                        notificationManager.notify(msg.arg1, notification);
                        // The final title is posted and then the same id is cancelled at once,
                        // which removes the notification.
                        cancelNotification(msg.arg1);
                        break;
                    case 1:
                        notificationBuilder.setContentTitle("上传失败。");
                        notificationBuilder.setProgress(100, 100, false);
                        notification = notificationBuilder.build();
                        notificationManager.notify(msg.arg1, notification);
                        cancelNotification(msg.arg1);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Exceptions are printed here instead of propagating into the main looper.
                e.printStackTrace();
            }
        }

    };
}
