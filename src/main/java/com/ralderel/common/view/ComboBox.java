/*
 * A horizontal picker made of an AutoCompleteTextView subclass and an optional arrow ImageButton.
 * The XML constructor reads attributes before init builds the children, so those flags decide the
 * input type, focusability, long-press clearing and whether the button exists. Items come from a
 * map list adapter (setDataSource) or a string array adapter (setSuggestionSource). The current
 * choice is kept in selectIndex and isChanged. getItemValue, selectByValue and setSelectIndex read
 * each Cursor, String, Map or JSONObject item by key or by displayColumn, and release detaches
 * listeners and child views.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.adapter.MapListAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ComboBox extends LinearLayout implements TextSettable
{
	private ImageButton dropButton;
	private DropEditText editText;
	
	/**
	 * readAttributes may set this to null when the attribute is absent; null and any value other
	 * than "DropDownList" both give the typed-text input mode.
	 */
	private String dropStyle = "DropDown";	// 'DropDown' , 'DropDownList'
	private OnClickListener onButtonClickListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	private OnShowDropListener showDropListener;
	private OnTouchListener textTouchListener;
	private String hint = "";
	private boolean hideDropdown = false;
	private boolean allowClear = false;
	private boolean allowEdit = false;
	private boolean readOnly = false;
	private int textColor = Color.BLACK;
	private int threshold = 0;
	private int textSize = 0;
	private int dropBtnWidth = 0;
	/**
	 * Applied on item click only when it differs from Color.WHITE, so white means the text color
	 * is left unchanged.
	 */
	private int selectedTextColor = Color.WHITE;	// 选取后修改文本颜色
	
	// ComboBox 专用的属性，未定义为 protected 属性
	// 需要附加触摸事件
	private boolean needTouchEvent;
	// 需要附加按钮事件
	private boolean needButtonEvent;
	// 结构分类
	private String itemCode;
	// 项目显示列
	private String itemColumn;
	private String itemColumn2;
	// 主项分类
	private String masterCategory;
	// 主项 data-val 
	private int dataVal;

	/**
	 * Set true by every selection change (item click, long-press clear, selectByValue,
	 * setSelectIndex); only setIsChanged resets it.
	 */
	private boolean isChanged;
	/**
	 * -1 means nothing is selected; getSelectedValue then returns "".
	 */
	private int selectIndex = -1;
	private String keyID;

	/**
	 * Key used to read display text from Map and JSONObject items in selectByValue and
	 * setSelectIndex; setSuggestionSource sets it to "".
	 */
	private String displayColumn;	// 显示用的 key
	
	public ComboBox(Context context) {
		super(context);
		// Loaded before any attributes are read, so an XML textColor overrides it and uses it as
		// its fallback.
		textColor = getResources().getColor(ResourceIds.Color2.textColor);
		init(context);
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context,attrs);
		textColor = getResources().getColor(ResourceIds.Color2.textColor);
		// Must run before init, because init builds the children from the fields set here.
		readAttributes(context, attrs);
		init(context);
	}

	/**
	 * Reads allowEdit, allowClear, threshold, textSize, hint and hideDropdown once, while building
	 * the views; only dropStyle, threshold and hideDropdown have setters that re-apply them later.
	 */
	private void init(Context context) {
		Resources resources = context.getResources();
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams layParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		setLayoutParams(layParams);

		editText = new DropEditText(context);
		// By default allowEdit is false, so the field never takes focus and touching it opens the
		// list instead.
		editText.setFocusable(allowEdit);
		if ("DropDownList".equals(dropStyle))
			editText.setInputType(InputType.TYPE_NULL);
		else {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
			editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// A threshold of 0 keeps the AutoCompleteTextView default.
		if(threshold>0)
			editText.setThreshold(threshold);
		editText.setTextColor(textColor);
		//	textSize
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize > 0 ? textSize : resources.getDimensionPixelSize(ResourceIds.Dimen.pub_textSize_m));
		editText.setSingleLine();
		if (!TextUtils.isEmpty(hint))
			editText.setHint(hint);
		// item click listener
		editText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is stored before the listener runs, so the listener can already call
				// getSelectedValue; the listener receives this ComboBox as its view argument, not
				// the row view.
				selectIndex = position;
				if(selectedTextColor!=Color.WHITE)
					editText.setTextColor(selectedTextColor);
				if(onItemClickListener!=null) {
					onItemClickListener.onItemClick(parent, ComboBox.this, position, id);
				}
				isChanged = true;
			}
		});
		
		// A custom text touch listener replaces the built-in behaviour entirely. Without one, when
		// the field is neither editable nor read-only, every touch event (down, move, up) opens
		// the drop-down. The result is false in that case, so the text view still handles the
		// event.
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean consum = false;
				if(textTouchListener!=null){
					consum = textTouchListener.onTouch(ComboBox.this, event);
				}
				else if(!allowEdit && !readOnly) {
					if(showDropListener!=null){
						showDropListener.onDropDown(ComboBox.this);
					}
					editText.showDropDown();
				}
				return consum;
			}
		});

		// Only wired when allowClear came from XML; returning false leaves the long click
		// unconsumed.
		if(allowClear) {
			editText.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					clearSelection();
					isChanged = true;
					return false;
				}
			});
		}

		LayoutParams textLayParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		addView(editText, textLayParams);

		if (!hideDropdown)
			addDropButton();
	}

	private void addDropButton() {
		dropButton = new ImageButton(getContext());
		dropButton.setImageResource(android.R.drawable.arrow_down_float);
		dropButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read-only blocks only the drop-down; onButtonClickListener is still called.
				if(!readOnly) {
					if (showDropListener != null) {
						showDropListener.onDropDown(ComboBox.this);
					}
					editText.showDropDown();
				}
				if(onButtonClickListener!=null) {
					onButtonClickListener.onClick(ComboBox.this);
				}
			}
		});

		LayoutParams buttonLayParams = new LayoutParams(
				dropBtnWidth > 0 ? dropBtnWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The -6 px left margin makes the button overlap the right edge of the text field.
		buttonLayParams.setMargins(-6, buttonLayParams.topMargin, buttonLayParams.rightMargin, buttonLayParams.bottomMargin);
		addView(dropButton, buttonLayParams);
	}
	
	/**
	 * Returns "" when there is no adapter or the position is out of range (for example -1). A
	 * String item is returned as is and the key is ignored. A Map item is concatenated, so a
	 * missing key gives "null"; for the map {id=5} and key "id" the result is "5". A JSONObject
	 * uses optString, which gives "" for a missing key. A Cursor throws IllegalArgumentException
	 * if the column is missing.
	 */
	public String getItemValue(int position, String key) {
		String value = "";
		ListAdapter arrayAdapter = editText.getAdapter();
		if(arrayAdapter!=null && (position >= 0 && position < arrayAdapter.getCount())) {
			Object object = arrayAdapter.getItem(position);
			if (object instanceof Cursor){
				Cursor cursor = (Cursor) object;
				value = cursor.getString(cursor.getColumnIndexOrThrow(key));
			} // end if
			else if(object instanceof String){
				value = object + "";
			}
			else if (object instanceof Map<?, ?>) {
				Map<?, ?> map = (Map<?, ?>) object;
				value = map.get(key) + "";
			}
			else if (object instanceof JSONObject) {
				JSONObject json = (JSONObject) object;
				value = json.optString(key);
			}
		} // end if
		return value;
	}
	
	public String getSelectedValue(String key) {
		return getItemValue(selectIndex, key);
	}

	/**
	 * Call this only when the view is being discarded; afterwards editText is null, and any method
	 * that uses it would fail.
	 */
	public void release() {
		onItemClickListener = null;
		textTouchListener = null;
		onButtonClickListener = null;
		showDropListener = null;
		// list
		if(editText!=null) {
			editText.setOnItemClickListener(null);
			editText.setOnTouchListener(null);
			editText.setOnLongClickListener(null);
			editText.setAdapter(null);
			editText = null;
		}
		if(dropButton!=null) {
			dropButton.setOnClickListener(null);
			dropButton = null;
		}
		removeAllViews();
	}

	public void readAttributes(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.ComboBox);
		// default attributes
		dropStyle = array
				.getString(ResourceIds.Styleable.ComboBox_dropStyle);
		// Reset so that long-press clearing stays off unless the attribute explicitly enables it.
		allowClear = false;

		int indexCount = array.getIndexCount();
		for (int i = 0; i < indexCount; i++) {
			int attr = array.getIndex(i);
			if(attr==ResourceIds.Styleable.ComboBox_dropStyle)
				dropStyle = array.getString(attr);
			else if(attr==ResourceIds.Styleable.ComboBox_threshold)
				this.threshold = array.getInt(attr, 0);
			else if(attr==ResourceIds.Styleable.ComboBox_hideDropdown)
				this.hideDropdown = array.getBoolean(attr, false);
			else if(attr==ResourceIds.Styleable.ComboBox_allowClear)
				this.allowClear = array.getBoolean(attr, false);
			else if(attr==ResourceIds.Styleable.ComboBox_allowEdit)
				this.allowEdit = array.getBoolean(attr, false);
			else if(attr==ResourceIds.Styleable.ComboBox_hint)
				this.hint = array.getString(attr);
			else if(attr==ResourceIds.Styleable.ComboBox_dropBtnWidth)
				this.dropBtnWidth = array.getDimensionPixelSize(attr, 0);
			else if(attr==ResourceIds.Styleable.ComboBox_textSize)
				this.textSize = array.getDimensionPixelSize(attr, 0);
			else if(attr==ResourceIds.Styleable.ComboBox_textColor)
				this.textColor = array.getColor(attr, this.textColor);
			else if(attr==ResourceIds.Styleable.ComboBox_needButtonEvent)
				this.needButtonEvent = array.getBoolean(attr, false);
			else if(attr==ResourceIds.Styleable.ComboBox_needTouchEvent)
				this.needTouchEvent = array.getBoolean(attr, false);
			else if(attr==ResourceIds.Styleable.ComboBox_masterCategory)
				this.masterCategory = array.getString(attr);
			else if(attr==ResourceIds.Styleable.ComboBox_cbxItemCode)
				this.itemCode = array.getString(attr);
			else if(attr==ResourceIds.Styleable.ComboBox_cbxItemColumn)
				this.itemColumn = array.getString(attr);
			else if(attr==ResourceIds.Styleable.ComboBox_dataVal)
				this.dataVal = array.getInt(attr, 1);
			else if(attr==ResourceIds.Styleable.ComboBox_cbxItemColumn2)
				this.itemColumn2 = array.getString(attr);
		}
		// TypedArray must be recycled once all values are read.
		array.recycle();
	}

	/**
	 * Clears the selection and the text first, so when nothing matches, the index is -1, the text
	 * is empty and isChanged is true. The first matching item wins. Map items are compared with
	 * value.equals(map.get(key)), so a stored Integer 5 does not match "5". Cursor items take
	 * their text from the adapter's string conversion column, which means the adapter must be a
	 * SimpleCursorAdapter.
	 */
	public void selectByValue(String key, String value) {
		ListAdapter placeAdapter = editText.getAdapter();
		if(placeAdapter!=null) {
			selectIndex = -1;
			isChanged = true;
			// The false argument stops this text change from starting a filter pass and opening
			// the list.
			editText.setText("", false);
			if(value!=null) {
				for (int i = 0; i < placeAdapter.getCount(); i++) {
					Object item = placeAdapter.getItem(i);
					if (item instanceof Cursor) {
						Cursor cursor = (Cursor) item;
						if(value.equals(cursor.getString(cursor.getColumnIndexOrThrow(key)))) {
							editText.setText(cursor.getString(((SimpleCursorAdapter) placeAdapter).getStringConversionColumn()), false);
							selectIndex = i;
							break;
						}
					} // end if
					else if (item instanceof String) {
						if(value.equals(item)){
							editText.setText(item.toString(), false);
							selectIndex = i;
							break;
						}
					} else if (item instanceof Map<?, ?>) {
						Map<?, ?> map = (Map<?, ?>) item;
						if (value.equals(map.get(key))) {
							editText.setText(map.get(displayColumn).toString(), false);
							selectIndex = i;
							break;
						}
					} else if (item instanceof JSONObject) {
						JSONObject json = (JSONObject) item;
						if (value.equals(json.optString(key))) {
							editText.setText(json.optString(displayColumn), false);
							selectIndex = i;
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 设置数据源
	 * @param source
	 * @param displayKey
	 */
	public void setDataSource(List<? extends Map<String, ?>> source, String displayKey) {
		// Stored so that selectByValue and setSelectIndex can show the same key that the rows
		// display.
		displayColumn = displayKey;
		String[] from = new String[] { displayKey };
		// Binds the displayKey value of each map to the cbx_text view in the row layout.
		int[] to = new int[] { ResourceIds.Id.cbx_text };
		MapListAdapter adapter = new MapListAdapter(getContext(), source, ResourceIds.Layout.simple_combobox_item, from, to);
		adapter.setDisplayKey(displayColumn);
		editText.setAdapter(adapter);
	}
	
	/**
	 * The listener is called (with a null parent, position -1 and id 0) only when something was
	 * selected; the text is cleared in every case.
	 */
	public void clearSelection() {
		if(selectIndex!=-1) {
			setSelectIndex(-1);
			if(onItemClickListener!=null)
				onItemClickListener.onItemClick(null, this, -1, 0);
		}
		// text changed to null
		editText.setText("");
	}
	
	public int getDataVal() {
		return dataVal;
	}
	
	public AutoCompleteTextView getEditText() {
		return editText;
	}
	
	public boolean getIsChanged() {
		return isChanged;
	}

	public String getItemCode() {
		return itemCode;
	}

	public String getItemColumn() {
		return itemColumn;
	}

	public String getItemColumn2() {
		return itemColumn2;
	}

	public int getItemCount() {
		return editText.getAdapter()==null? 0: editText.getAdapter().getCount();
	}

	public String getKeyID() {
		return keyID;
	}

	public String getMasterCategory() {
		return masterCategory;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public int getSelectIndex() {
		return selectIndex;
	}
	
	public String getText() {
		return editText.getText().toString();
	}

	/**
	 * Has no effect while the button was never added (hideDropdown was set at construction and no
	 * later setHideDropdown(false) call added it).
	 */
	public void setDropButtonWidth(int width) {
		if (dropButton != null)
			dropButton.getLayoutParams().width = width;
	}

	public void setDropDownBackground(Drawable d) {
		editText.setDropDownBackgroundDrawable(d);
	}
	
	/**
	 * DropEditText reads dropStyle on every check, so the mode switches without rebuilding the
	 * view.
	 */
	public void setDropStyle(String value) {
	    dropStyle = value;
	    if("DropDownList".equals(dropStyle))
	    	editText.setInputType(InputType.TYPE_NULL);
	    else {
	    	editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
	    	editText.setRawInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    } 
	}

	public void setHideDropdown(boolean hide) {
		hideDropdown = hide;
		if(!hideDropdown) {
			// The button is created lazily when construction skipped it.
			if(dropButton==null)
				addDropButton();
			dropButton.setVisibility(VISIBLE);
		}
		else {
			if(dropButton!=null)
				dropButton.setVisibility(GONE);
		}
	}

	public void setIsChanged(boolean isChanged) {
		this.isChanged = isChanged;
	}
	
	public void setKeyID(String keyID) {
		this.keyID = keyID;
	}
	/**
	 * 设置按钮事件
	 * @param listener
	 */
	public void setOnButtonClickListener(OnClickListener listener) {
		onButtonClickListener = listener;
	}
	/**
	 * 设置选项事件
	 * @param listener
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}
	/**
	 * 设置触摸事件
	 * @param listener
	 */
	public void setOnTextTouchListener(OnTouchListener listener){
		this.textTouchListener = listener;
	}

	public void setPaddingLeft(int padding) {
		editText.setPadding(padding, editText.getPaddingTop(), editText.getPaddingRight(), editText.getPaddingBottom());
	}

	public void setPaddingRight(int padding) {
		editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), padding, editText.getPaddingBottom());
	}

	/**
	 * Besides disabling the field, readOnly makes the touch handler and the button skip opening
	 * the drop-down.
	 */
	public void setReadOnly(boolean value) {
		editText.setEnabled(!value);
		editText.setFocusable(!value);
		editText.setClickable(!value);
		readOnly = value;
	}
	
	/**
	 * Stores any value, even one out of range, and always marks isChanged; the text is updated
	 * only for a valid position. A Map item without displayColumn shows "null".
	 */
	public void setSelectIndex(int value) {
		selectIndex = value;
		isChanged = true;
		// set text
		ListAdapter arrayAdapter = editText.getAdapter();
		if (arrayAdapter != null && (value >= 0 && value < arrayAdapter.getCount())) {
			Object object = arrayAdapter.getItem(value);
			if(object instanceof Cursor)
				editText.setText(((Cursor)object).getString(((SimpleCursorAdapter)arrayAdapter).getStringConversionColumn()), false);
			else if(object instanceof String)
				editText.setText(object+"", false);
			else if (object instanceof Map<?, ?>) {
				editText.setText(((Map<?, ?>)object).get(displayColumn)+"", false);
			} // end if
			else if (object instanceof JSONObject) {
				JSONObject json = (JSONObject) object;
				editText.setText(json.optString(displayColumn), false);
			}
		}
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
	}

	public void setShowDropListener(OnShowDropListener listener) {
		showDropListener = listener;
	}

	public void setSuggestionSource(String[] source) {
		// String items display themselves, so no display key applies.
		displayColumn = "";
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), ResourceIds.Layout.simple_combobox_item, source);
		arrayAdapter.setDropDownViewResource(ResourceIds.Layout.simple_combobox_item);
		editText.setAdapter(arrayAdapter);
	}
	
	@Override
	public void setText(String text) {
		editText.setText(text);
	}
	
	public void setTextColor(int color) {
		editText.setTextColor(color);
	}
	
	@Override
	public void setTextSize(int unit, float size) {
		editText.setTextSize(unit, size);
	}
	
	/**
	 * A non-positive value is stored but not passed to the text view, which keeps its previous
	 * threshold.
	 */
	public void setThreshold(int threshold) {
		this.threshold=threshold;
		if(this.threshold>0)
			editText.setThreshold(this.threshold);		
	}

	public interface OnShowDropListener {
		void onDropDown(ComboBox comboBox);
    }

    private class DropEditText extends AutoCompleteTextView {
        public DropEditText(Context context){
            super(context);
        }

        @Override
        public boolean onCheckIsTextEditor(){
            // Returning false for "DropDownList" keeps the soft keyboard from treating the field
            // as editable.
            return !"DropDownList".equals(dropStyle);
        }

    }

}
