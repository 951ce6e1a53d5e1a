/*
 * Shows JSON objects, held either as a List of JSONObject or as a JSONArray, as rows of an Android
 * list. getView builds a new row through createRow (newView inflates the layout and createHolder
 * caches the views for viewIds as the row's plain tag), or through createCustomView when built
 * from columns, then bindView copies each field's text into the matching view and
 * applyRowBackground styles the row. getCount and getItemObject read jsonData first and fall back
 * to dataList. Filtering snapshots the rows into originalData on first use and then swaps the
 * shown data for the matches, while checkedStates keeps each row's checkbox state by position.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.R;
import com.ralderel.common.model.Column;
import com.ralderel.common.view.FmtTextView;
import com.ralderel.common.view.TextSettable;
import com.ralderel.common.view.ValButton;
import com.ralderel.common.view.ValImageView;
import com.ralderel.common.view.VisibilityTextView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 用于显示JSON数据.
 */
public class JsonListAdapter extends BaseAdapter implements Filterable
{
	/**
	 * Called by checkClickListener after checkedStates has been updated, with the row position
	 * read from the checkbox tag.
	 */
	public interface CheckChangeListener
	{
		void onChecked(int pos, boolean checked);
	}

	/**
	 * Asked by bindView for every field before the default binding by view type; returning true
	 * skips that default for the view.
	 */
	public interface ViewBinder {
		/**
		 * Binds the specified data to the specified view.
		 *
		 * @param view The view to bind
		 * @param node The node whose value should be bound to the view
		 * @param fieldName The name of the field, or an empty string if not available.
		 * @param value The value to bind to the node
		 *
		 * @return Returns true if the value was bound to the view, false otherwise
		 *
		 * @see android.widget.SimpleAdapter
		 */
		boolean onBindField(View view, Object node, String fieldName, String value);
	}
	
	/**
	 * A weak reference keeps the adapter from holding the context alive, so contextRef.get() may
	 * return null once the context is collected.
	 */
	protected WeakReference<Context> contextRef;
	
	protected LayoutInflater inflater;
	protected int layoutId;                  ///< 局部视图
	protected List<JSONObject> dataList;     ///< 数据表
	protected String[] fieldNames;       ///< 字段名称
	/**
	 * Parallel to fieldNames: the view with viewIds[i] shows field fieldNames[i], and createHolder
	 * sizes the holder array from this array.
	 */
	protected int[] viewIds;             ///< 视图id

	/**
	 * Measured in pixels, since it is applied with COMPLEX_UNIT_PX, and only when it is greater
	 * than zero.
	 */
	protected float textSize = 0;  ///< 自定义文本字体大小
	
	private int checkboxId = 0;
	/**
	 * The default of 0 leaves the row background untouched in applyRowBackground; setBackgroundRes
	 * switches it to 1.
	 */
	private int backgroundMode;                   ///< 背景模式. 0-不使用背景变环；1-选用Res；2-选用Drawable
	private int selectedBgRes, normalBgRes;       ///< 选择与正常背景资源Id
	private Drawable selectedBackground, normalBackground; ///< 选择与正常背景
	/**
	 * -1 matches no row, so every row gets the normal background until setSelectedPosition is
	 * called.
	 */
	protected int selectedPosition = -1;          ///< 选择的行
	protected int fixedWidth = 0;                 ///< 数据固定宽度
	protected boolean hideMissing;               ///< 当属性值不存在时隐藏
	protected int rowViewId;                     ///< 用行背景选择器修饰的界面Id
	protected boolean rowBackgroundEnabled = false; ///< 是否启用行环境？
	protected CheckChangeListener checkChangeListener; ///< CheckBox相关
	protected ViewBinder viewBinder;             ///< 视图绑定器
	/**
	 * Keyed by row position; rows that were never clicked read back as false.
	 */
	protected SparseBooleanArray checkedStates;  ///< 索引集中的选中状态的集合

	protected int itemLayoutId;       ///< 布局文件
	protected int itemLayoutAltId;       ///< 布局文件（次）
	
	protected List<Column> columns; ///< 列数组
	protected boolean customRows = false; ///< 是否自定义行
	
	protected JSONArray jsonData;  ///< 数据数组
	
	/**
	 * Built on the first filter pass and searched by every later pass, so a shorter keyword brings
	 * back rows that an earlier, longer keyword removed.
	 */
	private JSONArray originalData; ///< 原始数据

