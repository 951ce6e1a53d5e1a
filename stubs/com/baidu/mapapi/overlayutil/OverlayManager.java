/*
 * Stand-in for the map SDK's overlay helper OverlayManager (it comes with the SDK, which can't be
 * had here): adds a set of markers to a map in one go.
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected final BaiduMap baiduMap;

	public OverlayManager(BaiduMap baiduMap) {
		this.baiduMap = baiduMap;
	}

	/** The markers this overlay shows. */
	public abstract List<MarkerOptions> getOverlayOptions();

	public final void addToMap() {
		List<MarkerOptions> options = getOverlayOptions();
		if (options != null) {
			for (MarkerOptions option : options) {
				baiduMap.addOverlay(option);
			}
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
