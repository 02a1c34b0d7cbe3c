/*
 * Plain data holder for one comment record. It has eleven string fields, each with a getter and
 * setter that copy the value straight in or out with no checks, so null and empty values pass
 * through unchanged.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.comment.entity;

import java.io.Serializable;

/**
 * Implements Serializable without a serialVersionUID, so the runtime derives one from the class
 * shape; adding, removing or retyping a field changes it, and earlier serialized copies no longer
 * read back.
 */
public class CommentMsg implements Serializable {

    private String type;
    private String onelevelcontent;
    private String cid;
    private String content;
    private String photo;
    private String id;
    private String userid;
    private String username;
    /**
     * Every field, including favor and rtime, is a String, so any number or time parsing is left
     * to whoever reads them.
     */
    private String favor;
    private String newsid;
    private String rtime;


    public String getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public String getFavor() {
        return favor;
    }

    public String getId() {
        return id;
    }

    public String getNewsid() {
        return newsid;
    }

    public String getOnelevelcontent() {
        return onelevelcontent;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRtime() {
        return rtime;
    }

    public String getType() {
        return type;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNewsid(String newsid) {
        this.newsid = newsid;
    }

    public void setOnelevelcontent(String onelevelcontent) {
        this.onelevelcontent = onelevelcontent;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setRtime(String rtime) {
        this.rtime = rtime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
