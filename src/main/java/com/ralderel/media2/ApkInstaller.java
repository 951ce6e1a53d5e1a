/*
 * Offers to download and install an APK kept under the app's cache path. prepareInstall records
 * the file name and URL, then shows an install prompt when "<name>.apk" already exists or a
 * download prompt otherwise. Accepting the download opens a progress dialog and has
 * DownloadManager write "<name>.tmp"; its listener callbacks drive the progress bar, and on
 * completion the temp file is renamed to ".apk" and handed to the package installer through a view
 * intent. The three dialogs are built on first use and then reused, with only their title and
 * message replaced.
 */
package com.ralderel.media2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.dataservice.DownloadManager.OnDownloadCancelListener;
import com.ralderel.core.dataservice.DownloadManager.OnDownloadCompleteListener;
import com.ralderel.core.dataservice.DownloadManager.OnDownloadErrorListener;
import com.ralderel.core.dataservice.DownloadManager.OnDownloadUpdateListener;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

import java.io.File;

public class ApkInstaller {

	private Activity activity;
	/**
	 * Set in the constructor to the cache path plus "apkfiles/"; every path below is apkDir +
	 * apkName + extension.
	 */
	private String apkDir;
	private String apkName;
	private String downloadUrl;

	/**
	 * progressBar and progressText exist only after downloadApk has inflated the progress layout,
	 * which is why the cancel and error listeners check for null.
	 */
	private ProgressBar progressBar;
	private TextView progressText;
	private AlertDialog progressDialog;
	private AlertDialog downloadDialog;
	private AlertDialog installDialog;
	private DownloadManager downloadManager;

	private OnDownloadCancelListener cancelListener = new OnDownloadCancelListener() {

		@Override
		public void onDownloadCancel(DownloadManager downloadManager) {
			// Resets the bar to 0% so the next download starts from an empty bar.
			showDialog(MessageDialogs.createAlertDialog(activity, activity.getString(R.string.dialog_title_info), activity.getString(R.string.apkinstall_dialog_msg_download_cancel)));
			if (progressBar != null) {
				progressBar.setProgress(0);
				progressText.setText(String.format(activity.getString(R.string.apkinstall_l_download_precent), 0));
			}
		}

	};

	private OnDownloadErrorListener errorListener = new OnDownloadErrorListener() {

		@Override
		public void onDownloadError(DownloadManager downloadManager, Exception e) {
			// Assumes the progress dialog exists; errors only come from a download that
			// downloadApk started after creating it.
			progressDialog.dismiss();
			showDialog(MessageDialogs.createAlertDialog(activity, activity.getString(R.string.dialog_title_alert), activity.getString(R.string.apkinstall_dialog_msg_download_error)));
			if (progressBar != null) {
				progressBar.setProgress(0);
				progressText.setText(String.format(activity.getString(R.string.apkinstall_l_download_precent), 0));
			}
		}

	};

	private OnDownloadUpdateListener updateListener = new OnDownloadUpdateListener() {

		@Override
		public void onDownloadUpdate(DownloadManager downloadManager, int percent, int downloadSize, int totalSize) {
			// No null check here: updates come only from a download started by downloadApk after
			// it set up these views.
			progressBar.setProgress(percent);
			progressText.setText(String.format(activity.getString(R.string.apkinstall_l_download_precent), percent));
		}

	};

	private OnDownloadCompleteListener completeListener = new OnDownloadCompleteListener() {

		@Override
		public void onDownloadComplete(DownloadManager downloadManager, Object result) {
			progressDialog.dismiss();
			// A false result means the temp file was missing or could not be renamed, and it is
			// reported as a download error.
			if (markDownloadComplete()) {
				installApk();
			}
			else {
				showDialog(MessageDialogs.createAlertDialog(activity, activity.getString(R.string.dialog_title_alert), activity.getString(R.string.apkinstall_dialog_msg_download_error)));
			}
		}

	};

