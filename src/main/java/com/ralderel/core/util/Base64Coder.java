package com.ralderel.core.util;

import android.util.Base64;

/**
 * Base64 of bytes and strings, on the platform's codec.
 */
public class Base64Coder {

	/**
	 * Encodes to lines of 76 characters, each ended by a line feed.
	 */
	public static String encodeLines(byte[] in) {
		return Base64.encodeToString(in, Base64.DEFAULT);
	}

	public static String encodeString(String s) {
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}

	/**
	 * Line breaks and other white space in s are ignored.
	 */
	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
