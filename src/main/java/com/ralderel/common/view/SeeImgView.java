/*
 * Shows one bitmap through a Matrix that the user pans with one finger and pinch-zooms with two,
 * within scale bounds taken from the screen size; calls can also rotate, zoom, stretch or centre
 * it. The image comes from a raw resource, a bitmap, a drawable or a URI, and each path ends in
 * fitBitmap, which shrinks an image larger than the screen and sets the bounds that clampScale
 * enforces. lock switches touch handling from moving the image to moving a circular magnifier,
 * which onDraw paints above the finger at magnifierScale. Touches arrive only through handleTouch,
 * which the owner must call, since onTouchEvent is not overridden.
 */
package com.ralderel.common.view;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ralderel.common.ResourceIds;

import java.io.IOException;
import java.io.InputStream;

public class SeeImgView extends View {
	/**
	 * 
	 * 1：当前处理的图片
	 * 
	 */

	private Bitmap bitmap; // 图片
	/**
	 * Static, so every instance shares it and each constructor refills it with the screen size.
	 */
	private static DisplayMetrics displayMetrics; // 屏幕尺寸

	private int imageHeight; // bitmap的高
	private int imageWidth; // bitmap的宽

	private int viewWidth;
	private int viewHeight; // 控件的高和宽
	/**
	 * Set on the first layout; later layouts neither re-read the size nor re-centre the image.
	 */
	private boolean layoutDone; // 是否布局完成

	private float baseScale; // 开启放大镜时的缩放值
	private Matrix matrix; // 控制移动的matrix
	/**
	 * Holds the matrix at gesture start so each move applies the total offset from there; while
	 * locked, onDraw reuses it as the magnified matrix.
	 */
	private Matrix savedMatrix; // 保存的matrix（拖动/缩放起点，放大镜绘制）

	private boolean zooming; // 是否正在双指缩放
	private float lastSpan; // 上一次的span的值

	/**
	 * Lowest allowed total scale: 1, or the screen-fit scale when the image is larger than the
	 * screen.
	 */
	private float minBoundScale;
	private float maxBoundScale, maxScale; // 缩放的下限和上限

	private PointF downPoint;
	private PointF midPoint; // 当前的中点和触碰点（中心放大和中心旋转）
	private float touchX;
	private float touchY;

	private Context context;

	/**
	 * 
	 * 2：放大镜的
	 * 
	 */
	private Path clipPath; // 放大镜的裁剪区域
	private Path borderPath; // 放大镜边框
	private float radius; // 放大半径
	private float magnifierScale; // 放大镜放大的倍数

	private boolean locked; // 锁定（放大镜模式）

	/**
	 * 
	 * 构造方法
	 * 
	 */
	public SeeImgView(Context context, int id) {
		// Defaults pass maxScale 4, radius 70 and baseScale 2.
		this(context, id, 4);
	}

	public SeeImgView(Context context, int id, float maxScale) {
		this(context, id, 70, 2, maxScale);
	}

	public SeeImgView(Context context, int id, float radius, float baseScale) {
		this(context, id, radius, baseScale, 4);
	}

	public SeeImgView(Context context, int id, float radius, float baseScale,
			float maxScale) {
		super(context);
		this.context = context;
		initDisplay();
		// A zero argument keeps the value set by initDisplay or resetState (radius 70, baseScale
		// 1, maxScale 4); maxScale is assigned before loading because fitBitmap derives
		// maxBoundScale from it.
		this.radius = radius == 0 ? this.radius : radius;
		this.baseScale = baseScale == 0 ? this.baseScale : baseScale;
		this.maxScale = maxScale == 0 ? this.maxScale : maxScale;
		loadFromResource(id);
		// Both circles are built around the local point (50, 50) and moved to the finger when
		// drawn; the border is 5 px larger, leaving a ring around the lens.
		clipPath.addCircle(50, 50, radius, Path.Direction.CCW);
		borderPath.addCircle(50, 50, radius + 5, Path.Direction.CCW);
	}

	public SeeImgView(Context context, Bitmap bitmap) {
		this(context, bitmap, 4);
	}

	public SeeImgView(Context context, Bitmap bitmap, float maxScale) {
		this(context, bitmap, 70, 2, maxScale);
	}

	public SeeImgView(Context context, Bitmap bitmap, float radius,
			float baseScale) {
		this(context, bitmap, radius, baseScale, 4);
	}

	public SeeImgView(Context context, Bitmap bitmap, float radius,
			float baseScale, float maxScale) {
		super(context);
		this.context = context;
		initDisplay();
		this.radius = radius == 0 ? this.radius : radius;
		this.baseScale = baseScale == 0 ? this.baseScale : baseScale;
		this.maxScale = maxScale == 0 ? this.maxScale : maxScale;
		this.bitmap = bitmap;
		fitBitmap();
		clipPath.addCircle(50, 50, radius, Path.Direction.CCW);
		borderPath.addCircle(50, 50, radius + 5, Path.Direction.CCW);
	}

