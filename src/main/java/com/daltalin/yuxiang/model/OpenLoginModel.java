/*
 * Performs a third-party login with a GET whose URL carries uid, URL-encoded name and icon, and
 * the push channel id. It accepts status 0 or 2. It saves "open" as true with uid, name and icon
 * to preferences, stores the user JSON, sets the parsed User on the application, and submits the
 * channel id.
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
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.UserPlatforms;

public class OpenLoginModel extends BaseModel {
	private User user;
	private String uid,name,icon;
	Context context;

	public OpenLoginModel(Context context) {
		if(client==null)
		client=CustomerHttpClient.getHttpClient(10000);//client在BaseModel里面定义的。
		this.context=context;
	}
	/**
	 * 请求第三方登录
	 */
	public void loginRequest(String uid,String name,String icon) {
		// Only name and icon are URL-encoded, since they can hold spaces or non-ASCII text. uid
		// and the channel id are inserted as they are.
		url=String.format(UrlHeader.urlWXLogin,uid,StringUtils.toURLEncoded(name),StringUtils.toURLEncoded(icon),BaseApplication.channelId);//url 继承BaseModel。
		// These are kept because DoThingByStr runs after the response and writes them to
		// preferences.
		this.uid=uid;
		this.name=name;
		this.icon=icon;
		getRequest();
	}
	
	@Override
	public boolean DoThingByStr(String jsonStr) {
		super.DoThingByStr(jsonStr);
		// Status 2 is handled exactly like 0 here, while the other models accept only 0.
		if(jsonStr!=null&&jsonStr.length()>0&&(status==0||status==2))
		{
			JSONObject jsonObject=JSON.parseObject(jsonStr);
			String key=jsonObject.getJSONObject("data").getString("user");
			SharedPreferences pre_PhoneRecord=BaseApplication.getSelf().preferences;
			Editor editor=pre_PhoneRecord.edit();
			editor.putBoolean("open", true);
			editor.putString("uid", uid);
			editor.putString("name", name);
			editor.putString("icon", icon);
			editor.commit();
			UserPlatforms.saveUser(key);
			user = JSON.parseObject(key, User.class);
			BaseApplication.getSelf().userName=user.getUser_phone();
			BaseApplication.getSelf().setUser(user);
			String channelIdString = BaseApplication.channelId;
			MyPushMessageReceiver.commitChannelId(context, channelIdString, BaseApplication.getSelf().preferences.getBoolean("location", true));
			}
		return true;
	}
	public User getUser(){
		return user;
	}
}
