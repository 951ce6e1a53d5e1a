/*
 * Collects static helpers that convert between bitmaps, byte arrays, files, streams and strings,
 * read and write a JSON wire format for dates and binary data, and format, parse and shift dates.
 * Every date helper works in AppTimeZone: the getCalendar overloads pin calendars to it, and the
 * static block pins the shared SimpleDateFormat fields to it. Date2Json and Json2Long are a pair
 * around the "\/Date(millis+08)\/" text, as Byte2Json and Json2Byte are around Base64 text. The
 * formatter fields are shared mutable state: methods that take a pattern apply it to the shared
 * instance just before use, and that pattern stays for the next caller.
 */
package com.ralderel.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ConvertUtils {
	public final static long ONE_DAY_MILIS = 24 * 60 * 60 * 1000; // 一天的毫秒数
	public final static long ONE_HR_MILIS = 60 * 60 * 1000; // 一小时的毫秒数

	private final static String TAG = ConvertUtils.class.getSimpleName();

	/**
	 * Built with the deprecated Date(year-1900, month, day) constructor, so the instant is
	 * midnight in the device's default time zone, not in AppTimeZone. Json2Long returns this value
	 * for null, empty or "null" input.
	 */
	public final static Long minDateTime = new Date(0, 0, 1).getTime(); // 最小的DateTime对应的long值(1900-01-01)
	public final static Long emptyDateTime = new Date(100, 0, 1).getTime(); // 空日期对应的long值(2000-01-01)

	/**
	 * All five formatters are static and shared by every caller. Their time zone is set once by
	 * the static block below, and setSDFTimeZone can change it for all of them at once.
	 */
	private final static SimpleDateFormat SDF_SHOW_SHORTDATE = new SimpleDateFormat("MM-dd", Locale.CHINA); // 显示用的短日期字符串
	private final static SimpleDateFormat SDF_SHOW_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); // 显示用的日期字符串
	private final static SimpleDateFormat SDF_SHOW_DATE2 = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA); // 显示用的日期字符串
	private final static SimpleDateFormat SDF_SHOW_LONGDATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA); // 显示用的日期字符串
	/**
	 * This formatter has no fixed pattern in practice: getDate2Str(Date, String),
	 * getStr2Date(String, String) and replaceTime each apply their own pattern before use, and
	 * that pattern remains afterwards.
	 */
	private final static SimpleDateFormat SDF_SHOW_DATEFMT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); // 显示用的日期字符串

	public final static TimeZone AppTimeZone = TimeZone.getTimeZone("Asia/Shanghai");

	static {
		// The block must stay below the formatter declarations because static initializers run in
		// text order, and the formatters must already exist when their zone is set here.
		setSDFTimeZone(AppTimeZone);
	}

	/**
	 * getNum2Str applies a pattern to this shared instance on every call, so "0.00" is only its
	 * starting pattern.
	 */
	private final static DecimalFormat DF_NUMBER_2 = new DecimalFormat("0.00");

	/**
	 * 类型转换，Bitmap转换为byte[]
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Byte(Bitmap bm) {
		return Bitmap2Byte(bm, 100);
	}

	/**
	 * 类型转换，Bitmap转换为byte[]
	 * 
	 * @param bm
	 * @return
	 */
	public static byte[] Bitmap2Byte(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole compressed image is held in the in-memory stream before it is copied out as an
		// array.
		bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
		return baos.toByteArray();
	}

	/**
	 * 类型转换，Bitmap转换为文件形式
	 * 
	 * @param bm
	 * @param format
	 * @param fileName
	 * @return
	 */
	public static boolean Bitmap2File(Bitmap bm, Bitmap.CompressFormat format, int quality, String fileName) {
		boolean bResult = false;
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			bm.compress(format, quality, out);
			out.flush();
			out.close();
			// Any exception from opening, compressing, flushing or closing is logged and turns the
			// result to false. True means the stream was flushed and closed.
			bResult = true;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			bResult = false;
			e.printStackTrace();
		}

		return bResult;
	}

	/**
	 * 类型转换，byte[]转换为Bitmap
	 * 
	 * @param bs
	 * @return
	 */
	public static Bitmap Byte2Bitmap(byte[] bs) {
		if (bs == null)
			return null;
		// BitmapFactory returns null for bytes it cannot decode, so both null input and
		// undecodable input give null.
		return BitmapFactory.decodeByteArray(bs, 0, bs.length);
	}

	/**
	 * 类型转换，byte[]转换为Json字符串
	 * 
	 * @param bs
	 * @return
	 */
	public static String Byte2Json(byte[] bs) {
		// Empty or null input is sent as the literal payload null, which Json2Byte maps back to
		// null. A payload P becomes "\/Base64(P)", including the outer quotes.
		String str = "null";
		if (bs != null && bs.length > 0)
			str = Base64Coder.encodeLines(bs);

		str = "\"\\/Base64(" + str + ")\"";

		return str;
	}

	/**
	 * 类型转换，bytes[] to file.
	 * 
	 * @param buf
	 * @param filePath
	 */
	public static File Bytes2File(byte[] buf, String filePath) {
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = new File(filePath);

		try {
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// bos is closed before fos because closing the buffered stream flushes its pending
				// bytes into fos. Closing fos first would drop them.
				if (bos != null)
					bos.close();
				if (fos != null)
					fos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		// The File is returned whether or not the write succeeded, and failures are only printed.
		return file;
	}

	/**
	 * 将Date转换为json日期格式 "\/Date(1371795313000+08)\/"
	 * 
	 * @param date
	 * @return
	 */
	public static String Date2Json(long date) {
		// 不早于0001-01-01(UTC)
		String rst = String.valueOf(date < -62135596800000L ? -62135596800000L : date);

		int idx = rst.indexOf('.');
		// Example: 1371795313000 gives the text "\/Date(1371795313000+08)\/" with its outer
		// quotes. The +08 suffix is fixed and depends neither on the value nor on AppTimeZone.
		rst = "\"\\/Date(" + (idx > 0 ? rst.substring(0, idx) : rst) + "+08)\\/\"";

		return rst;
	}

	/**
	 * 将Date转换为json日期格式 "\/Date(1371795313000+08)\/"
	 * 
	 * @param date
	 * @return
	 */
	public static String Date2Json(Date date) {
		return Date2Json(date.getTime());
	}

	/**
	 * 将Date转换为json日期格式 "/Date(1371795313000+08)/"
	 * 
	 * @param date
	 * @return
	 */
	public static String Date2JsonStr(long date) {
		// 不早于0001-01-01(UTC)
		String rst = String.valueOf(date < -62135596800000L ? -62135596800000L : date);

		int idx = rst.indexOf('.');
		// Same as Date2Json but without the outer quotes and escaping backslashes: 1371795313000
		// gives /Date(1371795313000+08)/.
		rst = "/Date(" + (idx > 0 ? rst.substring(0, idx) : rst) + "+08)/";

		return rst;
	}

	/**
	 * 类型转换，文件(路径)转换为Bitmap
	 * 
	 * @param fileName
	 * @return
	 */
	public static Bitmap File2Bitmap(String fileName) {
		Bitmap bm = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha channel, half the size of ARGB_8888, so
		// any transparency in the file is lost.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		try {
			FileInputStream fis = new FileInputStream(fileName);
			try {
				bm = BitmapFactory.decodeStream(fis, null, opts);
			} finally {
				fis.close();
			}
		} catch (Exception e) {
			// Any failure, including a missing file, is logged and gives null.
			Log.d(TAG, e.getMessage());
		}
		return bm;
	}

	/**
	 * 类型转换，文件(路径)转换为bytes[].
	 * 
	 * @param filePath
	 * @return
	 */
	public static byte[] File2Bytes(String filePath) {
		FileInputStream fis = null;

		byte[] buf = null;
		File file = new File(filePath);

		try {
			// The array is sized from File.length() up front. readFully then fills exactly that
			// many bytes, or throws EOFException if the file is shorter.
			buf = new byte[(int) file.length()];
			fis = new FileInputStream(file);
			new DataInputStream(fis).readFully(buf);
		} catch (Exception e) {
			e.printStackTrace();
			if (fis != null)
				buf = null;
		} finally {
			try {
				if (fis != null)
					fis.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			if (buf != null)
				buf = buf.clone();
		}

		return buf;
	}

	/**
	 * 类型转换，Json字符串转换为byte[]
	 * 
	 * @param jsonstr
	 * @return
	 */
	public static byte[] Json2Byte(String jsonstr) {
		byte[] bs = null;
		// Only the unquoted, unescaped form /Base64(...) is accepted, as left after a JSON parser
		// removes the quotes and turns \/ into / in Byte2Json's output. Anything else gives null.
		if (jsonstr == null || !jsonstr.startsWith("/Base64("))
			return bs;

		// Strips the prefix and the last character, taken to be the closing parenthesis, so
		// /Base64(P) becomes P.
		jsonstr = jsonstr.substring("/Base64(".length(), jsonstr.length() - 1);

		// The payload null is the marker Byte2Json writes for empty input.
		if ("".equals(jsonstr) || "null".equals(jsonstr))
			return bs;

		bs = Base64Coder.decode(jsonstr);

		return bs;
	}

	/**
	 * 转Json格式的日期时间为日期，精度为ms
	 * 
	 * @param datetime
	 * @return
	 */
	public static Date Json2Date(String datetime) {
		return new Date(Json2Long(datetime));
	}

	/**
	 * 转Json格式的日期时间为long值，精度为ms
	 * 
	 * @param datetime
	 *            "\/Date(1371795313000+08)\/"
	 * @return
	 */
	public static long Json2Long(String datetime) {
		long result = ConvertUtils.minDateTime;
		if (datetime == null || "".equals(datetime) || "null".equals(datetime))
			return result;

		// Trace for /Date(123+08)/: '(' is at 5, so startIdx is 6. '+' is at 9 and ')' at 12, and
		// getMin ignores -1 and picks 9, so 123 is parsed. Without '(' getMax(-1) gives -1, and
		// parsing starts at 0. With neither '+' nor ')' the rest of the string is parsed.
		// Non-numeric text makes Long.parseLong throw NumberFormatException.
		int startIdx = getMax(datetime.indexOf('(')) + 1;
		int endIdx = getMin(datetime.indexOf('+'), datetime.indexOf(')'));
		result = endIdx != -1 ? Long.parseLong(datetime.substring(startIdx, endIdx)) : Long.parseLong(datetime.substring(startIdx, datetime.length()));

		return result;
	}

	/**
	 * 输入流转换成字符串
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String StreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// Read bytes from the input stream and store them in buffer
		int b = is.read();
		while (b != -1) {
			baos.write(b);
			b = is.read();
		}

		// Bytes are read one at a time and decoded with the platform default charset. The stream
		// is left open for the caller to close.
		return baos.toString();
	}

	/**
	 * 当前时间加减指定时间
	 * 
	 * @param field
	 * @param amount
	 * @return
	 */
	public static Long addFieldDate(int field, int amount) {
		Calendar calendar = ConvertUtils.getCalendar();
		// Calendar.add carries into larger fields and clamps the day, so adding 1 MONTH to January
		// 31 gives the last day of February.
		calendar.add(field, amount);

		return calendar.getTime().getTime();
	}

	/**
	 * 指定日期加减指定时间 field=Calendar.YEAR/.MONTH/.DAY_OF_MONTH/.HOUR_OF_DAY/.MINUTE/.SECOND/.MILLISECOND
	 * 
	 * @param date
	 * @param field
	 * @param amount
	 * @return
	 */
	public static Long addFieldDate(Long date, int field, int amount) {
		Calendar c = ConvertUtils.getCalendar();
		// The Long is unboxed here, so a null date throws NullPointerException.
		c.setTimeInMillis(date);
		c.add(field, amount);

		return c.getTime().getTime();
	}

	/**
	 * 将srcString从ISO-8859-1编码转为指定编码
	 * 
	 * @param srcString
	 * @param destCharset
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String charsetConvertor(String srcString, String destCharset) throws UnsupportedEncodingException {
		return charsetConvertor(srcString, "ISO-8859-1", destCharset);
	}

	/**
	 * 将srcString从srcCharset编码转为指定编码destCharset
	 * 
	 * @param srcString
	 * @param srcCharset
	 * @param destCharset
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String charsetConvertor(String srcString, String srcCharset, String destCharset) throws UnsupportedEncodingException {
		// Re-encodes the characters to bytes in srcCharset and decodes those bytes as destCharset.
		// With ISO-8859-1 as the source, each char from 0 to 255 maps back to one byte, which
		// recovers the raw bytes of text that was decoded with the wrong charset.
		return new String(srcString.getBytes(srcCharset), destCharset);
	}

	/**
	 * 计算年龄
	 * 
	 * @param birthday
	 * @return
	 */
	public static int getAge(Long birthday) {

		// Whole calendar years are counted in AppTimeZone; the age increases on the birthday itself.
		Calendar now = getCalendar();
		// Example: for a birthday of 2000-05-10, the year difference 24 drops to 23 on 2024-05-09
		// and stays 24 on 2024-05-10.
		Calendar birth = getCalendar(birthday);
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)))
			age--;
		return age;
	}

	/**
	 * 计算年龄
	 * 
	 * @param birthday
	 * @return
	 */
	public static String getAgeText(Long birthday, Long dayLimit, Long monthLimit) {
		Calendar now = ConvertUtils.getCalendar();
		String result = "";
		// dayLimit and monthLimit are instants in epoch milliseconds. A birthday later than
		// dayLimit is shown in whole days (truncated), one later than monthLimit in months, and
		// any older one in years.
		if (birthday > dayLimit) {
			int day = (int) ((now.getTimeInMillis() - birthday) / 1000 / 60 / 60 / 24);
			result = day + "天";
		} else {
			int nowYear = now.get(Calendar.YEAR);
			int nowMonth = now.get(Calendar.MONTH);
			int nowDay = now.get(Calendar.DAY_OF_MONTH);
			// The now fields are read before this line because the same calendar is reused from
			// here on to hold the birthday.
			now.setTimeInMillis(birthday);
			int birthdayYear = now.get(Calendar.YEAR);
			int birthdayMonth = now.get(Calendar.MONTH);

			// Months count calendar months only and ignore the day. Born 2022-11-28 and checked on
			// 2024-02-01, with zero-based months 10 and 1, this gives 2*12 + 1 - 10 = 15, shown as
			// 15月, or as 15/12 = 1岁 when the birthday is not after monthLimit.
			int months = (nowYear - birthdayYear) * 12 + nowMonth - birthdayMonth;

			if (birthday > monthLimit)
				result = months + "月";
			else
				result = (months / 12) + "岁";
		}

		return result;
	}

	/**
	 * 返回当前时区的日历
	 * 
	 * @return
	 */
	public static Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeZone(AppTimeZone);
		return calendar;
	}

	/**
	 * 返回当前时区的日历（指定其时间）
	 * 
	 * @return
	 */
	public static Calendar getCalendar(long time) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(time);
		// The instant is set first and the zone after it. Changing the zone keeps the instant and
		// recomputes the fields in AppTimeZone.
		calendar.setTimeZone(AppTimeZone);
		return calendar;
	}

	/**
	 * 返回当前时区的日历（指定其时间）
	 * 
	 * @return
	 */
	public static Calendar getCalendar(Date date) {
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(date.getTime());
		calendar.setTimeZone(AppTimeZone);
		return calendar;
	}

	/**
	 * 取得日期(长日期)字符串
	 * 
	 * @param mDate
	 * @return
	 */
	public static String getDate2LongStr(Date mDate) {
		return SDF_SHOW_LONGDATE.format(mDate);
	}

	/**
	 * 取得日期(短日期)字符串
	 * 
	 * @param mDate
	 * @return
	 */
	public static String getDate2ShortStr(Date mDate) {
		return SDF_SHOW_SHORTDATE.format(mDate);
	}

	/**
	 * 取得日期(标准yyyy-MM-dd)字符串
	 * 
	 * @param mDate
	 * @return
	 */
	public static String getDate2Str(Date mDate) {
		return SDF_SHOW_DATE.format(mDate);
	}

	/**
	 * 取得日期(格式)字符串
	 * 
	 * @param mDate
	 * @param format
	 * @return
	 */
	public static String getDate2Str(Date mDate, String format) {
		try {
			// Null or the text null falls back to yyyy-MM-dd HH:mm:ss, and so does a pattern that
			// applyPattern rejects. Whichever pattern is applied stays on the shared formatter.
			if (format == null || "null".equals(format))
				SDF_SHOW_DATEFMT.applyPattern("yyyy-MM-dd HH:mm:ss");
			else
				SDF_SHOW_DATEFMT.applyPattern(format);
		} catch (Exception e) {
			SDF_SHOW_DATEFMT.applyPattern("yyyy-MM-dd HH:mm:ss");
		}

		return SDF_SHOW_DATEFMT.format(mDate);
	}

	/**
	 * 取得日期(yyyy.MM.dd)字符串
	 * 
	 * @param mDate
	 * @return
	 */
	public static String getDate2StrEx(Date mDate) {
		return SDF_SHOW_DATE2.format(mDate);
	}
	
	/**
	 * 取得指定日期当天零点的时间
	 * @param day
	 * @return
	 */
	public static Long getDateDay(Long day){
		Calendar calendar=getCalendar();
		calendar.setTimeInMillis(day);
		// Clearing hour, minute, second and millisecond in AppTimeZone gives that day's midnight
		// there. For example, 2024-05-10 15:30 becomes 2024-05-10 00:00, both in AppTimeZone.
		if(calendar.get(Calendar.HOUR_OF_DAY) > 0){
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 取得指定日期当天零点的时间
	 * @param day
	 * @return
	 */
	public static Date getDateDay(Date day){
		Calendar calendar=getCalendar();
		calendar.setTimeInMillis(day.getTime());
		// Same truncation as the Long overload, but returns a Date.
		if(calendar.get(Calendar.HOUR_OF_DAY) > 0){
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		calendar.set(Calendar.MINUTE,0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * 返回两个时间的差值，field取java.util.Calendar的字段值(YEAR/MONTH/DAY_OF_YEAR)
	 * 
	 * @param field
	 * @param dateFrom
	 * @param dateTo
	 * @return 默认返回毫秒
	 */
	public static long getDateDiff(int field, Date dateFrom, Date dateTo) {
		// The case labels are the values of Calendar.YEAR (1), MONTH (2) and DAY_OF_YEAR (6).
		// Years and months compare calendar fields from the deprecated Date getters in the default
		// time zone. Days divide elapsed time and truncate, so from Jan 31 23:00 to Feb 1 01:00 is
		// 1 month but 0 days.
		switch (field) {
			case 1:
				return dateTo.getYear() - dateFrom.getYear(); // 年
			case 2:
				return (dateTo.getYear() - dateFrom.getYear()) * 12 + (dateTo.getMonth() - dateFrom.getMonth()); // 月
			case 6:
				return (dateTo.getTime() - dateFrom.getTime()) / ConvertUtils.ONE_DAY_MILIS; // 天
			default:
				return dateTo.getTime() - dateFrom.getTime(); // 毫秒
		}
	}

	/**
	 * 获取一组整型值里的最大值
	 * 
	 * @param parames
	 * @return
	 */
	public static int getMax(int... parames) {
		// Because max starts at -1, values below -1 are never returned, and an empty call gives
		// -1. Json2Long relies on getMax(-1) being -1 so that a missing '(' starts parsing at 0.
		int max = -1;
		for (int color : parames) {
			max = max >= color ? max : color;
		}

		return max;
	}

	/**
	 * 获取一组整型值里的最小值(忽略-1)
	 * 
	 * @param parames
	 * @return
	 */
	public static int getMin(int... parames) {
		int min = -1;

		for (int color : parames) {
			// -1 means not found and is skipped: getMin(9, 12) gives 9 and getMin(-1, 12) gives
			// 12. Only all -1 values, or no values, give -1.
			min = min != -1 && (min <= color || color == -1) ? min : color;
		}

		return min;
	}

	/**
	 * 取得当前年月的目录
	 * 
	 * @return
	 */
	public static String getNowCachePath() {
		Date nowDay = ConvertUtils.getNowDay();
		// Example: any time in May 2024 gives 202405. FileUtils.uploadFile keeps empty directories
		// with this name.
		return ConvertUtils.getDate2Str(nowDay, "yyyyMM");
	}

	/**
	 * 返回当前时区日期(忽略时分秒)
	 * 
	 * @return
	 */
	public static Date getNowDay() {
		// Gives the current day's midnight in AppTimeZone as an absolute instant, the same
		// truncation as getDateDay.
		Calendar calendar = getCalendar();
		if (calendar.get(Calendar.HOUR_OF_DAY) > 0) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTime();
	}

	/**
	 * 返回当前时区日期(忽略时分秒)
	 * 
	 * @return
	 */
	public static Long getNowDayInMillis() {
		Calendar calendar = getCalendar();
		if (calendar.get(Calendar.HOUR_OF_DAY) > 0) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		}
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}

	/**
	 * 取得数字(格式)字符串
	 * 
	 * @param num
	 * @param format
	 * @return
	 */
	public static String getNum2Str(double num, String format) {
		String text = "";
		try {
			// As in getDate2Str, null, the text null and a rejected pattern all fall back to 0.00.
			// DecimalFormat rounds half-even, so 0.125 gives 0.12 and 0.375 gives 0.38.
			if (format == null || "null".equals(format))
				DF_NUMBER_2.applyPattern("0.00");
			else
				DF_NUMBER_2.applyPattern(format);
		} catch (Exception e) {
			DF_NUMBER_2.applyPattern("0.00");
		}
		text = DF_NUMBER_2.format(num);

		return text;
	}

	/**
	 * 将字符串中的汉字转为拼音，其他字符保持原样(结果为小写)
	 * 
	 * @param curZh
	 * @return
	 */
	public static String getPinyin(String curZh) {
		if (StringUtils.isNullOrEmpty(curZh))
			return "";

		HanziToPinyin txtPinyin = HanziToPinyin.getInstance();
		ArrayList<HanziToPinyin.Token> tokens = txtPinyin.get(curZh);

		String pinyin = "";
		StringBuilder sb = new StringBuilder();
		for (HanziToPinyin.Token token : tokens) {
			// Tokens of type 2 add their target text, and all other tokens add their source text
			// unchanged. The result is lower-cased with the device locale.
			if (token.type == 2) { // 拼音类型
				pinyin = token.target;
				if (pinyin != null)
					sb.append(pinyin);
			} else {
				sb.append(token.source);
			}
		}

		return sb.toString().toLowerCase(Locale.getDefault());
	}

	/**
	 * 取简拼(汉字拼音首字母)
	 * 
	 * @param curZh
	 * @return
	 */
	public static String getSPM(String curZh) {

		HanziToPinyin txtPinyin = HanziToPinyin.getInstance();
		ArrayList<HanziToPinyin.Token> tokens = txtPinyin.get(curZh);

		String pinyin = "";
		StringBuilder sb = new StringBuilder();
		for (HanziToPinyin.Token token : tokens) {
			if (token.type == 2) { // 拼音类型
				pinyin = token.target;
				// Only the first character of each non-empty target is kept, so each type-2 token
				// adds one letter.
				if (pinyin != null && !"".equals(pinyin))
					sb.append(pinyin.substring(0, 1));
			} else {
				sb.append(token.source);
			}
		}

		return sb.toString().toLowerCase(Locale.getDefault());
	}

	/**
	 * 从日期(标准yyyy-MM-dd)字符串取得日期
	 * 
	 * @param mDate
	 * @return
	 */
	public static Date getStr2Date(String mDate) {
		Date curDay = null;
		try {
			curDay = SDF_SHOW_DATE.parse(mDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// A parse failure returns the current time rather than null, so callers cannot tell
			// bad input from a valid date.
			curDay = new Date();
		}
		return curDay;
	}

	/**
	 * 从日期(格式)字符串取得日期
	 * 
	 * @param mDate
	 * @param format
	 * @return
	 */
	public static Date getStr2Date(String mDate, String format) {
		Date curDay = null;
		try {
			if (format == null || "null".equals(format))
				SDF_SHOW_DATEFMT.applyPattern("yyyy-MM-dd HH:mm:ss");
			else
				SDF_SHOW_DATEFMT.applyPattern(format);
		} catch (Exception e) {
			SDF_SHOW_DATEFMT.applyPattern("yyyy-MM-dd HH:mm:ss");
		}
		try {
			curDay = SDF_SHOW_DATEFMT.parse(mDate);
		} catch (ParseException e) {
			e.printStackTrace();
			// Same fallback to the current time on a parse failure, after the same pattern rules
			// as getDate2Str(Date, String).
			curDay = new Date();
		}
		return curDay;
	}

	/**
	 * 将\r\n和\r替换为\n
	 * 
	 * @param str
	 * @return
	 */
	public static String replaceNewline(String str) {
		if (str == null)
			return "";

		// The pair must be replaced first: "a\r\nb" becomes "a\nb", whereas replacing \r alone
		// first would give "a\n\nb".
		str = str.replace("\r\n", "\n"); // 先将\r\n换成\n
		str = str.replace('\r', '\n'); // 再将\r换成\n

		return str;
	}

	/**
	 * 将\r替换为\n
	 * 
	 * @param str
	 * @return
	 */
	public static String replaceNewlineSimple(String str) {
		if (str == null)
			return "";

		// Unlike replaceNewline, a \r\n pair becomes two line breaks, so "a\r\nb" gives "a\n\nb".
		str = str.replace('\r', '\n'); // 将\r换成\n

		return str;
	}

	/**
	 * 以指定日期与指定时间(HH:mm)组合，返回其毫秒值
	 * 
	 * @param cal
	 * @param time
	 * @return
	 */
	public static long replaceTime(Date cal, String time) {
		Date oldal = null;
		long newal = 0;
		try {
			// The date part is formatted in AppTimeZone and joined with the time, so 2024-05-10
			// and 08:30 parse as 2024-05-10 08:30 in AppTimeZone. Time text that cannot be parsed
			// gives 0. The HH:mm pattern stays on the shared formatter afterwards.
			SDF_SHOW_DATEFMT.applyPattern("yyyy-MM-dd HH:mm");
			oldal = SDF_SHOW_DATEFMT.parse(SDF_SHOW_DATE.format(cal) + " " + time);
			newal = oldal.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			newal = 0;
		}
		return newal;
	}

	/**
	 * 为所有的SimpleDateFormat设置时区
	 * 
	 * @param timeZone
	 */
	public static void setSDFTimeZone(TimeZone timeZone) {
		// Changes the zone of every shared formatter for all later callers. The getCalendar
		// methods keep using AppTimeZone regardless.
		SDF_SHOW_SHORTDATE.setTimeZone(timeZone);
		SDF_SHOW_DATE.setTimeZone(timeZone);
		SDF_SHOW_DATE2.setTimeZone(timeZone);
		SDF_SHOW_LONGDATE.setTimeZone(timeZone);
		SDF_SHOW_DATEFMT.setTimeZone(timeZone);
	}

	/**
	 * 将字符串转成json格式
	 * 
	 * @param string
	 *            待转换的字符串
	 * @return 返回json格式的字符串(含引号)
	 */
	public static String str2Json(String string) {
		// Null or empty input gives the two-character text "", so the result is always a quoted
		// JSON string.
		if (StringUtils.isNullOrEmpty(string))
			return "\"\"";

		StringBuffer sb = new StringBuffer("\"");
		char[] oa = string.toCharArray();
		for (int i = 0; i < oa.length; i++) {
			char c = oa[i];
			switch (c) {
				case '"':
				case '\\':
				case '/':
					sb.append('\\').append(c);
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\t':
					sb.append("\\t");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					// Any other control character up to 31 becomes a backslash, a u and four hex
					// digits, so character 1 ends in 0001.
					if (c <= 31) {
						sb.append(String.format("\\u%04x", Integer.valueOf(c)));
					} else {
						sb.append(c);
					}
			}
		}
		sb.append("\"");

		return sb.toString();
	}

	/**
	 * 将字符串转成xml格式
	 * 
	 * @param string
	 *            待转换的字符串
	 * @return 返回xml格式的字符串
	 */
	public static String str2Xml(String string) {
		if (StringUtils.isNullOrEmpty(string))
			return "";

		StringBuffer sb = new StringBuffer();
		char[] oa = string.toCharArray();
		// Escapes the five XML special characters and passes every other character through, so
		// a<b&c becomes a&lt;b&amp;c. Null or empty input gives the empty string.
		for (int i = 0; i < oa.length; i++) {
			char c = oa[i];
			switch (c) {
				case '<':
					sb.append("&lt;");
					break;
				case '>':
					sb.append("&gt;");
					break;
				case '&':
					sb.append("&amp;");
					break;
				case '"':
					sb.append("&quot;");
					break;
				case '\'':
					sb.append("&apos;");
					break;
				default:
					sb.append(c);
			}
		}
		sb.append("");

		return sb.toString();
	}
}
