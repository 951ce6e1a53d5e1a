package com.ralderel.common.chart;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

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

	/**
	 * A tap on the view selects the point of the first series nearest to it along x (the
	 * renderer's x range spans the view's width inside its padding) and tells the handler.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && handler != null) {
			org.a.b.e points = dataset.series(0);
			float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
			double x = renderer.xMin()
					+ (event.getX() - view.getPaddingLeft()) / width * (renderer.xMax() - renderer.xMin());
			int nearest = -1;
			for (int i = 0; i < points.count(); i++)
				if (nearest < 0 || Math.abs(points.x(i) - x) < Math.abs(points.x(nearest) - x))
					nearest = i;
			if (nearest >= 0)
				handler.obtainMessage(51, nearest).sendToTarget();
		}
		return true;
	}
}
