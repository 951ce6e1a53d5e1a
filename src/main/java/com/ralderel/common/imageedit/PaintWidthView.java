/*
 * Preview that draws one horizontal line across its vertical middle, using the width and color
 * last given to setWidthAndColor; the Paint is created on first draw.
 */
package com.ralderel.common.imageedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 画笔宽度显示
 */
public class PaintWidthView extends View {
	private Paint paint;
	private int strokeWidth;
	private int color;

	public PaintWidthView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 配置笔宽、颜色
	 */
	public void setWidthAndColor(int width, int color) {
		// Only stores the values; the caller must invalidate for the preview to change.
		strokeWidth = width;
		this.color = color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = new Paint(); // 画笔
		}
		paint.setStrokeWidth(strokeWidth);
		paint.setColor(color);
		canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, paint);
	}
}
