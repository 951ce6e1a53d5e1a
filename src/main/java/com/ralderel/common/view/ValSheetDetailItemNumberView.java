/*
 * A quantity editor for one detail row: a number field with add and reduce buttons. bind stores
 * the row position, item code and name and the read-only flag, fills the field from
 * AdditionalText, and wires listeners only when the row is editable. Button clicks step the
 * integer in the field, and the text watcher reports each resulting text to the
 * OnSheetItemNumberListener together with the row index. Touching the field is reported as well.
 * Listener calls are skipped while none is set.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralderel.common.ResourceIds;
import com.ralderel.core.util.StringUtils;

import org.json.JSONObject;

/**
 * 明细项后面的数量编辑区域，包含加减按钮和数量输入框.
 */
public class ValSheetDetailItemNumberView extends LinearLayout {

	private OnSheetItemNumberListener listener;
	private Context context;
	private EditText numberEditText;
	private ImageView addButton;
	private ImageView reduceButton;
	private int sheetItemIndex;
	private String itemCode;
	private String itemName;
	private boolean readOnly;

	public ValSheetDetailItemNumberView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public ValSheetDetailItemNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	private void init() {
		View numberView = LayoutInflater.from(context).inflate(ResourceIds.Layout.sheetdetailnumber, this, false);
		addView(numberView);
		addButton = (ImageView) numberView.findViewById(ResourceIds.Id.sheetdetailnumber_img_add);
		reduceButton = (ImageView) numberView.findViewById(ResourceIds.Id.sheetdetailnumber_img_reduce);
		numberEditText = (EditText) numberView.findViewById(ResourceIds.Id.sheetdetailnumber_et_number);
		numberEditText.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are only reported while editable and while a listener is set.
				if (!readOnly && listener != null) {
					listener.onNumberEditTouched(sheetItemIndex, numberEditText);
				}
				// Returning false lets the EditText still handle the touch itself, for focus and
				// cursor placement.
				return false;
			}
		});
	}
	
	private OnClickListener stepClickListener = new OnClickListener() {		
		public void onClick(View v) {
			String value = numberEditText.getText().toString().trim();
			// Empty text counts as 0. For example, "3" with add becomes "4", and "0" with reduce
			// becomes "-1", since no lower bound is applied. Text that is not an integer throws,
			// and the field is left unchanged.
			value = StringUtils.isNullOrEmpty(value) ? "0" : value;
			try {
				int num = Integer.parseInt(value);
				if (v == addButton) {
					num++;
				} else {
					num--;
				}
				// setText fires textWatcher, so every step reaches onNumberTextChanged.
				numberEditText.setText("" + num);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher() {		
		public void afterTextChanged(Editable s) {
			if (listener != null) {
				listener.onNumberTextChanged(sheetItemIndex, s.toString());
			}
		}		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	};
	
	public void bind(int position, JSONObject json, boolean readonly) {
		sheetItemIndex = position;
		itemCode = json.optString("Item");
		itemName = json.optString("Name");
		readOnly = readonly;
		// Listeners from an earlier bind are removed before the field is filled. Loading the
		// stored amount therefore reports no change, and a read-only row gets no handlers at all.
		numberEditText.removeTextChangedListener(textWatcher);
		addButton.setOnClickListener(null);
		reduceButton.setOnClickListener(null);
		String amount = json.optString("AdditionalText"); 
		numberEditText.setText(amount);
		// The field is disabled in read-only mode, and the add and reduce buttons stay unwired.
		numberEditText.setEnabled(!readonly);
		if (!readOnly) {
			numberEditText.addTextChangedListener(textWatcher);
			addButton.setOnClickListener(stepClickListener);
			reduceButton.setOnClickListener(stepClickListener);
		}
	}
	
	public void setOnSheetItemNumberListener(OnSheetItemNumberListener listener) {
		this.listener = listener;
	}
	
	public static interface OnSheetItemNumberListener {
		
		public abstract void onNumberEditTouched(int index, EditText editText);
		
		public abstract void onNumberTextChanged(int index, String text);
	}

}
