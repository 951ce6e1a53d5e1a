/*
 * Maps emoticon names, written as "/" plus a string resource, to drawable ids, and turns those
 * names in a message into image spans. loadEmotionMap reads a string array of group names, and
 * each group names its own array of icons. An icon counts only when both a string and a drawable
 * named group_icon exist. getEmotionMap merges the groups' "$Source" lists into one name-to-id
 * map, built once and kept statically. That map has the shape that replaceEmoticons and
 * trimLastPathSegment take.
 */
package com.ralderel.dp.helper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.media.AndroidUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmotionHelper extends AndroidUtils {

	private static final String TAG = EmotionHelper.class.getSimpleName();

	/**
	 * Filled on the first getEmotionMap call and not rebuilt afterwards.
	 */
	private static Map<String, Object> emotionCache = null;

	public static Spannable replaceEmoticons(Activity activity, String message,
			Map<String, Object> emoticons) {
		// Each icon is drawn as a square 24 dp on a side.
		int px = AndroidUtils.dipToPx(activity, 24.0f);
		Spannable span = new SpannableString(message);
		for (String key : emoticons.keySet()) {
			try {
				// A value that is not an Integer, or is null, throws here; the exception is logged
				// and only that key is skipped.
				int value = (Integer) emoticons.get(key);
				if (value > 0) {
					int index = -1;
					// The mask keeps the message the same length, so span offsets stay aligned
					// with the original text. The key is masked at the found index as plain text,
					// so the loop always advances.
					while ((index = message.indexOf(key)) >= 0) {
						// Example with key /smile in "/smile hi /smile": the first pass spans 0 to
						// 6 and the text becomes "*smile hi /smile"; the second pass spans 10 to
						// 16.
						Drawable image = activity.getResources().getDrawable(value);
						image.setBounds(0, 0, px, px);
						span.setSpan(new ImageSpan(image), index, index
								+ key.length(),
								Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

						// mask the matched key so the next search finds the following occurrence
						message = message.substring(0, index) + "*" + key.substring(1)
								+ message.substring(index + key.length());
					}
				}
			} catch (Exception e) {
				LogUtils.error(TAG, e.getMessage());
			}
		}

		return span;
	}

	public static Map<String, Object> getEmotionMap(Context context) {

		if (emotionCache == null) {
			Map<String, ArrayList<Map<String, Object>>> feelings = loadEmotionMap(context);
			emotionCache = flattenSources(context, feelings);
		}

		return emotionCache;
	}

	private static Map<String, Object> flattenSources(Context context,
			Map<String, ArrayList<Map<String, Object>>> feelings) {
		// Groups are merged in the key order of the group map; a name found in two groups keeps
		// the id of the one merged last.
		Map<String, Object> flattened = DataCache.newMap();
		if (feelings != null && !feelings.isEmpty()) {
			for (String key : feelings.keySet()) {
				if (key.endsWith("$Source")) {
					ArrayList<Map<String, Object>> items = feelings.get(key);
					// Every "$Source" key from loadEmotionMap holds a list, possibly empty, so
					// items is not null for that map.
					if (!items.isEmpty()) {
						for (Map<String, Object> item : items) {
							flattened.putAll(item);
						}
					}
				}
			}
		}
		return flattened;
	}

	/**
	 * Removes the last "/name" when it is a key of cache, otherwise removes one character. With
	 * key "/smile", "ab/smile" gives "ab", "ab/smil" gives "ab/smi" and "abc" gives "ab". Null or
	 * empty input is returned as is.
	 */
	public static String trimLastPathSegment(String path, Map<String, Object> cache) {

		if (!StringUtils2.isEmpty(path)) {
			int dot = path.lastIndexOf("/");
			if (dot != -1) {
				String last = path.substring(dot);

				String temp = path;
				if (cache.keySet().contains(last)) {
					temp = path.substring(0, dot);
				} else {
					int length = path.length();

					if (length > 0) {
						temp = path.substring(0, length - 1);
					}
				}
				LogUtils.debug(TAG, "temp:" + temp);

				path = temp;
			} else {
				int length = path.length();
				if (length > 0) {
					path = path.substring(0, length - 1);
				}
			}
		}
		LogUtils.debug(TAG, "Temp:" + path);
		return path;
	}

	public static Map<String, ArrayList<Map<String, Object>>> loadEmotionMap(
			Context context) {

		String packageName = context.getPackageName();

		Resources resources = context.getResources();

		Map<String, ArrayList<Map<String, Object>>> feelings = new HashMap<String, ArrayList<Map<String, Object>>>();
		String[] groups = resources
				.getStringArray(ResourceIds.ArrayIds.dp__icon_emutions);

		if (groups != null) {
			for (String group : groups) {
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				ArrayList<Map<String, Object>> sources = new ArrayList<Map<String, Object>>();

				// getIdentifier returns 0 when no resource has that name, so a missing group array
				// leaves both of its lists empty.
				int ref = resources.getIdentifier(group, "array", packageName);

				if (ref > 0) {
					// 获取此种类型下的所有分类
					String[] icons = resources.getStringArray(ref);
					for (String icon : icons) {
						Map<String, Object> source = new HashMap<String, Object>();
						Map<String, Object> emotion = new HashMap<String, Object>();

						String id = group + "_" + icon;
						int res = resources.getIdentifier(id, "string",
								packageName);
						int srcId = resources.getIdentifier(id, "drawable",
								packageName);
						if (res > 0 && srcId > 0) {
							// The "/" prefix makes names match the "/name" form that
							// replaceEmoticons and trimLastPathSegment look for.
							String name = "/" + resources.getString(res);
							source.put(name, srcId);

							emotion.put("Name", name);
							emotion.put("SrcId", srcId);

							list.add(emotion);
							sources.add(source);
						}
					}
				}
				feelings.put(group, list);
				feelings.put(group + "$Source", sources);
			}
		}

		return feelings;
	}
}
