/*
 * Binds a JSONArray of option items to list rows. Each new row keeps its column views as a View[]
 * holder in the row's tag, and bindItem copies item[keys[j]] into holder[j] on every getView.
 * Edits flow back through onValueChanged, which writes InputVal and Choice into the item JSON.
 * Once a RadioButton column is seen, it also keeps one selected position by clearing the previous
 * item and its visible row.
 */
package com.ralderel.common.view.sheetoption;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.view.sheetoption.OptionEditText.OnOptionTextChangedListener;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OptionAdapter extends BaseAdapter {
	private JSONArray items;
	private int layoutRes;
	private String[] keys;
	private int[] viewIds;
	private ItemBinder binder;
	protected Context context;
	private boolean hasRadio;
	/**
	 * -1 means no selection; set from the first item with Choice "1" when the first radio row is
	 * inflated, then by every onValueChanged.
	 */
	private int selectedPosition = -1;
	/**
	 * Every row inflated by getView; onValueChanged searches it for the row now showing the
	 * previous selection.
	 */
	protected List<View> views;
	private LayoutInflater inflater;

	public OptionAdapter(Context context, JSONArray items, int layoutRes,
			String[] keys, int[] viewIds) {
		this.context = context;
		this.items = items;
		this.layoutRes = layoutRes;
		this.keys = keys;
		this.viewIds = viewIds;
		this.views = new ArrayList<View>();
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 创建 item 视图并绑定元素
	 */
	protected View createItemView(ViewGroup parent) {
		View view = inflater.inflate(layoutRes, parent, false);
		int count = viewIds.length;
		View[] viewHolder = new View[count];
		for (int i = 0; i < count; i++) {
			viewHolder[i] = view.findViewById(viewIds[i]);
			// Listeners are attached once per inflated row, not per bind; they read the current
			// position from the view's tag.
			bindViewListener(i, viewHolder[i]);

			if (viewHolder[i] instanceof CompoundButton) {
				viewHolder[i].setVisibility(View.VISIBLE);
				if (!hasRadio && viewHolder[i] instanceof RadioButton) {
					hasRadio = true;
					initSelection();
				}
			}
		}
		view.setTag(viewHolder);
		return view;
	}

	public JSONObject getItemObject(int position) {
		return items.optJSONObject(position);
	}

	protected void initSelection() {
		int count = getCount();
		for (int i = 0; i < count; i++) {
			JSONObject item = getItemObject(i);
			if ("1".equals(item.optString("Choice"))) {
				selectedPosition = i;
				return;
			}
		}
	}

	protected void bindViewListener(int i, final View view) {
		if (view instanceof OptionEditText) {
			OptionEditText v = (OptionEditText) view;
			v.setAfterOptionEditTextListener(new OnOptionTextChangedListener() {
				@Override
				public void onOptionTextChanged(OptionEditText text,
						String value) {
					int pos = (Integer) text.getTag();
					onValueChanged(view, pos, value);
				}
			});
		}
	}

	protected void onValueChanged(View view, int pos, String value) {
		JSONObject item = getItemObject(pos);

		// 处理 单选
		if (hasRadio && selectedPosition != -1 && selectedPosition != pos) {
			JSONObject selectedItem = getItemObject(selectedPosition);
			SheetOptionController.putJson(selectedItem, "InputVal", "");
			SheetOptionController.putJson(selectedItem, "Choice", "");

			for (View v : views) {
				// Rows are recycled, so the view_tag_id tag set in bindItem, not the list index,
				// tells which position a row shows now.
				int tag = (Integer) v.getTag(ResourceIds.String.view_tag_id);
				if (selectedPosition == tag) {
					View[] viewHolder = (View[]) v.getTag();
					for (View vh : viewHolder) {
						if (vh instanceof OptionEditText) {
							((OptionEditText) vh).setText("");
							break;
						} else if (vh instanceof CompoundButton) {
							((CompoundButton) vh).setChecked(false);
						}
					}

					break;
				}
			}
		}

		// A value of null, "" or "0" unchecks the item and anything else checks it: "3" gives
		// Choice "1".
		String choice = (StringUtils.isNullOrEmpty(value) || "0".equals(value)) ? "0"
				: "1";
		SheetOptionController.putJson(item, "InputVal", value);
		SheetOptionController.putJson(item, "Choice", choice);
		selectedPosition = pos;
		// The view's parent must be the row root carrying the holder array, so the column views
		// have to be direct children of the inflated layout.
		ViewGroup pv = (ViewGroup) view.getParent();
		if (pv != null) {
			View[] viewHolder = (View[]) pv.getTag();
			for (View vh : viewHolder) {
				if (vh instanceof CompoundButton) {
					CompoundButton rb = (CompoundButton) vh;
					rb.setChecked("1".equals(choice));
				}
			}
		}
	}

	public void setItemBinder(ItemBinder b) {
		this.binder = b;
	}

	protected void bindItem(int i, View view) {
		view.setTag(ResourceIds.String.view_tag_id, i);

		JSONObject item = getItemObject(i);
		View[] viewHolder = (View[]) view.getTag();
		int count = viewHolder.length;
		for (int j = 0; j < count; j++) {
			// keys and viewIds are parallel: holder j is filled from keys[j], so keys needs at
			// least as many entries as viewIds.
			String value = item.optString(keys[j]);

			OptionEditText oet = null;
			View v = viewHolder[j];
			if (v instanceof OptionEditText) {
				oet = (OptionEditText) v;
				// The watcher is off while text is set from the JSON, so rebinding a recycled row
				// does not call onValueChanged.
				oet.detachWatcher();
			}

			v.setTag(i);
			if (binder == null || !binder.bindCustomView(v, keys[j], value,
					item)) {
				// CheckBox and RadioButton are TextViews too, so they are tested first; "1" checks
				// them and any other value unchecks.
				if (v instanceof CheckBox || v instanceof RadioButton) {
					CompoundButton rb = (CompoundButton) v;
					rb.setChecked("1".equals(value));
				} else if (v instanceof TextView) {
					TextView tv = (TextView) v;
					tv.setText(value);
				}
			}

			if (oet != null) {
				oet.attachWatcher();
			}
		}
	}

	public int getCount() {
		int count = items == null ? 0 : items.length();
		return count;
	}

	public Object getItem(int position) {
		return getItemObject(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = createItemView(parent);
			views.add(view);
		} else {
			view = convertView;
		}

		bindItem(position, view);
		return view;
	}

	public interface ItemBinder {
		boolean bindCustomView(View view, String name, String value,
				JSONObject item);
	}
}
