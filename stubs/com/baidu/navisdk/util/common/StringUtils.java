/*
 * Stand-in for the navigation SDK's StringUtils (the SDK can't be had here).
 */
package com.baidu.navisdk.util.common;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}
