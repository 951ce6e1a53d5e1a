/*
 * Stand-in for the navigation SDK's RoutePlanObserver (the SDK can't be had here): what the
 * route planner tells when it lacks offline data. The stand-in never does.
 */
package com.baidu.navisdk.ui.widget;

import android.app.Activity;

public class RoutePlanObserver {

	public RoutePlanObserver(Activity activity, IJumpToDownloadListener listener) {
	}

	public interface IJumpToDownloadListener {
		void onJumpToDownloadOfflineData();
	}
}
