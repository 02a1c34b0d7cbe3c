/*
 * Holds one article's data as plain String fields, with a getter and setter for each and no logic
 * or checks of its own.
 */
package com.dortanor.yuanqiutianxia.ui.my.workmanage.entity;

import java.io.Serializable;

/**
 * Serializable lets a whole article be put into an Intent or a Bundle. Every field starts as null
 * and stays null until its setter is called or a JSON parser fills it.
 */
public class Work implements Serializable {
    /**
     * Status is kept as text, so callers must compare it as a string, such as "0" against "2", and
     * not as a number.
     */
    private String status;
    private String title;
    /**
     * Five separate label slots, lable1 to lable5, rather than a list. A caller that wants every
     * label must read all five and skip the null or empty ones.
     */
    private String lable1;
    private String lable2;
    private String lable3;
    private String lable4;
    private String lable5;
    /**
     * Commenting, play, recommend and the other counter-like fields are text. Any arithmetic or
     * sorting on them first needs a parse, which fails on null or non-numeric text.
     */
    private String commenting;
    private String play;
    private String recommend;
    /**
     * Both timestamps are strings, so ordering them by value works only if the server's text
     * format sorts in time order.
     */
    private String createTime;
    private String content;
    private String articleId;
    private String interaction;
    /**
     * Up to three cover slots, cover1 to cover3, sit beside a coverType value. Nothing here ties
     * how many covers are filled to coverType, so a caller reading covers must handle null slots.
     */
    private String coverType;
    private String cover1;
    private String cover2;
    private String cover3;
    private String updateTime;
    private String articleType;
    private String collection;
    private String arturl;
    private String reading;
    private String author;
    /**
     * Top is also text, so a pin check has to compare strings, as with status.
     */
    private String top;
    private String forwarding;
    private String fieldId;
    private String finishread;

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getLable1() {
        return lable1;
    }

    public String getLable2() {
        return lable2;
    }

    public String getLable3() {
        return lable3;
    }

    public String getLable4() {
        return lable4;
    }

    public String getLable5() {
        return lable5;
    }

    public String getCommenting() {
        return commenting;
    }

    public String getPlay() {
        return play;
    }

    public String getRecommend() {
        return recommend;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public String getArticleId() {
        return articleId;
    }

    public String getInteraction() {
        return interaction;
    }

    public String getCoverType() {
        return coverType;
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

    public String getUpdateTime() {
        return updateTime;
    }

    public String getArticleType() {
        return articleType;
    }

    public String getCollection() {
        return collection;
    }

    public String getArturl() {
        return arturl;
    }

    public String getReading() {
        return reading;
    }

    public String getAuthor() {
        return author;
    }

    public String getTop() {
        return top;
    }

    public String getForwarding() {
        return forwarding;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFinishread() {
        return finishread;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLable1(String lable1) {
        this.lable1 = lable1;
    }

    public void setLable2(String lable2) {
        this.lable2 = lable2;
    }

    public void setLable3(String lable3) {
        this.lable3 = lable3;
    }

    public void setLable4(String lable4) {
        this.lable4 = lable4;
    }

    public void setLable5(String lable5) {
        this.lable5 = lable5;
    }

    public void setCommenting(String commenting) {
        this.commenting = commenting;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public void setInteraction(String interaction) {
        this.interaction = interaction;
    }

    public void setCoverType(String coverType) {
        this.coverType = coverType;
    }

    public void setCover1(String cover1) {
        this.cover1 = cover1;
    }

    public void setCover2(String cover2) {
        this.cover2 = cover2;
    }

    public void setCover3(String cover3) {
        this.cover3 = cover3;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public void setArturl(String arturl) {
        this.arturl = arturl;
    }

    public void setReading(String reading) {
        this.reading = reading;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public void setForwarding(String forwarding) {
        this.forwarding = forwarding;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public void setFinishread(String finishread) {
        this.finishread = finishread;
    }
}
