/*
 * Stand-in for the navigation SDK's BNRoutePlaner (the SDK can't be had here). It plans with no
 * offline data, so it has nothing to tell an observer.
 */
package com.baidu.navisdk.comapi.routeplan;

import com.baidu.navisdk.ui.widget.RoutePlanObserver;

public class BNRoutePlaner {
	private static BNRoutePlaner instance;

	public static synchronized BNRoutePlaner getInstance() {
		if (instance == null) {
			instance = new BNRoutePlaner();
		}
		return instance;
	}

	public void setObserver(RoutePlanObserver observer) {
	}
}