	/**
	 * 构造方法.
	 * 
	 * @param context environment
	 * @param layoutId 布局ID
	 * @param dataList 数据数组
	 * @param fieldNames 字段名数组
	 * @param viewIds 视图ID数组
	 */
	public JsonListAdapter(Context context, int layoutId, List<JSONObject> dataList, String[] fieldNames, int[] viewIds)
	{
		contextRef = new WeakReference<Context>(context);
		this.layoutId = layoutId;
		this.dataList = dataList;
		this.fieldNames = fieldNames;
		this.viewIds = viewIds;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new SparseBooleanArray();	   
	}

	/**
	 * 构造方法.
	 * 
	 * @param context environment
	 * @param layoutId 布局ID
	 * @param jsonData JSON数组
	 * @param fieldNames 字段名数组
	 * @param viewIds 视图ID数组
	 */
	public JsonListAdapter(Context context, int layoutId, JSONArray jsonData, String[] fieldNames, int[] viewIds)
	{
		contextRef = new WeakReference<Context>(context);
		this.layoutId = layoutId;
		this.jsonData = jsonData;
		this.fieldNames = fieldNames;
		this.viewIds = viewIds;

		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		checkedStates = new SparseBooleanArray();
	}
	
	/**
	 * Sets customRows, so getView asks createCustomView for rows. fieldNames is filled from the
	 * columns and viewIds gets the same length, with every entry left at 0. With null columns both
	 * arrays stay null.
	 */
	public JsonListAdapter(Context context, JSONArray jsonData, int itemLayoutId, int itemLayoutAltId, List<Column> columns)
	{
		customRows = true;
		contextRef = new WeakReference<Context>(context);
		
		this.jsonData = jsonData;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.itemLayoutId = itemLayoutId;
		this.itemLayoutAltId = itemLayoutAltId;
		this.columns = columns;
		if(columns != null)
		{
			int count = columns.size();
			fieldNames = new String[count];
			viewIds = new int[count];
			for(int i = 0;i<count;i++)
			{
				fieldNames[i] = columns.get(i).getFieldName();
			}
		}
		checkedStates = new SparseBooleanArray();
	}
	
	/**
	 * 构造方法.
	 * 
	 * @param context environment
	 * @param layoutId 布局ID
	 * @param jsonData JSON数组
	 * @param fieldNames 字段名数组
	 * @param viewIds 视图ID数组
	 */
	public JsonListAdapter(Context context, JSONArray jsonData, int layoutId, String[] fieldNames, int[] viewIds)
	{
		this(context, layoutId, jsonData, fieldNames, viewIds);
	}

	/**
	 * 构造方法.
	 * 
	 * @param context environment
	 * @param dataList 数据数组
	 * @param layoutId 布局ID
	 * @param fieldNames 字段名数组
	 * @param viewIds 视图ID数组
	 */
	public JsonListAdapter(Context context, List<JSONObject> dataList, int layoutId, String[] fieldNames, int[] viewIds)
	{
		this(context, layoutId, dataList, fieldNames, viewIds);
	}
	
	/** 
	 * 创建存放视图的视图集
	 * 
	 * @return 获取一个列表的视图 
	 */
	private View createHolder(final View convertView)
	{
		// Slot i holds the view found for viewIds[i], or null when the layout has no such id;
		// bindView reads this array back from the plain tag.
		int count = viewIds.length;
		final View[] vs = new View[count];
		for(int i=0; i<count; i++)
			vs[i] = convertView.findViewById(viewIds[i]);
		convertView.setTag(vs);
		
		return convertView;
	}
	
	/**
	 * 自定义视图
	 * @param context 上下文
	 * @param pos 索引值
	 * @param node 数据对象
	 * @param parent 父容器
	 * @return 行视图
	 */
	public View createCustomView(Context context, int pos, JSONObject node, ViewGroup parent)
	{
		// getView calls setTag on whatever this returns, so a subclass built with the column
		// constructor supplies its row view here.
		return null;
	}
	
	/**
	 * 此方法被createRow内部调用.
	 * @param context environment
	 * @param node 数据
	 * @param parent 父容器
	 * @return 返回视图
	 */
	public View newView(Context context, JSONObject node, ViewGroup parent)
	{
		return inflater.inflate(layoutId, parent, false);
	}
	
