/*
 * Plain serializable bean that keeps an article id, a data string and a creation time, all as
 * strings. The names match the non-id columns that TableArticleDetail creates, and no value is
 * checked here.
 */
package com.dortanor.yuanqiutianxia.db.dao;

import java.io.Serializable;

public class ArticleDetail implements Serializable {
    private String articleId;
    private String data;
    private String createTime;

    public String getArticleId() {
        return articleId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getData() {
        return data;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }
}
