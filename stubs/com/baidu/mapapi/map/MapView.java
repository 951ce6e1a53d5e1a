/*
 * Stand-in for the map SDK's MapView (the SDK can't be had here). It draws a plain placeholder:
 * a flat background (darker for the satellite type) and, as text, the centre, the zoom, the
 * traffic layer, the number of markers and the my-location position. The map counts as loaded
 * as soon as the view is made: the loaded callback runs from the main looper.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.Locale;

public class MapView extends View {
	private final BaiduMap map;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean destroyed;
	private boolean paused;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		map = new BaiduMap(this, (options != null ? options : new BaiduMapOptions()).mapStatus);
		textPaint.setTextSize(14 * context.getResources().getDisplayMetrics().density);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed) {
					map.notifyLoaded();
				}
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	/** A paused map stops drawing until it resumes. */
	public void onPause() {
		paused = true;
	}

	public void onResume() {
		paused = false;
		invalidate();
	}

	public void onDestroy() {
		destroyed = true;
		map.markers.clear();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paused || destroyed) {
			return;
		}
		boolean satellite = map.mapType == BaiduMap.MAP_TYPE_SATELLITE;
		canvas.drawColor(satellite ? Color.rgb(0x33, 0x4d, 0x33) : Color.rgb(0xee, 0xea, 0xdc));
		textPaint.setColor(satellite ? Color.WHITE : Color.DKGRAY);
		float lineHeight = textPaint.getTextSize() * 1.5f;
		float y = lineHeight;
		canvas.drawText(String.format(Locale.US, "%.6f, %.6f  zoom %.0f",
				map.status.target.latitude, map.status.target.longitude, map.status.zoom), lineHeight / 2, y, textPaint);
		y += lineHeight;
		canvas.drawText("markers " + map.markers.size() + (map.trafficEnabled ? "  traffic" : ""), lineHeight / 2, y, textPaint);
		if (map.myLocationEnabled && map.locationData != null) {
			y += lineHeight;
			canvas.drawText(String.format(Locale.US, "me %.6f, %.6f",
					map.locationData.latitude, map.locationData.longitude), lineHeight / 2, y, textPaint);
		}
	}
}
