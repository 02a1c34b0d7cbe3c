/*
 * Article summary held as strings and read through getters. WorkAdapter and DiscussAdapter show
 * its title, and WorkAdapter also reads top and status.
 */
package com.dortanor.yuanqiutianxia.ui.news.entity;

public class News {

    private String article_type;
    private String articleid;
    private String author;
    private String cover1;
    private String cover2;
    private String cover3;
    private String covertype;
    private String createtime;
    private String nickname;
    /**
     * WorkAdapter parses status as a number that indexes its label table, and adds a pinned prefix
     * when top equals "1".
     */
    private String status;
    private String title;
    private String top;

    public String getArticle_type() {
        return article_type;
    }

    public String getArticleid() {
        return articleid;
    }

    /**
     * Second spelling of getArticleid; both return the same articleid field.
     */
    public String getArticleId() {
        return articleid;
    }

    public String getAuthor() {
        return author;
    }

    public String getCover1() {
        return cover1;
    }

    public String getCover2() {
        return cover2;
    }

    public String getCover3() {
        return cover3;
    }

    public String getCovertype() {
        return covertype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTop() {
        return top;
    }
}
