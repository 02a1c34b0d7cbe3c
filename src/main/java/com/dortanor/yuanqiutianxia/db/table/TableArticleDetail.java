/*
 * Keeps the t_article_detail table name and its create-if-missing SQL, which adds an autoincrement
 * integer id in front of the articleId, data and createTime text columns.
 */
package com.dortanor.yuanqiutianxia.db.table;

import java.io.Serializable;

public class TableArticleDetail implements Serializable {

    public static final String TABLE_ARTICLE_DETAIL = "t_article_detail" ;

    public static final String TABLE_ARTICLE_DETAIL_SQL = "create table if not exists " + TABLE_ARTICLE_DETAIL +
            "(id integer not null primary key autoincrement," +
            "articleId varchar(50),"+
            "data varchar(5000)," +
            "createTime varchar(20)" +
            ")";
}
