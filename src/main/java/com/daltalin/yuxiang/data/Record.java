/*
 * Holds one request record tied to a microblog: the requesting and refusing users, review text,
 * time, and a copy of the microblog's type, description and mictity. All fields sit behind plain
 * accessors with no checks. It is Serializable but defines no equals, so two Records compare by
 * identity.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

public class Record  implements Serializable {
	
	private static final long serialVersionUID = 1L;
   
    private String    away_userid; //拒绝的用户ID
    /**
     * acceptedtype is a String here while MicMessageDetail keeps it as an int, so copying between
     * them needs Integer.parseInt or String.valueOf.
     */
    private String    acceptedtype;
    private String    microblog_id; //微博CODE
    private String    record_userid; //请求的用户ID
    private String    reviews; //描述
    private String    user_headUrl;//发布者用户头像的名字
    private String    user_nickname;//发布人昵称
    /**
     * record_id is the only int id here; a Record never given one reports 0, while the String ids
     * read null.
     */
    private int       record_id; // 想要者记录ID
    private String      overDate; //时间
    /**
     * microblog_type is an int here but a String in Microblog, so filling a Record from a
     * Microblog means parsing that value first.
     */
    private int        microblog_type; //发布类型
    private String      micdescirbe;//    内容
    private String      mictity;
	
    public String    getAcceptedtype() {
		return acceptedtype;
	}
	public void setAcceptedtype(String acceptedtype) {
		this.acceptedtype = acceptedtype;
	}
	public String getAway_userid() {
		return away_userid;
	}
	public void setAway_userid(String away_userid) {
		this.away_userid = away_userid;
	}
	public String getMicroblog_id() {
		return microblog_id;
	}
	public void setMicroblog_id(String microblog_id) {
		this.microblog_id = microblog_id;
	}
	public String getRecord_userid() {
		return record_userid;
	}
	public void setRecord_userid(String record_userid) {
		this.record_userid = record_userid;
	}
	public String getReviews() {
		return reviews;
	}
	public void setReviews(String reviews) {
		this.reviews = reviews;
	}
	public String getUser_headUrl() {
		return user_headUrl;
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
	public int getRecord_id() {
		return record_id;
	}
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	public String getOverDate() {
		return overDate;
	}
	public void setOverDate(String overDate) {
		this.overDate = overDate;
	}
	public int getMicroblog_type() {
		return microblog_type;
	}
	public void setMicroblog_type(int microblog_type) {
		this.microblog_type = microblog_type;
	}
	public String getMicdescirbe() {
		return micdescirbe;
	}
	public void setMicdescirbe(String micdescirbe) {
		this.micdescirbe = micdescirbe;
	}
	public String getMictity() {
		return mictity;
	}
	public void setMictity(String mictity) {
		this.mictity = mictity;
	}
	
   
	
	
}
