/*
 * The key is the URL itself, unchanged, so equal URLs share one key.
 */
package com.dortanor.yuanqiutianxia.utils;

/**
 * 图片地址 -> 标记ImageView/缓存用的键
 */
public class UrlUtil {

    public static String getKey(String url) {
        return url;
    }
}
