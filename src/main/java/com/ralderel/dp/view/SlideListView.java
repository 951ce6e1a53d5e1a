/*
 * ListView that measures itself tall enough for all of its items instead of being bounded by its
 * parent's height.
 */
package com.ralderel.dp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SlideListView extends ListView {

	public SlideListView(Context context) {
		super(context);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A very large AT_MOST bound that fits the MeasureSpec size bits makes ListView measure
		// every item and report their total height.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(0x1FFFFFFF,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
