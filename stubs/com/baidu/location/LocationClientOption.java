/*
 * Stand-in for the location SDK's LocationClientOption (the SDK can't be had here): whether GPS
 * may be asked, and how often to report (a span under 1000 ms reports once).
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** The stand-in reports the position as the platform gives it, in whatever system is asked. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
