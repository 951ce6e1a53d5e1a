/*
 * Static wrappers over android.util.Log that write under the tag "SmartPIT" and replace a null or
 * empty message with a fixed fallback text, so a log line is always written.
 */
package com.ralderel.media2;

import android.util.Log;

import com.ralderel.core.util.StringUtils;

public class AppLog {
	public static void logError(String message){
		Log.e("SmartPIT", messageOrUnknown(message));
	}
	public static void logException(Throwable ex) {
		Throwable t = nonNullThrowable(ex);
		logError(t.getMessage());
		// A null argument gets a placeholder only so a message can be logged; a stack trace is
		// printed only for a real throwable.
		if (ex != null){
			t.printStackTrace();
		}
	}
	public static Throwable nonNullThrowable(Throwable ex) {
		return ex == null ? new Throwable("未知的错误！"): ex;
	}
	public static void logInfo(String message){
		Log.i("SmartPIT", messageOrUnknown(message));
	}
	public static void logDebug(String message){
		Log.d("SmartPIT", messageOrUnknown(message));
	}
	public static String messageOrUnknown(String message){
		return (StringUtils.isNullOrEmpty(message))? "未知的错误！": message;
	}
}
