/*
 * Holds one flattened record with message, user and microblog fields side by side in a mutable
 * bean. Each private field is read and written only through its matching get/set pair, and no
 * method checks or derives anything. Int fields start at 0 and text fields at null until a setter
 * runs, so a 0 read back cannot be told apart from a value never set. Unlike the other data
 * classes in this package, it does not implement Serializable.
 */
package com.daltalin.yuxiang.data;

public class MicMessageDetail {
	private int micZT;
	
	private String  phone;

	public int getMicZT() {
			return micZT;
		}

		public void setMicZT(int micZT) {
			this.micZT = micZT;
		}
	private  String  city;
	
	private String micdescirbe;
	public String getMicdescirbe() {
		return micdescirbe;
	}
	public void setMicdescirbe(String micdescirbe) {
		this.micdescirbe = micdescirbe;
	}
	private String mictity;

	
	public String getMictity() {
		return mictity;
	}
	public void setMictity(String mictity) {
		this.mictity = mictity;
	}



	private String acceptance;
	/**
	 * acceptedtype is an int here but a String in Record, so moving a value between the two needs
	 * a conversion, and Integer.parseInt throws on null or non-numeric text.
	 */
	private int acceptedtype;
	/**
	 * awayDate is the only long; every id here is an int, so an id above 2147483647 cannot be
	 * passed to setMic_id, setMicroblog_id, setRecord_id or setUser_id.
	 */
	private long awayDate;
	private int away_userid;
	private String comment_content;
	private int mic_id;
	private int microblog_id;
	private int micuserid;
	private int record_id;
	private int record_userid;
	private int starlevel;
	/**
	 * The class declares no constructor, so statice and every other field begin at Java's
	 * defaults, and a partly filled object is a normal state.
	 */
	private int statice ;
	 		
	public int getStatice() {
		return statice;
	}
	public void setStatice(int statice) {
		this.statice = statice;
	}
  
	private int type;
	private String user_address;
	private String user_headUrl;
	private int user_id;
	private String user_nickname;
	public String getAcceptance() {
		return acceptance;
	}
	public void setAcceptance(String acceptance) {
		this.acceptance = acceptance;
	}
	public int getAcceptedtype() {
		return acceptedtype;
	}
	public void setAcceptedtype(int acceptedtype) {
		this.acceptedtype = acceptedtype;
	}
	public long getAwayDate() {
		return awayDate;
	}
	public void setAwayDate(long awayDate) {
		this.awayDate = awayDate;
	}
	public int getAway_userid() {
		return away_userid;
	}
	public void setAway_userid(int away_userid) {
		this.away_userid = away_userid;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
	public int getMic_id() {
		return mic_id;
	}
	public void setMic_id(int mic_id) {
		this.mic_id = mic_id;
	}
	public int getMicroblog_id() {
		return microblog_id;
	}
	public void setMicroblog_id(int microblog_id) {
		this.microblog_id = microblog_id;
	}
	public int getMicuserid() {
		return micuserid;
	}
	public void setMicuserid(int micuserid) {
		this.micuserid = micuserid;
	}
	public int getRecord_id() {
		return record_id;
	}
	public void setRecord_id(int record_id) {
		this.record_id = record_id;
	}
	public int getRecord_userid() {
		return record_userid;
	}
	public void setRecord_userid(int record_userid) {
		this.record_userid = record_userid;
	}
	public int getStarlevel() {
		return starlevel;
	}
	public void setStarlevel(int starlevel) {
		this.starlevel = starlevel;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getUser_address() {
		return user_address;
	}
	public void setUser_address(String user_address) {
		this.user_address = user_address;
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
	public String getUser_nickname() {
		return user_nickname;
	}
	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}
	
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}

	
	

}
