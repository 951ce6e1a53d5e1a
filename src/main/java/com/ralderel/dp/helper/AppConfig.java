/*
 * Holds static settings shared by other classes, such as the comment page size.
 */
package com.ralderel.dp.helper;

import java.util.Date;

public class AppConfig {
	public static final Long minDate = new Date(0, 0, 1).getTime();
	public static final Long maxDate = new Date(100, 0, 1).getTime();
	public static int pageSize = 20;
	public static boolean enabled = true;
}
