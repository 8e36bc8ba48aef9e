/*
 * Keeps the logged-in user both in BaseApplication and in its preferences as raw JSON under
 * "userjson". saveUser writes both, getUser restores the in-memory user from the stored JSON, and
 * clear blanks the stored JSON and password without touching the in-memory user.
 */
package com.daltalin.yuxiang.utils;

import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.data.User;

public class UserPlatforms {

	public static void saveUser(String userjson) {

		User user = JSONObject.parseObject(userjson, User.class);
		BaseApplication.getSelf().setUser(user);

		SharedPreferences.Editor edit = BaseApplication.getSelf().preferences.edit();
		edit.putString("userjson", userjson);
		edit.commit();
	}

	public static void getUser() {
		String json = BaseApplication.getSelf().preferences.getString("userjson", "");
		// With nothing stored, the application's current user is left as it was.
		if (!StringUtils.isEmpty(json)) {
			User user = JSONObject.parseObject(json, User.class);
			BaseApplication.getSelf().setUser(user);

		}
	}

	public static void clear() {
		SharedPreferences.Editor edit = BaseApplication.getSelf().preferences.edit();
		edit.putString("userjson", "");
		edit.putString("passWord", "");
		edit.commit();
	}

}
