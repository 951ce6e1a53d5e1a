package com.ralderel.common.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wi-Fi state and switching: the current connection, the configured networks, and listeners told
 * of each change of the Wi-Fi network state.
 */
public class WifiHelper {

	public interface WifiStateListener {
		void onStateChanged(WifiHelper wifiHelper, NetworkInfo.State state);
	}

	/** Free for the caller, e.g. the SSID before a switch. */
	public String tag;

	private final Context context;
	private final WifiManager wifiManager;
	private WifiInfo wifiInfo;
	private final Map<String, WifiStateListener> listeners = new HashMap<String, WifiStateListener>();
	private BroadcastReceiver receiver;

	public WifiHelper(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	/** Reads the current connection again. */
	public WifiInfo getConnectionInfo() {
		wifiInfo = wifiManager.getConnectionInfo();
		return wifiInfo;
	}

	/** The SSID of the connection last read, without quotes; null when none. */
	public String getSsid() {
		if (wifiInfo == null || wifiInfo.getSSID() == null) {
			return null;
		}
		String ssid = wifiInfo.getSSID();
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public boolean startScan() {
		return wifiManager.startScan();
	}

	/** The id of the configured network with this SSID, or -1. */
	public int getNetworkId(String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs != null) {
			String quoted = "\"" + ssid + "\"";
			for (WifiConfiguration config : configs) {
				if (quoted.equals(config.SSID) || ssid.equals(config.SSID)) {
					return config.networkId;
				}
			}
		}
		return -1;
	}

	public boolean enableNetwork(int networkId, boolean disableOthers) {
		return wifiManager.enableNetwork(networkId, disableOthers);
	}

	/** Registers the listener under key; null removes the one under key. */
	public synchronized void setStateListener(String key, WifiStateListener listener) {
		if (listener == null) {
			listeners.remove(key);
		} else {
			listeners.put(key, listener);
			if (receiver == null) {
				receiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context ctx, Intent intent) {
						NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
						if (info != null) {
							notifyState(info.getState());
						}
					}
				};
				context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
			}
		}
	}

	private void notifyState(NetworkInfo.State state) {
		WifiStateListener[] current;
		synchronized (this) {
			current = listeners.values().toArray(new WifiStateListener[0]);
		}
		for (WifiStateListener listener : current) {
			listener.onStateChanged(this, state);
		}
	}

	/** Drops the listeners and stops listening. */
	public synchronized void stop() {
		listeners.clear();
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
