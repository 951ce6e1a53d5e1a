/*
 * Uses text as a flag: the view shows only for exactly "1" and is removed from layout for anything
 * else, null included; size calls are ignored.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 文本可视化控件
 */
public class VisibilityTextView extends RelativeLayout implements TextSettable {
	
	@Override
	public void setTextSize(int major, float sub) {
		
	}

	@Override
	public void setText(String strText) {
		if ("1".equals(strText))
			this.setVisibility(View.VISIBLE);
		else
			this.setVisibility(View.GONE);
	}

	public VisibilityTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
