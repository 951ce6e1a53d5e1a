/*
 * Wraps android.util.Log behind a settable level gate: with the default Log.ERROR (6) every gate
 * passes, while lowering logLevel to Log.WARN (5) silences verbose and Log.INFO (4) silences debug
 * too; error logs whenever the level is above 1.
 */
package com.ralderel.media;

import android.util.Log;

public class LogUtils {
	public static int logLevel = Log.ERROR;
	
	public static void verbose(String tagName, String message) {
		if(logLevel > Log.WARN) {
			Log.v(tagName, message);
		}
	}
	
	public static void logException(String tagName, Throwable throwable) {
		String message = (throwable == null) ? "unknow exception" : throwable.getMessage();
		error(tagName, message);
	}

	public static void debug(String tagName, String message) {
		if(logLevel > Log.INFO) {
			Log.d(tagName, message);
		}
	}
	
	public static void info(String tagName, String message) {
		if(logLevel > Log.DEBUG) {
			Log.i(tagName, message);
		}
	}
	
	public static void error(String tagName, String message) {
		if(logLevel > 1) {
			Log.e(tagName, message);
		}
	}
}
