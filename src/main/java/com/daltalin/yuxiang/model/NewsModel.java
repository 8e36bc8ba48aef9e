/*
 * Fetches the message list for one user with a GET. On status 0 it parses data.Messages into New
 * objects and stores them in `fetched` on this instance.
 */
package com.daltalin.yuxiang.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.New;
import com.daltalin.yuxiang.utils.CustomerHttpClient;

import java.util.ArrayList;

public class NewsModel extends BaseModel {
	public static ArrayList<New> news = new ArrayList<>();
	/**
	 * This is replaced with a new list on each successful response and keeps its old value, null
	 * at first, on an empty body or a non-zero status.
	 */
	public ArrayList<New> fetched;

	public NewsModel(Context context) {
		if(client==null)
		client=CustomerHttpClient.getHttpClient(5000);//client在BaseModel里面定义的。
	}
	/**
	 * 请求消息列表
	 */
	public void newsRequest(String user_id) {
		url=String.format(UrlHeader.urlQueryMessages,user_id);
		getRequest();
	}
	
	@Override
	public boolean DoThingByStr(String jsonStr) {
		super.DoThingByStr(jsonStr);
		if(jsonStr!=null&&jsonStr.length()>0&&status==0)
		{
			JSONObject jsonObject=JSON.parseObject(jsonStr);
			String key=jsonObject.getJSONObject("data").getString("Messages");
			
			fetched = (ArrayList<New>) JSON.parseArray(key, New.class);
			}
		return true;
	}
}
