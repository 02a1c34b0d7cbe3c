/*
 * Thin wrapper over one named SharedPreferences file, private to the app. Missing keys read as
 * false or the empty string, and writes use apply(), which updates memory at once and writes to
 * disk in the background. Each getInstance call builds a new wrapper. The two user getters parse
 * JSON text stored under fixed keys through GsonUtil.
 */
package com.dortanor.yuanqiutianxia.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dortanor.yuanqiutianxia.entity.MediaUser;
import com.dortanor.yuanqiutianxia.entity.User;

public class SharedPreferencesUtil {

    private final SharedPreferences prefs;

    private SharedPreferencesUtil(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SharedPreferencesUtil getInstance(Context context, String name) {
        return new SharedPreferencesUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * 已登录(USER_STATUS)时返回USER_INFO中的用户，否则null
     */
    public User getUser() {
        // USER_INFO is parsed only while the USER_STATUS flag is true, so a stored profile is
        // ignored after that flag is cleared.
        return getBoolean("USER_STATUS") ? GsonUtil.fromJson(getString("USER_INFO"), User.class) : null;
    }

    /**
     * 自媒体用户资料(MEDIA_USER)，没有时为null
     */
    public MediaUser getMediaUser() {
        return GsonUtil.fromJson(getString("MEDIA_USER"), MediaUser.class);
    }
}
