/*
 * Billing stand-in for the UnionPay payment plugin (the plugin app can't be had here). Like the
 * plugin, startPay returns -1 while the plugin package (com.unionpay.uppay) is not installed.
 * When it is, it pays nothing: it opens its pay screen (UPPayPlugin.PayActivity, see the
 * manifest) for request code 10, which at once returns "pay_result" = "cancel", unless a test has
 * set another result with answerWith.
 */
package com.pay.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class UPPayPlugin {

	public static final String PLUGIN_PACKAGE = "com.unionpay.uppay";

	private static String payResult = "cancel";

	/** For tests only: the pay_result of the following payments. */
	public static void answerWith(String result) {
		payResult = result;
	}

	/**
	 * Returns -1 when the plugin is missing, else 0 with the answer to come in
	 * onActivityResult(10, RESULT_OK, data) as data's "pay_result".
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo) {
		if (!isInstalled(activity))
			return -1;
		Intent intent = new Intent(activity, PayActivity.class);
		intent.putExtra("pay_result", payResult);
		activity.startActivityForResult(intent, 10);
		return 0;
	}

	/**
	 * There is no plugin package to install here, so nothing is installed.
	 */
	public static void install(Context context) {
	}

	private static boolean isInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The plugin's pay screen: answers with the result it was started with. */
	public static class PayActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent data = new Intent();
			data.putExtra("pay_result", getIntent().getStringExtra("pay_result"));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
