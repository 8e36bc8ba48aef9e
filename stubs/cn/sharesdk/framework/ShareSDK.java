/*
 * Stand-in for ShareSDK, which no registry serves: initSDK keeps the application context until
 * stopSDK, as the SDK holds it while its platforms are in use.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static Context context;

	public static void initSDK(Context context) {
		ShareSDK.context = context.getApplicationContext();
	}

	public static void stopSDK(Context context) {
		ShareSDK.context = null;
	}
}
