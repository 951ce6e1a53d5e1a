/*
 * Stand-in for the navigation SDK's BNMapController (the SDK can't be had here). The placeholder
 * surface does not render, so there is nothing to pause or resume.
 */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {
	private static BNMapController instance;

	public static synchronized BNMapController getInstance() {
		if (instance == null) {
			instance = new BNMapController();
		}
		return instance;
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
