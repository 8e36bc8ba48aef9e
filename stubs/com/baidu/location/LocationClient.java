/*
 * Stand-in for the Baidu location SDK, which no registry serves: start() locates once and hands the
 * fix to the registered listeners on the main thread, asynchronously, as the SDK does. The fix comes
 * from the JVM system properties baidu.location.latitude, baidu.location.longitude and
 * baidu.location.city; without latitude and longitude it is a failed fix (locType 62, coordinates
 * 4.9E-324 and no city, as the SDK reports one).
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;

public class LocationClient {
	private static final int TYPE_CRITERIA_EXCEPTION = 62;
	private static final int TYPE_NETWORK_LOCATION = 161;

	private final Handler handler;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}

	private BDLocation locate() {
		String latitude = System.getProperty("baidu.location.latitude");
		String longitude = System.getProperty("baidu.location.longitude");
		if (latitude == null || longitude == null) {
			return new BDLocation(TYPE_CRITERIA_EXCEPTION, Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		String city = option.isNeedAddress ? System.getProperty("baidu.location.city") : null;
		return new BDLocation(TYPE_NETWORK_LOCATION, Double.parseDouble(latitude), Double.parseDouble(longitude), city);
	}
}
