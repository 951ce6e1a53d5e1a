package com.ralderel.common.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Collection;

/**
 * Starts a QR scan in a barcode scanner app through the ZXing scan intent. The scanner answers
 * onActivityResult with REQUEST_CODE and the text in the "SCAN_RESULT" extra. The camera belongs
 * to the scanner app, so nothing here needs a device.
 */
public class QrScanner {
	public static final int REQUEST_CODE = 49374;

	public static final Collection<String> qrFormats = Arrays.asList("QR_CODE");

	public static void startScan(Activity activity, Collection<String> formats) {
		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		if (formats != null) {
			intent.putExtra("SCAN_FORMATS", TextUtils.join(",", formats));
		}
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "未找到二维码扫描程序", Toast.LENGTH_LONG).show();
		}
	}
}
