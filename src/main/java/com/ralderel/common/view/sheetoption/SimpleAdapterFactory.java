/*
 * Builds a plain OptionAdapter for "Text" rows with no ItemBinder, so every column uses the
 * default text and checked binding.
 */
package com.ralderel.common.view.sheetoption;

import android.content.Context;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * 创建 Text 适配器
 */
public class SimpleAdapterFactory {
	public BaseAdapter createAdapter(Context context, JSONArray items,
			int layoutRes, String[] keys, int[] viewIds) {
		return new OptionAdapter(context, items, layoutRes, keys, viewIds);
	}
}
