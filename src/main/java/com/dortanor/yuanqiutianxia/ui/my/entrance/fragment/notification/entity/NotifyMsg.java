/*
 * Serializable holder for one notice: content, locdate and userid strings, each read and written
 * through plain getters and setters. The adapter displays content and the part of locdate before
 * its first space.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.notification.entity;

import java.io.Serializable;

public class NotifyMsg implements Serializable {

    private String content;
    private String locdate;
    private String userid;

    public String getContent() {
        return content;
    }

    public String getLocdate() {
        return locdate;
    }

    public String getUserid() {
        return userid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setLocdate(String locdate) {
        this.locdate = locdate;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
