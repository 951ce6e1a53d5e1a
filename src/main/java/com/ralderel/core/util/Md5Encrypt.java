package com.ralderel.core.util;

import java.security.MessageDigest;

/**
 * MD5 of a string's bytes in the given charset, as 32 lower-case hex digits.
 */
public class Md5Encrypt {

	public static String md5(String text, String charset) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
