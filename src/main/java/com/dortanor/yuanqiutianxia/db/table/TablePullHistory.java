/*
 * Keeps the t_pull_history table name and its create SQL; the UNIQUE constraint rejects a second
 * row with the same articleId.
 */
package com.dortanor.yuanqiutianxia.db.table;

import java.io.Serializable;

public class TablePullHistory implements Serializable {

    public static final String TABLE_NAME = "t_pull_history";
    public static final String TABLE_PULL_SQL = "create table if not exists " + TABLE_NAME +
            "(id integer not null primary key autoincrement," +
            "articleId varchar(50) UNIQUE" +
            ")";
}
