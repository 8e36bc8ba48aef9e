/*
 * Stand-in for the Pgyer crash-report SDK, which no registry serves: register keeps the application
 * context; the stand-in reports no crashes.
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
	private static Context context;

	public static void register(Context context) {
		PgyCrashManager.context = context.getApplicationContext();
	}
}
