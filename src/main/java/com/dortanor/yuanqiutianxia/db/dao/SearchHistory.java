/*
 * Serializable holder with a single String field, data, which reflective mapping pairs with a
 * column of the same name.
 */
package com.dortanor.yuanqiutianxia.db.dao;

import java.io.Serializable;

/**
 * 搜索历史（t_search_history）的一行
 */
public class SearchHistory implements Serializable {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
