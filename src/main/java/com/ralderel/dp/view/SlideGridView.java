/*
 * GridView that measures itself tall enough for all of its rows instead of being bounded by its
 * parent's height.
 */
package com.ralderel.dp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SlideGridView extends GridView {

	public SlideGridView(Context context) {
		super(context);
	}

	public SlideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST bound that still fits a MeasureSpec's size bits. It lets GridView
		// report the full height of every row.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0x1FFFFFFF,
				MeasureSpec.AT_MOST); 
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int expandSpec = getMeasuredHeight();
		setMeasuredDimension(getMeasuredWidth(), expandSpec);
	}

}
