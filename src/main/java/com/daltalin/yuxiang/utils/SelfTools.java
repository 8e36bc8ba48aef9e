/*
 * Shows a toast by passing the text straight to UIHelper.toast.
 */
package com.daltalin.yuxiang.utils;

import android.content.Context;

public class SelfTools {

	public static void showToast(Context context, String msg) {
		UIHelper.toast(context, msg);
	}
}
