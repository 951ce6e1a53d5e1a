/*
 * Supplies DetailRowLayout with values from a JSONObject: text through optString and image
 * resource ids through optInt, so a missing field gives an empty string or 0 instead of throwing.
 */
package com.ralderel.common.adapter;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;

import com.ralderel.common.model.Column;

public class JsonItemView extends DetailRowLayout<JSONObject> {

	public JsonItemView(Context context, int minHeight, int layoutId, List<Column> cols) {
		super(context, minHeight, layoutId, cols);
	}
	public JsonItemView(Context context, int i, JSONObject item, int minHeight, int layoutId, List<Column> cols) {
		super(context, i, item, minHeight,layoutId,cols);
	}
	
	@Override
	protected int resolveImageId(JSONObject item, String field) {
		return getInt(item,field);
	}
	
	/**
	 * Both readers are protected so a subclass can change how text and image fields are read.
	 */
	protected String getString(JSONObject item,String field){
		return item.optString(field);
	}
	protected int getInt(JSONObject item,String field){
		return item.optInt(field);
	}
	@Override
	protected String resolveText(JSONObject item, String field) {
		return getString(item,field);
	}
}
