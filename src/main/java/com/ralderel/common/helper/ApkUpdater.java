package com.ralderel.common.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.dataservice.DownloadManager;

import java.io.File;

/**
 * Offers an APK (an app update or a plugin) for download, downloads it into the cache folder and
 * offers to install it.
 */
public class ApkUpdater {
	private final Context context;
	private ProgressDialog progressDialog;

	public ApkUpdater(Context ctx) {
		this.context = ctx;
	}

	/**
	 * Asks (askTitle, askText) whether to download url as fileStem.apk; when it is downloaded, asks
	 * (installTitle, installText) whether to install it now.
	 */
	public void update(final String fileStem, final String url, String askTitle, String askText,
			final String installTitle, final String installText) {
		MessageDialogs.createDialogWithButtons(context, askTitle, askText, "下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				download(url, getSavePath(fileStem), installTitle, installText);
			}
		}, "取消", null).show();
	}

	private String getSavePath(String fileStem) {
		String dir = ((BaseGlobal) context.getApplicationContext()).getCachePath();
		return dir + fileStem + ".apk";
	}

	private void download(String url, String savePath, final String installTitle, final String installText) {
		DownloadManager downloadMgr = new DownloadManager();
		downloadMgr.setOnDownloadUpdateListener(new DownloadManager.OnDownloadUpdateListener() {
			@Override
			public void onDownloadUpdate(DownloadManager mgr, int percentage, int completeSize, int fileSize) {
				if (progressDialog != null) {
					progressDialog.setMessage("下载文件..." + percentage + "%");
				}
			}
		});
		downloadMgr.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
			@Override
			public void onDownloadComplete(DownloadManager mgr, Object response) {
				dismissProgress();
				final File file = new File((String) response);
				MessageDialogs.createDialogWithButtons(context, installTitle, installText, "安装",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								PackageHelper.installApk(context, file);
							}
						}, "取消", null).show();
			}
		});
		downloadMgr.setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
			@Override
			public void onDownloadError(DownloadManager mgr, Exception ex) {
				dismissProgress();
				MessageDialogs.showToast(context, "下载文件失败!\n" + ex.getMessage());
			}
		});
		if (context instanceof Activity) {
			progressDialog = MessageDialogs.createProgressDialog(context, "下载文件...");
			progressDialog.show();
		}
		downloadMgr.download(url, savePath);
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
