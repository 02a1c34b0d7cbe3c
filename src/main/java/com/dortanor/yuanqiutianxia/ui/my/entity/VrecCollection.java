/*
 * Holds one collection record as a mutable bean of fourteen String fields, each exposed through a
 * plain getter and setter with no validation, so unset fields stay null. Counts such as
 * collections, comments and play volume are kept as text, so any caller doing arithmetic must
 * parse them and handle null or non-numeric values itself. The class is Serializable but declares
 * no serialVersionUID, so Java derives one from the class shape.
 */
package com.dortanor.yuanqiutianxia.ui.my.entity;

import java.io.Serializable;

/**
 * Because the serial id is derived from the class shape, adding, removing or retyping a field
 * changes it and stops older serialized instances from loading.
 */
public class VrecCollection implements Serializable{

	private String collectioncount;
	private String commentcount;
	private String cover;
	private String ctime;
	private String id;
	private String imgurl;

	/**
	 * These fields mix camelCase with the all-lowercase names above, and each getter and setter
	 * follows its field's exact spelling.
	 */
	private String newAuthor ;
	private String newsId ;
	private String nickName ;
	private String playvolume;
	private String type;
	private String userId ;
	private String videointroduction ;
	private String videourl ;


	public String getCollectioncount() {
		return collectioncount;
	}
	public String getCommentcount() {
		return commentcount;
	}

	public String getCover() {
		return cover;
	}
	public String getCtime() {
		return ctime;
	}

	public String getId() {
		return id;
	}


	public String getImgurl() {
		return imgurl;
	}

	public String getNewAuthor() {
		return newAuthor;
	}

	public String getNewsId() {
		return newsId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getPlayvolume() {
		return playvolume;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public String getVideointroduction() {
		return videointroduction;
	}

	public String getVideourl() {
		return videourl;
	}

	public void setCollectioncount(String collectioncount) {
		this.collectioncount = collectioncount;
	}
	public void setCommentcount(String commentcount) {
		this.commentcount = commentcount;
	}
	public void setCover(String cover) {
		this.cover = cover;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
	public void setNewAuthor(String newAuthor) {
		this.newAuthor = newAuthor;
	}
	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPlayvolume(String playvolume) {
		this.playvolume = playvolume;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setVideointroduction(String videointroduction) {
		this.videointroduction = videointroduction;
	}
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}



}
