/*
 * Stand-in for the navigation SDK's BaiduNaviManager (the SDK can't be had here). The engine
 * needs a storage folder: without one it fails to start. The key check is the maker's licence
 * server, which can't be had either: as a stand-in for a licence server it always refuses, and
 * it answers after the engine has started (the check goes over the network). While the key is
 * refused, launching a navigation does nothing: no navigator page gets the start bundle (the two
 * points, under the keys below, which BNavigator reads). The map surface is a plain placeholder.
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
	public static final String END_LNG = "end_x";
	public static final String END_LAT = "end_y";
	public static final String END_NAME = "end_name";
	/** What the licence server's stand-in answers every key check with (0 would be accepted). */
	static final int AUTH_REFUSED = 1;

	private static BaiduNaviManager instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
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
					if (storagePath != null) {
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

	/** Does nothing: the key is always refused, and the SDK navigates only with an accepted key. */
	public void launchNavigator(Activity activity, BNaviPoint start, BNaviPoint end, int calcMode,
			boolean gpsFirst, int strategy, OnStartNavigationListener listener) {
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
