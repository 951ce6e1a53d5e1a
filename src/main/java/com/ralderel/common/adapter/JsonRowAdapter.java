/*
 * Makes each list row a JsonItemView built for one JSONObject, overriding createCustomView from
 * JsonListAdapter and passing the row index together with the inherited layout ids and column
 * list.
 */
package com.ralderel.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.ralderel.common.model.Column;

public class JsonRowAdapter extends JsonListAdapter{

	public JsonRowAdapter(Context context, JSONArray items,
			int layout, int altLayout, List<Column> columns) {
		super(context, items,layout,altLayout, columns);
	}

	@Override
	public View createCustomView(Context context, int i, JSONObject item, ViewGroup parent) {
		return new JsonItemView(context, i, item, itemLayoutId, itemLayoutAltId, columns);
	}
}
