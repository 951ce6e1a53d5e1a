package com.ralderel.model;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a route on the map: a marker where it starts and one where it ends.
 */
public class RouteLineOverlay<L extends RouteLine<?>> extends OverlayManager {
	private L routeLine;

	public RouteLineOverlay(BaiduMap baiduMap) {
		super(baiduMap);
	}

	public void setData(L line) {
		routeLine = line;
	}

	@Override
	public List<MarkerOptions> getOverlayOptions() {
		List<MarkerOptions> options = new ArrayList<MarkerOptions>();
		if (routeLine != null) {
			addMarker(options, routeLine.getStarting(), R.drawable.nav_route_result_start_point);
			addMarker(options, routeLine.getTerminal(), R.drawable.nav_route_result_end_point);
		}
		return options;
	}

	private void addMarker(List<MarkerOptions> options, RouteNode node, int iconId) {
		if (node != null && node.getLocation() != null) {
			options.add(new MarkerOptions().position(node.getLocation())
					.icon(BitmapDescriptorFactory.fromResource(iconId)).zIndex(10));
		}
	}
}
