package com.ralderel.model;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/**
 * Shows a walking route on the map: a marker where it starts and one where it ends.
 */
public class WalkingRouteOverlay extends RouteLineOverlay<WalkingRouteLine> {

	public WalkingRouteOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}
}
