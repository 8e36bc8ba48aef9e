/*
 * Logs in with a phone number and password. The phone and push channel id go into the URL, and the
 * password goes into the POST body. On status 0 it saves the credentials to the app preferences
 * with "open" set to false and stores the user JSON through UserPlatforms. It then parses a User,
 * sets it on the application and submits the channel id through MyPushMessageReceiver.
 */
package com.daltalin.yuxiang.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.service.MyPushMessageReceiver;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.UserPlatforms;

import org.apache.http.message.BasicNameValuePair;

public class LoginModel extends BaseModel {
	private User user;
	private String phone,password;
	Context context;

	public LoginModel(Context context) {
		if(client==null)
		client=CustomerHttpClient.getHttpClient(10000);//client在BaseModel里面定义的。
		this.context=context;
	}
	/**
	 * 请求登录
	 */
	public void loginRequest(String phone,String password) {
		url=String.format(UrlHeader.urlLogin,phone,BaseApplication.channelId);//url 继承BaseModel。
		// postParams is never cleared, so a second loginRequest on the same instance sends two
		// user_password fields.
		postParams.add(new BasicNameValuePair("user_password",password));//密码放在POST正文里,不进url
		// Both values are kept because DoThingByStr runs only after the response arrives, and it
		// writes them to preferences.
		this.phone=phone;
		this.password=password;
		postRequest();
	}
	
	@Override
	public boolean DoThingByStr(String jsonStr) {
		super.DoThingByStr(jsonStr);
		if(jsonStr!=null&&jsonStr.length()>0&&status==0)
		{
			JSONObject jsonObject=JSON.parseObject(jsonStr);
			String key=jsonObject.getJSONObject("data").getString("user");
			SharedPreferences pre_PhoneRecord=BaseApplication.getSelf().preferences;
			Editor editor=pre_PhoneRecord.edit();
			// "open" is false for phone login. OpenLoginModel writes true, which marks how the
			// user last signed in.
			editor.putBoolean("open", false);
			editor.putString("userId", phone);
			editor.putString("passWord", password);
			editor.commit();
			UserPlatforms.saveUser(key);
			user = JSON.parseObject(key, User.class);
			BaseApplication.getSelf().userName=user.getUser_phone();
			BaseApplication.getSelf().setUser(user);
			String channelIdString = BaseApplication.channelId;
			// The "location" preference defaults to true when it has never been stored.
			MyPushMessageReceiver.commitChannelId(context, channelIdString, BaseApplication.getSelf().preferences.getBoolean("location", true));
			}
		return true;
	}
	public User getUser(){
		return user;
	}
}
