/*
 * Process-wide LRU bitmap cache. Every get, put and remove goes through UrlUtil.getKey(url), so
 * URLs mapping to the same key share one entry.
 */
package com.dortanor.yuanqiutianxia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存（ImageUtils.loadImage加载成功后放入）
 */
public class XCCacheManager {

    private static XCCacheManager instance;

    /**
     * Capacity is one eighth of the VM heap limit, counted in KB to match sizeOf. A 256 MB limit
     * gives 262144 / 8 = 32768 KB, and once that is exceeded the least recently used bitmaps are
     * evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * synchronized makes concurrent first calls build only one instance.
     */
    public static synchronized XCCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new XCCacheManager();
        }
        return instance;
    }

    public Bitmap getBitmap(String url) {
        return cache.get(UrlUtil.getKey(url));
    }

    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(UrlUtil.getKey(url), bitmap);
    }

    public void removeBitmap(String url) {
        cache.remove(UrlUtil.getKey(url));
    }
}
