/*
 * Stand-in for the navigation SDK's BaiduNaviManager (the SDK can't be had here). The engine
 * needs a storage folder: without one it fails to start. The key check is the maker's licence
 * server, which can't be had either: as a stand-in for a licence server it always refuses, and
 * it answers after the engine has started (the check goes over the network). Launching
 * plans the way from one point to the other and hands the navigator page its start bundle
 * (the two points, under the keys below), from the main looper. The map surface is a plain
 * placeholder.
 */
package com.baidu.navisdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BaiduNaviManager {
	public static final String START_LNG = "start_x";
	public static final String START_LAT = "start_y";
	public static final String START_NAME = "start_name";
	public static final String END_LNG = "end_x";
	public static final String END_LAT = "end_y";
	public static final String END_NAME = "end_name";
	/** What the licence server's stand-in answers every key check with (0 would be accepted). */
	static final int AUTH_REFUSED = 1;

	private static BaiduNaviManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean engineReady;
	private MapGLSurfaceView mapView;

	public static synchronized BaiduNaviManager getInstance() {
		if (instance == null) {
			instance = new BaiduNaviManager();
		}
		return instance;
	}

	public void initEngine(Activity activity, final String storagePath,
			final BNaviEngineManager.NaviEngineInitListener listener, final LBSAuthManagerListener authListener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.engineInitStart();
				}
				engineReady = storagePath != null;
				if (listener != null) {
					if (engineReady) {
						listener.engineInitSuccess();
					} else {
						listener.engineInitFail();
					}
				}
				if (authListener != null) {
					authListener.onAuthResult(AUTH_REFUSED, "key not authorised");
				}
			}
		});
	}

	/**
	 * Does nothing before the engine has started. calcMode, gpsFirst and the strategy choose
	 * among ways the stand-in does not have: there is only the straight one.
	 */
	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode,
			boolean gpsFirst, int strategy, final OnStartNavigationListener listener) {
		if (!engineReady || start == null || end == null) {
			return;
		}
		final Bundle config = new Bundle();
		config.putDouble(START_LNG, start.getLongitude());
		config.putDouble(START_LAT, start.getLatitude());
		config.putString(START_NAME, start.getName());
		config.putDouble(END_LNG, end.getLongitude());
		config.putDouble(END_LAT, end.getLatitude());
		config.putString(END_NAME, end.getName());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onJumpToNavigator(config);
				}
			}
		});
	}

	/** One surface is kept and handed out again until it is destroyed. */
	public MapGLSurfaceView createNMapView(Activity activity) {
		if (mapView == null) {
			mapView = new MapGLSurfaceView(activity);
		}
		return mapView;
	}

	public void destroyNMapView() {
		mapView = null;
	}

	/** The stand-in shows no wait dialog while it plans, so there is none to close. */
	public void dismissWaitProgressDialog() {
	}

	public interface OnStartNavigationListener {
		void onJumpToNavigator(Bundle configParams);

		void onJumpToDownloader();
	}
}
