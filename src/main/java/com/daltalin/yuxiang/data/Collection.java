/*
 * Holds one user's collection record as a serializable bean. It carries ids, two dates, an over
 * type, a review, the cover user's name, head image path and description, and a comment's text and
 * date. Every field is private and is read or written only through its getter and setter pair.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

public class Collection implements Serializable{
	/**
	 * Fixed at 1 so that streams written before a field is added or removed can still be read,
	 * with new fields loaded at their defaults. Changing this value makes older streams fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;
	private int collection_id;// 用户对应的微博或者评论的id
	private int user_id;// 用户的id
	private int record_id;
	private int mic_id;
	private int collenctionType; // 请求的类型
	private int awayuser_id;
	/**
	 * Kept as a String, like overDate, while comment_date is a long, so these dates need different
	 * handling.
	 */
	private String awayDate;
	private int overtype;
	private String overDate;
	private String review;

	private String user_nickname;// 封面用户的名称
	private String user_headUrl;// 封面用户头像的路径
	private String user_illustrate;

	private String	comment_content;
	private long comment_date;

	public int getCollection_id() {
		return collection_id;
	}

	public void setCollection_id(int collection_id) {
		this.collection_id = collection_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getMic_id() {
		return mic_id;
	}

	public void setMic_id(int mic_id) {
		this.mic_id = mic_id;
	}

	public int getCollenctionType() {
		return collenctionType;
	}

	public void setCollenctionType(int collenctionType) {
		this.collenctionType = collenctionType;
	}

	public int getAwayuser_id() {
		return awayuser_id;
	}

	public void setAwayuser_id(int awayuser_id) {
		this.awayuser_id = awayuser_id;
	}

	public String getAwayDate() {
		return awayDate;
	}

	public void setAwayDate(String awayDate) {
		this.awayDate = awayDate;
	}

	public int getOvertype() {
		return overtype;
	}

	public void setOvertype(int overtype) {
		this.overtype = overtype;
	}

	public String getOverDate() {
		return overDate;
	}

	public void setOverDate(String overDate) {
		this.overDate = overDate;
	}

	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_headUrl() {
		return user_headUrl;
	}

	public void setUser_headUrl(String user_headUrl) {
		this.user_headUrl = user_headUrl;
	}

	public int getRecord_id() {
		return record_id;
	}

	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}

	/**
	 * Prints every field except user_illustrate, comment_content and comment_date, so those three
	 * never appear in this text.
	 */
	@Override
	public String toString() {
		return "Collection [collection_id=" + collection_id + ", user_id="
				+ user_id + ", record_id=" + record_id + ", mic_id=" + mic_id
				+ ", collenctionType=" + collenctionType + ", awayuser_id="
				+ awayuser_id + ", awayDate=" + awayDate + ", overtype="
				+ overtype + ", overDate=" + overDate + ", review=" + review
				+ ", user_nickname=" + user_nickname + ", user_headUrl="
				+ user_headUrl + "]";
	}
	public String getUser_illustrate() {
		return user_illustrate;
	}

	public void setUser_illustrate(String user_illustrate) {
		this.user_illustrate = user_illustrate;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public long getComment_date() {
		return comment_date;
	}

	public void setComment_date(long comment_date) {
		this.comment_date = comment_date;
	}
}
