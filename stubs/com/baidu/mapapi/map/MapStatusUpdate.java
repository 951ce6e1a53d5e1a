/*
 * Stand-in for the map SDK's MapStatusUpdate (the SDK can't be had here): a change to the map
 * status, a new centre or a zoom step.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatusUpdate {
	private final LatLng target;
	private final float zoomBy;

	MapStatusUpdate(LatLng target, float zoomBy) {
		this.target = target;
		this.zoomBy = zoomBy;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target, status.zoom + zoomBy);
	}
}
