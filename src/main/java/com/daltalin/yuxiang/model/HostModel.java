/*
 * Requests microblogs by type and page with a GET. On status 0 it narrows `data` to the
 * "microblogs" field for the caller to parse.
 */
package com.daltalin.yuxiang.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.data.Microblog;
import com.daltalin.yuxiang.utils.CustomerHttpClient;

import java.util.ArrayList;

public class HostModel extends BaseModel {
	public static ArrayList<Microblog> microblogs = new ArrayList<>();

	public HostModel(Context context) {
		if(client==null)
		client=CustomerHttpClient.getHttpClient(5000);//client在BaseModel里面定义的。
	}
	/**
	 * 请求微博列表
	 */
	public void hostRequest(int type, int page) {
		url=String.format(UrlHeader.urlHost,type,page);
		getRequest();
	}
	
	@Override
	public boolean DoThingByStr(String jsonStr) {
		super.DoThingByStr(jsonStr);
		if(jsonStr!=null&&jsonStr.length()>0&&status==0)
		{
			JSONObject jsonObject=JSON.parseObject(jsonStr);
			// `data` first holds the whole data object from the base parse. Here it is replaced by
			// just its microblogs string.
			data=jsonObject.getJSONObject("data").getString("microblogs");
			}
		// getRequest ignores this return value, so it carries no success signal.
		return true;
	}
}
