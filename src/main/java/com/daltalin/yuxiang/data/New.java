/*
 * Holds one message record (sender, recipient, content, amount, date) as a serializable bean with
 * plain accessors. It can be built empty, or through a three-argument constructor that fills
 * messtype, user_headUrl and message_content and leaves the other seven fields null until their
 * setters run. toString prints every field except sysuser_id.
 */
package com.daltalin.yuxiang.data;

import java.io.Serializable;

public class New  implements Serializable {

	private static final long serialVersionUID = 1L;
    
	private 	String    addresser_id; //   发送人ID
	/**
	 * amount is text, so arithmetic on it needs a null check and parsing, for example into
	 * BigDecimal, which throws NumberFormatException on non-numeric text.
	 */
	private String     amount; // 红包RMB
	private String     message_id; //通知ID
	private  String    messtype; //消息类型
	private String     recipients_id; // 接收人ID
	private String     user_nickname;  //发送人名字
	private String     user_headUrl; //发送人头像
	private String     message_content; //消息描述
	private String     sendDate;//:发送日期
	private String     sysuser_id;//发送人
	/**
	 * The order is messtype, then user_headUrl, then message_content. All three are Strings, so
	 * swapping two at a call site still compiles and stores them in the wrong fields.
	 */
	public New(String messtype, String user_headUrl,
			String message_content) {
		super();
		this.messtype = messtype;
		this.user_headUrl = user_headUrl;
		this.message_content = message_content;
	}

	/**
	 * Leaves all ten fields null; callers fill what they need through the setters.
	 */
	public New(){}
	public String getAddresser_id() {
		return addresser_id;
	}
	public void setAddresser_id(String addresser_id) {
		this.addresser_id = addresser_id;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getMessage_id() {
		return message_id;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}

	public String getMesstype() {
		return messtype;
	}

	public void setMesstype(String messtype) {
		this.messtype = messtype;
	}

	public String getRecipients_id() {
		return recipients_id;
	}
	public void setRecipients_id(String recipients_id) {
		this.recipients_id = recipients_id;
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
	public String getMessage_content() {
		return message_content;
	}
	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	@Override
	public String toString() {
		return "New [addresser_id=" + addresser_id + ", amount=" + amount
				+ ", message_id=" + message_id + ", messtype=" + messtype
				+ ", recipients_id=" + recipients_id + ", user_nickname="
				+ user_nickname + ", user_headUrl=" + user_headUrl
				+ ", message_content=" + message_content + ", sendDate="
				+ sendDate + "]";
	}

	public String getSysuser_id() {
		return sysuser_id;
	}

	public void setSysuser_id(String sysuser_id) {
		this.sysuser_id = sysuser_id;
	}
}
