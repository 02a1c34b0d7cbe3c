/*
 * Plain serializable bean that keeps a channel id, a data string and a creation time, all as
 * strings. The names match the non-id columns that TableArticle creates, and nothing here parses
 * or checks them.
 */
package com.dortanor.yuanqiutianxia.db.dao;

import java.io.Serializable;

public class Article implements Serializable {
    private String channelId;
    private String data;
    private String createTime;

    public String getChannelId() {
        return channelId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getData() {
        return data;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }
}
