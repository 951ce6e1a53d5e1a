/*
 * Stand-in for the navigation SDK's BNaviPoint (the SDK can't be had here): a named point,
 * longitude first. It keeps nothing, since the stand-in navigates nowhere (see BaiduNaviManager).
 */
package com.baidu.navisdk;

public class BNaviPoint {

	public BNaviPoint(double longitude, double latitude, String name) {
	}
}
