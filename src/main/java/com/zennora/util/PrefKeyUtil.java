package com.zennora.util;

import android.content.Context;

/**
 * The key a value is stored under in WxopPrefs' file: the prefixed key itself.
 */
public class PrefKeyUtil {

	public static String buildKey(Context context, String key) {
		return key;
	}
}
