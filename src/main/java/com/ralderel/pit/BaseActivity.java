/*
 * Base screen for the app's activities. init applies the selected theme, optional full-screen mode
 * and the shared pub_frame layout, and takes the session service and settings store from the
 * AppGlobal application. It then finds the top, content and footer containers and calls the three
 * onInit hooks. Subclasses fill the content area through addContent and report problems through
 * showAlert or showError. One progress dialog is kept in progressDialog, and the pause and destroy
 * callbacks dismiss it.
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
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.TitleBar;
import com.ralderel.pitcsfy.R;
import com.ralderel.service.PitTransService;

public abstract class BaseActivity extends Activity {
	protected LayoutInflater inflater;
	protected Activity activity;
	protected ProgressDialog progressDialog;
	protected AppGlobal appGlobal;
	// 系统设置
	protected HospitalDataAccess settings;
	// 数据服务
	protected PitTransService dataManager;
	protected TitleBar titleBar;
	protected TextView titleText;
	protected Button okButton;
	protected View backButton;
	protected LinearLayout footerLayout;
	protected LinearLayout contentLayout;
	protected LinearLayout topLayout;

	/* 加载窗口 */
	protected void showProgress(int resId) {
		showProgress(getString(resId));
	}

	@Override
	protected void onCreate(Bundle bundle) {
		init(bundle, true);

	}

	/**
	 * setTheme must come before super.onCreate so the window is built with that style. With a
	 * title bar, the layout comes from the initializer given to TitleBar in createTitleBar, so the
	 * findViewById calls below depend on it having set pub_frame. The containers stay null if the
	 * layout lacks those ids.
	 */
	protected void init(Bundle bundle, boolean withTitleBar) {
		setTheme(ThemeHelper.getStyleId(this, ThemeHelper.selectedTheme));
		super.onCreate(bundle);
		if (DisplayUtils.enabled) {
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		appGlobal = ((AppGlobal) getApplication());
		inflater = LayoutInflater.from(this);
		dataManager = appGlobal.getUserSession2();
		settings = appGlobal.getPrefStore();
		activity = this;
		if (withTitleBar) {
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
		// The hooks run after every field above is set, so subclasses can already use the
		// containers, settings and dataManager; views come first, then data, then listeners.
		onInitViews();
		onInitData();
		onInitListeners();
	}

	protected void addContent(View v) {
		// Does nothing when the layout has no content container or the view is null.
		if (contentLayout != null && v != null) {
			contentLayout.addView(v, new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		}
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
		// Both a null exception and one whose message is null end in the fallback text that
		// showAlert supplies.
		showAlert(ex != null ? ex.getMessage() : "");
	}

	protected void showAlert(String message) {
		MessageDialogs.showAlertWithTitle(this, "提示", TextUtils
				.isEmpty(message) ? "服务器数据异常！" : message);
	}

	protected void exit() {
		ActivityHelper.hideKeyboard(this);
		finish();
	}

	/**
	 * Skipped once the activity is finishing. Otherwise one dialog is created on first use and
	 * later calls only swap its message, so two calls in a row show the second text.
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
		// Hides the dialog but keeps it. dismissProgress instead drops the reference, so the next
		// showProgress builds a new dialog.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.hide();
	}

	protected void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed and routed through exit, which hides the keyboard before finishing.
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
		dismissProgress();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// onPause has usually cleared the reference already; here the dialog is dismissed but the
		// reference is kept.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onStop();
	}
}
