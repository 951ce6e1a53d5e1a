/*
 * Adapts a list of maps to a list or drop-down in the manner of SimpleAdapter, where fromKeys[i]
 * names the map value shown in the subview with id toIds[i]. getView and getDropDownView share
 * getViewInternal, which inflates or reuses a row, tags it with its position, fills it through
 * bindView and then applies row backgrounds. A check column keeps checked states per position in a
 * SparseBooleanArray, so they outlive row recycling. The nested filter narrows the list by word
 * prefix against a snapshot of the data and swaps the data field when results are published.
 */
package com.ralderel.common.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.R;
import com.ralderel.common.view.FmtTextView;
import com.ralderel.common.view.TextSettable;
import com.ralderel.common.view.ValButton;
import com.ralderel.common.view.ValImageView;
import com.ralderel.common.view.VisibilityTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 以Map的List作的适配器类，仿照Android的SimpleAdapter类实现。
 * 本类可用于动态填充一个自定义的视图，并支持填充数字型图片资源。
 */
@SuppressWarnings("rawtypes")
public class MapListAdapter extends BaseAdapter implements Filterable {
	/**
	 * When true, newView hands row creation to newViewFromContext instead of inflating a layout.
	 */
	protected boolean viewFromContext;
	/**
	 * Snapshot of the data taken on the first filter run; every later run matches against this
	 * copy, not against the current data list.
	 */
	private ArrayList<Map<String, ?>> originalData;
	private int dropDownLayout;
	private int itemLayout;
	private LayoutInflater inflater;
	protected String[] fromKeys;
	protected int[] toIds;
	protected List<? extends Map<String, ?>> data;
	protected ViewBinder viewBinder;
	protected boolean hideMissingViews; // 是否隐藏不存在的视图，根据是否包含用于绑定的字段
	/**
	 * Empty means getDisplayText uses the item's own toString; otherwise it names the map key
	 * whose value is shown.
	 */
	private String displayKey = "";
	/**
	 * Applied only when greater than zero, and only to text bound into the custom text views and
	 * plain TextViews.
	 */
	private float textSize = 0f; // 文本字段的字号，单位为像素
	/**
	 * Held weakly so the adapter does not keep the Context alive; get() can return null once the
	 * Context is collected.
	 */
	protected WeakReference<Context> contextRef;

	/**
	 * Keyed by row position; a position with nothing stored reads as false.
	 */
	protected SparseBooleanArray checkedStates;
	/**
	 * View id of the check column; 0 turns off the check-column handling in bindView.
	 */
	private int checkColumn = 0;
	private MapFilter filter;
	/**
	 * When positive, it replaces the layout width of each newly created row, in pixels.
	 */
	protected int itemWidth = 0; // 项目宽度
	protected OnItemCheckedListener checkListener;

	protected boolean rowBackgrounds = false; // 是否自动应用行样式
	protected int backgroundViewId; // 用于rowBackgrounds的视图Id，如果为0，则为项目视图本身
	/**
	 * Row whose background uses the selected resource or drawable in applyRowStyle; -1 matches no
	 * row.
	 */
	protected int selectedPosition = -1;
	private Drawable selectedBgDrawable;
	private Drawable normalBgDrawable;
	private int selectedBgRes, normalBgRes;
	/**
	 * Any other value, including the default 0, leaves the row background untouched in the first
	 * part of applyRowStyle.
	 */
	private int backgroundMode; // 1为使用背景资源，2为使用背景Drawable

	/**
	 * 当Adapter中的数据绑定到视图上时触发的事件，需用户实现
	 */
	public static interface ViewBinder {
		/**
		 * 将在控件与数据绑定设置数据时调用
		 * 
		 * @param view 用于明确显示的控件；
		 * @param data 是实际数据，当视图是数字型的值时，可以是数字；
		 * @param textRepresentation 数据的不带格式的字符窜表示，是对data调用toString()的结果，通常用于摘要显示；
		 * @return 如果已在本方法中对数据进行绑定处理，则返回true，否则返回false
		 */
		public abstract boolean setViewValue(View view, Object data, String fromKey, String textRepresentation);
	}

