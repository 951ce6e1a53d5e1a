/*
 * Stand-in for the navigation SDK's BNaviPoint (the SDK can't be had here): a named point,
 * longitude first.
 */
package com.baidu.navisdk;

public class BNaviPoint {
	private final double longitude;
	private final double latitude;
	private final String name;

	public BNaviPoint(double longitude, double latitude, String name) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
