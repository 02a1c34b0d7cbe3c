/*
 * Holds one message record as twelve string fields with plain getters and setters, and implements
 * Serializable so an instance can be put into an Intent extra or a Bundle. No field is parsed or
 * checked: createTime, the ids and the photo values stay whatever strings were set, and any of
 * them may be null.
 */
package com.dortanor.yuanqiutianxia.ui.personal.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it, and instances serialized before the change no longer
 * deserialize.
 */
public class MessageList implements Serializable {

    private String content;
    private String createTime;
    private String id;
    private String nickname;
    private String onickname;
    private String ophoto;
    private String originatorId;
    private String photo;
    private String replyId;
    private String replynickname;
    private String replyphoto;
    private String unionId;

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOnickname() {
        return onickname;
    }

    public String getOphoto() {
        return ophoto;
    }

    public String getOriginatorId() {
        return originatorId;
    }

    public String getPhoto() {
        return photo;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplynickname() {
        return replynickname;
    }

    public String getReplyphoto() {
        return replyphoto;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnickname(String onickname) {
        this.onickname = onickname;
    }

    public void setOphoto(String ophoto) {
        this.ophoto = ophoto;
    }

    public void setOriginatorId(String originatorId) {
        this.originatorId = originatorId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public void setReplynickname(String replynickname) {
        this.replynickname = replynickname;
    }

    public void setReplyphoto(String replyphoto) {
        this.replyphoto = replyphoto;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

}
