/*
 * Holds one collected microblog or comment entry as a serializable bean. It carries ids, a type,
 * the publisher's name and head image, a picture path, a long away date and a boolean flag. equals
 * and hashCode both use every field except flag, so toggling flag leaves an entry's equality and
 * hash unchanged, while changing any other field alters them.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

public class MicMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private int collection_id; // 用户对应的微博或者评论的id

	private int mic_id; // 微博或者是评论的id

	private int microblog_type;

	private int user_id; // 发布者的id

	private String user_nickname; // 封面用户的名称

	private String user_headUrl; // 封面用户头像的路径

	private String picture_url;

	private long awayDate;

	private int micuserid; // 收藏者的id

	private int type; // 收藏的类型

	/**
	 * Left out of equals and hashCode, so it can be changed on an instance held in a HashSet or
	 * used as a map key without losing the entry. Changing any other field there would strand the
	 * entry under its old hash.
	 */
	private boolean flag;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit date into 32 bits by XORing its high half into its low half. For
		// example, awayDate 0x100000005 XOR 0x1 gives 0x100000004, which the int cast cuts to 4.
		result = prime * result + (int) (awayDate ^ (awayDate >>> 32));
		// Int fields are added directly after multiplying by 31, and String fields add 0 when
		// null.
		result = prime * result + collection_id;
		result = prime * result + mic_id;
		result = prime * result + microblog_type;
		result = prime * result + micuserid;
		result = prime * result
				+ ((picture_url == null) ? 0 : picture_url.hashCode());
		result = prime * result + type;
		result = prime * result
				+ ((user_headUrl == null) ? 0 : user_headUrl.hashCode());
		result = prime * result + user_id;
		result = prime * result
				+ ((user_nickname == null) ? 0 : user_nickname.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Uses getClass rather than instanceof, so only objects of exactly this class can be
		// equal.
		if (getClass() != obj.getClass())
			return false;
		MicMessage other = (MicMessage) obj;
		// Primitive fields are compared with != and Strings null-safely, and the first mismatch
		// returns false.
		if (awayDate != other.awayDate)
			return false;
		if (collection_id != other.collection_id)
			return false;
		if (mic_id != other.mic_id)
			return false;
		if (microblog_type != other.microblog_type)
			return false;
		if (micuserid != other.micuserid)
			return false;
		if (picture_url == null) {
			if (other.picture_url != null)
				return false;
		} else if (!picture_url.equals(other.picture_url))
			return false;
		if (type != other.type)
			return false;
		if (user_headUrl == null) {
			if (other.user_headUrl != null)
				return false;
		} else if (!user_headUrl.equals(other.user_headUrl))
			return false;
		if (user_id != other.user_id)
			return false;
		if (user_nickname == null) {
			if (other.user_nickname != null)
				return false;
		} else if (!user_nickname.equals(other.user_nickname))
			return false;
		return true;
	}

	public int getCollection_id() {
		return collection_id;
	}

	public void setCollection_id(int collection_id) {
		this.collection_id = collection_id;
	}

	public int getMic_id() {
		return mic_id;
	}

	public void setMic_id(int mic_id) {
		this.mic_id = mic_id;
	}

	public int getMicroblog_type() {
		return microblog_type;
	}

	public void setMicroblog_type(int microblog_type) {
		this.microblog_type = microblog_type;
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

	public String getUser_headUrl() {
		return user_headUrl;
	}

	public void setUser_headUrl(String user_headUrl) {
		this.user_headUrl = user_headUrl;
	}

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	public long getAwayDate() {
		return awayDate;
	}

	public void setAwayDate(long awayDate) {
		this.awayDate = awayDate;
	}

	public int getMicuserid() {
		return micuserid;
	}

	public void setMicuserid(int micuserid) {
		this.micuserid = micuserid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

}
