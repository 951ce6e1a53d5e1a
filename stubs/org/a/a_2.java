/*
 * Stand-in for the chart library's chart view (AChartEngine's GraphicalView, under the name the
 * code uses; the library can't be had here). It draws a plain placeholder: two axis lines. Zoom
 * and repaint draw it again.
 */
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class a_2 extends View {
	private final Paint axisPaint = new Paint();

	public a_2(Context context) {
		super(context);
		axisPaint.setColor(Color.GRAY);
	}

	/** Zoom in. */
	public void a() {
		invalidate();
	}

	/** Zoom out. */
	public void b() {
		invalidate();
	}

	/** Repaint, from any thread. */
	public void d() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft() + 10;
		float bottom = getHeight() - getPaddingBottom() - 10;
		canvas.drawLine(left, getPaddingTop() + 10, left, bottom, axisPaint);
		canvas.drawLine(left, bottom, getWidth() - getPaddingRight() - 10, bottom, axisPaint);
	}
}
