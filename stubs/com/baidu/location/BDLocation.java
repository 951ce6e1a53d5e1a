/*
 * Stand-in for the location SDK's BDLocation (the SDK can't be had here): one position fix.
 */
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final float radius;

	BDLocation(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** How far off the fix may be, in metres. */
	public float getRadius() {
		return radius;
	}
}