	public SeeImgView(Context context, Drawable drawable) {
		this(context, drawable, 4);
	}

	public SeeImgView(Context context, Drawable drawable, float maxScale) {
		this(context, drawable, 70, 2, maxScale);
	}

	public SeeImgView(Context context, Drawable drawable, float radius,
			float baseScale) {
		this(context, drawable, radius, baseScale, 4);
	}

	public SeeImgView(Context context, Drawable drawable, float radius,
			float baseScale, float maxScale) {
		super(context);
		this.context = context;
		initDisplay();
		this.radius = radius == 0 ? this.radius : radius;
		this.baseScale = baseScale == 0 ? this.baseScale : baseScale;
		this.maxScale = maxScale == 0 ? this.maxScale : maxScale;
		loadFromDrawable(drawable);
		clipPath.addCircle(50, 50, radius, Path.Direction.CCW);
		borderPath.addCircle(50, 50, radius + 5, Path.Direction.CCW);
	}

	/**
	 * No image is loaded here, so touches and drawing do nothing until an image setter runs.
	 */
	public SeeImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDisplay();
		TypedArray a = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.SeeImgView);
		this.radius = a.getFloat(ResourceIds.Styleable.SeeImgView_radius,
				radius);
		this.maxScale = a.getFloat(ResourceIds.Styleable.SeeImgView_maxscale,
				maxScale);
		this.magnifierScale = a.getFloat(
				ResourceIds.Styleable.SeeImgView_scale, magnifierScale);
		clipPath.addCircle(50, 50, radius, Path.Direction.CCW);
		borderPath.addCircle(50, 50, radius + 5, Path.Direction.CCW);
		a.recycle();

	}

	private void loadFromResource(int id) {
		try {
			InputStream in = context.getResources().openRawResource(id);
			try {
				bitmap = (BitmapFactory.decodeStream(in));
			} finally {
				// The stream is closed in finally; on failure the error is logged and bitmap keeps
				// its previous value, or becomes null if decodeStream cannot decode the data.
				in.close();
			}
		} catch (Exception e) {
			Log.e("TouchView", "TouchView load image error...", e);

		}
		fitBitmap();
		invalidate();
	}

	private void drawBorder(Canvas canvas) {
		if (canvas == null) {
			canvas = new Canvas();
		}
		// Moves the local point (50, 50) to (touchX, touchY - radius), so the lens sits one radius
		// above the finger.
		canvas.translate(touchX - 50, touchY - 50 - radius);
		canvas.clipPath(borderPath);
		canvas.drawColor(Color.rgb(255, 0, 255));
	}

	private void loadFromDrawable(Drawable drawable) {
		try {
			// Only a BitmapDrawable works; any other type throws ClassCastException, which is
			// logged, and bitmap stays unchanged.
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} catch (Exception e) {
			Log.e("TouchView", "TouchView load image error...", e);
		}
		fitBitmap();
		invalidate();
	}

	private void loadFromUri(Uri uri) {
		if (uri != null) {
			String scheme = uri.getScheme();
			// android.resource URIs are only logged, so no image is loaded for them.
			if (ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
				Log.e("TouchView", "Unable to open content: " + uri);
			} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)
					|| ContentResolver.SCHEME_FILE.equals(scheme)) {
				try {
					InputStream in = context.getContentResolver()
							.openInputStream(uri);
					try {
						bitmap = (BitmapFactory.decodeStream(in));
					} finally {
						if (in != null) {
							in.close();
						}
					}
				} catch (IOException e) {
					Log.e("TouchView", "Unable to open content: " + uri, e);
				}
			} else {
				// Any other scheme, or none, is passed as a file path to Drawable.createFromPath.
				try {
					bitmap = ((BitmapDrawable) Drawable.createFromPath(uri
							.toString())).getBitmap();
				} catch (Exception e) {
					Log.e("TouchView", "Unable to open content: " + uri, e);
				}
			}
		}
		fitBitmap();
		invalidate();
	}

	private float clampScale(float scale) {
		float[] values = new float[9];
		matrix.getValues(values);
		// checks if we are trying to scale beyond our set min or max scale
		float ratio = Math.abs(values[Matrix.MSCALE_X])
				+ Math.abs(values[Matrix.MSKEW_X]);
		// Example: with bounds 0.5 and 2, a current ratio of 1.5 and a requested 2, the product 3
		// is too high, so 2 / 1.5 ≈ 1.33 is returned and the total lands on 2.
		if (ratio * scale < minBoundScale) {
			return minBoundScale / ratio;
		} else if (ratio * scale > maxBoundScale) {
			return maxBoundScale / ratio; // returns factor needed to scale
											// current ratio to the max ratio
		} else {
			return scale;
		}
	}

	private void drawMagnified(Canvas canvas) {

		if (canvas == null) {
			canvas = new Canvas();
		}
		// No save or restore happens between drawBorder and this call, so this clip builds on
		// drawBorder's translation and the inner circle shares the border's centre.
		canvas.clipPath(clipPath);
		canvas.translate(
				50 - touchX * magnifierScale, radius * magnifierScale + 50
						- touchY * magnifierScale);
		canvas.drawBitmap(bitmap, savedMatrix, null);
	}

	private void moveImage(MotionEvent event) {
		// In lock mode a touch only repositions the magnifier; the image matrix stays fixed.
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
	}

	private void onSingleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each move restarts from this saved state and translates by the total offset from the
			// down point.
			savedMatrix.set(matrix);
			downPoint.set(event.getX(), event.getY());
			break;

		case MotionEvent.ACTION_MOVE:
			// After a pinch, zooming stays true until the last finger lifts, so the remaining
			// finger cannot start a pan.
			if (!zooming) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - downPoint.x, event.getY()
						- downPoint.y);
				invalidate();
			}
			break;

		case MotionEvent.ACTION_UP:
			zooming = false;
			break;

		default:
			break;
		}
	}

	private void onMultiTouch(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			zooming = true;
			// lastSpan is not updated during moves, so every scale is relative to the span at
			// pointer-down.
			lastSpan = spacing(event);
			// Spans of 10 px or less do not refresh the saved matrix.
			if (lastSpan > 10f) {
				savedMatrix.set(matrix);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float newSpan = spacing(event);
			if (newSpan > 10f) {
				// Example: a down span of 100 and a current span of 150 give 1.5, applied to the
				// saved matrix about the fingers' midpoint.
				float scale = newSpan / lastSpan;
				matrix.set(savedMatrix);
				// Clamping runs after the reset to savedMatrix, so the bounds are checked against
				// the scale at gesture start.
				scale = clampScale(scale);
				updateMidPoint(event);
				matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				invalidate();
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			break;
		}

	}

	private void updateMidPoint(MotionEvent event) {
		midPoint.x = (event.getX(0) + event.getX(1)) / 2;
		midPoint.y = (event.getY(0) + event.getY(1)) / 2;
	}

	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1; offsets of 3 and 4 give 5.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 初始化
	private void initDisplay() {
		// The context must be an Activity, or the window-manager cast below fails.
		maxScale = 2;
		radius = 70;
		magnifierScale = 2;
		maxScale = 4;
		displayMetrics = new DisplayMetrics();
		clipPath = new Path();
		borderPath = new Path();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		resetState();
	}

	private void resetState() {
		imageWidth = 0;
		imageHeight = 0;
		touchX = 0;
		touchY = 0;
		baseScale = 1.f;
		lastSpan = 0;
		locked = false;
		zooming = false;
		// A new identity matrix drops any earlier pan, zoom or rotation; minBoundScale and
		// maxBoundScale are not reset here.
		matrix = new Matrix();
		downPoint = new PointF();
		midPoint = new PointF();
		savedMatrix = new Matrix();
	}

	private void fitBitmap() {
		if (bitmap != null) {
			imageHeight = bitmap.getHeight();
			imageWidth = bitmap.getWidth();

			minBoundScale = 1.0f;
			/**
			 * 让高或宽不超过屏幕
			 */
			float bestFitScale = Math.min((float) displayMetrics.heightPixels
					/ imageHeight,
					(float) displayMetrics.widthPixels / imageWidth);
			// Example: a 1080 by 1920 screen and a 2160 by 1920 image give min(1, 0.5) = 0.5, so
			// the image is drawn at half size, minBoundScale is 0.5, and with maxScale 4
			// maxBoundScale is 2.
			if (bestFitScale < 1.0f) {
				matrix.setScale(bestFitScale, bestFitScale);
				minBoundScale = bestFitScale;
			}
			maxBoundScale = maxScale * minBoundScale;
		}
	}

	private void computeCenter() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Maps the bitmap's centre (imageWidth / 2, imageHeight / 2) through the matrix, so rotate
		// and zoom pivot on where that centre is drawn.
		midPoint.x = (imageWidth * values[Matrix.MSCALE_X] +
				imageHeight * values[Matrix.MSKEW_X]) / 2;
		midPoint.x += values[Matrix.MTRANS_X];
		midPoint.y = (imageWidth * values[Matrix.MSKEW_Y] +
				imageHeight * values[Matrix.MSCALE_Y]) / 2;
		midPoint.y += values[Matrix.MTRANS_Y];
	}

	private void recycleBitmap() {
		if (bitmap != null) {
			// The reference is cleared so onDraw and handleTouch treat the view as empty.
			bitmap.recycle();
			bitmap = null;
		}
	}

	private void centerImage() {
		float[] values = new float[9];
		matrix.getValues(values);
		// Only the x scale is read; example: an 800 px wide image at scale 1 in a 1080 px view
		// moves right by 140.
		float ratio = values[Matrix.MSCALE_X];
		float h = ratio * imageHeight;
		float w = ratio * imageWidth;
		matrix.postTranslate((viewWidth - w) / 2, (viewHeight - h) / 2);
	}

	public void unlock() {
		locked = false;
	}

	public void rotate(float angle) {
		computeCenter();
		// Rotates about the drawn image centre, even while locked.
		matrix.postRotate(angle, midPoint.x, midPoint.y);
		invalidate();
	}

	public void zoom(float scale, float duration) {
		if (!locked) {
			computeCenter();
			scale = clampScale(scale);
			matrix.postScale(scale, scale, midPoint.x, midPoint.y);
			invalidate();
		}
	}

	public boolean handleTouch(MotionEvent event) {
		// Without an image the event is still reported as consumed.
		if (bitmap == null) {
			return true;
		}

		if (locked) {
			moveImage(event); // 放大镜移动
		} else if (event.getPointerCount() == 1) {
			onSingleTouch(event);
		} else if (event.getPointerCount() == 2) {
			onMultiTouch(event);
		}
		return true;
	}

	public void lock() {
		if (!locked) {
			locked = true;

			float[] values = new float[9];
			matrix.getValues(values);
			// Records the x scale at lock time; repeated calls while locked keep the first value.
			baseScale = values[Matrix.MSCALE_X];
		}
	}

	public void fillView() {
		if (!locked) {
			resetState();
			// A bitmap must already be set here.
			imageHeight = bitmap.getHeight();
			imageWidth = bitmap.getWidth();
			float heightRatio = (float) viewHeight / imageHeight;
			float widthRatio = (float) viewWidth / imageWidth;
			// Width and height are stretched independently, so a 500 by 500 image in a 1000 by 500
			// view gets scale 2 by 1, using the size captured on the first layout.
			matrix.setScale(widthRatio, heightRatio);
			invalidate();
		}
	}

	public void fitCenter() {
		if (!locked) {
			resetState();
			imageHeight = bitmap.getHeight();
			imageWidth = bitmap.getWidth();
			// Rebuilds the screen fit and bounds on the fresh matrix, then centres the result in
			// the view.
			fitBitmap();
			centerImage();
			invalidate();
		}
	}

	public void recycle() {
		recycleBitmap();
	}

	public float getCurrentScale() {
		float[] values = new float[9];
		matrix.getValues(values);
		float x = values[Matrix.MSCALE_X];
		float y = values[Matrix.MSKEW_X];
		// After a 90 degree rotation the scale entry is 0 and the skew entry carries the scale.
		if (x == 0) {
			x = y;
		}
		return Math.abs(x);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, null);
		if (locked) {
			// Overwritten on every locked draw; scaling about the origin multiplies positions by
			// magnifierScale, which drawMagnified's translation offsets.
			savedMatrix.set(matrix);
			savedMatrix.postScale(magnifierScale, magnifierScale);
			drawBorder(canvas);
			drawMagnified(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!layoutDone) {
			viewHeight = getHeight();
			viewWidth = getWidth();
			centerImage();
			layoutDone = true;
		}
	}

	public void setImageBitmap(Bitmap bitmap) {
		resetState();
		// The previous bitmap is recycled before the new one is stored, so callers must stop using
		// the old one.
		recycleBitmap();
		this.bitmap = bitmap;
		fitBitmap();
		invalidate();
	}

	public void setImageDrawable(Drawable drawable) {
		resetState();
		recycleBitmap();
		loadFromDrawable(drawable);
		invalidate();
	}

	public void setImageResource(int id) {
		resetState();
		recycleBitmap();
		loadFromResource(id);
		invalidate();
	}

	public void setImageURI(Uri uri) {
		resetState();
		recycleBitmap();
		loadFromUri(uri);
		fitBitmap();
		invalidate();
	}

	public void setMagnifierRadius(float radius) {
		this.radius = radius;
		this.clipPath.reset();
		this.borderPath.reset();
		// The border stays 5 px larger than the lens.
		clipPath.addCircle(50, 50, this.radius, Path.Direction.CW);
		borderPath.addCircle(50, 50, this.radius + 5, Path.Direction.CCW);
		invalidate();
	}

	public void setMagnifierScale(float scale) {
		magnifierScale = scale;
		invalidate();
	}

	public void setMaxScale(float maxScale) {
		this.maxScale = maxScale;
		// Only the bound changes and the current scale is left alone; minBoundScale 0.5 with
		// maxScale 6 gives 3.
		maxBoundScale = this.maxScale * minBoundScale;
		invalidate();
	}
}