	public static interface OnItemCheckedListener {
		public void onCheckedChanged(int position, boolean isChecked);
	}

	/**
	 * Reads the row position from the Integer tag that bindView put on the check box, records the
	 * box's state under that position, then tells the listener. The click has already toggled the
	 * box when this runs, so isChecked gives the new state.
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox chkItem = (CheckBox) v;
			Integer tag = (Integer) chkItem.getTag();
			checkedStates.append(tag, chkItem.isChecked());

			if (checkListener != null)
				checkListener.onCheckedChanged(tag, chkItem.isChecked());
		}
	};

	/**
	 * 构建函数
	 * 
	 * @param itemLayout
	 *            用来指定每一行视图的布局文件
	 * @param data
	 *            一个集合，依次包含每一行的映射，所有的映射必须有相同的关键点
	 * @param from
	 *            是一个连接数据到控件上的名称列表
	 * @param to
	 *            所引用的控件
	 */
	public MapListAdapter(Context context, int itemLayout,
			List<? extends Map<String, ?>> data, String[] from, int[] to) {
		// Both constructors set the item and drop-down layouts to the same id and differ only in
		// argument order.
		contextRef = new WeakReference<Context>(context);
		this.data = data;
		this.dropDownLayout = itemLayout;
		this.itemLayout = itemLayout;
		fromKeys = from;
		toIds = to;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new SparseBooleanArray();
	}

	/**
	 * 构建函数
	 * 
	 * @param data
	 *            一个集合，依次包含每一行的映射，所有的映射必须有相同的关键点
	 * @param dropDownLayout
	 *            用来指定每一行视图的布局文件
	 * @param from
	 *            是一个连接数据到控件上的名称列表
	 * @param to
	 *            所引用的控件
	 */
	public MapListAdapter(Context context,
			List<? extends Map<String, ?>> data, int dropDownLayout,
			String[] from, int[] to) {
		contextRef = new WeakReference<Context>(context);
		this.data = data;
		this.dropDownLayout = dropDownLayout;
		this.itemLayout = dropDownLayout;
		fromKeys = from;
		toIds = to;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new SparseBooleanArray();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and bindView still index the list directly.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getViewInternal(position, convertView, parent, dropDownLayout);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewInternal(position, convertView, parent, itemLayout);
	}

	/**
	 * A new row gets itemWidth on the layout params that inflation against the parent supplies,
	 * while a recycled convertView is used as it is. The position tag, binding and row style are
	 * redone on every call because a recycled row can come back at a different position.
	 */
	private View getViewInternal(int position, View convertView,
			ViewGroup parent, int layout) {
		View v;
		if (convertView == null) {
			v = newView(layout, position, data.get(position), parent);
			if (itemWidth > 0)
				v.getLayoutParams().width = itemWidth;
		} else {
			v = convertView;
		}

		v.setTag(R.string.view_tag_id, position);
		bindView(position, v);
		applyRowStyle(position, v);

		return v;
	}

	/**
	 * Caches subviews by toIds index as an unkeyed View[] tag; ids absent from the layout leave
	 * null slots, which bindView skips.
	 */
	private View tagChildViews(View result) {
		// 将所有需要显示数据的控件对象放入tag中
		View[] holder = new View[toIds.length];
		final int len = toIds.length;
		for (int i = 0; i < len; i++) {
			holder[i] = result.findViewById(toIds[i]);
		}
		result.setTag(holder);

		return result;
	}

