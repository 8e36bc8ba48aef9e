/*
 * Unread-reminder record that pairs an int category code with a long timestamp of its newest item,
 * both plain mutable fields.
 */
package com.daltalin.yuxiang.data;

/**
 * 未读提醒：classtype 1 物品消息，2 评价，3 评论，4 私信；time 为最新一条的时间
 */
public class Remind {
	private int classtype;
	private long time;

	public int getClasstype() {
		return classtype;
	}

	public void setClasstype(int classtype) {
		this.classtype = classtype;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
