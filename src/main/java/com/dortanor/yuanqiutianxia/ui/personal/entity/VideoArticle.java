/*
 * Holds one article entry, which the personal-page fragments parse from the server's fileds array
 * with GsonUtil.fromJsonList and turn back into JSON with GsonUtil.toJson when an item is opened.
 * All eleven fields are strings with plain accessors and no validation.
 */
package com.dortanor.yuanqiutianxia.ui.personal.entity;

import java.io.Serializable;

public class VideoArticle implements Serializable {

    /**
     * ArticleFragment compares this string with "1" and "2" to pick the detail screen; any other
     * value, null included, opens the plain article screen.
     */
    private String article_type;
    private String articleid;
    private String arturl;
    private String author;
    /**
     * The three cover slots and covertype are stored independently; nothing here ties how many
     * covers are set to the covertype value.
     */
    private String cover1;
    private String cover2;
    private String cover3;
    private String covertype;
    private String createtime;
    /**
     * Kept as a string, so no numeric conversion happens here and an empty or non-numeric value is
     * stored unchanged.
     */
    private String readcount;
    private String title;

    public String getArticle_type() {
        return article_type;
    }

    public String getArticleid() {
        return articleid;
    }

    public String getArturl() {
        return arturl;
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

    public String getReadcount() {
        return readcount;
    }

    public String getTitle() {
        return title;
    }

    public void setArticle_type(String article_type) {
        this.article_type = article_type;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public void setArturl(String arturl) {
        this.arturl = arturl;
    }

    public void setAuthor(String author) {
        this.author = author;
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

    public void setCovertype(String covertype) {
        this.covertype = covertype;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setReadcount(String readcount) {
        this.readcount = readcount;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
