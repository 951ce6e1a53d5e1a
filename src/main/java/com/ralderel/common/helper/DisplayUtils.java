package com.ralderel.common.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * The app-wide display and session settings, and the clock, id and size helpers built on them.
 */
public class DisplayUtils {

	/** The chosen hospital (tenant): the TenantID of its rows. The platform's own rows use "-1". */
	public static String tenantId = "0";
	/** The chosen hospital's name. */
	public static String channel = "";
	/** The style suffix the themes are looked up with. */
	public static String language = "";

	/** Activities run full screen. */
	public static boolean enabled = false;
	public static boolean debugMode = false;
	public static boolean verbose = false;
	/** Error details are shown to the user. */
	public static boolean flag3 = false;
	/** The device is a tablet. */
	public static boolean flag4 = false;
	public static boolean flag5 = false;
	/** Database errors are thrown on instead of logged. */
	public static boolean flag7 = false;
	/** Received rows are staged in a temporary table before they are merged. */
	public static boolean useTempTable = false;
	public static boolean useExtDateFormat = false;
	public static boolean showServerUrl = false;
	public static boolean skipWifiCheck = false;
	public static boolean startupFlag = false;
	public static boolean isTablet = false;

	/** The normal text size in pixels. */
	public static int scale = 0;
	/** The dialog icon: 0 the app's, 1 the maker's, 2 none; a custom icon file overrides it. */
	public static int iconType = 0;
	/** How many times a failed request or write is tried again. */
	public static int iconStyle = 2;
	/** How new ids are built (StringUtils.ID_*). */
	public static int idSeed = StringUtils.ID_ATSTART;

	/** The time that stands for "never": nothing has been received yet. */
	public static Long minDate = ConvertUtils.minDateTime;
	public static Long maxDate = ConvertUtils.minDateTime;

	private static String customIconPath = "";

	public static long serverTimeMillis() {
		return System.currentTimeMillis();
	}

	public static Date serverNow() {
		return new Date(serverTimeMillis());
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static long currentTickCount() {
		return SystemClock.elapsedRealtime();
	}

	public static String newId() {
		return StringUtils.getNewID(idSeed);
	}

	public static Date addDays(Date date, int days) {
		Calendar calendar = ConvertUtils.getCalendar();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	public static String weekdayName(long time) {
		Calendar calendar = ConvertUtils.getCalendar();
		calendar.setTimeInMillis(time);
		String[] names = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		return names[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	public static int dpToPx(Context context, float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static void setCustomIconPath(String path) {
		customIconPath = path == null ? "" : path;
	}

	/**
	 * The icon dialogs show: the custom icon file when one is set and present, none for icon
	 * type 2, else the app's icon.
	 */
	public static Drawable getDefaultIcon(Context context) {
		if (!TextUtils.isEmpty(customIconPath) && new File(customIconPath).exists()) {
			Drawable icon = Drawable.createFromPath(customIconPath);
			if (icon != null)
				return icon;
		}
		if (iconType == 2)
			return null;
		return context.getApplicationInfo().loadIcon(context.getPackageManager());
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null)
			return null;
		if (drawable instanceof BitmapDrawable)
			return ((BitmapDrawable) drawable).getBitmap();
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
