/*
 * Fetches one page of groups with a GET and, on status 0, appends them to the static `groups` list
 * that every instance shares. Page 0 clears that list first, so reading pages in order from 0
 * builds one continuous list.
 */
package com.daltalin.yuxiang.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.Group;
import com.daltalin.yuxiang.utils.CustomerHttpClient;

import java.util.ArrayList;

public class GroupModel extends BaseModel {
	public static ArrayList<Group> groups = new ArrayList<>();

	public GroupModel(Context context) {
		if(client==null)
			client=CustomerHttpClient.getHttpClient(5000);//client在BaseModel里面定义的。
	}
	/**
	 * 请求分组列表
	 */
	public void groupRequest(int page) {
		url=String.format(UrlHeader.urlGroups,page);//url 继承BaseModel。
		getRequest();
	}
	
	@Override
	public boolean DoThingByStr(String jsonStr) {
		super.DoThingByStr(jsonStr);
		if(jsonStr!=null&&jsonStr.length()>0&&status==0)
		{
			JSONObject jsonObject=JSON.parseObject(jsonStr);
			String key=jsonObject.getJSONObject("data").getString("groups");
			// 第0页时先清空旧数据
			String urlkey=url.substring(url.lastIndexOf("=")+1);
			if("0".equals(urlkey))
			{
				groups.clear();
			}
			groups.addAll(JSON.parseArray(key, Group.class));
			}
		return true;
	}
}
