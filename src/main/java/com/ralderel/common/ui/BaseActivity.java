/*
 * Base activity that ties each screen to the application: it joins ActivityStack on create and
 * leaves it on destroy. showLoading and hideLoading share a counter for one lazily created
 * progress dialog. Dialogs passed to attachDialog are tracked and dismissed on destroy. Handler
 * messages are forwarded to handleMessage2 for subclasses. With observing set, NFC foreground
 * dispatch is toggled on resume and pause, and key events go to the application in debug mode;
 * resume and every user interaction refresh the application's sync time.
 */
package com.ralderel.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.ActivityStack;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.model.DialogAware;
import com.ralderel.common.model.MessageHandler;
import com.ralderel.common.model.MessageListener;
import com.ralderel.common.view.ComboBox;
import com.ralderel.common.view.IconTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BaseActivity extends Activity implements DialogAware, MessageListener {

	private final String tag=BaseActivity.class.getSimpleName();
	private MessageHandler messageHandler;
	protected boolean observing;
	protected int loadingCount = 0;
	ProgressDialog progressDialog;
	protected List<Dialog> dialogs;

	/**
	 * Clears the framework's private mParent field by reflection so the activity no longer holds
	 * its parent; any failure, including a missing field, is only logged.
	 */
	protected void detachParent(Activity parent) {
		try {
			Field f = Activity.class.getDeclaredField("mParent");
			if (f != null) {
				f.setAccessible(true);
				f.set(this, null);
				Log.d(tag, "clearParent Success");
			}

		} catch (Exception e) {
			Log.e(tag, "clearParent"+e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	public void attachDialog(Dialog dlg) {
		if (dialogs == null) {
			dialogs = new ArrayList<Dialog>();
		}
		dialogs.add(dlg);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Removes a dialog from the list once it is dismissed; onDestroy clears this
				// listener first so dismissing does not change the list while it is being
				// iterated.
				dialogs.remove(dialog);
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {
		handleMessage2(msg);
	}

	public void handleMessage2(Message msg) {

	}

	protected void setTitleText(View btn, String title) {
		if (btn instanceof Button) {
			((Button) btn).setText(title);
		} else if (btn instanceof IconTextView) {
			((IconTextView) btn).setText(title);
		}
	}

	protected void registerPage(String pageName) {
		BaseGlobal app=(BaseGlobal)this.getApplication();
		app.applyThemeFromActivity(this);
	}

	public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		// Key events reach the application only when this activity observes and debug mode is on;
		// otherwise false lets onKeyDown use the default handling.
		if (observing) {
			if (DisplayUtils.debugMode) {
				BaseGlobal app = (BaseGlobal) getApplication();
				return app.onActivityKeyDown(this, keyCode, event);
			}
		}
		return false;
	}

	protected void showProgress(String text) {
		// Only reuses an existing dialog; unlike showLoading it never creates one or touches the
		// counter.
		if (!this.isFinishing() && progressDialog != null) {
			progressDialog.setMessage(text);
			progressDialog.show();
		}
	}

	public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
		if (observing) {
			if (DisplayUtils.debugMode) {
				BaseGlobal app = (BaseGlobal) getApplication();
				return app.onActivityKeyUp(this, keyCode, event);
			}
		}
		return false;
	}

	protected void showLoading(String text) {
		if (this.isFinishing()) {
			return;
		}
		// Each call adds one to the count, so with two pending loads one hideLoading leaves the
		// dialog up and the second hides it.
		loadingCount++;
		if (progressDialog == null) {
			progressDialog = MessageDialogs.createProgressDialog(this, text);
		} else {
			progressDialog.setMessage(text);
		}
		if (progressDialog != null) {
			progressDialog.show();
		}
	}

	protected void hideLoading() {
		loadingCount--;
		if (progressDialog != null && loadingCount < 1) {
			progressDialog.hide();
			// Resetting to 0 keeps extra hideLoading calls from driving the count negative and
			// needing more shows before the next hide.
			loadingCount = 0;
		}
	}

	protected void closeActivity() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		this.finish();
	}

	public MessageHandler getHandler() {
		if (messageHandler == null) {
			// Created on first request and reused; onDestroy removes its pending messages and
			// unregisters it from the application's message sender.
			messageHandler = new MessageHandler(this);
		}
		return messageHandler;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For this request code with RESULT_OK, the SCAN_RESULT extra is handed to the
		// application's onSettingsLoaded.
		if (resultCode == RESULT_OK && requestCode == 49375) {
			String result = data.getStringExtra("SCAN_RESULT");
			BaseGlobal app = (BaseGlobal) getApplication();
			app.onSettingsLoaded(result);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPage(DisplayUtils.language);
		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The activity leaves ActivityStack before its dialogs are dismissed and its data synced.
		ActivityStack.getInstance().removeActivity(this);
		if (progressDialog != null) {
			// The listener is cleared so dismissing during destroy runs no callback.
			progressDialog.setOnDismissListener(null);
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (dialogs != null) {
			Log.d("BaseActivity", "dismiss dialog " + dialogs.size());
			for (Dialog dlg : dialogs) {
				dlg.setOnDismissListener(null);
				dlg.dismiss();
			}
			dialogs.clear();
			dialogs = null;
		}
		Log.d("BaseActivity", "Destroy:" + this.getLocalClassName());
		BaseGlobal app = (BaseGlobal) this.getApplication();
		app.syncData(this);
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			((BaseGlobal) this.getApplication()).getMessageSender().removeHandler(messageHandler);
		}
		if (this.getParent() != null) {
			detachParent(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A true result from dispatchKeyDown consumes the event; otherwise the default Activity
		// handling applies.
		return dispatchKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return dispatchKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (observing) {
			((BaseGlobal) this.getApplication()).getNfcManager().disableForeground(this);
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BaseGlobal app = ((BaseGlobal) this.getApplication());
		app.updateSyncTime();
		if (observing) {
			app.getNfcManager().enableForeground(this);
		}
	}

	@Override
	public void onUserInteraction() {
		((BaseGlobal) this.getApplication()).updateSyncTime();
		super.onUserInteraction();
	}

	public void unbindDrawables(View view) {

		// Walks the view tree and clears drawable callbacks so they no longer refer to views. A
		// ComboBox is released instead of traversed, and a list view is walked through its
		// recycled views from reclaimViews rather than its children.
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			((ImageView) view).getDrawable().setCallback(null);
		} else if (view instanceof ComboBox) {
			ComboBox popupList = (ComboBox) view;
			popupList.release();
		} else if (view instanceof ViewGroup) {
			if (view instanceof AbsListView) {
				List<View> reclaimViews = new LinkedList<View>();
				((AbsListView) view).reclaimViews(reclaimViews);
				if (reclaimViews != null) {
					for (View reclaimView : reclaimViews) {
						unbindDrawables(reclaimView);
					}
				}
				reclaimViews.clear();
			} else {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					View child = ((ViewGroup) view).getChildAt(i);
					unbindDrawables(child);
				}

			}
		}

	}

}
