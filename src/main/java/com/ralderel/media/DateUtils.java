/*
 * Calendar helpers for a month view: formatting, field reads, comparisons and a Monday-first month
 * grid. Months are 1-based in every public method and are converted to Calendar's 0-based months
 * inside. getMonthGrid combines getDaysInMonth, getDayOfWeek and buildDate to pad the month out to
 * whole weeks with days from the neighbouring months.
 */
package com.ralderel.media;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtils {
	private static final String TAG = DateUtils.class.getSimpleName();
	/**
	 * Midnight local time on 1 January 1900, because the deprecated Date constructor counts years
	 * from 1900 and months from 0.
	 */
	public static final Long defaultTime = new Date(0, 0, 1).getTime();


	/**
	 * A null date gives ""; a new SimpleDateFormat with the default locale is built on each call.
	 */
	public static String formatDatePattern(Date date, String pattern) {
		String strDate = "";
		if (date != null) {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			strDate = format.format(date);
		}
		return strDate;
	}


	/**
	 * The day is set to 1 so the length is that of the requested month, e.g. (2024, 2) gives 29.
	 */
	public static int getDaysInMonth(int year, int month) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);

		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}


	public static int getDayOfWeek(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.set(year, month - 1, day);

		// Shifts Calendar's 1-based values so that 0 is Sunday and 6 is Saturday.
		return calendar.get(Calendar.DAY_OF_WEEK) - 1;
	}


	public static int getCalendarField(Date date, int field) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTime(date);
		return calendar.get(field);
	}

	
	public static String formatDate(Date date) {
		return formatDatePattern(date, "yyyy-MM-dd");
	}


	/**
	 * Compares year-month text, so the day and time are ignored; null on either side gives false.
	 */
	public static boolean isSameMonth(Date date, Date date1) {
		boolean same = false;
		if (date != null && date1 != null) {
			String month = formatDatePattern(date, "yyyy-MM");
			String month1 = formatDatePattern(date1, "yyyy-MM");
			same = month.equals(month1);
		}
		return same;
	}


	/**
	 * Bounds are exclusive: one element means only after dateRange[0], and with more, elements
	 * past the second are ignored; date must not be null when dateRange is non-empty.
	 */
	public static boolean isInRange(Date date, Date[] dateRange) {
		boolean isInRange = false;
		if (dateRange != null && dateRange.length > 0) {
			if (dateRange.length == 1) {
				isInRange = date.compareTo(dateRange[0]) > 0;
			}
			else {
				isInRange = date.compareTo(dateRange[0]) > 0 && date.compareTo(dateRange[1]) < 0;
			}
		}
		return isInRange;
	}


	/**
	 * Midnight with milliseconds zeroed, so grid dates compare equal to other midnight dates of
	 * the same day.
	 */
	private static Date buildDate(int year, int month, int day) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.set(year, month - 1, day, 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}


	public static List<Date> getMonthGrid(int year, int month) {
		List<Date> grid = new ArrayList<Date>();

		int daysInMonth = getDaysInMonth(year, month);
		// Leading days fill the week back to Monday from the previous month, and trailing days
		// fill it forward to Sunday from the next: a month starting Wednesday (3) gets the
		// previous month's last two days, and one ending Thursday (4) gets days 1 to 3.
		int dayOfWeek = getDayOfWeek(year, month, 1);
		int dayOfWeek1 = getDayOfWeek(year, month, daysInMonth);

		// Previous month's days
		if (dayOfWeek != 1) {
			int preMonth;
			int preYear;
			if (month == 1) {
				preYear = year - 1;
				preMonth = 12;
			} else {
				preYear = year;
				preMonth = month - 1;
			}

			int preDays = getDaysInMonth(preYear, preMonth);

			// Sunday counts as 7, so a month starting on Sunday gets six leading days.
			if (dayOfWeek == 0) {
				dayOfWeek = 7;
			}
			for (int i = dayOfWeek - 2; i >= 0; i--) {
				grid.add(buildDate(preYear, preMonth, preDays - i));
			}
		}

		// Current month's days
		for (int i = 1; i <= daysInMonth; i++) {
			grid.add(buildDate(year, month, i));
		}

		// Next month's days
		if (dayOfWeek1 != 0) {
			int nextYear, nextMonth;
			if (month == 12) {
				nextYear = year + 1;
				nextMonth = 1;
			} else {
				nextYear = year;
				nextMonth = month + 1;
			}

			int i = 1;
			while (dayOfWeek1 < 7) {
				grid.add(buildDate(nextYear, nextMonth, i));
				dayOfWeek1++;
				i++;
			}
		}

		return grid;
	}


	public static boolean isToday(Date date) {
		boolean is = false;
		if (date != null) {
			// Both sides are compared as yyyy-MM-dd text, so only the calendar day matters.
			Date today = Calendar.getInstance(Locale.CHINA).getTime();
			is = formatDate(today).equals(formatDate(date));
		}
		return is;
	}


	public static boolean isBefore(Date date, Date date1) {
		boolean before = false;
		if (date != null && date1 != null) {
			before = date.compareTo(date1) < 0;
		}
		return before;
	}

	/**
	 * Matches only dates equal to the millisecond; date must not be null when dates is non-empty.
	 */
	public static boolean containsDate(Date date, Date[] dates) {
		boolean has = false;
		if (dates != null && dates.length > 0) {
			for (Date d : dates) {
				if (date.compareTo(d) == 0) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	public static boolean isAfter(Date date, Date date1) {
		boolean after = false;
		if (date != null && date1 != null) {
			after = date.compareTo(date1) > 0;
		}
		return after;
	}
}
