/*
 * Stand-in for the map SDK's PoiInfo (the SDK can't be had here): one place.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String uid;
	public String name;
	public String address;
	public LatLng location;
}
