/*
 * Records finger drawing as smoothed paths over an optional centred background bitmap, and can
 * export the drawing as a cropped bitmap. Touch events call startPath, extendPath and endPath to
 * build the live path, and endPath commits it to the stroke list with the paint's current width
 * and colour. onDraw paints the background, then every committed stroke in its own width and
 * colour, then the live path with the current settings. renderBitmap finds the bounding box of the
 * background and strokes and redraws them, shifted, into a bitmap of exactly that size.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class GraffitiView extends View {
    /**
     * Stores each committed path with the width and colour it was drawn with, so later setColor or
     * setStrokeWidth calls leave earlier strokes unchanged.
     */
    private static class StrokeRecord {
      public StrokeRecord(Path path, float width, int color) {
        this.path = path;
        this.width = width;
        this.color = color;
      }

      public Path path;
      public float width;
      public int color;
    }

    private ArrayList<StrokeRecord> strokes;
    private Path path;
    private int color;
    private Paint paint;
    private float lastX;
    private float lastY;
    private float strokeWidth;

    private Bitmap background;

    /**
     * extendPath ignores moves shorter than 4 pixels on both axes, which thins the points and
     * keeps curves smooth.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * This margin goes around stroke bounds in renderBitmap so thick lines are not cut off;
     * setStrokeWidth keeps it at half the width.
     */
    private int padding = 2;

    public GraffitiView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initPaint();
    }

    public GraffitiView(Context c, AttributeSet attrs) {
        super(c, attrs);
        initPaint();
    }


    public GraffitiView(Context context) {
		super(context);
		initPaint();
	}

	/**
	 * A paint passed in is kept as is; initPaint then only copies its width and colour and skips
	 * the defaults given to a fresh paint.
	 */
	public GraffitiView(Context context, Bitmap bmpBackground, Paint paint) {
		super(context);
		this.background = bmpBackground;
		this.paint = paint;
		initPaint();
	}

	private void startPath(float x, float y) {
        this.newPath();
        this.path.moveTo(x,  y);
        this.lastX = x;
        this.lastY = y;
    }
    private void extendPath(float x, float y) {
        float dx = Math.abs(x-lastX);
        float dy = Math.abs(y-lastY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Uses the last point as the control point and the midpoint as the end, so segments
            // join smoothly. From (0,0) to (10,4) the curve ends at (5,2).
            path.quadTo(lastX,  lastY, (lastX + x)/2, (lastY + y)/2);
            lastX = x;
            lastY = y;
        }
    }
    private void initPaint() {
        if (paint == null) {
        	this.paint = new Paint();
        	this.paint.setAntiAlias(true);
        	this.paint.setStyle(Paint.Style.STROKE);
        	this.paint.setStrokeWidth(6);
        	this.padding = 3;
        	this.paint.setDither(true);
        }
        // These are cached because onDraw changes the shared paint to each committed stroke's
        // settings, and the live path is redrawn with these values.
        this.strokeWidth = this.paint.getStrokeWidth();
        this.color = this.paint.getColor();
        strokes = new ArrayList<StrokeRecord>();
    }

    private void newPath() {
        this.path = new Path();
    }
    private void commitPath() {
        // Only a path that holds at least one segment becomes a stroke; the live path is cleared
        // either way.
        if (this.path != null && !this.path.isEmpty()) {
        	this.strokes.add(new StrokeRecord(this.path, this.paint.getStrokeWidth(), this.paint.getColor()));
        }
        this.path = null;
    }
    private void endPath() {
        // The path ends at the last accepted point, so the position of the up event itself is not
        // added.
        this.path.lineTo(this.lastX, this.lastY);
        this.commitPath();
    }

  public Bitmap renderBitmap(boolean withBackground, int fillBgColor) {
    boolean hasContent = false;
    // The box starts inverted, with left and top at the maximum and right and bottom at 0, so the
    // first stroke's bounds replace it.
    Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);
    RectF rect = new RectF();

    if (withBackground && this.background != null) {
    	int bkWidth = this.background.getWidth();
    	int bkHeight = this.background.getHeight();
    	int viewWidth = this.getWidth();
    	int viewHeight = this.getHeight();
		// This is the same centring as onDraw: a 200x100 bitmap in a 400x300 view covers
		// (100,100)-(300,200).
		box.set((viewWidth - bkWidth) / 2,
				(viewHeight - bkHeight) / 2,
				(viewWidth + bkWidth) / 2,
				(viewHeight + bkHeight) / 2);
		hasContent = true;
    }

    // get bounding box
    for (StrokeRecord s : this.strokes) {
      s.path.computeBounds(rect, false);
      if (box.left > rect.left) {
        // Padding is added only when a stroke widens the box, so the edges of the background get
        // none.
        box.left = (int)rect.left - this.padding;
      }
      if (box.right < rect.right) {
        box.right = (int)rect.right + this.padding;
      }
      if (box.top > rect.top) {
        box.top = (int)rect.top - this.padding;
      }
      if (box.bottom < rect.bottom) {
        box.bottom = (int)rect.bottom + this.padding;
      }
      hasContent = true;
    }
    // With no strokes and no background the box stays inverted with a negative width, so null is
    // returned here.
    if (box.width() < 1 || box.height() < 1) {
      return null;
    }

    if (!hasContent) {
      return null;
    }

    // render bitmap
    Bitmap result = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(result);
    {
    	Paint paint = new Paint();
    	paint.setAntiAlias(true);
    	paint.setStrokeWidth(6);
    	paint.setDither(true);
    	// A fillBgColor of 0, which is transparent black, skips the fill and leaves the new bitmap
    	// transparent.
    	if (fillBgColor != 0) {
    		paint.setStyle(Paint.Style.FILL);
    		paint.setColor(fillBgColor);
    		canvas.drawColor(fillBgColor);
    		canvas.clipRect(0, 0, box.width(), box.height());
    	}
    	paint.setStyle(Paint.Style.STROKE);
    	if (withBackground && this.background != null) {
	    	int bkWidth = this.background.getWidth();
	    	int bkHeight = this.background.getHeight();
	    	int viewWidth = this.getWidth();
	    	int viewHeight = this.getHeight();
			Rect dstBox = new Rect((viewWidth - bkWidth) / 2,
							(viewHeight - bkHeight) / 2,
							(viewWidth + bkWidth) / 2,
							(viewHeight + bkHeight) / 2);
			// Shifting by the box origin maps view coordinates into the bitmap, whose (0,0) is the
			// box's top-left corner; with box.left 90, x 100 becomes 10.
			dstBox.offset(-box.left, -box.top);
			canvas.drawBitmap(this.background, null, dstBox, paint);
    	}
    	for (StrokeRecord stroke : this.strokes) {
    		paint.setColor(stroke.color);
    		paint.setStrokeWidth(stroke.width);

    		// The copy is offset so that the stored stroke keeps its view coordinates for onDraw.
    		Path path = new Path(stroke.path);
    		path.offset(-box.left, -box.top);
    		canvas.drawPath(path, paint);
    	}
    }

    return result;
  }

  /**
   * Only committed strokes count; a path still being drawn or a background does not.
   */
  public boolean isEmpty() {
    return this.strokes.size() == 0;
  }
  /**
   * The background is kept; only strokes and the live path are dropped.
   */
  public void clear() {
    this.path = null;
    this.strokes.clear();
    this.invalidate();
  }

  @Override
  protected void onDraw(Canvas c) {
    if (this.background != null) {
    	int bkWidth = this.background.getWidth();
    	int bkHeight = this.background.getHeight();
    	int viewWidth = this.getWidth();
    	int viewHeight = this.getHeight();
		Rect dstBox = new Rect((viewWidth - bkWidth) / 2,
						(viewHeight - bkHeight) / 2,
						(viewWidth + bkWidth) / 2,
						(viewHeight + bkHeight) / 2);
		// With a null paint the bitmap is drawn unscaled into a box of its own size; one larger
		// than the view gets negative offsets and is cropped.
		c.drawBitmap(this.background, null, dstBox, null);
    }
    for (StrokeRecord stroke : this.strokes) {
      this.paint.setColor(stroke.color);
      this.paint.setStrokeWidth(stroke.width);
      c.drawPath(stroke.path, this.paint);
    }
    if (this.path != null) {
      this.paint.setColor(this.color);
      this.paint.setStrokeWidth(this.strokeWidth);
      c.drawPath(this.path,  this.paint);
    }
  }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
          float x = event.getX();
          float y = event.getY();
          switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
              this.startPath(x, y);
              this.invalidate();
              break;
          case MotionEvent.ACTION_MOVE:
              this.extendPath(x, y);
              this.invalidate();
              break;
          case MotionEvent.ACTION_UP:
              this.endPath();
              this.invalidate();
              break;
          }
      // Returning true for every action keeps the view receiving the move and up events of the
      // gesture.
      return true;
    }

    public void setBackground(int drawableId) {
        Resources resources = this.getContext().getResources();
        this.background = BitmapFactory.decodeResource(resources, drawableId);
        this.invalidate();
    }

    public void setBackground(byte[] backgroundBuffer) {
        // A null or empty buffer removes the background.
        if (backgroundBuffer == null || backgroundBuffer.length == 0)
            this.background = null;
        else
            this.background = BitmapFactory.decodeByteArray(backgroundBuffer, 0, backgroundBuffer.length);
        this.invalidate();
    }

    public void setBackgroundBmp(Bitmap backgroundBmp) {
        this.background = backgroundBmp;
        this.invalidate();
    }

    /**
     * This affects the live path and strokes committed from now on; committed strokes keep their
     * recorded colour.
     */
    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(color);
    }

    public void setMaskFilter(MaskFilter maskFilter) {
        this.paint.setMaskFilter(maskFilter);
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
        this.paint.setStrokeWidth(this.strokeWidth);
        // Half the width rounded to the nearest whole number: a width of 6 gives 3, and a width of
        // 5 also gives 3.
        this.padding = (int)((float)this.strokeWidth / 2f + 0.5);
    }
}
