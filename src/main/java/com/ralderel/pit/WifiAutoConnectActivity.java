/*
 * Startup screen that prepares app-wide state and then makes sure the device is on the configured
 * Wi-Fi network before onWifiConnected runs. onCreate loads application data, clears the settings
 * caches, then runs initApp. initApp runs config, platform connection, display settings and the
 * Wi-Fi check in that fixed order; initSettings resets the offline flag and skipWifiCheck before
 * checkWifi reads them. When a network switch is started, the result arrives later through
 * wifiListener, which is registered under logTag and removed after a decisive state or in
 * onDestroy.
 */
package com.ralderel.pit;

import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WifiHelper;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pitcsfy.R;
import com.ralderel.service.PitTransService;

public class WifiAutoConnectActivity extends com.ralderel.common.ui.BaseActivity {
	protected AppGlobal appGlobal;
	protected HospitalDataAccess settings;
	protected PitTransService dataManager;
	protected String packageName;
	protected Resources resources;

	/**
	 * Holds the subclass's simple name, so each subclass registers its listener under its own key.
	 */
	private final String logTag = this.getClass().getSimpleName();
	private WifiHelper.WifiStateListener wifiListener = new WifiHelper.WifiStateListener() {
		@Override
		public void onStateChanged(WifiHelper wifiHelper, NetworkInfo.State state) {
			if (state == NetworkInfo.State.CONNECTED) {
				wifiHelper.getConnectionInfo();
				String wifiSetting = settings.getCachedConfig("wifissid");
				String ssid = wifiHelper.getSsid();
				// An empty SSID, or one equal to tag, means the device is still on the old
				// network. In that case the listener stays registered and waits for the next
				// change.
				if (!StringUtils.isNullOrEmpty(ssid)
						&& !ssid.equals(wifiHelper.tag)) {
					hideLoading();
					if (wifiSetting.equals(ssid))
						onWifiConnected();
					else
						MessageDialogs.showToast(WifiAutoConnectActivity.this,
								String.format(
										getString(R.string.baselogin_net_fail),
										wifiSetting));
					wifiHelper.setStateListener(logTag, null);
				}
			} else if (state == NetworkInfo.State.UNKNOWN) {
				hideLoading();
				MessageDialogs.showToast(WifiAutoConnectActivity.this,
						getString(R.string.baselogin_fail));
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		appGlobal = ((AppGlobal) getApplication());
		appGlobal.initializeData();
		appGlobal.loadDeviceInfo(this);
		settings = appGlobal.getPrefStore();
		settings.clearCaches();
		dataManager = appGlobal.getUserSession2();
		packageName = this.getPackageName();
		resources = getResources();
		initApp();
	}

	protected void initApp() {
		initAppConfig();
		initPlatform();
		initSettings();
		checkWifi();
	}

	protected void initAppConfig() {
		appGlobal.setLoggedIn(false);
		MessageDialogs.title = resources.getString(resources.getIdentifier(
				"app_name", "string", packageName));
		String textSize = settings.getCachedConfig("app_textsize");
		// For example "-1" picks the small dimension and "1" the large one; any other value, null
		// included, sets 0.
		if ("-1".equals(textSize)) {
			ThemeHelper.textSize = resources.getDimension(R.dimen.textsize_small);
		} else if ("1".equals(textSize)) {
			ThemeHelper.textSize = resources.getDimension(R.dimen.textsize_large);
		} else {
			ThemeHelper.textSize = 0;
		}
		appGlobal.getDisplayManager().loadAdHidden();
	}

	protected void onWifiConnected() {
		appGlobal.setOffline(true);
	}

	protected void initPlatform() {
		String platformName = settings.getCachedConfig("PlatformName");
		String platformUrl = settings.getCachedConfig("PlatformUrl");
		String platformUrl2 = settings.getCachedConfig("PlatformUrl2");
		// Connects only when both the name and the main URL are set and that URL is not already
		// connected. The second URL is passed as stored.
		if (!StringUtils.isNullOrEmpty(platformName)
				&& !StringUtils.isNullOrEmpty(platformUrl)
				&& !dataManager.isPlatformConnected(platformUrl)) {
			dataManager.connectPlatform(platformUrl, platformUrl2);
		}
	}

	protected void initSettings() {
		appGlobal.setOffline(false);
		DisplayUtils.skipWifiCheck = false;
		DisplayUtils.startupFlag = false;
		DisplayUtils.isTablet = "tablet".equals(getResources().getString(
				R.string.app_device_type));
		DisplayUtils.tenantId = settings.getValueOrDefault("tenantid", "0");
		DisplayUtils.scale = getResources().getDimensionPixelSize(
				R.dimen.pub_itemtext);
		// The shortcut is added once; storing "1" makes later launches skip this step.
		if (!"1".equals(settings.getCachedConfig("app_shortcut"))) {
			ActivityHelper.addShortcut(appGlobal, this, "pic_product");
			settings.setCachedConfig("app_shortcut", "1");
		}

	}

	protected void checkWifi() {
		String wifiSetting = settings.getCachedConfig("wifissid");
		if (!DisplayUtils.skipWifiCheck && !StringUtils.isNullOrEmpty(wifiSetting)) {
			WifiHelper wifiHelper = appGlobal.getDeviceHelper();
			wifiHelper.getConnectionInfo();
			// A disabled radio, or a device already on the configured SSID, falls through to the
			// connected path below, as does an empty SSID setting.
			if (wifiHelper.isWifiEnabled()
					&& !wifiSetting.equals(wifiHelper.getSsid())) {
				showLoading(getString(R.string.baselogin_findwify));
				wifiHelper.startScan();
				int id = wifiHelper.getNetworkId(wifiSetting);
				showProgress(getString(R.string.baselogin_net_connecting)
						+ wifiSetting);
				// An id of -1 skips the switch and reports the failure.
				if (id != -1) {
					// remember the current SSID so the listener can detect the switch
					wifiHelper.tag = wifiHelper.getSsid();
					wifiHelper.setStateListener(logTag, wifiListener);
					boolean result = wifiHelper.enableNetwork(id, true);
					// On success the loading indicator stays up and wifiListener finishes the
					// flow.
					if (result) {
						MessageDialogs.showToast(this,
								getString(R.string.baselogin_net_unknow));
						return;
					}
					// enableNetwork failed, so the listener is removed before the failure toast.
					wifiHelper.setStateListener(logTag, null);
				}
				hideLoading();
				MessageDialogs.showToast(this, String.format(
						getString(R.string.baselogin_net_fail), wifiSetting));
				return;
			}
		}
		// Reached only when no switch is needed, so the network is marked ready here.
		hideLoading();
		onWifiConnected();
	}

	@Override
	protected void onDestroy() {
		if (appGlobal != null) {
			// Removes the listener by the same logTag key so a pending switch does not call back
			// into a destroyed activity.
			appGlobal.getDeviceHelper().setStateListener(logTag, null);
		}
		super.onDestroy();
	}
}
