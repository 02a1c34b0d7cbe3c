/*
 * Read-only record of one comment, holding ids, nickname, photo, text and creation time as
 * strings. With no setters, fields are filled only by reflection, such as a JSON parser, and stay
 * null otherwise.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.entity;

public class VrecComment {

    private String id;
    private String userId;
    private String nickname;
    private String photo;
    private String content;
    private String createtime;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }
}
