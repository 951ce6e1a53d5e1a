/*
 * Stand-in for the map SDK's PoiDetailSearchOption (the SDK can't be had here): one place by its
 * uid.
 */
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchOption {
	String uid;

	public PoiDetailSearchOption poiUid(String uid) {
		this.uid = uid;
		return this;
	}
}
