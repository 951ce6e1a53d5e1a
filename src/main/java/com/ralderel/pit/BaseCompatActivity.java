/*
 * Same base screen as BaseActivity, but built on the support FragmentActivity so subclasses can
 * host fragments. init applies the selected theme and optional full-screen flag and sets up
 * pub_frame with or without a title bar. It then finds the top, content and footer containers and
 * calls onInitViews, onInitData and onInitListeners in that order. Unlike BaseActivity it holds no
 * application, settings or data-service references and has no dismissProgress, so the progress
 * dialog is dismissed only in onStop.
 */
package com.ralderel.pit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.text.TextUtils;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.TitleBar;
import com.ralderel.pitcsfy.R;

public class BaseCompatActivity extends android.support.v4.app.FragmentActivity {
	protected LayoutInflater inflater;
	protected Activity activity;
	protected ProgressDialog progressDialog;
	protected TextView titleText;
	protected Button okButton;
	protected View backButton;
	protected LinearLayout footerLayout;
	protected LinearLayout contentLayout;
	protected LinearLayout topLayout;
	protected TitleBar titleBar;

	@Override
	protected void onCreate(Bundle bundle) {
		init(bundle, true);
	}

	protected void init(Bundle bundle, boolean withTitleBar) {
		// setTheme comes before super.onCreate so the window is created with the chosen style.
		setTheme(ThemeHelper.getStyleId(this, ThemeHelper.selectedTheme));
		super.onCreate(bundle);
		if (DisplayUtils.enabled) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		activity = this;
		inflater = LayoutInflater.from(this);
		if (withTitleBar) {
			// There is no setContentView in this branch: the layout is set by the initializer
			// passed to TitleBar in createTitleBar, and the lookups below need it in place.
			titleBar = createTitleBar();
			titleText = (TextView) titleBar.getView("TXT_TITLE");
			okButton = (Button) titleBar.getView("BTN_OK");
			backButton = titleBar.getView("BTN_BACK");
			if (backButton != null) {
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						exit();
					}
				});
			}
		} else {
			if (DisplayUtils.enabled) {
				this.getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			this.setContentView(R.layout.pub_frame);
		}
		footerLayout = (LinearLayout) findViewById(R.id.pub_frame_footer);
		contentLayout = (LinearLayout) findViewById(R.id.pub_frame_content);
		topLayout = (LinearLayout) findViewById(R.id.pub_frame_top);
		onInitViews();
		onInitData();
		onInitListeners();
	}

	protected void onInitViews() {

	}

	protected void onInitData() {

	}

	protected void onInitListeners() {

	}

	protected TitleBar createTitleBar() {
		return new TitleBar(this, true, new TitleBar.ContentInitializer() {
			@Override
			public void initContent() {
				setContentView(R.layout.pub_frame);
			}
		});
	}

	protected void showError(Exception ex) {
		showAlert(ex != null ? ex.getMessage() : "");
	}

	protected void showAlert(String message) {
		// A null or empty message is replaced by a fixed server-data error text, which also covers
		// showError with a null exception.
		MessageDialogs.showAlertWithTitle(this, "提示", TextUtils
				.isEmpty(message) ? "服务器数据异常！" : message);
	}

	protected void exit() {
		ActivityHelper.hideKeyboard(this);
		finish();
	}

	/**
	 * Returns without showing anything once the activity is finishing. The dialog is built once
	 * and reused, and each call replaces its message.
	 */
	protected void showProgress(String message) {
		if (!activity.isFinishing()) {
			if (progressDialog == null) {
				progressDialog = MessageDialogs.createProgressDialog(activity,
						message);
			}
			progressDialog.setMessage(message);
			progressDialog.show();
		}
	}

	protected void hideProgress() {
		// Hides the dialog but keeps it for reuse by showProgress.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.hide();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Dismisses without clearing the reference, so a later showProgress calls show on the same
		// dialog object.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onStop();
	}
}
