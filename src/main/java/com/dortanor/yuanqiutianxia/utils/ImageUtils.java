/*
 * Screen measurements plus Glide-based image loading and JPEG saving. loadImageWithCallback
 * fetches through the application-wide Glide and caches every result in XCCacheManager under the
 * UrlUtil key. It displays the result as a CustomShapeView only when the view's tag still matches,
 * then hands the bitmap and the URL's file name to the callback. saveBitmapToFile can take that
 * name, and both save methods share one JPEG writer.
 */
package com.dortanor.yuanqiutianxia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dortanor.yuanqiutianxia.ui.view.CustomShapeView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Invoked from Glide's onResourceReady, which runs on the main thread, after the bitmap is
     * cached and possibly shown.
     */
    public interface BitmapCallback {
        /**
         * @param key 图片地址的文件名，作为saveBitmapToFile的文件名
         */
        void onBitmapReady(Bitmap bitmap, String key);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 =
        // 5.0, so 5 px; 10 dp gives 15.5, so 15 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // getIdentifier gives 0 when the name is not found in the "android" package, and
        // getDimensionPixelSize(0) then throws Resources.NotFoundException.
        return context.getResources().getDimensionPixelSize(
                context.getResources().getIdentifier("status_bar_height", "dimen", "android"));
    }

    public static void loadImage(Context context, ImageView view, CustomShapeView.Shape shape, String url) {
        loadImageWithCallback(context, view, shape, url, null);
    }

    /**
     * 加载图片并按形状显示；调用方先用UrlUtil的键setTag，ImageView已被复用给别的地址时不显示。
     * 用Application的Glide：图片会放入XCCacheManager，不能随页面销毁被回收
     */
    public static void loadImageWithCallback(final Context context, final ImageView view, final CustomShapeView.Shape shape,
                                             final String url, final BitmapCallback callback) {
        // DiskCacheStrategy.SOURCE keeps only the downloaded original on disk, not the decoded
        // result.
        Glide.with(context.getApplicationContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // Caching comes before the tag check, so a bitmap that arrives after the view was
                // reused is still kept for later lookups.
                XCCacheManager.getInstance(context).putBitmap(url, bitmap);
                if (UrlUtil.getKey(url).equals(view.getTag())) {
                    view.setImageDrawable(new CustomShapeView(bitmap, shape));
                }
                if (callback != null) {
                    // The name is the text after the last '/': ".../img/a.jpg" gives "a.jpg". A
                    // URL without '/' is passed whole, since lastIndexOf gives -1 and substring(0)
                    // returns everything.
                    callback.onBitmapReady(bitmap, url.substring(url.lastIndexOf('/') + 1));
                }
            }
        });
    }

    /**
     * 保存到 存储目录/IMG/fileName
     */
    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String fileName) {
        // FileOutputStream replaces any existing file with that name.
        return save(bitmap, new File(NetworkUtil.getStorageDir(context, "/IMG"), fileName));
    }

    /**
     * 保存到缓存目录，返回路径；bitmap为空或失败返回null
     */
    public static String saveBitmapToTempFile(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // The name carries the current millisecond count, so two calls in the same millisecond
        // write to the same file.
        File file = new File(context.getCacheDir(), "cover_" + System.currentTimeMillis() + ".jpg");
        return save(bitmap, file) ? file.getAbsolutePath() : null;
    }

    private static boolean save(Bitmap bitmap, File file) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 of 100 drops any alpha channel. compress returns false when
            // encoding fails, and that false becomes the result.
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return saved;
        } catch (IOException e) {
            Logger.log("save bitmap failed: " + file + " " + e);
            return false;
        }
    }
}
