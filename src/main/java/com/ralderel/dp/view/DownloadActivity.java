/*
 * Base activity for screens that show a downloaded file: subclasses supply the view hooks, and
 * this class either opens an existing local copy, reports failure, or fetches the file. Settings
 * come from the launching intent in readIntentExtras, which onCreate runs after initViews and
 * before initListeners. DownloadManager callbacks become handler messages (1 progress, 2 finished,
 * 3 failed), so the abstract hooks run on the thread that created the activity, and messages are
 * dropped once it is finishing. Back closes the screen through finishWithResult, which attaches
 * Position to the result only after a completed download.
 */
package com.ralderel.dp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.helper.FileUploader;

public abstract class DownloadActivity extends Activity {

	protected DoctorPatientGlobal appConfig;
	protected FilePaths pathProvider;
	protected boolean noUrl = false;
	protected boolean loaded;
	protected String urlPath;
	protected  String localPath;
	protected int position;
	protected DownloadManager downloader;

	protected abstract void initViews();
	protected abstract void updateProgress(int progress);
	protected abstract void initListeners();
	protected abstract void onDownloadFinished();
	protected abstract void onDownloadFailed();
	
	protected DownloadManager.OnDownloadUpdateListener progressListener = new DownloadManager.OnDownloadUpdateListener() {
		@Override
		public void onDownloadUpdate(DownloadManager downloader, int percent,
				int downloaded, int total) {
			// Message 1 carries percent in arg1, downloaded bytes in arg2 and a label such as
			// "42%" in obj; only arg1 reaches updateProgress.
			DownloadActivity.this.handler.obtainMessage(1, percent, downloaded, percent + "%").sendToTarget();
		}
	};
	
	protected DownloadManager.OnDownloadCompleteListener completeListener = new DownloadManager.OnDownloadCompleteListener() {

		@Override
		public void onDownloadComplete(DownloadManager downloader, Object data) {
			// Set before message 2 is posted, so finishWithResult sees the completed state even if
			// the handler drops the message because the activity is finishing.
			downloadDone = true;
			handler.obtainMessage(2).sendToTarget();
		}
	};
	
	protected DownloadManager.OnDownloadErrorListener errorListener = new DownloadManager.OnDownloadErrorListener() {

		@Override
		public void onDownloadError(DownloadManager downloader, Exception error) {
			// A partial file is removed so a later startDownloadOrOpen does not take it for a
			// finished download and open it.
			if (FileUploader.fileExists(localPath)) {
				FileUploader.deleteFile(localPath);
			}

			handler.obtainMessage(3).sendToTarget();
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!DownloadActivity.this.isFinishing()) {
				if (msg.what == 1) {
					DownloadActivity.this.updateProgress(msg.arg1);
				} else {
					if (msg.what == 2) {
						DownloadActivity.this.onDownloadFinished();
					} else {
						if (msg.what == 3) {
							DownloadActivity.this.onDownloadFailed();
						}
					}
				}
			}
		}		
	};
	protected boolean downloadDone = false;
	
	protected void readIntentExtras() {
		appConfig = DoctorPatientGlobal.getInstance();
		pathProvider = appConfig.getMainService();
		Intent i = getIntent();
		urlPath = i.getStringExtra("UrlPath");
		localPath = i.getStringExtra("LocalPath");
		// -99 is used when the caller passed no position.
		position = i.getIntExtra("Position", -99);
		
		// A null or empty URL marks the screen as unable to download, and startDownloadOrOpen then
		// reports failure at once.
		if (StringUtils.isNullOrEmpty(urlPath)) {
			noUrl = true;
		}		
	}
	
	protected void startDownloadOrOpen() {
		if (noUrl) {
			onDownloadFailed();
		} else {
			// An existing local file is opened as is, with no new request.
			if (FileUploader.fileExists(localPath)) {
				onDownloadFinished();
			} else {
				download();
			}
		}		
	}
	
	protected void download() {
		// One manager is created per activity and its listeners are attached once; later calls
		// reuse it.
		if (downloader == null) {
			downloader = new DownloadManager();
			
			downloader.setOnDownloadCompleteListener(completeListener);
			downloader.setOnDownloadErrorListener(errorListener);
			downloader.setOnDownloadUpdateListener(progressListener);
					
		}
		
		downloader.download(urlPath, localPath);	
		
	}
	
	protected void finishWithResult() {
		// Only a finished download attaches Position to the result; otherwise the activity
		// finishes without setting result data.
		if (downloadDone) {
			Intent data = new Intent();
			data.putExtra("Position", position);
			setResult(RESULT_CANCELED, data);
		}

		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		initViews();
		readIntentExtras();
		initListeners();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finish does not run in place of
		// finishWithResult.
		if (keyCode == KeyEvent.KEYCODE_BACK) {		
			finishWithResult();
			
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}	
}
