/*
 * Read-only comment record whose fields are all strings. Numeric-looking values such as favor and
 * commentnum must be parsed by the caller. It is the type passed to OnCommentClickListener.
 */
package com.dortanor.yuanqiutianxia.ui.news.entity;

public class NewsComment {

    private String id;
    private String photo;
    private String username;
    private String rtime;
    private String favor;
    private String commentnum;
    private String content;

    public String getId() {
        return id;
    }

    public String getPhoto() {
        return photo;
    }

    public String getUsername() {
        return username;
    }

    public String getRtime() {
        return rtime;
    }

    public String getFavor() {
        return favor;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public String getContent() {
        return content;
    }
}