	/**
	 * 绑定视图. 需要用户继承此方法来贯彻用户的意图
	 * @param view 视图
	 * @param context environment 环境
	 * @param node 数据
	 * @param pos 第几个
	 */
	public void bindView(View view, Context context, JSONObject node, int pos)
	{
		// The holder array comes from the plain tag that createHolder set, so its length equals
		// viewIds.length.
		View[] vs = (View[])view.getTag();
		
		ViewBinder binder = viewBinder;
		int count = vs.length;
		String[] fNames = fieldNames;
		
		for(int i=0; i<count; i++)
		{
			final View v = vs[i];
			if(v == null)
				continue;
			
			// The checkbox column ignores its field. Its state comes from checkedStates, and the
			// tag carries the row position so that the one shared click listener knows which row
			// it serves; rows are recycled, so the tag and state are set again on every bind.
			if(checkboxId != 0 && (checkboxId == viewIds[i]))
			{
				if(v instanceof CheckBox)
				{
					CheckBox ck = (CheckBox)v;
					
					ck.setTag(pos);
					ck.setChecked(checkedStates.get(pos));
					ck.setOnClickListener(checkClickListener);
					
					ck.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// A missing key hides the view. Otherwise the view is made visible again, because
				// a recycled row may have been hidden for an earlier item.
				if(this.hideMissing && !node.has(fNames[i]))
				{
					v.setVisibility(View.GONE);
				}
				else if(this.hideMissing)
				{
					v.setVisibility(View.VISIBLE);
				}
				
				// optString gives an empty string for a missing key, and a stored JSON null comes
				// back as the text "null", which is blanked here along with any literal "null"
				// string.
				String valStr = node.optString(fNames[i]);
				if(valStr == null || "null".equals(valStr))
					valStr = "";
				
				boolean bound = false;
				if(binder != null)
					bound = binder.onBindField(v, node, fNames[i], valStr);
				
				if(!bound)
				{
					// These custom views get the text and also the custom text size, the same as
					// plain TextViews below.
					if(v instanceof FmtTextView || v instanceof ValImageView || v instanceof ValButton || v instanceof VisibilityTextView)
					{
						TextSettable tv = (TextSettable)v;
						tv.setText(valStr);
						if(textSize > 0)
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					}
					else if(v instanceof CheckBox)   // 1. 校检框
					{
						// Only the exact text "1" checks the box; "true" or "0" leave it
						// unchecked.
						boolean ck = "1".equals(valStr);
						((CheckBox)v).setChecked(ck);
					}
					else if(v instanceof TextView)    // 2. 文本视图处理
					{
						setTextValue((TextView)v, valStr);
						
						applyTextSize((TextView)v);
					}
					else if(v instanceof TextSettable)
					{
						// 其它可设置文本的视图不做处理
					}
					else if(v instanceof ImageView)
					{
						// An empty value leaves the ImageView showing whatever it already had.
						if(!"".equals(valStr)) // 当文字不为空
						{
							setImageValue((ImageView)v, valStr);
						}
					}
					else if(v instanceof ViewGroup)    // 3. 容器？这该怎么处理才好呢
					{
					}
				}
			}
		}
	}
	
	// 设置文本的字体尺寸.
	private void applyTextSize(TextView v)
	{
		if(textSize > 0)
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}
	
	/**
	 * 设置图片值
	 * 
	 * @param imgVw 图片视图
	 * @param valStr 值
	 */
	public void setImageValue(ImageView imgVw, String valStr)
	{
		try
		{
			// A value that parses as an int is used as a drawable resource id; any other text is
			// handed to setImageURI as a URI.
			int e = Integer.parseInt(valStr);
			imgVw.setImageResource(e);
		}
		catch(NumberFormatException ex)  // 这是个URI
		{
			imgVw.setImageURI(Uri.parse(valStr));
		}
	}
	
	/**
	 * 设置文本值
	 * 
	 * @param tVw 文本显示视图
	 * @param valStr 待显示的文本资料
	 */
	public void setTextValue(TextView tVw, String valStr)
	{
		tVw.setText(valStr);
	}
	
	
	public SparseBooleanArray getCheckedStates()
	{
		return checkedStates;
	}
	
	private View.OnClickListener checkClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			CheckBox ck = (CheckBox)v;
			Integer i = (Integer)ck.getTag();
			// The row position comes from the tag bindView set, so the recorded state follows the
			// data position and not the recycled view.
			checkedStates.append(i, ck.isChecked());
			
			if(checkChangeListener != null)
				checkChangeListener.onChecked(i, ck.isChecked());
		}
		
	};
	
	public void setCheckChangeListener(CheckChangeListener checkChangeListener)
	{
		this.checkChangeListener = checkChangeListener;
	}

	/**
	 * 设置视图绑定器.
	 * @param binder 绑定器
	 */
	public void setViewBinder(ViewBinder binder)
	{
		viewBinder = binder;
	}
	
	/**
	 * 设置当属性值缺失时是否隐藏当前的控件？
	 * @param hideMissing true-当控件存在时隐藏,否则可见；当false时，无论控件会否存在都保持可见状态(默认)
	 */
	public void setHideMissing(boolean hideMissing)
	{
		this.hideMissing = hideMissing;
	}
	
	/**
	 * 此处可以查看基础结构的具体创建过程.
	 * @param context 环境
	 * @param node 数据
	 * @param parent 视图的容器.
	 * @return 形成行表
	 */
	public View createRow(Context context, JSONObject node, ViewGroup parent)
	{
		View v = newView(context, node, parent);
		v = createHolder(v);
		
		return v;
	}

	/** 
	 * 设置宽度 
	 * @param width 指定的宽度值
	 */
	public void setFixedWidth(int width)
	{
		fixedWidth = width;
	}
	
	/**
	 * 设置作为选中框的视图Id.
	 * @param id 视图Id
	 */
	public void setCheckboxId(int id)
	{
		checkboxId = id;
	}
	
	/**
	 * 设置选择的行.
	 * @param position 行索引
	 */
	public void setSelectedPosition(int position)
	{
		selectedPosition = position;
	}
	
	// 获取可迭代的数据子项对象
	public JSONObject getItemObject(int position)
	{
		JSONObject retNode = null;
		// jsonData takes precedence. optJSONObject yields null for an index out of range or a
		// non-object entry, while dataList.get throws for an out-of-range index.
		if(jsonData != null)
			retNode = jsonData.optJSONObject(position);
		else if(dataList != null)
			retNode = dataList.get(position);
		
		return retNode;
	}
	
	/** 
	 * 设置背景资源 
	 * @param selectedRes 选中的资源 
	 * @param normalRes 常规资源 
	 */ 
	public void setBackgroundRes(int selectedRes, int normalRes)
	{
		backgroundMode = 1;
		selectedBgRes = selectedRes;
		normalBgRes = normalRes;
	}

	/** 
	 * 应用背景资源 
	 * @param position 位置
	 * @param convertView 要绑定的视图 
	 */ 
	protected void applyRowBackground(int position, View convertView)
	{
		// 背景...
		if(backgroundMode == 1)
		{
			// Padding is read first because setting a background can replace the view's padding
			// with the drawable's own. The saved padding is put back only on the selected row.
			int l = convertView.getPaddingLeft();
			int r = convertView.getPaddingRight();
			int t = convertView.getPaddingTop();
			int b = convertView.getPaddingBottom();
			
			int resId = (selectedPosition == position) ? selectedBgRes : normalBgRes;
			convertView.setBackgroundResource(resId);
			if(selectedPosition == position)
				convertView.setPadding(l, t, r, b);
		}
		else if(backgroundMode == 2)
		{
			int l = convertView.getPaddingLeft();
			int r = convertView.getPaddingRight();
			int t = convertView.getPaddingTop();
			int b = convertView.getPaddingBottom();
			
			Drawable icon = (selectedPosition == position) ? selectedBackground : normalBackground;
			convertView.setBackgroundDrawable(icon);
			if(selectedPosition == position)
				convertView.setPadding(l, t, r, b);
		}
		
		// The rest runs only when row backgrounds are enabled and picks a selector by where the
		// row sits: with 3 rows, row 0 gets the top selector, row 1 the middle one and row 2 the
		// bottom one, and a list of 1 row gets the single selector.
		if(!rowBackgroundEnabled) // 未启用行环境
			return;
		
		// A rowViewId of 0, or one the row layout lacks, puts the selector on the whole row.
		View v = rowViewId != 0 ? convertView.findViewById(rowViewId) : null;
		if(v == null)
			v = convertView;
		
		if(getCount() == 1)
			v.setBackgroundResource(R.drawable.pub_selector_rowsingle);
		else if(position == 0) // top
			v.setBackgroundResource(R.drawable.pub_selector_rowtop);
		else if(position == (getCount() - 1)) // bottom
			v.setBackgroundResource(R.drawable.pub_selector_rowbottom);
		else // middle
			v.setBackgroundResource(R.drawable.pub_selector_rowmid);
	}

	@Override
	public int getCount()
	{
		if(jsonData != null)
			return jsonData.length();
		else if(dataList != null)
			return dataList.size();
		else
			return 0;
	}

	@Override
	public Filter getFilter()
	{
		// Created once and reused, so the originalData snapshot it builds is shared by every
		// filter call.
		if(filter == null)
			filter = new JsonFilter();
		
		return filter;
	}
	
	private JsonFilter filter;
	
	private class JsonFilter extends Filter
	{
		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return resultValue == null ? "" : resultValue.toString();
		}

		@Override
		protected FilterResults performFiltering(CharSequence keywords)
		{
			FilterResults filterResults = new FilterResults();

			// The snapshot is taken through getCount and getItemObject, from whichever data source
			// is in use, before any result has replaced that data.
			if(originalData == null)
			{
				originalData = new JSONArray();
				
				for(int i=0; i<getCount(); i++)
				{
					originalData.put(getItemObject(i));
				}
			}
			if(keywords == null || keywords.length() == 0)
			{
				filterResults.values = originalData;
				filterResults.count = originalData.length();
			}
			else
			{
				// A row matches when any space-separated word of any bound field starts with the
				// lowercased keyword: for the keyword "an", a field "Big Ann" gives the word
				// "ann", which matches. The labelled break adds each row only once.
				String filterString = keywords.toString().toLowerCase();
				
				JSONArray values = originalData;
				int count = values.length();	
				JSONArray newValues = new JSONArray();
				for(int i=0; i<count; i++)
				{
					JSONObject value = values.optJSONObject(i);
					if(value != null)
					{
						fields:
						for(int k=0, col=viewIds.length; k<col; k++)
						{
							// split to words
							String[] words = value.optString(fieldNames[k]).split(" ");
							for(String word : words)
							{
								if(word.toLowerCase().startsWith(filterString))
								{
									newValues.put(value);
									break fields;
								}
							}
						}
					}
				}
				filterResults.values = newValues;
				filterResults.count = newValues.length();
			}
			return filterResults;			
		}		

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// A list source is cleared and refilled in place, so the caller's List changes too; a
			// JSONArray source is replaced by the result array.
			JSONArray values = (JSONArray) results.values;
			if(dataList != null)
			{
				dataList.clear(); // re-render
				
				for(int i=0; i<values.length(); i++)
				{
					JSONObject node = values.optJSONObject(i);
					dataList.add(node);
				}
			}
			else
			{
				jsonData = values;
			}
			// Any matches trigger a normal refresh; zero matches invalidate the data set instead.
			if(results.count > 0)
			{
				notifyDataSetChanged();
			}
			else
			{
				notifyDataSetInvalidated();
			}
		}
	}

	@Override
	public Object getItem(int position)
	{
		return getItemObject(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		JSONObject node = getItemObject(position);
		
		if(convertView == null)
		{
			// Custom rows return early, so neither bindView nor applyRowBackground runs for them,
			// and a recycled custom row is returned without changes.
			if(customRows) // 自已扩展
			{
				convertView = createCustomView(contextRef.get(), position, node, parent);
				convertView.setTag(R.string.view_tag_id,position); // 绑定索引值
				return convertView;
			}
			else // 使用普通机制
			{
				convertView = createRow(contextRef.get(), node, parent);
				
				// Overrides the width in the layout params that inflation produced from the
				// parent.
				if(fixedWidth > 0)
				{
					ViewGroup.LayoutParams p = convertView.getLayoutParams();
					p.width = fixedWidth;
				}
			}
		}
		JsonListAdapter s = this; 
		// 绑定索引值
		convertView.setTag(R.string.view_tag_id,position); 
		s.bindView(convertView, contextRef.get(), node, position);
		applyRowBackground(position, convertView);

		return convertView;
	}

	@Override
	public boolean isEmpty()
	{
		// Reports the adapter as non-empty even when getCount is 0, so the list never switches to
		// its empty view.
		return false;
	}
}
