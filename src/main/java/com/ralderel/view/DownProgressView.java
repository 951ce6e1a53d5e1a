/*
 * Draws a bitmap revealed from the left in proportion to a progress fraction, at a fixed size of
 * the bitmap plus padding.
 */
package com.ralderel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralderel.pitcsfy.R;

public class DownProgressView extends View {
	
	private Bitmap image;
	private float progress;

	public DownProgressView(Context context) {
		super(context);
		loadImage();
	}

	public DownProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		loadImage();
	}
	
	protected void loadImage() {
		image = (((BitmapDrawable)getResources().getDrawable(R.drawable.pic_downprog)).getBitmap());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clip width is image width times progress: a 200-pixel image at 0.25 shows its left 50
		// pixels, and 0 shows nothing.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + image.getWidth() * progress, getPaddingTop() + image.getHeight());
		canvas.drawBitmap(image, getPaddingLeft(), getPaddingTop(), null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored; the size comes from the bitmap and padding only.
		setMeasuredDimension(image.getWidth() + getPaddingLeft() + getPaddingRight(), image.getHeight() + getPaddingTop() + getPaddingBottom());
	}

	public void setProgress(float prog) {
		this.progress = prog;
		invalidate();
	}
	
}
