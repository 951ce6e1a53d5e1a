/*
 * Stand-in for the map SDK's BaiduMapOptions (the SDK can't be had here): how a MapView starts.
 */
package com.baidu.mapapi.map;

public final class BaiduMapOptions {
	boolean compassEnabled = true;
	boolean zoomControlsEnabled = true;
	MapStatus mapStatus = new MapStatus.Builder().build();

	public BaiduMapOptions compassEnabled(boolean enabled) {
		compassEnabled = enabled;
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}
}