	private void applyTextSize(TextView tv) {
		if (textSize > 0)
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	// {{~ 视图绑定 ~

	/**
	 * 创建新的视图，并将需显示数据的子控件保存在视图的tag中
	 * 
	 * @param layout
	 *            布局文件Id
	 * @param parent
	 *            父容器
	 * @return 返回新的视图
	 */
	public View newView(int layout, int position, Map<String, ?> data,
			ViewGroup parent) {
		// With viewFromContext set, the layout argument is ignored and tagChildViews is not
		// applied, so the returned view must already carry the View[] tag that bindView reads.
		if (viewFromContext)
			return newViewFromContext(contextRef.get(), position, data, parent);
		else
			return tagChildViews(inflater.inflate(layout, parent, false));
	}

	public View newViewFromContext(Context context, int position,
			Map<String, ?> data, ViewGroup parent) {
		// The base version returns null; a subclass that sets viewFromContext overrides it to
		// build rows.
		return null;
	}

	/**
	 * 获取在filter()中显示的文本内容（当用户确定一个记录后显示该记录应显示什么内容），供子类实现
	 */
	public String getDisplayText(Object data) {
		// Used by the filter's convertResultToString. With a display key set, data must be a Map
		// holding a non-null value for that key, or toString throws NullPointerException.
		if ("".equals(displayKey))
			return data.toString();
		else {
			Map map = (Map) data;
			return map.get(displayKey).toString();
		}
	}

	/**
	 * 应用行样式
	 */
	protected void applyRowStyle(int position, View itemView) {
		// Padding is read before the background changes because setting a background can replace a
		// view's padding with the background's own; it is restored only on the selected row, so
		// other rows take whatever padding their background gives.
		if (backgroundMode == 1) {
			int p = 0, pr = 0, pt = 0, pb = 0;
			p = itemView.getPaddingLeft();
			pr = itemView.getPaddingRight();
			pt = itemView.getPaddingTop();
			pb = itemView.getPaddingBottom();

			itemView.setBackgroundResource(selectedPosition == position ? selectedBgRes
					: normalBgRes);
			if (selectedPosition == position)
				itemView.setPadding(p, pt, pr, pb);
		} else if (backgroundMode == 2) {
			int p = 0, pr = 0, pt = 0, pb = 0;
			p = itemView.getPaddingLeft();
			pr = itemView.getPaddingRight();
			pt = itemView.getPaddingTop();
			pb = itemView.getPaddingBottom();

			itemView
					.setBackgroundDrawable(selectedPosition == position ? selectedBgDrawable
							: normalBgDrawable);
			if (selectedPosition == position)
				itemView.setPadding(p, pt, pr, pb);
		}

		// The row drawable goes on the subview with backgroundViewId when that id is set and found
		// in the row, and on the row itself otherwise.
		if (rowBackgrounds) {
			View bgView = itemView;
			if (backgroundViewId != 0) {
				View viewById = itemView.findViewById(backgroundViewId);
				if (viewById != null)
					bgView = viewById;
			}

			// Chooses by position and count: a single row gets the single style, the first of
			// several gets top, the last gets bottom and the rest get mid. Example: with 3 rows, 0
			// is top, 1 is mid and 2 is bottom.
			if (getCount() == 1)
				bgView.setBackgroundResource(R.drawable.pub_selector_rowsingle);
			else {
				if (position == 0)
					bgView.setBackgroundResource(R.drawable.pub_selector_rowtop);
				else if (position == getCount() - 1)
					bgView
							.setBackgroundResource(R.drawable.pub_selector_rowbottom);
				else
					bgView.setBackgroundResource(R.drawable.pub_selector_rowmid);
			}
		}
	}

	/**
	 * 填充视图中的图片数据，可由具体的类继承
	 * 
	 * @param vv
	 *            显示图片的控件对象
	 * @param value
	 *            图片资源id
	 */
	public void setImage(ImageView vv, int value) {
		vv.setImageResource(value);
	}

	/**
	 * 填充视图中的图片数据，可由具体的类继承
	 * 
	 * @param vv
	 *            显示图片的控件对象
	 * @param value
	 *            图片的引用，字符串类型
	 */
	public void setImageFromString(ImageView vv, String value) {
		try {
			// A string that parses as an int is used as a resource id; any other string is parsed
			// as a URI and passed to setImageURI.
			int iv = Integer.parseInt(value);
			vv.setImageResource(iv);
		} catch (NumberFormatException nfe) {
			vv.setImageURI(Uri.parse(value));
		}
	}

	/**
	 * 填充视图中的文本数据，可由具体的类继承，如果没有挂接ViewBinder或ViewBinder未处理，则本方法会被调用
	 * 
	 * @param vv
	 *            显示文本的控件对象
	 * @param text
	 *            文本内容
	 */
	public void setTextValue(TextView vv, String text) {
		vv.setText(text);
	}

	/**
	 * 挂接一个ViewBinder对象
	 */
	public void setViewBinder(ViewBinder viewBinder) {
		this.viewBinder = viewBinder;
	}

	/**
	 * 设置本对象的显示字段名，是在本对象确定了记录后显示什么内容，如果未设置，则返回数据本身的字符串表示
	 */
	public void setDisplayKey(String value) {
		this.displayKey = value;
	}

	/**
	 * 根据position加载数据到对应的视图中。这是adapter数据到视图的发生地本类中的方法可满足一般的视图需求，如果具体的Adapter类不满足，则可重载本方法
	 * 
	 * @param position
	 *            数据行的索引位置
	 * @param itemView
	 *            数据所对应的视图，该视图的tag是一个保存了必须显示相应数据的子控件的数组，
	 *            这些对象在视图被创建时与相应的data/columns映射。
	 */
	public void bindView(int position, View itemView) {
		// The row's tag must be the View[] from tagChildViews. A null map leaves every subview as
		// it was, so a recycled row keeps the values of the row it showed before.
		final Map dataSet = data.get(position);
		View[] holderViews = (View[]) itemView.getTag();

		if (dataSet != null) {
			final ViewBinder binder = viewBinder;
			final String[] from = fromKeys;
			final int[] to = toIds;
			final int holderLen = holderViews.length;

			for (int i = 0; i < holderLen; i++) {
				final View vv = holderViews[i];

				if (vv != null) {
					// The check column ignores the map: the box shows checkedStates for this
					// position, takes the position as its tag for checkClickListener and is made
					// visible. A view with that id that is not a CheckBox is left as it was.
					if (checkColumn != 0 && checkColumn == to[i]) {
						if (vv instanceof CheckBox) {
							CheckBox cb = (CheckBox) vv;
							cb.setTag(position);
							cb.setChecked(checkedStates.get(position));
							cb.setOnClickListener(checkClickListener);
							cb.setVisibility(View.VISIBLE);
						}
					} else {
						// 绑定字段不在本数据集合中，则隐藏之
						if (hideMissingViews)
							vv.setVisibility(dataSet.containsKey(from[i]) ? View.VISIBLE : View.GONE);

						// containsKey above and get here differ: a key present with a null value
						// keeps the view visible and binds an empty string.
						final Object data = dataSet.get(from[i]);
						String text = data == null ? "" : data.toString();
						if (text == null || "null".equals(text))
							text = "";

						// A binder that returns true skips every built-in step for this view,
						// textSize included.
						boolean bound = false;
						if (binder != null) {
							bound = binder.setViewValue(vv, data, from[i],
									text);
						}

						if (!bound) {
							// The custom text views get the text through TextSettable, together
							// with textSize when it is set.
							if (vv instanceof FmtTextView
									|| vv instanceof ValImageView
									|| vv instanceof ValButton
									|| vv instanceof VisibilityTextView) {
								TextSettable tv = (TextSettable) vv;
								tv.setText(text);
								if (textSize > 0)
									tv.setTextSize(
											TypedValue.COMPLEX_UNIT_PX, textSize);
							} else if (vv instanceof Checkable
									&& (data instanceof Boolean || !(vv instanceof CheckBox))) {
								// This branch takes any Checkable with Boolean data, and any
								// Checkable that is not a CheckBox whatever its data. A
								// non-CheckBox Checkable TextView with non-Boolean data gets the
								// text through setTextValue, without textSize.
								if (data instanceof Boolean) {
									((Checkable) vv)
											.setChecked((Boolean) data);
								} else if (vv instanceof TextView) {
									// Note: keep the instanceof TextView check
									// at the bottom of these
									// ifs since a lot of views are TextViews
									// (e.g. CheckBoxes).
									setTextValue((TextView) vv, text);
								} else {
									throw new IllegalStateException(
											vv.getClass().getName()
													+ " should be bound to a Boolean, not a "
													+ (data == null ? "<unknown type>"
															: data.getClass()));
								}
							} else if (vv instanceof CheckBox) {
								// Reached only by a CheckBox whose value is not a Boolean: the
								// text "1" checks it, and any other text, including "0", unchecks
								// it.
								CheckBox cb = (CheckBox) vv;
								cb.setChecked("1".equals(text));
							} else if (vv instanceof TextView) {
								// Note: keep the instanceof TextView check at
								// the bottom of these
								// ifs since a lot of views are TextViews (e.g.
								// CheckBoxes).
								setTextValue((TextView) vv, text);
								applyTextSize((TextView) vv);
							} else if (vv instanceof TextSettable) {
								// 其它TextSettable视图在此不作绑定
							} else if (vv instanceof ImageView) {
								// An Integer is used as a drawable resource id; other values go
								// through setImageFromString as text.
								if (data instanceof Integer) {
									setImage((ImageView) vv,
											(Integer) data);
								} else {
									setImageFromString((ImageView) vv,
											text);
								}
							} else {
								throw new IllegalStateException(vv.getClass()
										.getName()
										+ " is not a "
										+ " view that can be bounds by this SimpleAdapter");
							}
						}
					}

				}
			}
		}
	}

	// }}~

	private class MapFilter extends Filter {
		private MapListAdapter adapter;

		public MapFilter(MapListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// Shows a picked item through the adapter's getDisplayText; a null result shows as an
			// empty string.
			return resultValue == null ? "" : adapter
					.getDisplayText(resultValue);
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// Runs on the Filter's worker thread. The first run copies the current data into
			// originalData, and every run, this one included, matches against that copy.
			FilterResults results = new FilterResults();
			if (originalData == null)
				originalData = new ArrayList<Map<String, ?>>(data);

			// A null or empty prefix returns the snapshot list itself, so after publishing, data
			// and originalData are the same list.
			if (prefix == null || prefix.length() == 0) {
				ArrayList<Map<String, ?>> list = originalData;
				results.values = list;
				results.count = list.size();
			} else {
				// Both the prefix and each word are lower-cased with the default locale, so
				// matching ignores case.
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<Map<String, ?>> values = originalData;
				int count = values.size();

				ArrayList<Map<String, ?>> newValues = new ArrayList<Map<String, ?>>(
						count);

				for (int i = 0; i < count; i++) {
					Map<String, ?> map = values.get(i);
					if (map != null) {
						// This loop indexes fromKeys by toIds.length, so fromKeys must be at least
						// as long as toIds. Bound values that are not Strings are skipped.
						int len = toIds.length;
						fields:
						for (int j = 0; j < len; j++) {
							final Object value = map.get(fromKeys[j]);
							if (!(value instanceof String))
								continue;
							// Splitting is on single spaces, so words joined by other whitespace
							// stay together. Example: for the value "Red Apple" and prefix "ap",
							// the word "Apple" lower-cased starts with "ap", so the map is kept.
							final String[] words = ((String) value).split(" ");
							final int wordCount = words.length;
							// Start at index 0, in case valueText starts with
							// space(s)
							for (int k = 0; k < wordCount; k++) {
								if (words[k].toLowerCase().startsWith(
										prefixString)) {
									newValues.add(map);
									// Leaving the outer loop adds each map at most once, even when
									// several fields or words match.
									break fields;
								}
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Replaces data with the result list; an empty result calls notifyDataSetInvalidated
			// instead of notifyDataSetChanged.
			data = (List<Map<String, ?>>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public Filter getFilter() {
		// Created once and reused, so every filter call shares the same originalData snapshot.
		if (filter == null)
			filter = new MapFilter(this);

		return filter;
	}
}
