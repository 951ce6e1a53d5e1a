/*
 * Returns the array stored under objectName inside the top-level object mainObject of a JSON
 * string, or null for empty text, unparsable JSON, or a missing or mistyped key.
 */
package com.ralderel.dp.helper;

import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper extends StringUtils2 {
	// Tag used to log to adb console
	private static final String tag = JsonHelper.class.getSimpleName();
	
    public static JSONArray getNestedArray(String json, String mainObject, String objectName){
    	LogUtils.debug(tag, "SendInfo:"+json);
    	JSONArray result = null;
    	JSONObject jsonObject = null;
		try
		{
			if (!isEmpty(json)){
				jsonObject = new JSONObject(json);
				if (jsonObject != null) {
					jsonObject = jsonObject.optJSONObject(mainObject);
					if (jsonObject != null) result = jsonObject.optJSONArray(objectName);
				}
			}
			
		}
		catch (JSONException e)
		{
			// Parse errors are only logged, so callers get the same null as for a missing key.
			LogUtils.error(tag, e.getMessage());
		}
		return result;
	}
}
