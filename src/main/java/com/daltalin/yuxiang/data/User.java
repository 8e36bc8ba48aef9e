/*
 * Describes one user account as a serializable bean with identity, contact, profile, YZ flags and
 * several counters, each behind a plain getter and setter. equals and hashCode are built from the
 * same fifteen fields: user_id, the seven profile strings, user_sex, user_RP_Id, the three YZ
 * ints, countmessage and user_micsum. Two Users that differ only in city, type, phone or the other
 * counters are therefore equal and hash alike. toString covers a subset of those same fifteen.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private  String  user_id;//用户ID
	private String user_nickname;// 用户名
	private int user_sex ;//	性别
	/**
	 * user_age is a String, so age comparisons or ranges need parsing and a null check.
	 */
	private String user_age; 	//年龄
	private String user_phone ;	//用户真实手机号码
	private String user_address ;	//地址
	private String user_illustrate ;	//情况说明
	private String user_headUrl ;	//用户头像URL
	/**
	 * user_RP_Id is an int here but a String in Microblog, so copying publisher data between the
	 * two needs conversion.
	 */
	private  int user_RP_Id; //认证状态
	private  int usergroupType;//申请领队
	private String user_idCar ;	//用户身份证号码
	private int user_wxYZ;	//微信验证
	private int user_wbYZ ;	//微博验证
	private int user_phoneYZ ;	//手机号验证

	/**
	 * countmessage takes part in equals and hashCode. Changing it on a User already in a HashSet,
	 * or used as a HashMap key, leaves the entry under its old hash, and lookups stop finding it.
	 */
	private int countmessage;

	public int getCountmessage() {
		return countmessage;
	}

	public void setCountmessage(int countmessage) {
		this.countmessage = countmessage;
	}

	/** 发起微表 **/
	private int user_micsum;

	/** 想要 **/
	private int recordnumber;

	/**
	 * GoodNumBer, like every field declared from here down, is left out of equals, hashCode and
	 * toString. Its setter can assign without this because the parameter name differs in case.
	 */
	private int GoodNumBer;

	/** 评论 **/
	private int commentNumBer;
	private String user_mapaddress;
	private int RecordCount;
	private int obtCount;
	
	private String city;
	
	private int type;
	private int collcount ;
	
	private int recount ;
	/**
	 * phone is a separate field from user_phone; only user_phone counts in equals, hashCode and
	 * toString, and setting one does not change the other.
	 */
	private String    phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getRecount() {
		return recount;
	}

	public void setRecount(int recount) {
		this.recount = recount;
	}

	public int getCollcount() {
		return collcount;
	}

	public void setCollcount(int collcount) {
		this.collcount = collcount;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getObtCount() {
		return obtCount;
	}

	public void setObtCount(int obtCount) {
		this.obtCount = obtCount;
	}
	   
	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getRecordCount() {
		return RecordCount;
	}

	public void setRecordCount(int recordCount) {
		RecordCount = recordCount;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public int getUser_sex() {
		return user_sex;
	}

	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public void setUser_phone(String user_phone) {
		this.user_phone = user_phone;
	}

	public String getUser_address() {
		return user_address;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public String getUser_illustrate() {
		return user_illustrate;
	}

	public void setUser_illustrate(String user_illustrate) {
		this.user_illustrate = user_illustrate;
	}

	

	public String getUser_headUrl() {
		return user_headUrl;
	}

	public void setUser_headUrl(String user_headUrl) {
		this.user_headUrl = user_headUrl;
	}

	public String getUser_idCar() {
		return user_idCar;
	}

	public void setUser_idCar(String user_idCar) {
		this.user_idCar = user_idCar;
	}

	public int getUser_wxYZ() {
		return user_wxYZ;
	}

	public void setUser_wxYZ(int user_wxYZ) {
		this.user_wxYZ = user_wxYZ;
	}

	public int getUser_wbYZ() {
		return user_wbYZ;
	}

	public void setUser_wbYZ(int user_wbYZ) {
		this.user_wbYZ = user_wbYZ;
	}

	public int getUser_phoneYZ() {
		return user_phoneYZ;
	}

	public void setUser_phoneYZ(int user_phoneYZ) {
		this.user_phoneYZ = user_phoneYZ;
	}

	public int getUser_RP_Id() {
		return user_RP_Id;
	}

	public void setUser_RP_Id(int user_RP_Id) {
		this.user_RP_Id = user_RP_Id;
	}

	public int getUser_micsum() {
		return user_micsum;
	}

	public void setUser_micsum(int user_micsum) {
		this.user_micsum = user_micsum;
	}

	public String getUser_age() {
		return user_age;
	}

	public void setUser_age(String user_age) {
		this.user_age = user_age;
	}

	
		
	

	@Override
	public String toString() {
		// Prints the nickname, profile and YZ fields plus countmessage and user_micsum, but not
		// user_id, so two accounts with the same profile values print identically.
		return "User [user_nickname=" + user_nickname + ", user_sex="
				+ user_sex + ", user_age=" + user_age + ", user_phone="
				+ user_phone + ", user_address=" + user_address
				+ ", user_illustrate=" + user_illustrate + ", user_headUrl="
				+ user_headUrl + ", user_RP_Id=" + user_RP_Id
				+ ", user_idCar=" + user_idCar + ", user_wxYZ=" + user_wxYZ
				+ ", user_wbYZ=" + user_wbYZ + ", user_phoneYZ=" + user_phoneYZ
				+ ", countmessage=" + countmessage + ", user_micsum="
				+ user_micsum + "]";
	}

	@Override
	public int hashCode() {
		// Folds the fields in a fixed order: start at 1, then for each field multiply by 31 and
		// add its value or hash, with a null string adding 0. Example: countmessage 2 gives 31*1+2
		// = 33, then user_RP_Id 1 gives 31*33+1 = 1024. Later steps overflow int and wrap
		// silently, which is expected for a hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + countmessage;
		result = prime * result + user_RP_Id;
		result = prime * result
				+ ((user_address == null) ? 0 : user_address.hashCode());
		result = prime * result
				+ ((user_age == null) ? 0 : user_age.hashCode());
		result = prime * result
				+ ((user_headUrl == null) ? 0 : user_headUrl.hashCode());
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
		result = prime * result
				+ ((user_idCar == null) ? 0 : user_idCar.hashCode());
		result = prime * result
				+ ((user_illustrate == null) ? 0 : user_illustrate.hashCode());
		result = prime * result + user_micsum;
		result = prime * result
				+ ((user_nickname == null) ? 0 : user_nickname.hashCode());
		result = prime * result
				+ ((user_phone == null) ? 0 : user_phone.hashCode());
		result = prime * result + user_phoneYZ;
		result = prime * result + user_sex;
		result = prime * result + user_wbYZ;
		result = prime * result + user_wxYZ;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Identity skips the field walk. The getClass test means an instance of a subclass never
		// equals a plain User, even with identical fields.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;
		if (countmessage != other.countmessage)
			return false;
		if (user_RP_Id != other.user_RP_Id)
			return false;
		// Every string field uses this null-safe pattern: two nulls count as equal, null against a
		// value is unequal, and otherwise String.equals compares contents.
		if (user_address == null) {
			if (other.user_address != null)
				return false;
		} else if (!user_address.equals(other.user_address))
			return false;
		if (user_age == null) {
			if (other.user_age != null)
				return false;
		} else if (!user_age.equals(other.user_age))
			return false;
		if (user_headUrl == null) {
			if (other.user_headUrl != null)
				return false;
		} else if (!user_headUrl.equals(other.user_headUrl))
			return false;
		// user_id is only one field among fifteen. Two objects with the same user_id but different
		// nicknames are unequal, and two with null user_id and matching profiles are equal.
		if (user_id == null) {
			if (other.user_id != null)
				return false;
		} else if (!user_id.equals(other.user_id))
			return false;
		if (user_idCar == null) {
			if (other.user_idCar != null)
				return false;
		} else if (!user_idCar.equals(other.user_idCar))
			return false;
		if (user_illustrate == null) {
			if (other.user_illustrate != null)
				return false;
		} else if (!user_illustrate.equals(other.user_illustrate))
			return false;
		if (user_micsum != other.user_micsum)
			return false;
		if (user_nickname == null) {
			if (other.user_nickname != null)
				return false;
		} else if (!user_nickname.equals(other.user_nickname))
			return false;
		if (user_phone == null) {
			if (other.user_phone != null)
				return false;
		} else if (!user_phone.equals(other.user_phone))
			return false;
		if (user_phoneYZ != other.user_phoneYZ)
			return false;
		if (user_sex != other.user_sex)
			return false;
		if (user_wbYZ != other.user_wbYZ)
			return false;
		if (user_wxYZ != other.user_wxYZ)
			return false;
		return true;
	}

	/**
	 * recordnumber is outside equals and hashCode, so it can change on a User held in a hash-based
	 * collection without disturbing lookups.
	 */
	public int getRecordnumber() {
		return recordnumber;
	}

	public void setRecordnumber(int recordnumber) {
		this.recordnumber = recordnumber;
	}

	public int getUsergroupType() {
		return usergroupType;
	}

	public void setUsergroupType(int usergroupType) {
		this.usergroupType = usergroupType;
	}

	public int getCommentNumBer() {
		return commentNumBer;
	}

	public void setCommentNumBer(int commentNumBer) {
		this.commentNumBer = commentNumBer;
	}

	public int getGoodNumBer() {
		return GoodNumBer;
	}

	public void setGoodNumBer(int goodNumBer) {
		GoodNumBer = goodNumBer;
	}

	public String getUser_mapaddress() {
		return user_mapaddress;
	}

	public void setUser_mapaddress(String user_mapaddress) {
		this.user_mapaddress = user_mapaddress;
	}
	
}
