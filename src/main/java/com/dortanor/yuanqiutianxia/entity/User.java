/*
 * Serializable user record with id, nickname, photo and linkphone. It has no setters and no
 * constructor arguments, so its private fields can only be filled from outside by reflection or
 * deserialization.
 */
package com.dortanor.yuanqiutianxia.entity;

import java.io.Serializable;

/**
 * 登录用户，保存在YQTX的USER_INFO中
 */
public class User implements Serializable {

    private String id;
    private String nickname;
    private String photo;
    private String linkphone;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getLinkphone() {
        return linkphone;
    }
}
