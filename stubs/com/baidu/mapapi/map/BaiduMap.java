/*
 * Stand-in for the map SDK's BaiduMap (the SDK can't be had here): the state of one MapView —
 * status, layers, markers and the my-location data. Every change redraws the placeholder view.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	private final MapView view;
	MapStatus status;
	int mapType = MAP_TYPE_NORMAL;
	boolean trafficEnabled;
	boolean myLocationEnabled;
	MyLocationConfigeration myLocationConfig;
	MyLocationData locationData;
	final List<Marker> markers = new ArrayList<Marker>();
	private OnMapLoadedCallback loadedCallback;

	BaiduMap(MapView view, MapStatus status) {
		this.view = view;
		this.status = status;
	}

	public void clear() {
		markers.clear();
		view.invalidate();
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
		view.invalidate();
	}

	/** Nothing moves on the placeholder, so animating is the same as setting. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
		view.invalidate();
	}

	public void setMapType(int type) {
		mapType = type;
		view.invalidate();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		view.invalidate();
	}

	public void setMyLocationConfigeration(MyLocationConfigeration config) {
		myLocationConfig = config;
	}

	/** In FOLLOWING mode the map centre moves with the position. */
	public void setMyLocationData(MyLocationData data) {
		locationData = data;
		if (data != null && myLocationConfig != null
				&& myLocationConfig.locationMode == MyLocationConfigeration.LocationMode.FOLLOWING) {
			status = new MapStatus(new LatLng(data.latitude, data.longitude), status.zoom);
		}
		view.invalidate();
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		loadedCallback = callback;
	}

	/** The placeholder draws no markers that could be tapped, so the listener is never called. */
	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
	}

	void notifyLoaded() {
		if (loadedCallback != null) {
			loadedCallback.onMapLoaded();
		}
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}
}
