/*
 * Holds the app's theme state in static fields and resolves themed resources. setTheme picks an
 * entry from themeList and stores its style name and suffix, and getResourceId then prefers a
 * resource whose name carries that suffix. It also wraps boolean reads and writes on the "MobPIT"
 * shared preferences, finds the app icon and converts dip to pixels.
 */
package com.ralderel.media2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.TypedValue;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeHelper extends DisplayUtils {

	/**
	 * currentTheme and selectedTheme are both set by setTheme to the chosen style name.
	 */
	public static String currentTheme = "";
	public static String selectedTheme = "";
	public static String themeSuffix = "";
	public static int themeIndex = 0;
	/** The chosen text size in pixels; 0 keeps the styles' own sizes. */
	public static float textSize = 0;
	public static boolean autoTheme = false;
	/** Set while the platform chooser is open. */
	public static boolean choosingTenant = false;
	/** Whether toHtmlDefault writes spaces as non-breaking. */
	public static boolean defaultValue = false;
	public static List<String> themeNames = new ArrayList<String>();
	/**
	 * Each entry maps "Theme" to a style name, "Name" to a display label and "Puffix" to the
	 * resource-name suffix; the first entry is the default for an empty theme.
	 */
	public static final List<Map<String, String>> themeList = new ArrayList<Map<String, String>>();

	static {
		Map<String, String> item1 = new HashMap<String, String>();
		item1.put("Theme", "WindowTheme_Flat");
		item1.put("Name", "扁平");
		item1.put("Puffix", "_flat");
		themeList.add(item1);

		Map<String, String> item2 = new HashMap<String, String>();
		item2.put("Theme", "WindowTheme_Cyan");
		item2.put("Name", "纯蓝版");
		item2.put("Puffix", "_cyan");
		themeList.add(item2);

		Map<String, String> item3 = new HashMap<String, String>();
		item3.put("Theme", "WindowTheme_Green");
		item3.put("Name", "健康绿");
		item3.put("Puffix", "_green");
		themeList.add(item3);

		Map<String, String> item4 = new HashMap<String, String>();
		item4.put("Theme", "WindowTheme");
		item4.put("Name", "清新蓝");
		item4.put("Puffix", "");
		themeList.add(item4);
	}
	
	public static boolean isSet() {
		// tenantId is inherited from DisplayUtils; the result is true unless it is "0" or empty.
		return !"0".equals(tenantId) && !"".equals(tenantId);
	}

	public static void putPrefBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences("MobPIT", Context.MODE_PRIVATE).edit();  
		editor.putBoolean(key, value);
		// commit writes synchronously before returning.
		editor.commit();
	}
	
	public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences("MobPIT", Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);  
	}
	
	public static int getAppIconResId(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).applicationInfo;
			// Falls back to R.drawable.icon when the icon is -1 or the package lookup fails.
			if (appInfo.icon != -1) {
				return appInfo.icon;
			}
		}
		catch (PackageManager.NameNotFoundException e) {
			AppLog.logException(e);
		}
		return R.drawable.icon;
	}

	public static int getStyleId(Context context, String styleName) {
		return getResourceId(context, styleName, "style");
	}

	public static int getDrawableId(Context context, String drawableName) {
		return getResourceId(context, drawableName, "drawable");
	}

	// Prefers the variant carrying the current theme suffix when it exists.
	public static int getResourceId(Context context, String resourceName, String resourceType) {
		if (StringUtils.isNullOrEmpty(resourceName)) {
			return 0;
		}
		// Example: with suffix "_green", "bg_card" tries "bg_card_green" first and returns
		// "bg_card" when that is absent; 0 if neither exists. With an empty suffix both lookups
		// find the same name.
		int resId = context.getResources().getIdentifier(resourceName, resourceType, context.getPackageName());
		int resId2 = context.getResources().getIdentifier(resourceName + themeSuffix, resourceType, context.getPackageName());
		if (resId2 != 0) {
			return resId2;
		}
		return resId;
	}

	public static void setTheme(String theme) {
		// A null or empty name selects the first entry, WindowTheme_Flat with suffix "_flat".
		if (StringUtils.isNullOrEmpty(theme)) {
			Map<String, String> item = themeList.get(0);
			currentTheme = item.get("Theme");
			selectedTheme = currentTheme;
			themeSuffix = item.get("Puffix");
			return;
		}
		// An unknown theme name leaves all theme fields unchanged.
		for (Map<String, String> item : themeList) {
			String item1 = item.get("Theme");
			String item2 = item.get("Puffix");
			if (theme.equals(item1)) {
				currentTheme = theme;
				selectedTheme = theme;
				themeSuffix = item2;
				return;
			}
		}
	}

	
	public static int toPixels(Context context, float dp) {
	    Resources r = context.getResources();
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, dp, r.getDisplayMetrics());
	}

	public static int dipToPixels(Context context, float dip) {
	    Resources r = context.getResources();
	    // Scales by display density and truncates toward zero, e.g. 10 dip at density 1.5 gives
	    // 15.
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
	}

}
