/*
 * Draws a bitmap with a mirrored, fading copy of its lower half below it. setBitmap and setGender
 * rebuild a single composite bitmap and request layout; onMeasure sizes the view to it and draw
 * paints it over the background. gender divides the source height to give the number of reflection
 * rows.
 */
package com.ralderel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.View;

import com.ralderel.pitcsfy.R;

public class ReflectedImageView extends View {

	private Context context;
	private Bitmap source;
	private int gender;
	private int width, height;
	private Bitmap reflection;

	public ReflectedImageView(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Example: a 200x100 source with gender 2 gives a 200x150 composite showing all 50 flipped
	 * rows; with gender 4 it is 125 tall and only the 25 rows nearest the seam show.
	 */
	private void buildReflection() {
		if (source != null) {
			width = source.getWidth();
			height = source.getHeight();

			Matrix matrix = new Matrix();
			// Flipping vertically puts the source's bottom row at the top of the strip, so the
			// reflection meets the image at its lower edge.
			matrix.preScale(1, -1);

			Bitmap reflect = Bitmap.createBitmap(source, 0, height / 2, width,
					height / 2, matrix, false);
			Bitmap bitmap = Bitmap.createBitmap(width, height + (gender > 0 ? height / gender : 0),
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(source, 0, 0, null);

			Paint paint = new Paint();
			canvas.drawRect(0, height, width, height, paint);
			canvas.drawBitmap(reflect, 0, height, null);
			paint = new Paint();
			// DST_IN keeps the reflection scaled by the gradient's alpha, from 0x70 (about 44%) at
			// the seam down to fully transparent at the bottom.
			LinearGradient shader = new LinearGradient(0, height, 0, bitmap
					.getHeight(), 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height, width, bitmap.getHeight(), paint);
			reflection = bitmap;
		} else {
			// Reached from setGender before any bitmap is set: the placeholder is decoded only for
			// its size and then recycled, so the view is sized but draws nothing.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_iconlib);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			bitmap.recycle();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (reflection != null) {
			canvas.drawBitmap(reflection, 0, 0, null);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and follows the bitmap size. No reflection rows are added
		// until gender is positive.
		setMeasuredDimension(width, height + (gender > 0 ? height / gender : 0));
	}

	public void setBitmap(int id) {
		try {
			// Decoding errors are printed and leave the view unchanged.
			setBitmap(BitmapFactory.decodeResource(context.getResources(), id));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			reflection = null;
			source = bitmap;
			buildReflection();
			requestLayout();
			invalidate();
		}
	}

	public void setGender(int value) {
		// Zero and negative values are ignored, so gender can only be set to a positive divisor.
		if (value > 0) {
			gender = value;
			buildReflection();
			requestLayout();
			invalidate();
		}
	}
}
