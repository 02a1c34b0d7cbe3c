/*
 * Shared key strings, each equal to its own constant name.
 */
package com.dortanor.yuanqiutianxia.utils;

public class Constants {

    /**
     * 最新资讯的millionSeconds（SharedPreferences键）
     */
    public static final String NEWS_HISTORY_MILLIONSECONDS = "NEWS_HISTORY_MILLIONSECONDS";
}
