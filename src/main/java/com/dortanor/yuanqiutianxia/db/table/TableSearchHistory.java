/*
 * Keeps the search history table name and its create SQL; the UNIQUE constraint on data rejects a
 * second row with the same text.
 */
package com.dortanor.yuanqiutianxia.db.table;

import java.io.Serializable;

/**
 * Introduction：搜索关键字的数据库表
 */
public class TableSearchHistory implements Serializable {

    public static final String TABLE_NAME = "t_search_history";
    public static final String TABLE_SEARCH_SQL = "create table if not exists " + TABLE_NAME +
            "(id integer not null primary key autoincrement," +
            "data varchar(50) UNIQUE" +
            ")";
}
