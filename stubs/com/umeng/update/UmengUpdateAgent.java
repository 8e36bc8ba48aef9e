/*
 * Stand-in for the Umeng update SDK, which no registry serves: update(Context) always answers
 * "no update" (status 1) to the listener, on the main thread and asynchronously as the SDK does.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;
	private static boolean updateAutoPopup = true;
	private static boolean updateOnlyWifi = true;

	public static void setDefault() {
		listener = null;
		updateAutoPopup = true;
		updateOnlyWifi = true;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		final UmengUpdateListener updateListener = listener;
		if (updateListener != null) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			});
		}
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setMessage("发现新版本").setPositiveButton(android.R.string.ok, null).show();
	}
}
