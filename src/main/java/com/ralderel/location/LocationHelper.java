package com.ralderel.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Holds the device location updates of the app; stop() ends any that are registered.
 */
public class LocationHelper {
	private final LocationManager locationManager;
	private LocationListener listener;

	public LocationHelper(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void stop() {
		if (listener != null && locationManager != null) {
			locationManager.removeUpdates(listener);
		}
		listener = null;
	}
}
