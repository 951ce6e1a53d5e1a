package com.ralderel.pit;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets an ActivityGroup (TabHost pages, TopTabActivity) start its pages under Robolectric on SDK
 * 35: ActivityThread asks whether the intent is an SDK-sandbox one, which Robolectric's package
 * manager cannot answer. The app starts no sandbox activity, so the answer is no.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
