/*
 * Stand-in for the navigation SDK's BNavigator (the SDK can't be had here). Its guidance page is
 * the placeholder map surface under one line of text: the single straight step from the start
 * bundle's first point to its second, with its length. Starting speaks that line through
 * BNavigatorTTSPlayer and then tells the listener, from the main looper. Back leaves the page
 * (page jump 1).
 */
package com.baidu.navisdk.ui.routeguide;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.navisdk.comapi.tts.BNavigatorTTSPlayer;
import com.baidu.nplatform.comapi.map.MapGLSurfaceView;

public class BNavigator {
	public static final int PAGE_JUMP_BACK = 1;

	private static BNavigator instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private IBNavigatorListener listener;
	private String guidance = "";

	public static synchronized BNavigator getInstance() {
		if (instance == null) {
			instance = new BNavigator();
		}
		return instance;
	}

	public static synchronized void destory() {
		if (instance != null) {
			instance.handler.removeCallbacksAndMessages(null);
			instance.listener = null;
			instance = null;
		}
	}

	public View init(Activity activity, Bundle config, MapGLSurfaceView mapView) {
		if (config != null) {
			LatLng start = new LatLng(config.getDouble(BaiduNaviManager.START_LAT), config.getDouble(BaiduNaviManager.START_LNG));
			LatLng end = new LatLng(config.getDouble(BaiduNaviManager.END_LAT), config.getDouble(BaiduNaviManager.END_LNG));
			long distance = Math.round(DistanceUtil.getDistance(start, end));
			String endName = config.getString(BaiduNaviManager.END_NAME);
			guidance = "直行" + distance + "米，到达" + (endName != null ? endName : "终点");
		}
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		TextView guidanceView = new TextView(activity);
		guidanceView.setText(guidance);
		page.addView(guidanceView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		if (mapView != null) {
			if (mapView.getParent() instanceof ViewGroup) {
				((ViewGroup) mapView.getParent()).removeView(mapView);
			}
			page.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		}
		return page;
	}

	public void setListener(IBNavigatorListener listener) {
		this.listener = listener;
	}

	public void startNav() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				BNavigatorTTSPlayer.playText(guidance);
				if (listener != null) {
					listener.notifyStartNav();
				}
			}
		});
	}

	/** The guidance runs no timer, so there is nothing to hold while paused. */
	public void pause() {
	}

	public void resume() {
	}

	public void onBackPressed() {
		if (listener != null) {
			listener.onPageJump(PAGE_JUMP_BACK, null);
		}
	}

	/** The page is plain views, which lay themselves out again. */
	public void onConfigurationChanged(Configuration newConfig) {
	}
}
