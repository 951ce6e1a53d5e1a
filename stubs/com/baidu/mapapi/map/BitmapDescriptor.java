/*
 * Stand-in for the map SDK's BitmapDescriptor (the SDK can't be had here): a marker image, here
 * only the drawable resource it names.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The stand-in holds no bitmap, so there is nothing to free. */
	public void recycle() {
	}
}
