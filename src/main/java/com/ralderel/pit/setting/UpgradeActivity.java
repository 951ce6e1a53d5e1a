/*
 * Lets the user check the server for a newer app build. Tapping the check button builds a
 * getAppUpdate JSON request from the device key, the stored "lastapptime" and the version code,
 * and sends it through DataLoader under code 20. Both listeners only post to handler, which drops
 * messages once the activity is finishing, hides the progress bar and then picks a branch by
 * msg.what. Code 20 shows either an "already newest" prompt or the update dialog from
 * LocalDataSync, and code 2 shows an error alert. The label under the button shows the stored last
 * update time, or a "never updated" text.
 */
package com.ralderel.pit.setting;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.data.LocalDataSync;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.Date;

import org.json.JSONArray;

public class UpgradeActivity extends BaseActivity {

	/**
	 * Shows the time stored under "lastapptime"; it is filled when the views are set up and again
	 * after an update dialog is shown.
	 */
	private TextView lastUpdateView;
	private LocalDataSync localDataSync;
	private DataLoader requester;

	// 数据请求回调函数
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int what, Exception ex) {// 记录日志
			// Errors arrive as what 2. The handler hides the progress bar and shows the error
			// message.
			handler.obtainMessage(2, new AppException(ex))
					.sendToTarget();
		}
	};

	// 数据读取回调函数
	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {

		@Override
		public void onResult(int what, TransDataResult tranresult) {
			// The request code is passed through unchanged, so the 20 given to fetchData picks the
			// result branch in handler.
			handler.obtainMessage(what, tranresult).sendToTarget();
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 如果窗体已经释放，则忽略
			if (UpgradeActivity.this.isFinishing()) {
				AppLog.logDebug("UpgradeActivity except finish");
				return;
			}
			// 隐藏进度条
			hideProgress();
			// 收到消息后
			switch (msg.what) {
			case 20:
				if (msg.obj != null) {// TransDataResult
					TransDataResult tranresult = (TransDataResult) msg.obj;
					// A non-zero Ret counts as success; a zero Ret shows the server's message in
					// an alert.
					if (tranresult.getRet() != 0) {// 返回成功
						// 取到升级信息
						JSONArray newUpdate = tranresult.getRows("AppUpdate");
						// 更新数据
						if (newUpdate == null || newUpdate.length() == 0) {
							// 提示已经是最新
							MessageDialogs.createMessageDialogNoTitle(
									UpgradeActivity.this,
									getString(R.string.upgrade_prompt_newest))
									.show();
							// 退出
							return;
						} else {
							// The label is re-read from settings after the dialog opens, so it
							// shows whatever "lastapptime" holds at that moment.
							localDataSync.showUpdateDialog(UpgradeActivity.this,
									newUpdate, false);
							// 显示升级时间
							showLastUpdateTime();
						}
					} else {// 返回错误
						// 显示提示信息
						MessageDialogs.createAlertDialogNoTitle(
								UpgradeActivity.this, tranresult.getMsg())
								.show();
					}
				}
				break;
			case 2:
				if (msg.obj != null) {// AppException
					MessageDialogs.createAlertDialogNoTitle(
							UpgradeActivity.this,
							((AppException) msg.obj).getMessage()).show();
				}
				break;
			}
		}

	};

	// 显示上次升级信息
	private void showLastUpdateTime() {
		showTimeOf(lastUpdateView, "lastapptime");
	}

	// 以本段文字长显示更新结果
	private void showTimeOf(TextView updView, String timeTag) {
		// The resource string is used as a format pattern, with the formatted date as its only
		// argument.
		Long appLastTime = settings.getBasicTimeAll(timeTag);
		// Stored times at or before ThemeHelper.minDate count as never updated.
		if (appLastTime <= ThemeHelper.minDate) {
			// 未更新过
			updView.setText(R.string.upgrade_l_update_never);
		} else {
			// 显示更新时间
			updView.setText(String.format(
					getString(R.string.upgrade_l_update_time),
					ConvertUtils.getDate2LongStr(new Date(appLastTime))));
		}
	}

	// 请求数据更新
	private void requestUpdate(String type) {
		// 显示进度条
		showProgress(R.string.load_loading);

		StringBuilder requestText = new StringBuilder();
		// Only "AppUpdate" sends a request; any other type undoes the progress indicator and shows
		// the expired prompt.
		if ("AppUpdate".equals(type)) {
			// The built text has the form {"getAppUpdate":{"DevId":"<device
			// key>","Refresh":1,"AppCode":"MobPIT","LastTime":<json date>,"Build":"<version
			// code>"}}.
			requestText
					.append("{\"")
					.append("getAppUpdate")
					.append("\":{")
					.append("\"DevId\":\""
							+ appGlobal.getDeviceKey() + "\"")
					.append(",\"Refresh\":1").append(",\"AppCode\":\"")
					.append("MobPIT").append("\"")
					.append(",\"LastTime\":")
					.append(ConvertUtils.Date2Json((settings
						.getBasicTimeAll("lastapptime")))).append(",\"Build\":\"")
					.append(appGlobal.getVersionCode()).append("\"").append("}}");
			// The progress bar is not hidden here; handler hides it when either the result or the
			// error message arrives.
			requester.fetchData(20, "getAppUpdate",
					requestText.toString(), resultCallback,
					errorCallback, false);
		} else {
			// 隐藏进度条
			hideProgress();
			// 提示已经过期
			MessageDialogs.createMessageDialogNoTitle(this,
					getString(R.string.upgrade_prompt_expire)).show();
			// 退出
			return;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is consumed and routed to exit(); every other key goes to the base class and
		// returns its result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 退回键
			exit();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onInitViews() {
		titleText.setText(R.string.upgrade_title);
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		localDataSync = appGlobal.getSyncService();
		requester = DataLoader
				.getInstance(appGlobal);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		inflater.inflate(R.layout.upgradepage, contentLayout);

		// 取得显示更新时间的Text
		lastUpdateView = (TextView) findViewById(R.id.upd_txt_app_memo);

		// 显示更新时间
		showLastUpdateTime();

		// 取得"检查升级"的按钮
		Button button = (Button) this.findViewById(R.id.upd_btn_app);
		// Each tap starts a new request and shows the progress indicator again.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestUpdate("AppUpdate");
			}

		});
	}
}
