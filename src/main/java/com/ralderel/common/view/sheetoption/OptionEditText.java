/*
 * An EditText that reports its trimmed text to one listener after every change; attachWatcher and
 * detachWatcher let the adapter pause reporting while it sets text itself.
 */
package com.ralderel.common.view.sheetoption;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * popup window 中的 list view显示的 item(text)控件
 * 会自动生成 after change 事件
 */
public class OptionEditText extends EditText {
	public OptionEditText(Context context) {
		super(context);
	}

	public OptionEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString().trim();
			// The listener must be set before attachWatcher, since any change made while attached
			// calls it; "  a b " is reported as "a b".
			listener.onOptionTextChanged(OptionEditText.this, value);
		}
	};

	public void attachWatcher() {
		// Pair each attach with a detach, as the watcher is added again on every call.
		addTextChangedListener(watcher);
	}

	public void detachWatcher() {
		removeTextChangedListener(watcher);
	}

	private OnOptionTextChangedListener listener;

	public void setAfterOptionEditTextListener(OnOptionTextChangedListener l) {
		listener = l;
	}

	public interface OnOptionTextChangedListener {
		public void onOptionTextChanged(OptionEditText text, String value);
	}

}
