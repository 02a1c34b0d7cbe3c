/*
 * Holds one notice as six text fields: title, content, creation time, id, a link and a type value.
 * NoticeFragment turns each element of the server's notice array into one of these through Gson.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.entity;

import java.io.Serializable;

/**
 * Gson with default naming fills fields whose names match the JSON keys exactly, so renaming a
 * field leaves it null after parsing. Serializable lets a notice travel in an Intent or a Bundle.
 */
public class Notice implements Serializable {
    private String content;
    private String convertype;
    private String createtime;
    private String afficheid;
    private String title;
    private String linkurl;

    public void setContent(String content) {
        this.content = content;
    }

    public void setConvertype(String convertype) {
        this.convertype = convertype;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setAfficheid(String afficheid) {
        this.afficheid = afficheid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLinkurl(String linkurl) {
        this.linkurl = linkurl;
    }

    public String getContent() {
        return content;
    }

    public String getConvertype() {
        return convertype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getAfficheid() {
        return afficheid;
    }

    public String getTitle() {
        return title;
    }

    public String getLinkurl() {
        return linkurl;
    }
}
