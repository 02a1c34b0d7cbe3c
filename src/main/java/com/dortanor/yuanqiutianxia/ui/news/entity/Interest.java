/*
 * Holds one interest item as plain strings: its id and type, eight image slots plus a cover,
 * author details, status, intro text, counters and position text. No constructor or setter assigns
 * the fields, so they stay null unless something fills them by reflection, such as a Gson parse.
 * Being Serializable, an instance can be put into an Intent or Bundle extra.
 */
package com.dortanor.yuanqiutianxia.ui.news.entity;

import java.io.Serializable;

public class Interest implements Serializable {

    private String id;
    private String type;
    private String imgcount;
    /**
     * img1 to img8 are separate fields, not an array, so code that walks them has to call each
     * getter by name.
     */
    private String img1;
    private String img2;
    private String img3;
    private String img4;
    private String img5;
    private String img6;
    private String img7;
    private String img8;
    private String cover;
    private String coverSize;
    private String photo;
    private String author;
    private String nickname;
    private String status;
    private String videointroduction;
    /**
     * The three counters are strings, not numbers, so callers must parse them and handle null or
     * non-numeric text themselves.
     */
    private String collectioncount;
    private String commentcount;
    private String praisedcount;
    private String preciseposition;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImgcount() {
        return imgcount;
    }

    public String getImg1() {
        return img1;
    }

    public String getImg2() {
        return img2;
    }

    public String getImg3() {
        return img3;
    }

    public String getImg4() {
        return img4;
    }

    public String getImg5() {
        return img5;
    }

    public String getImg6() {
        return img6;
    }

    public String getImg7() {
        return img7;
    }

    public String getImg8() {
        return img8;
    }

    public String getCover() {
        return cover;
    }

    public String getCoverSize() {
        return coverSize;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAuthor() {
        return author;
    }

    public String getNickname() {
        return nickname;
    }

    public String getStatus() {
        return status;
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

    public String getPraisedcount() {
        return praisedcount;
    }

    public String getPreciseposition() {
        return preciseposition;
    }
}
