/*
 * Measures download speed by fetching the app package from the session's server into the download
 * directory, then deleting it. DownloadManager callbacks drive the state. Connect resets the
 * counters and removes any leftover file. Each update records one KB/s sample, computed from bytes
 * over whole seconds since connect. Completion shows the integer mean of the samples. The
 * downloading flag blocks a second test until cancel, error or completion clears it, and onPause
 * cancels the download.
 */
package com.ralderel.pit.setting;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.media2.FileHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.DownProgressView;

import java.io.File;

public class NetCheckActivity extends BaseActivity {
	private TextView netText;
	private TextView avgSpeedText;
	private TextView curSpeedText;
	private Button testButton;

	private DownloadManager downloadManager;
	private DownProgressView progressView;

	/**
	 * Set on connect and used by calcSpeed as the start of the timing.
	 */
	private long startTime = 0;
	private String localFilePath = "";
	private String downloadUrl = "";

	/**
	 * Number of speed samples, and the sum of per-update speeds in KB/s. Their integer quotient is
	 * the average shown on completion.
	 */
	private int sampleCount = 0;
	private int totalSpeed = 0;
	private boolean downloading = false;

	private DownloadManager.OnDownloadCancelListener cancelListener = new DownloadManager.OnDownloadCancelListener() {
		@Override
		public void onDownloadCancel(DownloadManager dm) {
			downloading = false;
		}
	};

	private DownloadManager.OnDownloadCompleteListener completeListener = new DownloadManager.OnDownloadCompleteListener() {
		@Override
		public void onDownloadComplete(DownloadManager dm, Object result) {
			downloading = false;
			if (FileHelper.fileExists(new File(localFilePath))) {
				// With no samples there is nothing to average, so the error text is shown instead
				// of dividing by zero.
				if (sampleCount != 0) {
					avgSpeedText.setText(String.format(getString(R.string.netcheck_l_netspeed), totalSpeed / sampleCount));
				} else {
					avgSpeedText.setText(R.string.netcheck_i_checking_error);
				}
				// The file is only a probe, so it is removed after measuring.
				FileHelper.deleteFile(localFilePath);
			}
		}
	};

	private DownloadManager.OnDownloadConnectListener connectListener = new DownloadManager.OnDownloadConnectListener() {
		@Override
		public void onDownloadConnect(DownloadManager dm) {
			startTime = System.currentTimeMillis();
			curSpeedText.setText("0KB/S");
			avgSpeedText.setText(R.string.netcheck_i_checking);
			totalSpeed = 0;
			sampleCount = 0;
			progressView.setProgress(0.0F);

			// A leftover file from an earlier run is removed before the new download writes it.
			if (FileHelper.fileExists(localFilePath)) {
				FileHelper.deleteFile(localFilePath);
			}
		}
	};

	private DownloadManager.OnDownloadErrorListener errorListener = new DownloadManager.OnDownloadErrorListener() {
		@Override
		public void onDownloadError(DownloadManager dm, Exception ex) {
			downloading = false;
		}
	};

	private DownloadManager.OnDownloadUpdateListener updateListener = new DownloadManager.OnDownloadUpdateListener() {
		@Override
		public void onDownloadUpdate(DownloadManager dm, int threadId, int downBytes, int totalBytes) {
			// Progress is the fraction of totalBytes received so far.
			progressView.setProgress(downBytes * 1.0F / totalBytes);
			int speed = calcSpeed(downBytes);
			totalSpeed += speed;
			sampleCount++;
			curSpeedText.setText(speed + "KB/S");
		}
	};

	private int calcSpeed(float downBytes) {
		// Elapsed time is truncated to whole seconds.
		int span = (int) ((System.currentTimeMillis() - startTime) / 1000);
		if (span == 0) {
			return 0;
		} else {
			// Example: 3,145,728 bytes after 3.5 s gives span 3 and 3072 KB / 3 = 1024 KB/s. Under
			// one second the result is 0, and that 0 is still added as a sample.
			return ((int) (downBytes / 1024)) / span;
		}
	}


	private void startTest() {
		// While a test runs, a toast is shown instead of starting a second download.
		if (downloading) {
			MessageDialogs.showToast(this, getString(R.string.netcheck_i_checking));
		} else {
			downloading = true;
			downloadManager.download(downloadUrl, localFilePath);
		}
	}
	
	@Override
	protected void onInitViews() {
		titleText.setText(R.string.netcheck_title);
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		// The downloaded file is written into the session's download directory and fetched from
		// the session's server URL.
		localFilePath = appGlobal.getUserSession2().getDownloadDir() + "SmartPIT.apk";
		downloadUrl = appGlobal.getUserSession2().getServerUrl() + "/Update/SmartPIT.apk"; 

		downloadManager = new DownloadManager();
		downloadManager.setOnDownloadCancelListener(cancelListener);
		downloadManager.setOnDownloadCompleteListener(completeListener);
		downloadManager.setOnDownloadConnectListener(connectListener);
		downloadManager.setOnDownloadErrorListener(errorListener);
		downloadManager.setOnDownloadUpdateListener(updateListener);

	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		inflater.inflate(R.layout.netcheck_page, this.contentLayout);
		netText = (TextView) findViewById(R.id.netcheck_net);
		avgSpeedText = (TextView) findViewById(R.id.netcheck_avgspeed);
		curSpeedText = (TextView) findViewById(R.id.netcheck_curspeed);
		testButton = (Button) findViewById(R.id.netcheck_btntest);
		progressView = (DownProgressView) findViewById(R.id.netcheck_netprog);

		testButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTest();
			}
		});

		netText.setText(appGlobal.getUserSession2().getNetTypeName());
	}

	@Override
	protected void onPause() {
		// Stops any running test when the screen leaves the foreground.
		downloadManager.cancel();
		super.onPause();
	}

}
