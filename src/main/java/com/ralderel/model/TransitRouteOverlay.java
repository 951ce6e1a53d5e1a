package com.ralderel.model;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.TransitRouteLine;

/**
 * Shows a transit route on the map: a marker where it starts and one where it ends.
 */
public class TransitRouteOverlay extends RouteLineOverlay<TransitRouteLine> {

	public TransitRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
