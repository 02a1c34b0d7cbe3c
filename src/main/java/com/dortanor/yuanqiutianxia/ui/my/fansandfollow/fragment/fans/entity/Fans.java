/*
 * Holds one fan record as plain string properties, each with a getter and a setter. It implements
 * Serializable, so a whole record can be written and read with Java serialization, for example as
 * an Intent extra. No setter parses, checks or converts its value, and every field stays null
 * until it is set.
 */
package com.dortanor.yuanqiutianxia.ui.my.fansandfollow.fragment.fans.entity;

import java.io.Serializable;

public class Fans implements Serializable{

    /**
     * Every property is kept as the raw string it was given, including flag-like ones such as
     * isaudit and isfocus. Any comparison on them therefore has to be on text, not on booleans or
     * numbers.
     */
    private String active;
    private String ctime;
    private String cuserid;
    private String email;
    private String flag;
    private String id;
    private String introduction;
    private String isaudit;
    private String isfocus;
    /**
     * nickName and nickname are two separate fields with their own accessors. Setting one leaves
     * the other unchanged, so a record may carry either, both or neither.
     */
    private String nickName;
    private String nickname;
    private String photo;
    private String type;
    private String userid;

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getCuserid() {
        return cuserid;
    }

    public void setCuserid(String cuserid) {
        this.cuserid = cuserid;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIsaudit() {
        return isaudit;
    }

    public void setIsaudit(String isaudit) {
        this.isaudit = isaudit;
    }

    public String getIsfocus() {
        return isfocus;
    }

    public void setIsfocus(String isfocus) {
        this.isfocus = isfocus;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
