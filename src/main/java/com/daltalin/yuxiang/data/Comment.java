/*
 * Holds one review entry as a serializable bean. It carries the reviewer and reviewed user ids, a
 * type, the reviewer's head image path and nickname, the date and text, and two ints for a star
 * level and a review type.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

public class Comment implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * The ids and the date are Strings here, unlike the int ids and long date in MessageComment,
	 * so values must be converted when copied between the two classes.
	 */
	private String user_id;//评论者的id

	private String pluser_id;//被评论者的id

	private String type;//评论者的类型

	private String user_headUrl;//封面用户头像的路径

	private String user_nickname;//封面用户的名称

	private String comment_date;//评论的日期

	private String comment_content;//评论的内容

	private int starslevel;

	private int reviewType;

	public String getUser_headUrl() {
		return user_headUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUser_headUrl(String user_headUrl) {
		this.user_headUrl = user_headUrl;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getComment_date() {
		return comment_date;
	}

	public void setComment_date(String comment_date) {
		this.comment_date = comment_date;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getPluser_id() {
		return pluser_id;
	}

	public void setPluser_id(String pluser_id) {
		this.pluser_id = pluser_id;
	}

	/**
	 * Leaves out starslevel and reviewType, so two comments that differ only in those fields print
	 * the same.
	 */
	@Override
	public String toString() {
		return "Comment [user_id=" + user_id + ", pluser_id=" + pluser_id
				+ ", type=" + type + ", user_headUrl=" + user_headUrl
				+ ", user_nickname=" + user_nickname + ", comment_date="
				+ comment_date + ", comment_content=" + comment_content + "]";
	}

	public int getStarslevel() {
		return starslevel;
	}

	public void setStarslevel(int starslevel) {
		this.starslevel = starslevel;
	}

	public int getReviewType() {
		return reviewType;
	}

	public void setReviewType(int reviewType) {
		this.reviewType = reviewType;
	}
}
