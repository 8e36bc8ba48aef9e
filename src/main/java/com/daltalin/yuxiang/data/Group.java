/*
 * Describes a group as a serializable bean whose values are nearly all Strings, counts included,
 * with an int putType alongside. equals and hashCode use the same fourteen String fields and leave
 * out user_headUrl and putType, so the two methods stay consistent. As a result, groups that
 * differ only in head image or put type count as the same in sets and as map keys. toString prints
 * a smaller set of ten fields.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

/**
 * 群组对象
 */
public class Group implements Serializable {

	/**
	 * Fixed at 1 so that streams written before a field change can still be read. Removed fields
	 * are skipped, and new fields load with their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String group_id;        //群组的id
	
	private String group_name;       //群组的名字
	
	private String user_id;     //群组主人的id
	
	private String user_nickname;    //群组主名的名字
	
	private String user_headUrl;   //群主头像
	
	/**
	 * Kept as a String, like group_addsum, so any numeric use, such as checking the member count
	 * against this cap, must parse both values first.
	 */
	private String group_sum;           //人数上限
	
	private String group_xianzhi;       //验证
	
	private String group_addsum;           //插入群组的人数
	
	private String group_describe;          //群组的相关描叙

	private String group_image;          //群组的图片
	
	private String announcement;          //群的公告
	
	private String group_region;         //地址
	
	private String group_mic_id; //中奖公告id号
	
	private String group_mictype; //群组的type类型 图微博还是文本微博
	
	private String microblog_id; //索引用的id
	
	/**
	 * The only int field. It takes no part in equals or hashCode, so setting it never changes how
	 * a group matches in a set.
	 */
	private int putType; //请求类型 
	
	public String getGroup_sum() {
		return group_sum;
	}

	public void setGroup_sum(String group_sum) {
		this.group_sum = group_sum;
	}

	public String getAnnouncement() {
		return announcement;
	}

	public void setAnnouncement(String announcement) {
		this.announcement = announcement;
	}

	public String getGroup_xianzhi() {
		return group_xianzhi;
	}

	public void setGroup_xianzhi(String group_xianzhi) {
		this.group_xianzhi = group_xianzhi;
	}

	public String getGroup_addsum() {
		return group_addsum;
	}

	public void setGroup_addsum(String group_addsum) {
		this.group_addsum = group_addsum;
	}

	public String getGroup_describe() {
		return group_describe;
	}

	public void setGroup_describe(String group_describe) {
		this.group_describe = group_describe;
	}

	public String getGroup_image() {
		return group_image;
	}

