/*
 * Stand-in for the Baidu push SDK, which no registry serves: startWork binds this device and hands
 * the result, on the main thread and asynchronously as the SDK does, to the PushMessageReceiver
 * subclasses the app's manifest declares. The channel id and user id are the JVM system properties
 * baidu.push.channelId and baidu.push.userId, or ids made once per process when those are not set;
 * the app id reported is the API key the app binds with.
 */
package com.baidu.android.pushservice;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

public class PushManager {
	private static final String CHANNEL_ID = newId();
	private static final String USER_ID = newId();

	public static void startWork(final Context context, int loginType, String apiKey) {
		final Intent intent = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		intent.putExtra("method", "method_bind");
		intent.putExtra("error_msg", 0);
		intent.putExtra("app_id", apiKey);
		intent.putExtra("user_id", System.getProperty("baidu.push.userId", USER_ID));
		intent.putExtra("channel_id", System.getProperty("baidu.push.channelId", CHANNEL_ID));
		intent.putExtra("request_id", newId());
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					ActivityInfo[] receivers = context.getPackageManager().getPackageInfo(context.getPackageName(),
							PackageManager.GET_RECEIVERS).receivers;
					for (ActivityInfo receiver : receivers) {
						Class<?> c = Class.forName(receiver.name);
						if (PushMessageReceiver.class.isAssignableFrom(c)) {
							((PushMessageReceiver) c.getDeclaredConstructor().newInstance()).onReceive(context, intent);
						}
					}
				} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	private static String newId() {
		return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
	}
}
