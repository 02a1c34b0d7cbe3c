/*
 * Turns a Glide load into a synchronous call: get() waits on the request's future, and
 * SIZE_ORIGINAL on both sides keeps the decoded bitmap at full size with no downscaling.
 */
package com.dortanor.yuanqiutianxia.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class BitmapUtil {

    /**
     * 阻塞下载图片（工作线程调用），失败返回null
     */
    public static Bitmap loadBitmap(Context context, String url) {
        try {
            return Glide.with(context).load(url).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
        } catch (Exception e) {
            Logger.log("loadBitmap failed: " + url + " " + e);
            return null;
        }
    }
}
