/*
 * Builds the adapter for numeric option rows. A shared ItemBinder makes OptionAdapter.bindItem
 * skip the Add and Reduce columns. NumberAdapter clamps every typed or stepped value into [min,
 * max] before onValueChanged writes InputVal and Choice into the item JSON. The plus and minus
 * images step the stored InputVal by step and then refresh the list.
 */
package com.ralderel.common.view.sheetoption;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.view.sheetoption.OptionEditText.OnOptionTextChangedListener;
import com.ralderel.core.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 创建 Number 类型 适配器
 */
public class NumberAdapterFactory {
	private OptionAdapter.ItemBinder binder;

	public NumberAdapterFactory() {
		// Returning true for the Add and Reduce keys makes bindItem leave those image views alone;
		// every other key falls through to the default binding.
		binder = new OptionAdapter.ItemBinder() {
			@Override
			public boolean bindCustomView(View view, String name, String value,
										  JSONObject item) {
				if ("Add".equals(name) || "Reduce".equals(name)) {
					return true;
				}

				return false;
			}
		};
	}

	public BaseAdapter createAdapter(Context context, JSONArray items,
									 int layoutRes, String[] keys, int[] viewIds, int min,
									 int max, int step) {
		NumberAdapter adapter = new NumberAdapter(context, items, layoutRes,
				keys, viewIds, min, max, step);
		adapter.setItemBinder(binder);
		return adapter;
	}

	/**
	 * 数值适配器
	 */
	private static class NumberAdapter extends OptionAdapter {
		private int minValue, maxValue, stepValue;
		private OnClickListener clickListener = new OnClickListener() {
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				if (v instanceof ImageView) {
					applyStep(position, v);
				}
			}
		};

		public NumberAdapter(Context context, JSONArray items, int layoutRes,
							 String[] keys, int[] viewIds, int min, int max, int step) {
			super(context, items, layoutRes, keys, viewIds);
			this.minValue = min;
			this.maxValue = max;
			this.stepValue = step;
		}

		protected String parseValue(String value) {
			// Empty input parses as 0, and text that is not an integer is logged and also becomes
			// 0, so "abc" with min 1 yields "1".
			String texts = StringUtils.isNullOrEmpty(value) ? "0" : value;
			int val = 0;
			try {
				val = Integer.parseInt(texts);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return clamp(val);
		}

		@Override
		protected void bindViewListener(int i, final View v) {
			if (v instanceof ImageView) {
				v.setOnClickListener(clickListener);
			} else if (v instanceof OptionEditText) {
				OptionEditText oet = (OptionEditText) v;
				oet.setAfterOptionEditTextListener(new OnOptionTextChangedListener() {

					@Override
					public void onOptionTextChanged(OptionEditText text,
													String value) {
						int pos = (Integer) text.getTag();
						String nVal = "";
						if (!StringUtils.isNullOrEmpty(value)) {
							nVal = parseValue(value);
						}
						// When clamping changed the text, setText fires this watcher again with
						// the clamped string, and that second pass stores it: with max 100, typing
						// 150 shows 100 and saves "100". Cleared text stays "" and is saved as is.
						if (!nVal.equals(value)) {
							text.setText(nVal);
						} else {
							NumberAdapter.this.onValueChanged(v, pos, nVal);
						}
					}
				});
			}
		}

		protected String clamp(int va) {
			int val = va;
			if (val > maxValue) {
				val = maxValue;
			} else if (val < minValue) {
				val = minValue;
			}

			return val + "";
		}

		@Override
		protected void bindItem(int i, View view) {
			super.bindItem(i, view);
		}

		protected void applyStep(int position, View v) {
			JSONObject item = getItemObject(position);
			if (item != null) {
				// A missing or non-numeric InputVal counts as 0; with step 5 and max 12, pressing
				// add on 10 gives 15, clamped to "12".
				int value = item.optInt("InputVal", 0);
				int n = 0;
				if (v.getId() == ResourceIds.Id.sheetoption_img_add) {
					n = value + stepValue;
				} else {
					n = value - stepValue;
				}
				onValueChanged(v, position, clamp(n));
				// Rebinding redraws the edit text with the new InputVal while its watcher is
				// detached, so the redraw does not report the change again.
				notifyDataSetChanged();
			}
		}
	}
}
