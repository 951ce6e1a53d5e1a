package com.ralderel.common.chart;

import android.os.Handler;

/**
 * The chart of a line of points: the points (dataset), their look (renderer), the selected point
 * and the handler that hears of a selected point (message 51 with the point's index).
 */
public class ChartTouchHandler {
	private final org.a.b.d dataset;
	private final org.a.c.d renderer;
	private Handler handler;
	private int selectedIndex = -1;

	public ChartTouchHandler(org.a.b.d dataset, org.a.c.d renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Marks the point as selected; the view shows it on its next repaint. */
	public void setSelectedIndex(int index) {
		this.selectedIndex = index;
	}
}
