/*
 * Holds one collection record as a mutable bean of thirteen String fields, each read and written
 * only through its own plain getter and setter. No setter checks or converts its value, so any
 * field stays null until set and times or types are kept as raw text. Implementing Serializable
 * lets instances be written and read back with standard Java serialization.
 */
package com.dortanor.yuanqiutianxia.ui.my.entity;

import java.io.Serializable;

public class Collection implements Serializable{

	/**
	 * Java compares this value when reading a serialized instance, so keeping it fixed lets stored
	 * objects load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	private String article_type ;
	private String articleid ;

	private String author ;
	/**
	 * The three cover values sit in separate fields rather than a list, so each is read by its own
	 * getter.
	 */
	private String cover1 ;
	private String cover2;
	private String cover3 ;
	private String covertype ;
	/**
	 * Both time fields are plain strings with no parsing or format check.
	 */
	private String createtime ;
	private String ctime ;
	private String id ;
	private String newstype ;
	private String nickname ;
	private String title ;

	public String getArticle_type() {
		return article_type;
	}

	public String getArticleid() {
		return articleid;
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

	public String getCtime() {
		return ctime;
	}

	public String getId() {
		return id;
	}


	public String getNewstype() {
		return newstype;
	}

	public String getNickname() {
		return nickname;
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
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
	public void setId(String id) {
		this.id = id;
	}

	public void setNewstype(String newstype) {
		this.newstype = newstype;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
