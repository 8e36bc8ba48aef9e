/*
 * Holds one comment on a microblog as a serializable bean. It carries the comment id and text, the
 * commenter and commented user ids, the commenter's head image and name, the microblog's picture
 * and id, and the comment time. It defines no equals or hashCode, so instances compare by
 * reference only.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

public class MessageComment implements Serializable{
	/**
	 * Fixed at 1 so that serialized instances can still be read after fields are added, with new
	 * fields loaded as defaults.
	 */
	private static final long serialVersionUID = 1L;
	
	private int comment_id;          //他人微博的评论id
	private String comment_content;  //评论的内容
	private int pluser_id; //被评论者的id
	private String user_headUrl; //评论者头像
	private int user_id; //评论者的id
	private String picture_url; //微博的图片 
	private int microblog_id; //微博的id
	/**
	 * A long here, while Comment stores its date as a String, so copying between the two classes
	 * needs explicit formatting or parsing.
	 */
	private long comment_date;  //评论的日期
	private String user_nickname; //评论者的名字
	
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
	public int getPluser_id() {
		return pluser_id;
	}
	public void setPluser_id(int pluser_id) {
		this.pluser_id = pluser_id;
	}
	public String getUser_headUrl() {
		return user_headUrl;
	}
	public void setUser_headUrl(String user_headUrl) {
		this.user_headUrl = user_headUrl;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getPicture_url() {
		return picture_url;
	}
	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}
	public int getMicroblog_id() {
		return microblog_id;
	}
	public void setMicroblog_id(int microblog_id) {
		this.microblog_id = microblog_id;
	}
	public int getComment_id() {
		return comment_id;
	}
	public void setComment_id(int comment_id) {
		this.comment_id = comment_id;
	}
	public long getComment_date() {
		return comment_date;
	}
	public void setComment_date(long comment_date) {
		this.comment_date = comment_date;
	}
	public String getUser_nickname() {
		return user_nickname;
	}
	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}
	
}
