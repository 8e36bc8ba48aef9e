/*
 * Mutable holder for one place-search result: a display name, a detailed address and a Latlng
 * position, each read and written through plain getters and setters.
 */
package com.daltalin.yuxiang.data;

/**
 * 地点搜索的一条结果：名称、详细地址与经纬度
 */
public class CheckAddress {
	private String name;
	private String address;
	private Latlng location;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Latlng getLocation() {
		return location;
	}

	public void setLocation(Latlng location) {
		this.location = location;
	}
}
