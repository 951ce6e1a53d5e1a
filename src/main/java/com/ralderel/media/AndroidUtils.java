/*
 * Static helpers around Android services and resources: audio volume ratios, density-independent
 * pixel conversion, asset streams, a storage directory choice, media content URI path lookup, soft
 * keyboard visibility and a check of the front activity among running tasks. Each method stands
 * alone and keeps no state between calls, and the three URI lookups run the same single-column
 * query.
 */
package com.ralderel.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AndroidUtils {
	/**
	 * Uses the ringer stream; the range is as in getStreamVolumeRatio.
	 */
	public static float getVolumeRatio(AudioManager audioManager) {
		return getStreamVolumeRatio(audioManager, AudioManager.STREAM_RING);
	}
	
	/**
	 * Divides the current level by the maximum, so 3 of 7 gives about 0.43 and results run from 0
	 * to 1; a null manager yields 0.
	 */
	public static float getStreamVolumeRatio(AudioManager audioManager, int streamType) {
		float volume = 0f;
		
		if (audioManager != null) {
			int current = audioManager.getStreamVolume(streamType);
			int max = audioManager.getStreamMaxVolume(streamType);
			
			volume = (float)current / max;
		}
		
		return volume;
	}
	public static int dipToPx(Context context, float dipValue){
		// Scales by display density and truncates toward zero, e.g. 10 dip at density 1.5 gives
		// 15, and a result of 10.5 px becomes 10.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , dipValue, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * Returns null when the asset cannot be opened, because the IOException is swallowed; on
	 * success the caller owns the stream and must close it.
	 */
	public static InputStream openAsset(Activity activity, String assetName) {
		InputStream inputStream = null;
		AssetManager am = activity.getAssets();
		try {
			inputStream = am.open(assetName);
		} catch (IOException e) {
		}
		
		return inputStream;
	}
	
	/**
	 * The result always ends with the separator: the external root plus appStorageDir when
	 * external storage is mounted, otherwise the app's internal files directory, where
	 * appStorageDir is not used.
	 */
	public static String getStorageDir(Application app, String appStorageDir) {
		String appDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			appDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appStorageDir + File.separator;
		}
		else {
			appDir = app.getFilesDir().getAbsolutePath() + File.separator;
		}
		
		return appDir;
	}
	
	
	/**
	 * Reads the DATA column of the first row; gives "" for a null URI, a null cursor, no rows or a
	 * missing column, and can give null if the column holds null.
	 */
	public static String getDataPath(Context context, Uri contentUri) {
		String dataPath = "";
		
		if(contentUri == null) return dataPath;
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if(column_index >= 0) {
					dataPath = cursor.getString(column_index);
				}
			}
			cursor.close();
		}

		return dataPath;
	}
	
	
	public static void toggleSoftKeyboard(Activity activity, View target, boolean show) {
		if(target == null || activity == null) return;
		InputMethodManager mInputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(show) {
			mInputMethodManager.showSoftInput(target, 0);
		}
		else {
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly asked for it.
			mInputMethodManager.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * className is compared with the top activity's full class name, and only a task whose top
	 * activity belongs to this app's package can match; at most ten tasks are inspected.
	 */
	public static boolean isActivityOnTop(Context context, String className) {
		boolean onTop = false;
	    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<RunningTaskInfo> runningTaskInfos = am.getRunningTasks(10);

	    for (RunningTaskInfo runningTaskInfo : runningTaskInfos) {
	        if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName()) &&
	        		runningTaskInfo.topActivity.getClassName().equals(className)) {
	        	onTop = true;
	            break;
	        }
	    }
	    
	    return onTop;
	}
	
	/**
	 * Same lookup and the same empty-string results as getDataPath.
	 */
	public static String getDataPathFromUri(Context context, Uri uri) {
		String path = "";
		if(uri == null) return path;
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if(column_index >= 0) {
					path = cursor.getString(column_index);
				}
			}
			cursor.close();
		}
		return path;
	}
	
	
	/**
	 * Same lookup and the same empty-string results as getDataPath.
	 */
	public static String getUriDataPath(Context context, Uri uri) {
		String path = "";
		if(uri == null) return path;
		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if(cursor.moveToFirst()) {
				int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if(column_index >= 0) {
					path = cursor.getString(column_index);
				}
			}
			cursor.close();
		}
		return path;
	}
}
