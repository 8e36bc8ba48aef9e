/*
 * Stand-in for the Baidu map SDK, which no registry serves: init marks the map engine started; the
 * stand-in has no engine beyond DistanceUtil.
 */
package com.baidu.mapapi;

public class BMapManager {
	private static boolean started;

	public static void init() {
		started = true;
	}
}
