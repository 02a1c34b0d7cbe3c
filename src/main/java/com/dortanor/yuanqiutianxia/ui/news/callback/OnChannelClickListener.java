/*
 * Single callback that hands the tapped Channel to the listener.
 */
package com.dortanor.yuanqiutianxia.ui.news.callback;

import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;

/**
 * 频道栏点击回调
 */
public interface OnChannelClickListener {
    void onChannelClick(Channel channel);
}
