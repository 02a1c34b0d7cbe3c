package com.dortanor.yuanqiutianxia.utils;

/**
 * 图片地址 -> 标记ImageView/缓存用的键；各方法为同一个键
 */
public class UrlUtil {

    public static String getKey(String url) {
        return url;
    }

    public static String encodeUrl(String url) {
        return getKey(url);
    }

    public static String getImageUrl(String url) {
        return getKey(url);
    }

    public static String getUrlKey(String url) {
        return getKey(url);
    }

    public static String getUrlTag(String url) {
        return getKey(url);
    }

    public static String toKey(String url) {
        return getKey(url);
    }
}
