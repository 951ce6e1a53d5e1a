/*
 * Stand-in for the map SDK's MyLocationConfigeration, spelt as the SDK spells it (the SDK can't
 * be had here): how the my-location layer shows the position.
 */
package com.baidu.mapapi.map;

public final class MyLocationConfigeration {
	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfigeration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	public enum LocationMode {
		NORMAL, COMPASS, FOLLOWING
	}
}
