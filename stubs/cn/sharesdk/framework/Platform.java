/*
 * Stand-in for ShareSDK, which no registry serves: a sign-in service. authorize() answers on a
 * background thread, as the SDK does: with an error carrying no message, as when the platform's app
 * is missing, when sharesdk.<platform>.installed is false; with completion, as after the SDK has
 * fetched the account, when PlatformDb knows a user id for the platform; otherwise with a
 * cancellation, as when the user leaves the authorization page.
 */
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {
	private static final int ACTION_AUTHORIZING = 1;

	private final PlatformDb db;
	private boolean ssoDisabled;
	private PlatformActionListener listener;

	public Platform(Context context) {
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
		final boolean installed = !"false".equals(System.getProperty("sharesdk." + getName() + ".installed"));
		new Thread() {
			@Override
			public void run() {
				if (!installed) {
					listener.onError(Platform.this, ACTION_AUTHORIZING, new Throwable());
				} else if (db.getUserId().isEmpty()) {
					listener.onCancel(Platform.this, ACTION_AUTHORIZING);
				} else {
					listener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
				}
			}
		}.start();
	}
}
