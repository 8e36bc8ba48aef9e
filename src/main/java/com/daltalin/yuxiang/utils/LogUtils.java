/*
 * Thin wrappers: info-level logcat output, and a toast shown through UIHelper.
 */
package com.daltalin.yuxiang.utils;

import android.content.Context;
import android.util.Log;

public class LogUtils {

	public static void printWithLogCat(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void toastMessage(Context context, String msg) {
		UIHelper.toast(context, msg);
	}
}
