/*
 * Static helpers for an activity: one shows or hides the soft keyboard through the input method
 * service, and one asks the launcher to add a home-screen shortcut to the activity by broadcasting
 * an install-shortcut intent that carries a name, a launch target and an icon.
 */
package com.ralderel.media2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.pit.AppGlobal;

public class ActivityHelper {

	public static void hideKeyboard(Activity activity) {
		// Uses whichever view holds focus; when nothing is focused the call does nothing.
		setSoftInputVisible(activity, activity.getCurrentFocus(), false);
	}

	public static void setSoftInputVisible(Activity activity, View view,
			boolean visible) {

		// A missing view has no window token to hide against, so both the show and hide cases
		// return quietly.
		if (view == null || activity == null)
			return;
		InputMethodManager imm = ((InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE));
		if (visible) {
			imm.showSoftInput(view, 0);
		} else {
			// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void addShortcut(AppGlobal app, Activity activity, 
			String defaultIconName) {
		Intent shortcut = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, MessageDialogs.title);
		shortcut.putExtra("duplicate", false); // 不允许重复创建
		String localClassName = activity.getLocalClassName();
		// A name not starting with "com." is treated as relative and prefixed with the app
		// package, e.g. "ui.Main" becomes "<package>.ui.Main".
		if (!localClassName.startsWith("com.")) {
			localClassName = app.getPackageName() + "." + localClassName;
		}
		ComponentName comp = new ComponentName(activity.getPackageName(), localClassName);
		shortcut
				.putExtra(
						Intent.EXTRA_SHORTCUT_INTENT,
						new Intent(Intent.ACTION_MAIN)
								.addCategory(Intent.CATEGORY_LAUNCHER)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
								.setComponent(comp));
		
		String iconName = app.getIconName();
		int resId = app.getResources().getIdentifier(iconName, "drawable", app.getPackageName());
		// Falls back to defaultIconName when the app's icon name has no drawable; if neither
		// resolves, id 0 is passed on.
		if (resId == 0) {
			resId = app.getResources().getIdentifier(defaultIconName, "drawable", app.getPackageName());
		}
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(app, resId);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		activity.sendBroadcast(shortcut);

	}
}
