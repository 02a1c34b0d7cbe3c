/*
 * Serializable record of one feed entry (author, cover, video or album images, counters and
 * place), so it can travel whole in a Bundle. It has no setters or constructor, so fields get
 * values only through deserialization or reflection. Getters expose every field except img1 to
 * img8. Counts and the creation time are kept as strings, and imgcount is the only int.
 */
package com.dortanor.yuanqiutianxia.ui.vrec.entity;

import java.io.Serializable;

public class Discovery implements Serializable {

    private String id;
    private String author;
    private String nickname;
    private String photo;
    private String cover;
    private String videourl;
    private String status;
    private String type;
    private int imgcount;
    // img1..img8: the album's images, read by key from GsonUtil.toJson(...) in VrecVideoActivity
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    private String img6;
    private String img7;
    private String img8;
    private String playvolume;
    private String createtime;
    private String videointroduction;
    /**
     * Counters arrive as text and must be parsed before any arithmetic.
     */
    private String collectioncount;
    private String commentcount;
    private String preciseposition;

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public String getCover() {
        return cover;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public int getImgcount() {
        return imgcount;
    }

    public String getPlayvolume() {
        return playvolume;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getVideointroduction() {
        return videointroduction;
    }

    public String getCollectioncount() {
        return collectioncount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public String getPreciseposition() {
        return preciseposition;
    }
}
