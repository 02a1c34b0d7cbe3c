/*
 * Reads the channel list stored as JSON under CHANNEL_CACHE in the YQTX preferences and turns it
 * back into Channel objects.
 */
package com.dortanor.yuanqiutianxia.ui.news.channel;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;
import com.dortanor.yuanqiutianxia.utils.GsonUtil;
import com.dortanor.yuanqiutianxia.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器下发的全部频道（queryIndexField 保存在 CHANNEL_CACHE 中）
 */
public class ChannelCache {

    public static List<Channel> getChannels(Context context) {
        String json = SharedPreferencesUtil.getInstance(context, "YQTX").getString("CHANNEL_CACHE");
        List<Channel> channels = new ArrayList<Channel>();
        // A missing or empty stored string yields an empty list rather than null, so callers can
        // iterate the result without a check.
        if (!TextUtils.isEmpty(json)) {
            List<Channel> list = GsonUtil.fromJsonList(json, new TypeToken<List<Channel>>() {
            }.getType());
            // Copying into a fresh ArrayList hands the caller a list of its own that it can
            // modify.
            channels.addAll(list);
        }
        return channels;
    }
}
