/*
 * Sets up the SDKs this process needs: crash reporting, maps, push and the image loader. It also
 * holds the current user and a stack of open activities, and replays the saved login when the app
 * starts. onCreate finishes by opening the "yx" preferences, and init then picks the third-party
 * login (the "open" flag) or the id/password login. Each login path sends its request on a worker
 * thread and reports back to a Handler made on the main thread. Other classes reach this object
 * through getSelf and the static context, addressParser and channelId.
 */
package com.daltalin.yuxiang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.LoginModel;
import com.daltalin.yuxiang.model.OpenLoginModel;
import com.daltalin.yuxiang.other.AddressParser;
import com.daltalin.yuxiang.utils.StringUtils;
import com.daltalin.yuxiang.utils.UserPlatforms;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pgyersdk.crash.PgyCrashManager;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * Activities added through appendActivity, oldest first; finishActivity closes them from the
	 * end of the list.
	 */
	private List<Activity> activitylist = new ArrayList<Activity>();
	public String baiduAppKey="YOUR_BAIDU_PUSH_API_KEY";
	private User user; 
	static BaseApplication self;
	public File cacheDir;
	public File imageDir;
	public File bellDir;
	public static  Context context;
	/**
	 * Read from preferences in init, keeping its current value when the key is absent.
	 */
	public static String channelId;
	public SharedPreferences preferences;
	public static AddressParser addressParser;
	public User getLoginUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public String userName="";
	@Override
	public void onCreate() {
		super.onCreate();
		PgyCrashManager.register(this);
		context = getApplicationContext();
		addressParser = new AddressParser("");
		addressParser.getCitys();
		self = this;
		SDKInitializer.initialize(getApplicationContext());
		// The disk cache folders must exist before Picasso's downloader is built. The singleton
		// must be installed before any Picasso.with call, so it is set here in onCreate.
		initImageLoad();
		PushManager.startWork(getApplicationContext(), 0, baiduAppKey);
		// init reads these preferences, so they must be opened before it is called.
		preferences = this.getSharedPreferences("yx", MODE_PRIVATE);
		init();
	}
	@SuppressLint("HandlerLeak")
	private void init() {
		boolean isOpen = preferences.getBoolean("open", false);
		channelId = preferences.getString("channelId", channelId);
		if (isOpen) {
			Openlogin();
		} else {
			login();
		}
	}
	private void Openlogin() {
		final String uid = preferences.getString("uid", "");
		final String name = preferences.getString("name", "");
		final String icon = preferences.getString("icon", "");
		// Built on the main thread during onCreate, so handleMessage runs there after the worker's
		// login request has returned, and it reports the sign-in with this uid to Umeng analytics.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UserPlatforms.getUser();
				MobclickAgent.onProfileSignIn(uid);
			}
		};
		// A saved third-party login needs all three of uid, name and icon; if any is empty no
		// request is sent.
		if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(name)
				|| StringUtils.isEmpty(icon)) {
			return;
		}
		UserPlatforms.getUser();
		new Thread(new Runnable() {
			public void run() {
				OpenLoginModel model = new OpenLoginModel(
						getApplicationContext());
				model.loginRequest(uid, name, icon);
				handler.sendMessage(new Message());
			}
		}).start();
	}
	private void login() {
		final String id = preferences.getString("userId", "");
		final String password = preferences.getString("passWord", "");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				UserPlatforms.getUser();
				MobclickAgent.onProfileSignIn(id);
			}
		};
		// Without both a saved id and password there is nothing to replay, so the app starts
		// logged out.
		if (StringUtils.isEmpty(password) || StringUtils.isEmpty(id)) {
			return;
		}
		UserPlatforms.getUser();
		new Thread(new Runnable() {
			public void run() {
				LoginModel model = new LoginModel(getApplicationContext());
				model.loginRequest(id, password);
				handler.sendMessage(new Message());
			}
		}).start();
	}
	public void careatDiskCache(){
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"YuXiang/image/cache");
		imageDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"YuXiang/image/Image");
		bellDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"YuXiang/data/Bell");
	}
	private void initImageLoad() {
		careatDiskCache();
		Picasso picasso = new Picasso.Builder(getApplicationContext())
		.downloader(new OkHttpDownloader(cacheDir))
		.build();
		Picasso.setSingletonInstance(picasso);
	}
	public static BaseApplication getSelf() {
		return self;
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	public int getActivityCount() {
		return activitylist.size();
	}
	public void appendActivity(Activity activity) {
		activitylist.add(activity);
	}
	public void removeActivity(Activity activity) {
		activitylist.remove(activity);
	}
	/**
	 * Each round takes the last element, so activities close newest first, and the loop ends when
	 * the list is empty.
	 */
	public void finishActivity() {
		while (activitylist.size() > 0) {
			Activity activity = activitylist.get(activitylist.size() - 1);
			activity.finish();
			activitylist.remove(activity);
		}
	}
	public void exitLogin() {
		UserPlatforms.clear();
		user = null;
		userName = null;
		// Clearing "open" sends the next start through login(). Writing null removes a key, so
		// passWord and uid read back as their empty defaults and both login paths return early,
		// while userId and name stay stored.
		SharedPreferences.Editor edit = preferences.edit();
		edit.putBoolean("open", false);
		edit.putString("passWord", null);
		edit.putString("uid", null);
		edit.commit();
	}
}
