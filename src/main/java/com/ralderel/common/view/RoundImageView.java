package com.ralderel.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.helper.DisplayUtils;

/**
 * An ImageView that draws its image clipped to a circle (type 0) or to a rectangle with rounded
 * corners of borderRadius (type 1).
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;

	private int type;
	private int borderRadius;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final RectF bounds = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		int defRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.RoundImageView);
		borderRadius = a.getDimensionPixelSize(ResourceIds.Styleable.RoundImageView_borderRadius, defRadius);
		type = a.getInt(ResourceIds.Styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	public void setBorderRadius(int borderRadius) {
		this.borderRadius = borderRadius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = DisplayUtils.drawableToBitmap(getDrawable());
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (type == TYPE_CIRCLE) {
			width = height = Math.min(width, height);
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre-crop the bitmap into the drawing area.
		float scale = Math.max(width * 1.0f / bitmap.getWidth(), height * 1.0f / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		bounds.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		if (type == TYPE_CIRCLE) {
			canvas.drawCircle(bounds.centerX(), bounds.centerY(), width / 2f, bitmapPaint);
		} else {
			canvas.drawRoundRect(bounds, borderRadius, borderRadius, bitmapPaint);
		}
	}
}
