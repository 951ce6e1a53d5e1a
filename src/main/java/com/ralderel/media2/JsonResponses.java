/*
 * Fills a JSONObject with a fixed response envelope: for errors, rsCode 201, rsMore false and an
 * AppException in rsMsg; for success, rsCode 200 and the list in rsDatas. JSON errors are logged
 * rather than thrown, so the object may be left partly filled.
 */
package com.ralderel.media2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.ralderel.dp.error.AppException;

public class JsonResponses {
	public static void writeError(JSONObject rootObj, String errMsg) {
		try {
			rootObj.put("rsCode", 201);
			rootObj.put("rsMore", false);
			rootObj.put("rsMsg", new AppException(errMsg));
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	public static void writeException(JSONObject rootObj, Throwable e) {
		try {
			rootObj.put("rsCode", 201);
			rootObj.put("rsMore", false);
			rootObj.put("rsMsg", new AppException(e));
		} catch (Exception e2) {
			AppLog.logException(e2);
		}
	}

	public static void writeList(JSONObject rootObj, JSONArray list) {
		if (list == null)
			list = new JSONArray();

		try {
			rootObj.put("rsCode", 200); // success
			// 20 items give rsMore true and 19 give false; a null list becomes empty and gives
			// false.
			rootObj.put("rsMore", (list.length() >= 20) ? true : false);
			rootObj.put("rsDatas", list);
		} catch (JSONException e) {
			AppLog.logException(e);
		}
	}
}
