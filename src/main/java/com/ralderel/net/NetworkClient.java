package com.ralderel.net;

import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.dp.notify.SmsManager;

/**
 * The app's push (XMPP) client: the hosts come from the platform configuration (Sms/HostList,
 * "host[:port],..."), the app code from the application.
 */
public class NetworkClient extends SmsManager {
	private final BaseGlobal global;

	public NetworkClient(BaseGlobal app) {
		super();
		this.global = app;
	}

	@Override
	public String getHostList() {
		return global.getDatabase().getGlobalValue("Sms", "HostList", "");
	}

	@Override
	public String getAppCode() {
		return global.getAppCode();
	}
}
