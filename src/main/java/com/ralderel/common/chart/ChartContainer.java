package com.ralderel.common.chart;

import android.content.Context;
import android.view.MotionEvent;

import org.a.a_2;

/**
 * The view that shows a ChartTouchHandler's chart; its touches go to that chart.
 */
public class ChartContainer extends a_2 {
	private final ChartTouchHandler chart;

	public ChartContainer(Context context, ChartTouchHandler chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return chart.onTouch(this, event);
	}
}
