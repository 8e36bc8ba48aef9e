/*
 * Stand-in for ShareSDK, which no registry serves: a sign-in service. authorize() completes on a
 * background thread, as the SDK does after it has fetched the account, when PlatformDb knows a user id
 * for the platform; otherwise the sign-in is cancelled on the main thread, as when the user leaves the
 * authorization page.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;

public abstract class Platform {
	private static final int ACTION_AUTHORIZING = 1;

	private final Context context;
	private final PlatformDb db;
	private boolean ssoDisabled;
	private PlatformActionListener listener;

	public Platform(Context context) {
		this.context = context;
		db = new PlatformDb(getName());
	}

	public abstract String getName();

	public void SSOSetting(boolean disabled) {
		ssoDisabled = disabled;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void authorize() {
		if (db.getUserId().isEmpty()) {
			new Handler(context.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onCancel(Platform.this, ACTION_AUTHORIZING);
				}
			});
		} else {
			new Thread() {
				@Override
				public void run() {
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
				}
			}.start();
		}
	}
}
