package com.dortanor.yuanqiutianxia.ui.news.callback;

import com.dortanor.yuanqiutianxia.ui.news.entity.Channel;

/**
 * 频道管理回调
 */
public interface ChannelActionListener {
    /** 拖动换位后 */
    void onRefresh();

    /** 点击我的频道 */
    void onChannelSelected(Channel c);

    /** 点击更多频道（从频道池中移出） */
    void onChannelRemoved(Channel c);

    /** 编辑模式下删除频道，action："delSel"（删除的是当前频道）或 "del" */
    void onChannelChanged(String action, Channel c);
}
