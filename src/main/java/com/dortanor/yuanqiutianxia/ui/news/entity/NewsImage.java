/*
 * One gallery entry parsed from the images array in NewsImagesDetail, pairing a photo with its
 * introduction text.
 */
package com.dortanor.yuanqiutianxia.ui.news.entity;

public class NewsImage {

    private String photo;
    private String introduction;

    public String getPhoto() {
        return photo;
    }

    public String getIntroduction() {
        return introduction;
    }
}
