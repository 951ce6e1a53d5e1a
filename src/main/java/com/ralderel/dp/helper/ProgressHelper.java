/*
 * Shows one progress dialog per helper for an activity held weakly, so nothing is shown once the
 * activity is finishing or collected. hideProgress keeps the dialog for reuse, while
 * dismissProgress drops it, so the next show builds a new one.
 */
package com.ralderel.dp.helper;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ralderel.dp.dialog.DialogHelper;

import java.lang.ref.WeakReference;

public class ProgressHelper {
	private WeakReference<Activity> activityRef;
	private ProgressDialog dialog = null;

	public ProgressHelper(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	public void hideProgress() {
		if (dialog != null && dialog.isShowing())
			dialog.hide();
	}

	public void showProgress(int resId) {
		Activity context = activityRef.get();
		if (context != null && !context.isFinishing()) {

			String msg = context.getString(resId);
			if (dialog == null) {
				dialog = DialogHelper.createProgressDialog(context, msg);
			}
			// A reused dialog keeps its old text, so the message is set on every show.
			dialog.setMessage(msg);
			dialog.show();
		}
	}

	public void dismissProgress() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
