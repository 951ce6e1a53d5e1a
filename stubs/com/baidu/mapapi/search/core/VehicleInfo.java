/*
 * Stand-in for the map SDK's VehicleInfo (the SDK can't be had here): the bus or subway line a
 * transit step rides.
 */
package com.baidu.mapapi.search.core;

public class VehicleInfo {
	private final String title;

	public VehicleInfo(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
