/*
 * Each static getter and setter prefixes the key with "wxop_", passes it through
 * PrefKeyUtil.buildKey and uses the store from getPrefs. A reader and a writer therefore reach the
 * same entry only when given the same plain key. Getters return d when the key is absent.
 */
package com.zennora.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 在 .mta-wxop 这个 SharedPreferences 文件中读写以 wxop_ 为前缀的键值
 */

public class WxopPrefs {

	private static SharedPreferences prefs = null;

	public static int getInt2(Context context, String k, int d) {
		String p = "wxop_"+k;
		// For example, k "x" becomes buildKey(context, "wxop_x").
		String km = PrefKeyUtil.buildKey(context, p);
		SharedPreferences pf = getPrefs(context);
		// A key stored under a different type makes the SharedPreferences getter throw
		// ClassCastException.
		return pf.getInt(km, d);
	}

	public static long getLong2(Context context, String k, long d) {
		String p = "wxop_"+k;
		String km = PrefKeyUtil.buildKey(context, p);
		SharedPreferences pf = getPrefs(context);
		return pf.getLong(km, d);
	}

	/**
	 * Synchronized on the class. The static field is reassigned on every call, so it serves as no
	 * cache across calls.
	 */
	static synchronized SharedPreferences getPrefs(Context context) {
		prefs = context.getSharedPreferences(".mta-wxop", Context.MODE_PRIVATE);
		if (prefs == null) {
			// The default preferences are used only if the named store comes back null.
			prefs = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return prefs;
	}

	public static String getString2(Context context, String k, String d) {
		String p = "wxop_"+k;
		String km = PrefKeyUtil.buildKey(context, p);
		SharedPreferences pf = getPrefs(context);
		return pf.getString(km, d);
	}

	public static void putInt(Context context, String k, int v) {
		String p = "wxop_"+k;
		String km = PrefKeyUtil.buildKey(context, p);
		SharedPreferences pf = getPrefs(context);
		SharedPreferences.Editor ed = pf.edit();
		ed.putInt(km, v);
		// commit writes synchronously on the calling thread, and its boolean result is ignored.
		ed.commit();
	}

	public static void putLong(Context context, String k, long v) {
		String p = "wxop_"+k;
		String km = PrefKeyUtil.buildKey(context, p);
		SharedPreferences pf = getPrefs(context);
		SharedPreferences.Editor ed = pf.edit();
		ed.putLong(km, v);
		ed.commit();
	}

	public static void putString(Context context, String k, String v) {
		String p = "wxop_"+k;
		String km = PrefKeyUtil.buildKey(context, p);
		SharedPreferences pf = getPrefs(context);
		SharedPreferences.Editor ed = pf.edit();
		ed.putString(km, v);
		ed.commit();
	}

}
