/*
 * Stand-in for the navigation SDK's IBNavigatorListener (the SDK can't be had here). The spelling
 * notifyLoacteData is the SDK's.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.model.datastruct.LocData;
import com.baidu.navisdk.model.datastruct.SensorData;

public interface IBNavigatorListener {
	void onYawingRequestSuccess();

	void onYawingRequestStart();

	void onPageJump(int jumpTiming, Object arg);

	void notifyViewModeChanged(int viewMode);

	void notifySensorData(SensorData sensorData);

	void notifyNmeaData(String nmeaData);

	void notifyLoacteData(LocData locData);

	void notifyGPSStatusData(int gpsStatusData);

	void notifyStartNav();
}
