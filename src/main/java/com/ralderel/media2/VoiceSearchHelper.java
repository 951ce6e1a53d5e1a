/*
 * Starts the platform speech recognizer from an Activity and offers a plugin download when no
 * recognizer is installed. Below API level 8 it shows an unsupported-system alert instead.
 * Recognition results return to the Activity's onActivityResult with request code 100.
 */
package com.ralderel.media2;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;
import com.ralderel.service.PitTransService;

public class VoiceSearchHelper {
	private Activity activity;
	private ApkInstaller pluginInstaller;
	
	public VoiceSearchHelper(Activity activity) {
		this.activity = activity;
		this.pluginInstaller = new ApkInstaller(activity);
	}
	
	private boolean isSpeechSupported() {
		// API 8 and above pass: 7 fails and 8 succeeds.
		return Build.VERSION.SDK_INT > 7; // android.os.Build.VERSION_CODES.FROYO
	}

	private void promptPluginInstall() {
		StringBuilder sbFile = new StringBuilder();
		AppGlobal appGlobal = (AppGlobal) activity.getApplication();
		PitTransService dataService = appGlobal.getUserSession2();
		String fileSvr = dataService.getFileServer();
		// The file server text is joined to the relative path with no separator added.
		sbFile.append(fileSvr).append("Plugin/voicesearch.apk");

		this.pluginInstaller.prepareInstall("voicesearch", sbFile.toString(),
				this.activity.getString(R.string.dialog_title_info),
				this.activity.getString(R.string.recongize_i_noplugin),
				this.activity.getString(R.string.dialog_title_info),
				this.activity.getString(R.string.recongize_i_uninstall));
	}

	public void startVoiceRecognition(String hint) {
		if (isSpeechSupported()) {
			try {
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint);
				// ActivityNotFoundException here means no installed app handles speech
				// recognition, which leads to the plugin prompt.
				activity.startActivityForResult(intent, 100);
			} catch (ActivityNotFoundException ex) {
				promptPluginInstall();
			}
		} else {
			Dialog dlg = MessageDialogs.createAlertDialogNoTitle(
					activity,
					activity.getString(R.string.recongize_i_system_lower_unsupport_vioce));
			dlg.show();
		}
	}
}
