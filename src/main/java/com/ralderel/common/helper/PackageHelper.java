package com.ralderel.common.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.util.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Installed apps and APK files: whether a package is installed, getting an APK from the assets or
 * the network, and installing it.
 */
public class PackageHelper {

	public static boolean isAppAvailable(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Copies an asset into the app's files folder under fileName; false when that fails. */
	public static boolean copyAssetToFile(Context context, String assetName, String fileName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			FileUtils.copyFile(in, new File(context.getFilesDir(), fileName).getAbsolutePath());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Downloads url into savePath and returns when done; false when it failed. */
	public static boolean downloadApk(Context context, String url, String savePath) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileUtils.copyFile(conn.getInputStream(), savePath);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			new File(savePath).delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Asks with message whether to install the APK at apkPath; okText installs it. */
	public static void showInstallDialog(final Context context, final String apkPath, String message, String okText) {
		MessageDialogs.createDialogWithButtons(context, MessageDialogs.title, message, okText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						installApk(context, new File(apkPath));
					}
				}, "取消", null).show();
	}

	static void installApk(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
