/*
 * Keeps the t_article table name and its create-if-missing SQL, which adds an autoincrement
 * integer id in front of the channelId, data and createTime text columns.
 */
package com.dortanor.yuanqiutianxia.db.table;

import java.io.Serializable;

public class TableArticle implements Serializable {

    public static final String TABLE_ARTICLE = "t_article" ;

    public static final String TABLE_ARTICLE_SQL = "create table if not exists " + TABLE_ARTICLE +
            "(id integer not null primary key autoincrement," +
            "channelId varchar(50),"+
            "data varchar(5000)," +
            "createTime varchar(20)" +
            ")";
}
