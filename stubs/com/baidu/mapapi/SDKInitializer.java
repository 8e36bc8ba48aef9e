/*
 * Stand-in for the Baidu map SDK, which no registry serves: initialize keeps the application context,
 * as the SDK does before any of its classes are used.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}
}
