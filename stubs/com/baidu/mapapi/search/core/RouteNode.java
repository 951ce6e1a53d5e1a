/*
 * Stand-in for the map SDK's RouteNode (the SDK can't be had here): a point where a route or a
 * step starts or ends.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class RouteNode {
	private final LatLng location;

	public RouteNode(LatLng location) {
		this.location = location;
	}

	public LatLng getLocation() {
		return location;
	}
}
