/*
 * Reads the device's media store and local files. Image or video queries build a newest-first list
 * plus lists grouped by folder name and hand both to the callback, folders first, on the calling
 * thread. Other helpers give a file's size, a video's duration and the size of the app cache, and
 * delete that cache. The class holds no state, so the single instance only groups the query
 * methods.
 */
package com.dortanor.yuanqiutianxia.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.bumptech.glide.Glide;
import com.dortanor.yuanqiutianxia.ui.video.entity.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MediaUtils {

    public interface MediaLoadCallback {
        void onFoldersLoaded(HashMap<String, List<Media>> folders);

        void onMediaLoaded(List<Media> list);
    }

    private static final MediaUtils instance = new MediaUtils();

    public static MediaUtils getInstance() {
        return instance;
    }

    /**
     * 查询相册图片（在调用线程执行，须为工作线程），最新的在前
     */
    public void queryImages(Context context, boolean unused, MediaLoadCallback callback) {
        query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, callback);
    }

    /**
     * 查询视频，time为时长 mm:ss
     */
    public void queryVideos(Context context, boolean unused, MediaLoadCallback callback) {
        query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    private void query(Context context, Uri uri, boolean video, MediaLoadCallback callback) {
        List<Media> list = new ArrayList<>();
        HashMap<String, List<Media>> folders = new HashMap<>();
        // Column order matters: the loop reads the path at 0, the folder name at 1 and, for
        // videos, the duration at 2.
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " desc");
        // A null cursor still reaches both callbacks, with empty collections.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Media media = new Media();
                media.setPath(cursor.getString(0));
                if (video) {
                    media.setTime(TimeFormatter.formatDuration(cursor.getLong(2)));
                }
                list.add(media);
                // The same Media object goes into the flat list and into its folder list; a null
                // folder name becomes a null key, which HashMap accepts.
                if (!folders.containsKey(cursor.getString(1))) {
                    folders.put(cursor.getString(1), new ArrayList<Media>());
                }
                folders.get(cursor.getString(1)).add(media);
            }
            cursor.close();
        }
        callback.onFoldersLoaded(folders);
        callback.onMediaLoaded(list);
    }

    public static long getFileSizeByPath(String path) {
        return new File(path).length();
    }

    /**
     * 视频时长（毫秒），读取失败为0
     */
    public static long getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata returns null when the key is missing, and parseLong then throws, so
            // such files also reach the catch and report 0; the retriever is released on both
            // paths.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            return duration;
        } catch (Exception e) {
            try { retriever.release(); } catch (Exception ignored) { }
            return 0;
        }
    }

    /**
     * 清除缓存目录（含图片磁盘缓存），工作线程调用
     */
    public static void clearCache(Context context) {
        Glide.get(context).clearDiskCache();
        delete(context.getCacheDir());
    }

    public static String getCacheSize(Context context) {
        long size = size(context.getCacheDir());
        // Below 1 MiB the size shows whole KB, e.g. 5000 bytes gives 4KB; from 1 MiB up it shows
        // one decimal, e.g. 3500000 bytes gives 3.3MB.
        return size < 1024 * 1024 ? size / 1024 + "KB" : String.format(Locale.CHINA, "%.1fMB", size / 1024f / 1024f);
    }

    private static void delete(File dir) {
        for (File file : dir.listFiles()) {
            // Children go first so each directory is empty when its own delete runs; the cache
            // directory itself is kept.
            if (file.isDirectory()) {
                delete(file);
            }
            file.delete();
        }
    }

    private static long size(File file) {
        // A file counts its length; a directory counts only the sum of its children.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        for (File child : file.listFiles()) {
            size += size(child);
        }
        return size;
    }
}
