/*
 * Bound service that uploads a list of picture files one at a time and then submits them as one
 * album post, with progress shown in a notification. uploadMedia gives each job a new notification
 * id and runs an UploadTask on a new thread. The task posts each file synchronously and collects
 * the returned urls. Only if every file produced one does it send the album request
 * asynchronously. Status goes into Params and is forwarded to SubVrecService.progressObservable,
 * and the final result reaches the handler. onCreate must run before uploadMedia or
 * cancelNotification, because it creates the notification objects they use.
 */
package com.dortanor.yuanqiutianxia.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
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
import com.dortanor.yuanqiutianxia.ui.video.entity.Media;
import com.dortanor.yuanqiutianxia.ui.video.entity.Params;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Observable;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAlbumService extends Service {

    /**
     * Static, so ids keep rising across service instances in one process; the first upload gets 1
     * because the seed is incremented before it is used.
     */
    private static int notifyIdSeed = 0;
    private NotificationManager notificationManager = null;
    /**
     * One builder is shared by all uploads and by the handler, so a title set for one job stays
     * until another call changes it.
     */
    private NotificationCompat.Builder notificationBuilder = null;
    private Notification notification = null;
    /**
     * One value for every running upload; each progress callback overwrites it before the
     * notification is built.
     */
    private int progress = 0;
    private ParamsObservable paramsObservable = new ParamsObservable();
    private Binder binder = new LocalBinder();


    /**
     * Relies on onCreate having set notificationManager.
     */
    public void cancelNotification(int notifyId) {
        notificationManager.cancel(notifyId);
    }

    public void uploadMedia(List<Media> mediaList, Params params) {

        notifyIdSeed++;
        params.setNotifyId(notifyIdSeed);
        // -2 is published when the task starts; the task later sets 0 when the album post returns
        // ret 1, and 1 on any failure.
        params.setSubStatus(-2);
        // Each call starts its own thread, so several albums can upload at once while sharing the
        // builder and the progress field.
        new Thread(new UploadTask(mediaList,params)).start();
    }

    /**
     * publish never notifies this Observable's own observers; it only hands the same Params object
     * to SubVrecService.progressObservable.
     */
    private class ParamsObservable extends Observable {
        public void publish(Params params) {
            SubVrecService.progressObservable.notifyParamsChanged(params);
        }
    }

    private class UploadTask implements Runnable {

        private Params params;
        private List<Media> mediaList;

        public UploadTask(List<Media> mediaList, Params params) {
            this.params = params;
            this.mediaList = mediaList;
        }

        @Override
        public void run() {

            Logger.logInfo("开启上传线程","params ："+ params.getNotifyId());

            // Publishes the -2 status before any file is sent.
            paramsObservable.publish(params);

            NetworkManager manager = NetworkManager.getInstance(SubAlbumService.this);
            JSONArray jsonArray = new JSONArray();
            // Files go up strictly one after another, because postSync blocks this thread until
            // each reply arrives.
            for (Media media : mediaList) {
                File file = new File(media.getPath());
                RequestBody file_body = NetworkManager.createProgressRequestBody(MultipartBody.FORM, file, new NetworkManager.ProgressListener() {
                    @Override
                    public void onProgress(long totalSize, long remainingBytes, boolean done) {

                        // This is the percentage of the current file, not of the whole album, so
                        // the bar restarts for each image. The arithmetic is in long; with
                        // totalSize 1000 and remainingBytes 240 it gives 100*760/1000 = 76.
                        progress = (int) (100 * (totalSize - remainingBytes) / totalSize);
                        // only refresh the notification on every second percent
                        if (progress % 2 == 0) {
                            notificationBuilder.setContentTitle("正在上传" + progress + "%");
                            notificationBuilder.setProgress(100, progress, false);
                            notification = notificationBuilder.build();
                            params.setProgress(progress);
                            paramsObservable.publish(params);
                            // Runs on the upload thread, not through the handler.
                            notificationManager.notify(params.getNotifyId(),notification);
                        }
                    }
                });
                // These values are read again for each file and sent with every request.
                String origin = NetworkUtil.getOrigin();
                String extend_flag = NetworkUtil.getExtendFlag();
                String extend = NetworkUtil.getExtend();
                RequestBody requestBody = new MultipartBody.Builder()
                        .addFormDataPart("commandtype", "imageUpload")
                        .addFormDataPart("origin", origin)
                        .addFormDataPart("extend_flag", extend_flag)
                        .addFormDataPart("extend", extend)
                        .addFormDataPart("upload_file", file.getName(), file_body)
                        .setType(MultipartBody.FORM)
                        .build();

                // Blocks until the reply comes back; an empty result adds no entry to jsonArray.
                String result = manager.postSync(NetworkUtil.API_URL, requestBody);
                Logger.log("上传图集：" + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Reads data.url from the reply. A missing key or a body that cannot be
                        // parsed throws JSONException, which is printed and leaves this file out
                        // of jsonArray, so the count check below then fails the album.
                        JSONObject reply = new JSONObject(result);
                        JSONObject image = new JSONObject();
                        image.put("path", reply.getJSONObject("data").getString("url"));
                        jsonArray.put(image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            Logger.log(jsonArray.toString());
            if (jsonArray.length() < mediaList.size()) {
                // an image did not upload: the album fails rather than going out without it
                params.setSubStatus(1);
                paramsObservable.publish(params);
                // obtainMessage(1, id, 0) sets what to 1 and arg1 to the notification id, the form
                // the handler reads.
                handler.sendMessage(handler.obtainMessage(1, params.getNotifyId(), 0));
                return;
            }
            String origin = NetworkUtil.getOrigin();
            String extend_flag = NetworkUtil.getExtendFlag();
            String extend = NetworkUtil.getExtend();
            // imgs carries the JSON array as text, with one object holding a path key per uploaded
            // file, in upload order; coverSize comes from getScale and status from getStatusStr.
            RequestBody formBody = new MultipartBody.Builder()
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
                    .addFormDataPart("imgs", jsonArray.toString())
                    .addFormDataPart("coverSize", params.getScale())
                    .addFormDataPart("commandtype", "addFastImgs")
                    .addFormDataPart("status", params.getStatusStr())
                    .setType(MultipartBody.FORM)
                    .build();

            // postBody returns at once, and the callback reports the outcome later, after run has
            // already returned.
            manager.postBody(NetworkUtil.API_URL, formBody, new ResponseCallback() {
                @Override
                public void onSuccess(String result) {

                    Logger.logInfo("SubAlbumService","返回值："+result);

                    if (!TextUtils.isEmpty(result)) {
                        try {
                            Message message = new Message();
                            JSONObject jsonObject = new JSONObject(result);
                            // Only a ret of exactly 1 counts as success; any other value fails the
                            // album, and a missing ret throws JSONException, which leads to
                            // onFailure.
                            if (jsonObject.getInt("ret") == 1) {
                                message.what = 0;
                                message.arg1 = params.getNotifyId();
                                params.setSubStatus(0);
                                paramsObservable.publish(params);
                                handler.sendMessage(message);
                            } else {
                                message.what = 1;
                                message.arg1 = params.getNotifyId();
                                params.setSubStatus(1);
                                paramsObservable.publish(params);
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors and empty replies both go through onFailure with a null
                            // request, so every failure path sets status 1 and sends what 1.
                            onFailure(null, new IOException(e));
                        }

                    } else {
                        onFailure(null, new IOException("empty reply"));
                    }
                }

                @Override
                public void onFailure(Request request, IOException exception) {

                    Logger.logInfo("SubAlbumService","onFailure："+exception.getMessage());

                    // Here the handler message is sent before status 1 is published, the reverse
                    // of the order in onSuccess.
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = params.getNotifyId();
                    handler.sendMessage(message);

                    params.setSubStatus(1);
                    paramsObservable.publish(params);
                }
            });

        }
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance.
        return binder;
    }

    public class LocalBinder extends Binder {

        /**
         * Gives clients in the same process the service object itself, so they can call
         * uploadMedia and cancelNotification directly.
         */
        public SubAlbumService getService() {
            return SubAlbumService.this;
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setTicker("视频处理");
        notificationBuilder.setContentTitle("上传分享");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setOngoing(false);
        notificationBuilder.setSmallIcon(R.mipmap.icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
        notificationBuilder.setShowWhen(false);
        // Replaces the title set a few lines above; progress is still 0 here, so the first title
        // shown ends in 0%.
        notificationBuilder.setContentTitle("正在分享..." + progress + "%");
        notificationBuilder.setProgress(100, progress, false);
        notification = notificationBuilder.build();
    }

    /**
     * Built with the no-argument constructor while the service object is created, so it runs on
     * the main thread's looper; the upload thread and the network callback deliver the final
     * result here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try {
                // what: 0 = upload succeeded, 1 = upload failed; arg1 = notification id
                switch (msg.what) {
                    case 0:
                        notificationBuilder.setContentTitle("上传完成,已分享。");
                        notificationBuilder.setProgress(100, 100, false);
                        notification = notificationBuilder.build();
                        // The final title is posted and then cancelled straight away, so the
                        // notification is removed rather than left on screen.
                        notificationManager.notify(msg.arg1, notification);
                        cancelNotification(msg.arg1);
                        break;
                    case 1:
                        notificationBuilder.setContentTitle("上传失败。");
                        notificationBuilder.setProgress(100, 100, false);
                        notification = notificationBuilder.build();
                        notificationManager.notify(msg.arg1, notification);
                        cancelNotification(msg.arg1);
                        break;
                }
            } catch (Exception e) {
                // Any exception while the notification is updated is only printed, and the handler
                // carries on.
                e.printStackTrace();
            }
        }
    };
}