	public void setGroup_image(String group_image) {
		this.group_image = group_image;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	/**
	 * Region, mic id, mic type, microblog id, head image and putType are left out of this text.
	 */
	@Override
	public String toString() {
		return "Group [group_id=" + group_id + ", group_name=" + group_name
				+ ", user_id=" + user_id + ", user_nickname=" + user_nickname
				+ ", group_sum=" + group_sum + ", group_xianzhi="
				+ group_xianzhi + ", group_addsum=" + group_addsum
				+ ", group_describe=" + group_describe + ", group_image="
				+ group_image + ", announcement=" + announcement + "]";
	}

	public String getGroup_region() {
		return group_region;
	}

	public void setGroup_region(String group_region) {
		this.group_region = group_region;
	}

	public String getGroup_mic_id() {
		return group_mic_id;
	}

	public void setGroup_mic_id(String group_mic_id) {
		this.group_mic_id = group_mic_id;
	}

	public String getGroup_mictype() {
		return group_mictype;
	}

	public void setGroup_mictype(String group_mictype) {
		this.group_mictype = group_mictype;
	}

	public String getMicroblog_id() {
		return microblog_id;
	}

	public void setMicroblog_id(String microblog_id) {
		this.microblog_id = microblog_id;
	}

	/**
	 * Starts from 1 and folds in each field in turn as result = 31 * result + fieldHash, counting
	 * a null field as 0. With every field null, the result is 31 to the 14th power, wrapped into
	 * an int by overflow.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The field order affects the value but not the consistency. A field added here must also
		// be compared in equals, or equal groups could get different hash codes.
		result = prime * result
				+ ((announcement == null) ? 0 : announcement.hashCode());
		result = prime * result
				+ ((group_addsum == null) ? 0 : group_addsum.hashCode());
		result = prime * result
				+ ((group_describe == null) ? 0 : group_describe.hashCode());
		result = prime * result + ((group_id == null) ? 0 : group_id.hashCode());
		result = prime * result
				+ ((group_image == null) ? 0 : group_image.hashCode());
		result = prime * result
				+ ((group_mic_id == null) ? 0 : group_mic_id.hashCode());
		result = prime * result
				+ ((group_mictype == null) ? 0 : group_mictype.hashCode());
		result = prime * result
				+ ((group_name == null) ? 0 : group_name.hashCode());
		result = prime * result
				+ ((group_region == null) ? 0 : group_region.hashCode());
		result = prime * result
				+ ((group_sum == null) ? 0 : group_sum.hashCode());
		result = prime * result
				+ ((group_xianzhi == null) ? 0 : group_xianzhi.hashCode());
		result = prime * result
				+ ((microblog_id == null) ? 0 : microblog_id.hashCode());
		result = prime * result + ((user_id == null) ? 0 : user_id.hashCode());
		result = prime * result
				+ ((user_nickname == null) ? 0 : user_nickname.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		// Returns true at once for the same reference. It then rejects null and any object whose
		// runtime class differs, so a subclass instance never equals a plain Group, even with
		// matching fields.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Group other = (Group) obj;
		// Each field is compared null-safely: two nulls match, a null against a non-null fails,
		// and otherwise String.equals decides. The first mismatch returns false.
		if (announcement == null) {
			if (other.announcement != null)
				return false;
		} else if (!announcement.equals(other.announcement))
			return false;
		if (group_addsum == null) {
			if (other.group_addsum != null)
				return false;
		} else if (!group_addsum.equals(other.group_addsum))
			return false;
		if (group_describe == null) {
			if (other.group_describe != null)
				return false;
		} else if (!group_describe.equals(other.group_describe))
			return false;
		if (group_id == null) {
			if (other.group_id != null)
				return false;
		} else if (!group_id.equals(other.group_id))
			return false;
		if (group_image == null) {
			if (other.group_image != null)
				return false;
		} else if (!group_image.equals(other.group_image))
			return false;
		if (group_mic_id == null) {
			if (other.group_mic_id != null)
				return false;
		} else if (!group_mic_id.equals(other.group_mic_id))
			return false;
		if (group_mictype == null) {
			if (other.group_mictype != null)
				return false;
		} else if (!group_mictype.equals(other.group_mictype))
			return false;
		if (group_name == null) {
			if (other.group_name != null)
				return false;
		} else if (!group_name.equals(other.group_name))
			return false;
		if (group_region == null) {
			if (other.group_region != null)
				return false;
		} else if (!group_region.equals(other.group_region))
			return false;
		if (group_sum == null) {
			if (other.group_sum != null)
				return false;
		} else if (!group_sum.equals(other.group_sum))
			return false;
		if (group_xianzhi == null) {
			if (other.group_xianzhi != null)
				return false;
		} else if (!group_xianzhi.equals(other.group_xianzhi))
			return false;
		if (microblog_id == null) {
			if (other.microblog_id != null)
				return false;
		} else if (!microblog_id.equals(other.microblog_id))
			return false;
		if (user_id == null) {
			if (other.user_id != null)
				return false;
		} else if (!user_id.equals(other.user_id))
			return false;
		if (user_nickname == null) {
			if (other.user_nickname != null)
				return false;
		} else if (!user_nickname.equals(other.user_nickname))
			return false;
		// Reached only when all fourteen fields match. For example, two groups with the same id
		// but different names return false at the group_name check.
		return true;
	}

	public int getPutType() {
		return putType;
	}

	public void setPutType(int putType) {
		this.putType = putType;
	}

	/**
	 * Not used by equals, hashCode or toString, so a changed head image alone is invisible to all
	 * three.
	 */
	public String getUser_headUrl() {
		return user_headUrl;
	}

	public void setUser_headUrl(String user_headUrl) {
		this.user_headUrl = user_headUrl;
	}

	
}
