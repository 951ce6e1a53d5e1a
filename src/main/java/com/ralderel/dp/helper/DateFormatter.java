/*
 * Shows a date as HH:mm when its month and day match today's, otherwise as MM-dd; the year is not
 * compared.
 */
package com.ralderel.dp.helper;

import android.annotation.SuppressLint;

import com.ralderel.core.util.ConvertUtils;

import java.util.Date;

/** 日期处理 */
@SuppressLint("SimpleDateFormat")
public class DateFormatter {
	public static String formatMessageTime(Date date) {
		String day1 = ConvertUtils.getDate2Str(date, "MM-dd");
		String day2 = ConvertUtils.getDate2Str(new Date(), "MM-dd");

		return day2.equals(day1) ? ConvertUtils.getDate2Str(date, "HH:mm")
				: day1;
	}
}
