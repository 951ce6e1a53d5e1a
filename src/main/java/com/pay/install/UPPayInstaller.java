/*
 * Checks whether the payment plugin package is installed and, if it is not, gets its APK and asks
 * the user to install it. installPlugin shows a progress dialog, then tries to copy the APK out of
 * the assets, or else downloads it on a worker thread from baseUrl. Both paths post message 1001
 * with the APK path to the handler, which closes the progress dialog and opens the install prompt.
 * The progressDialog field is shared by installPlugin, the handler and dismissProgress.
 * showConfirmDialog is a separate static helper.
 */
package com.pay.install;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralderel.common.helper.PackageHelper;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.dialog.DialogHelper;

import java.io.File;

public class UPPayInstaller {

	private Context context;
	private ProgressDialog progressDialog = null;

	/**
	 * The title and message are each skipped when null or empty.
	 */
	public static void showConfirmDialog(Context context, String title, String msg, String strYes,
			DialogInterface.OnClickListener yesListener, String strNo, DialogInterface.OnClickListener noListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null && title.length() > 0) {
			builder.setTitle(title);
		}
		if (msg != null && msg.length() > 0)
			builder.setMessage(msg);
		// A button is added only when both its label and its listener are non-null, so passing a
		// null listener hides that button.
		if (strYes != null && yesListener != null)
			builder.setPositiveButton(strYes, yesListener);
		if (strNo != null && noListener != null)
			builder.setNegativeButton(strNo, noListener);
		builder.create().show();
	}

	public UPPayInstaller(Context ctx) {
		this.context = ctx;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds this installer, so the
	 * installer must be created on a looper thread (normally the UI thread) for dialogs to open
	 * there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 1001:
					dismissProgress();
					// msg.obj carries the absolute APK path built in installPlugin.
					String apkPath = (String) msg.obj;
					PackageHelper.showInstallDialog(context, apkPath,
							context.getResources().getString(ResourceIds.StringIds.dp__confirm_install_hint),
							context.getResources().getString(ResourceIds.StringIds.dp__confirm_install));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Clearing the field makes a second call a no-op, and any exception from dismiss is swallowed.
	 */
	void dismissProgress() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安装银联安全支付控件
	 * 
	 * @param baseUrl
	 *            asset中没有apk时，从网络中取apk地址
	 */
	public boolean installPlugin(final String baseUrl) {
		// 安装插件
		if (PackageHelper.isAppAvailable(context, "com.unionpay.uppay")) {
			// True only when the package is already installed. Otherwise the method returns false
			// while the install flow runs asynchronously.
			return true;
		} else {
			progressDialog = DialogHelper.createProgressDialog(context,
					context.getString(ResourceIds.StringIds.dp__uppy_i_check_payservice));
			progressDialog.show();
			final String apkPath = context.getFilesDir().getAbsolutePath() + File.separator + "UPPayPlugin.apk";
			if (PackageHelper.copyAssetToFile(context, "UPPayPlugin.apk", "UPPayPlugin.apk")) {
				// Posted rather than handled directly, so the install prompt opens after
				// installPlugin returns.
				handler.sendMessage(handler.obtainMessage(1001, apkPath));
			} else { // asset中复制失败，从服务器取
				if(!TextUtils.isEmpty(baseUrl)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							PackageHelper.downloadApk(context, 
									baseUrl + "/Plugin/UPPayPlugin.apk", apkPath);
							// Posted back so that the dialog work runs on the handler's thread
							// instead of this worker thread.
							handler.sendMessage(handler.obtainMessage(1001, apkPath));
						}
					}).start();
				}else{
					//下载链接为空，直接提示未获取到安装文件
					dismissProgress();
					// This path has no asset and no URL, so the user only gets an error dialog and
					// no install prompt.
					DialogHelper.createMessageDialog(context, 
							context.getString(ResourceIds.StringIds.dp__uppy_dialog_title),
							context.getString(ResourceIds.StringIds.dp__uppy_dialog_msg_getplugin_error)).show();
				}
			}
		}
		return false;
	}
}
