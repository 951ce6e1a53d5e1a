/*
 * Stand-in for the map SDK's SDKInitializer (the SDK can't be had here). The stand-in needs no
 * key or native library, so initialising only records that it was done.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}
}
