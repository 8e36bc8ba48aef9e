/*
 * Receives Baidu push callbacks. A successful bind stores the channelId in BaseApplication and in
 * preferences, then commitChannelId sends it to the server for the logged-in user, or the literal
 * "null" when the "location" preference is false. Pass-through messages are shown as a
 * notification titled with the app name, and tapping a notification starts MainActivity. The
 * unbind and tag callbacks only log.
 */
package com.daltalin.yuxiang.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.daltalin.yuxiang.activity.BaseApplication;
import com.daltalin.yuxiang.activity.MainActivity;
import com.daltalin.yuxiang.activity.R;
import com.daltalin.yuxiang.data.User;
import com.daltalin.yuxiang.model.BaseModel;
import com.daltalin.yuxiang.model.UrlHeader;
import com.daltalin.yuxiang.utils.CustomerHttpClient;
import com.daltalin.yuxiang.utils.UIHelper;

import java.util.List;

/**
 * 百度推送的回调。绑定成功后保存 channelId，并为已登录的用户登记到服务器
 */
public class MyPushMessageReceiver extends PushMessageReceiver {
	private static final String TAG = "MyPushMessageReceiver";

	/**
	 * Registers this device's channelId for the logged-in user on the server, or "null" when push
	 * is switched off, on a thread of its own. Does nothing while no user is logged in.
	 */
	public static void commitChannelId(Context context, String channelId, boolean enabled) {
		// With no logged-in user nothing is sent; the channelId kept by onBind can be passed in
		// again by a later call.
		User user = BaseApplication.getSelf().getLoginUser();
		if (user == null) {
			return;
		}
		// The format string takes the channel value first and the user id second.
		final String path = String.format(UrlHeader.urlSetChannelId, enabled ? channelId : "null", user.getUser_id());
		// Network access is not allowed on the main thread, where receiver callbacks run; the
		// reply of getRequest is not read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				BaseModel model = new BaseModel();
				// 5-second connect and read timeouts on the shared client, so the session cookie
				// set at login goes along.
				model.client = CustomerHttpClient.getHttpClient(5000);
				model.url = path;
				model.getRequest();
			}
		}).start();
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		Log.d(TAG, "onBind errorCode=" + errorCode + " channelId=" + channelId);
		// A non-zero errorCode means the bind failed; nothing is stored or sent.
		if (errorCode == 0) {
			BaseApplication.channelId = channelId;
			// commit writes synchronously, so the saved id is on disk before the server call
			// starts.
			Editor editor = BaseApplication.getSelf().preferences.edit();
			editor.putString("channelId", channelId);
			editor.commit();
			// The "location" flag, default true, decides between sending the id and sending
			// "null".
			commitChannelId(context, channelId, BaseApplication.getSelf().preferences.getBoolean("location", true));
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		Log.d(TAG, "onUnbind errorCode=" + errorCode);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		Log.d(TAG, "onSetTags errorCode=" + errorCode);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
		Log.d(TAG, "onDelTags errorCode=" + errorCode);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		Log.d(TAG, "onListTags errorCode=" + errorCode);
	}

	/**
	 * 透传消息显示为通知
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.d(TAG, "onMessage " + message);
		UIHelper.showNotification(context, context.getString(R.string.app_name), 0, message, R.drawable.ic_launcher);
	}

	/**
	 * 点击通知打开主界面
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		Intent intent = new Intent(context, MainActivity.class);
		// Starting an activity from a receiver's non-activity context requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		Log.d(TAG, "onNotificationArrived " + title);
	}
}
