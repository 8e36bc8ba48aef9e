/*
 * Loads a three-level JSON map from the prov.json asset into a static object that every instance
 * shares, then lists one level at a time: province names map to city objects, city names map to
 * area objects, and area names map to code strings. getCitys parses the asset on a worker thread
 * and reports back through a Handler, which calls getCitys again while the result is still null.
 * The pauser methods only read prov_objs, so they return empty lists until a load has succeeded.
 */
package com.daltalin.yuxiang.other;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.utils.YXUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AddressParser {
	/**
	 * json数据
	 */
	public static JSONObject prov_objs;
	@SuppressLint("HandlerLeak")
	public void getCitys() {
	
		// Built on the calling thread, so getCitys needs a thread with a Looper, normally the UI
		// thread, and the retry runs there too.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==0)
				{
				}else{
					getCitys();
				}
			}
		};
		// Nothing is started once prov_objs is set.
		if(prov_objs==null){
			new Thread(new Runnable() {
				@Override
				public void run() {
					String city=YXUtils.getFromAssets(BaseApplication.context, "prov.json");
					if(!TextUtils.isEmpty(city)){
						prov_objs= JSONObject.parseObject(city);
					}
					Message msg=new Message();
					if(prov_objs!=null){
						msg.what=0;
					}else{
						msg.what=1;
					}
					handler.sendMessage(msg);
				}
			}).start();
		}
	
		

	}

	public AddressParser(String jsonStr) {
		JSON.parseObject(jsonStr);
	}
	
	   /***
	    * 
	    * @return 省列表
	    */
		public List<String> pauserProvs(){
			ArrayList<String> provs = new ArrayList<String>();
				try {
					if(prov_objs!=null){
						Iterator<String> prov_keys = prov_objs.keySet().iterator();
						while (prov_keys.hasNext()) {
							String prov_key= prov_keys.next();
							provs.add(prov_key);
						}
					}
				} catch (Exception e) {
				}
			return provs;
		}
		
		/***
		 * 
		 * @param provName 省
		 * @return 该省下的市列表
		 */
		public List<String> pauserCitys(String provName){
			ArrayList<String> citys = new ArrayList<String>();
			JSONObject city_objs;
			try {
				// Unloaded data or an unknown province ends in a swallowed exception, giving an
				// empty list.
				city_objs = prov_objs.getJSONObject(provName);
				Iterator<String> city_keys = city_objs.keySet().iterator();
				while (city_keys.hasNext()) {
					String city_key= city_keys.next();
					citys.add(city_key);
				}
			} catch (Exception e) {
			}
			return citys;
		}
		
		/***
		 * 
		 * @param provName 省
		 * @param cityName 市
		 * @return 该市的区县
		 */
		public List<AreaBean> pauserAreas(String provName,String cityName){
			ArrayList<AreaBean> areas = new ArrayList<AreaBean>();
			JSONObject city_objs;
			try {
				city_objs = prov_objs.getJSONObject(provName);
				JSONObject area_objs=city_objs.getJSONObject(cityName);
				Iterator<String> area_keys = area_objs.keySet().iterator();
				while (area_keys.hasNext()) {
					String area_key= area_keys.next();
					// Each area's value is read as its code string.
					String area_code=area_objs.getString(area_key);
					AreaBean areaBean=new AreaBean();
					areaBean.name=area_key;
					areaBean.code=area_code;
					areas.add(areaBean);
				}
			} catch (Exception e) {
			}
			return areas;
		}

}
