/*
 * Serializable holder for a single picture file name; toString prints it in brackets for logging.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

/**
 * 微博的一张图片；picture_url 是服务器上的文件名
 */
public class Uploadphotos implements Serializable {
	/**
	 * A fixed version id keeps serialized copies readable while the field layout stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String picture_url;

	public String getPicture_url() {
		return picture_url;
	}

	public void setPicture_url(String picture_url) {
		this.picture_url = picture_url;
	}

	@Override
	public String toString() {
		return "Uploadphotos [picture_url=" + picture_url + "]";
	}
}
