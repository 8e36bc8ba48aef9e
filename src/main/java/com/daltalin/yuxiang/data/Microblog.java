/*
 * Carries one microblog entry as a serializable bean: publisher details, text, counts, location
 * and two lists, each behind a plain getter and setter with no checks. Ids such as microblog_id
 * and user_id are Strings here, while the same names are ints in MicMessageDetail, so values
 * moving between the two need conversion.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No equals or hashCode is defined, so two Microblog objects with identical fields are still
 * unequal and hash apart in collections.
 */
public class Microblog implements Serializable {
	/**
	 * Kept at 1L; changing it makes earlier serialized Microblog data fail to deserialize with
	 * InvalidClassException, while adding or removing fields under the same value is tolerated by
	 * default serialization.
	 */
	private static final long serialVersionUID = 1L;

	private int desirenumber;//微表的想要人数
	public int getDesirenumber() {
		return desirenumber;
	}

	public void setDesirenumber(int desirenumber) {
		this.desirenumber = desirenumber;
	}
	/**
	 * micprice is held as text, so any sum or comparison must parse it first and handle null or
	 * non-numeric values.
	 */
	private String micprice;
	
	public String getMicprice() {
		return micprice;
	}

	public void setMicprice(String micprice) {
		this.micprice = micprice;
	}

	private  String  microblog_id;// 微博ID
    private  String  user_id; //  用户ID
	private  String  microblog_type; //        微博类型
	private	 String   Zan;  //        点赞
	private	 int       PLsun;  //      评论（多少条）
	private	 String   micdescirbe; //       微博描述      
	private  String   user_nickname;//微博发布者的名字
	private  String   user_RP_Id  ; //发布者认证方式
	private  String   user_headUrl;//发布者用户头像的名字
	private  String   user_address;//发布者的地址:
	/**
	 * The field name matches its element type; inside this class the bare name Uploadphotos in an
	 * expression means the field, so the setter can assign it without this.
	 */
	private  ArrayList<Uploadphotos> Uploadphotos; //图片列表
    private  String microblog_date;//发布时间
    private int warntype;
    
    private boolean flag;
    private String   mictity;
    private long	awayDate;
    private String mic_dz;
    private	double	longitude;//		经度
    private	double	latitude;//		纬度
    private String thuType;
    private int recordnuber;
    
    /**
     * Serializing a Microblog writes both lists with their elements, so objects placed in them
     * must be Serializable or writeObject throws NotSerializableException; a null list serializes
     * fine.
     */
    private ArrayList<Group>    groupmic;
    private int micZT;
    private int user_sex;
	public int getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}

	public int getRecordnuber() {
		return recordnuber;
	}

	public void setRecordnuber(int recordnuber) {
		this.recordnuber = recordnuber;
	}

	public String getMictity() {
		return mictity;
	}
		

	public void setMictity(String mictity) {
		this.mictity = mictity;
	}
		

    public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public long getAwayDate() {
		return awayDate;
	}

	public void setAwayDate(long awayDate) {
		this.awayDate = awayDate;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public int getWarntype() {
		return warntype;
	}

	public void setWarntype(int warntype) {
		this.warntype = warntype;
	}

	public  String   getMic_dz() {
		return mic_dz;
	}

	public void setMic_dz( String  mic_dz) {
		this.mic_dz = mic_dz;
	}

	public String getThuType() {
		return thuType;
	}

	public void setThuType(String thuType) {
		this.thuType = thuType;
	}

	public String getMicdescirbe() {
		return micdescirbe;
	}

	public void setMicdescirbe(String micdescirbe) {
		this.micdescirbe = micdescirbe;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getUser_RP_Id() {
		return user_RP_Id;
	}

	public void setUser_RP_Id(String user_RP_Id) {
		this.user_RP_Id = user_RP_Id;
	}

	public String getUser_headUrl() {
		return user_headUrl;
	}

	public void setUser_headUrl(String user_headUrl) {
		this.user_headUrl = user_headUrl;
	}

	public String getUser_address() {
		return user_address;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public ArrayList<Uploadphotos> getUploadphotos() {
		return Uploadphotos;
	}

	/**
	 * Stores the caller's list itself, not a copy, and getUploadphotos hands that same list back,
	 * so adding to it from outside changes what this object holds and serializes.
	 */
	public void setUploadphotos(ArrayList<Uploadphotos> uploadphotos) {
		Uploadphotos = uploadphotos;
	}

	public String getMicroblog_id() {
		return microblog_id;
	}

	public void setMicroblog_id(String microblog_id) {
		this.microblog_id = microblog_id;
	}

	
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	
	
	public String getMicroblog_type() {
		return microblog_type;
	}

	public void setMicroblog_type(String microblog_type) {
		this.microblog_type = microblog_type;
	}

	public String getZan() {
		return Zan;
	}

	public void setZan(String zan) {
		Zan = zan;
	}

	public int getPLsun() {
		return PLsun;
	}

	public void setPLsun(int pLsun) {
		PLsun = pLsun;
	}

	/**
	 * Returns the same field as getMicroblog_id; only the get-prefixed form follows the JavaBeans
	 * naming that property-based tools look for.
	 */
	public  String  microblog_id() {
		return microblog_id;
	}

	public String getMicroblog_date() {
		return microblog_date;
	}

	public void setMicroblog_date(String microblog_date) {
		this.microblog_date = microblog_date;
	}

	/**
	 * Leaves out desirenumber, micprice, warntype, flag, mictity, awayDate, mic_dz, the
	 * coordinates, thuType, recordnuber, groupmic, micZT and user_sex, so entries that differ only
	 * in those print the same.
	 */
	@Override
	public String toString() {
		return "Microblog [microblog_id=" + microblog_id + ", user_id="
				+ user_id + ", microblog_type=" + microblog_type + ", microblog_date="
				+ microblog_date + ", Zan=" + Zan+ ", PLsun=" + PLsun
				+ ", micdescirbe=" + micdescirbe + ", user_nickname="
				+ user_nickname + ", user_RP_Id=" + user_RP_Id
				+ ", user_headUrl=" + user_headUrl + ", user_address="
				+ user_address + ", Uploadphotos=" + Uploadphotos + "]";
	}
	public ArrayList<Group> getGroupmic() {
		return groupmic;
	}

	public void setGroupmic(ArrayList<Group> groupmic) {
		this.groupmic = groupmic;
	}

	public int getMicZT() {
		return micZT;
	}

	public void setMicZT(int micZT) {
		this.micZT = micZT;
	}
}
