/*
 * Read-only holder of a collection notice's nickname, title and locdate, set only through
 * reflection or deserialization.
 */
package com.dortanor.yuanqiutianxia.ui.my.entrance.fragment.collection.entity;

public class CollectionMsg {

    private String nickname;
    private String title;
    private String locdate;

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getLocdate() {
        return locdate;
    }
}
