/*
 * Started service that downloads an APK from the "url" extra into an app storage folder and shows
 * progress in notification id 1. It opens the system installer only when the downloaded file's
 * signatures equal the installed app's. onStartCommand builds the ongoing notification and runs
 * downloadRunnable on a new thread. The HTTP callback streams the body to apkFile and sends a
 * message to handler, which either starts the installer (what 0) or shows a failure (what 1), then
 * cancels the notification and stops the service. Download state lives in instance fields shared
 * by the worker and the callback.
 */
package com.dortanor.yuanqiutianxia.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dortanor.yuanqiutianxia.R;
import com.dortanor.yuanqiutianxia.http.NetworkManager;
import com.dortanor.yuanqiutianxia.utils.Logger;
import com.dortanor.yuanqiutianxia.utils.NetworkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UAPPService extends Service {
    private final String TAG = "UAPPService";
    private NotificationManager notificationManager = null;
    private android.support.v7.app.NotificationCompat.Builder notificationBuilder = null;
    private Notification notification = null;
    /**
     * Reset to 0 at the start of each download and increased by every read.
     */
    private int downloadedBytes = 0;
    private int readCount = 0;
    /**
     * OkHttp reports -1 when the length is unknown, in which case percent stays 0.
     */
    private long totalBytes = 0;
    private int percent = 0;
    /**
     * Also used when the "fileName" extra is missing or empty.
     */
    private String fileName = "yqtx.apk";
    private String url = "";
    private File apkFile;
    /**
     * Explicit intent for this service, used by handler to stop it.
     */
    private Intent intent = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notificationManager != null) {
            notificationManager.cancel(1);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as the system passes when it restarts a sticky service, stops the service
        // without downloading.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        this.intent = new Intent(this, UAPPService.class);
        fileName = intent.getStringExtra("fileName");
        url = intent.getStringExtra("url");
        if (TextUtils.isEmpty(fileName)) {
            fileName = "yqtx.apk";
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this);
        notificationBuilder.setTicker("开始下载");
        notificationBuilder.setContentTitle("下载更新");
        notificationBuilder.setAutoCancel(false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setSmallIcon(R.mipmap.icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R
                .mipmap.icon));
        notificationBuilder.setShowWhen(false);
        notificationBuilder.setContentTitle("下载中..." + percent + "%");
        notificationBuilder.setProgress(100, percent, false);
        notificationBuilder.setOngoing(true);
        notificationBuilder.setShowWhen(false);
        notification = notificationBuilder.build();
        // Each start command launches another download thread; all of them share id 1 and the same
        // fields.
        notificationManager.notify(1, notification);

        new Thread(downloadRunnable).start();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 取消通知
     */
    public void cancelNotification(int id) {
        notificationManager.cancel(id);
    }

    /**
     * Compares the archive's signature array with the installed package's, element by element and
     * in order. It returns false when the archive can't be parsed or has no signatures, or when
     * the package lookup fails.
     */
    private boolean hasMatchingSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                    PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && installed.signatures != null
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // apkFile is set by downloadRunnable before any message is sent, so it is
                    // non-null here.
                    Uri uri = Uri.fromFile(apkFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(intent);
                    notificationBuilder.setContentTitle("下载完成,点击安装。");
                    notification = notificationBuilder.build();
                    notificationManager.notify(1, notification);
                    // The title is posted and then id 1 is cancelled at once, removing the ongoing
                    // notification.
                    cancelNotification(1);
                    stopService(UAPPService.this.intent);
                    break;
                case 1:
                    notificationBuilder.setContentTitle("下载失败。");
                    notification = notificationBuilder.build();
                    notificationManager.notify(1, notification);
                    cancelNotification(1);
                    stopService(UAPPService.this.intent);
                    break;
                // The shown code only sends 0 or 1; any other value just clears the notification
                // and stops the service.
                default:
                    cancelNotification(1);
                    stopService(UAPPService.this.intent);
                    break;

            }
        }
    };

    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            // One Message is obtained up front with what 0 and is sent from whichever path ends
            // the download; failure paths set what to 1 before sending it.
            final Message message = handler.obtainMessage(0);
            downloadedBytes = 0;
            try {
                // createNewFile only runs for a missing file; the FileOutputStream below truncates
                // an existing one.
                apkFile = new File(NetworkUtil.getStorageDir(UAPPService.this, "/zdkj/apk"), fileName);
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                }

                NetworkManager.getInstance(UAPPService.this).getAsync(url, new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        message.what = 1;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        InputStream inputStream = null;
                        FileOutputStream fileOutputStream = null;
                        byte[] buffer = new byte[2048];
                        try {
                            totalBytes = response.body().contentLength();
                            inputStream = response.body().byteStream();
                            fileOutputStream = new FileOutputStream(apkFile);
                            while ((readCount = inputStream.read(buffer)) != -1) {
                                downloadedBytes += readCount;
                                fileOutputStream.write(buffer, 0, readCount);
                                Logger.logInfo(TAG, "current------>" + downloadedBytes);
                                // Example: 1,500,000 of 3,000,000 bytes gives 150,000,000 /
                                // 3,000,000 = 50; the 100L makes the product a long so it can't
                                // overflow int.
                                percent = totalBytes > 0 ? (int) (downloadedBytes * 100L / totalBytes) : 0;
                                // Only multiples of 5 update the notification; many reads can land
                                // on the same percentage, so one update may repeat.
                                if (percent % 5 == 0) {
                                    notificationBuilder.setContentTitle("下载中..." + percent +
                                            "%");
                                    notificationBuilder.setProgress(100, percent, false);
                                    notification = notificationBuilder.build();
                                    notificationManager.notify(1, notification);
                                }
                            }
                            fileOutputStream.flush();
                            // A signature mismatch turns the message into a failure, so the
                            // installer is not opened; the file stays on disk.
                            if (!hasMatchingSignature(apkFile)) {
                                Logger.logInfo(TAG, "apk signature mismatch");
                                message.what = 1;
                            }
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            Logger.logInfo(TAG, e.toString());
                            message.what = 1;
                            handler.sendMessage(message);
                        } finally {
                            // Both streams are closed whatever happened above; a close error is
                            // only logged.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            } catch (IOException e) {
                                Logger.logInfo(TAG, e.toString());
                            }
                        }
                    }
                });

            } catch (IOException e) {
                // Failure to create the file reports a failure; any other exception is only
                // printed and sends no message.
                e.printStackTrace();
                message.what = 1;
                handler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