	public ApkInstaller(Activity activity) {
		this.activity = activity;
		apkDir = ((AppGlobal)activity.getApplication()).getCachePath() + "apkfiles/";

		downloadManager = new DownloadManager();
		downloadManager.setOnDownloadCompleteListener(completeListener);
		downloadManager.setOnDownloadUpdateListener(updateListener);
		downloadManager.setOnDownloadErrorListener(errorListener);
		downloadManager.setOnDownloadCancelListener(cancelListener);
	}

	private boolean markDownloadComplete() {
		boolean result = false;
		try {
			// Example: apkName "app" gives "<apkDir>app.tmp", renamed to "<apkDir>app.apk";
			// renameTo returns false rather than throwing, leaving result false.
			File tmpFile = new File(apkDir + apkName + ".tmp");
			if (tmpFile.exists()) {
				File apkFile = new File(apkDir + apkName + ".apk");
				result = tmpFile.renameTo(apkFile);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean isApkDownloaded() {
		// Only the finished ".apk" name counts, so a leftover ".tmp" still leads to the download
		// prompt.
		File apkFile = new File(apkDir + apkName + ".apk");
		return apkFile.exists();
	}

	private void showDownloadDialog(String title, String message) {
		if (downloadDialog == null) {
			downloadDialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_btn_download, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							// The button label doubles as the progress dialog's title.
							downloadApk(activity.getString(R.string.dialog_btn_download));
						}
					})
				.setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}

					})
				.create();
		}
		// The builder's title and message apply only on first creation; these calls update them on
		// every later call.
		downloadDialog.setTitle(title);
		downloadDialog.setMessage(message);
		showDialog(downloadDialog);
	}

	private void showInstallDialog(String title, String message) {
		if (installDialog == null) {
			installDialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.dialog_btn_install, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							installApk();
						}
					})
				.setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}

					})
				.create();
		}
		installDialog.setTitle(title);
		installDialog.setMessage(message);
		showDialog(installDialog);
	}

	private void downloadApk(String title) {
		if (progressDialog == null) {
			View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_download, null);
			progressBar = (ProgressBar) dialogContent.findViewById(R.id.dialog_progress_bar);
			progressText = (TextView) dialogContent.findViewById(R.id.dialog_progress_tv);
			progressBar.setMax(100);

			progressDialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setView(dialogContent)
				.setIcon(ThemeHelper.getAppIconResId(activity))
				.setNegativeButton(R.string.dialog_btn_negative, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Cancels the running download before closing the dialog.
							downloadManager.cancel();
							dialog.dismiss();
						}
					})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}

					})
				.create();
		}
		progressDialog.setTitle(title);
		showDialog(progressDialog);
		// The target is the temp name; the file gets its ".apk" name only when completeListener
		// renames it.
		downloadManager.download(downloadUrl, apkDir + apkName + ".tmp");
	}

	private void installApk() {
		File apkFile = new File(apkDir + apkName + ".apk");
		if (apkFile.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
			// Skips launching the installer when the activity is gone or finishing.
			if (activity != null && !activity.isFinishing()) {
				activity.startActivity(intent);
			}
		}
	}

	private void showDialog(Dialog dialog) {
		// Dialogs are not shown on a finishing activity; such calls are simply dropped.
		if (activity != null && dialog != null && !activity.isFinishing()) {
			dialog.show();
		}
	}

	/**
	 * Must run before any download or install, since apkName and downloadUrl build every path and
	 * request used afterwards.
	 */
	public void prepareInstall(String apkName, String url, String downloadTitle, String downloadMsg, String installTitle, String installMsg) {
		this.apkName = apkName;
		downloadUrl = url;
		if (isApkDownloaded()) {
			showInstallDialog(installTitle, installMsg);
		}
		else {
			showDownloadDialog(downloadTitle, downloadMsg);
		}
	}

}
