/*
 * Stand-in for the map SDK's BitmapDescriptorFactory (the SDK can't be had here).
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
