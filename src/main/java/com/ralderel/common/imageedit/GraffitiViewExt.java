/*
 * A freehand drawing view: touch events build smoothed Paths, which are kept as Strokes and drawn
 * over a background bitmap centered at its own size. Each Stroke keeps the width and color in
 * effect when it was committed. Text items supplied through setViewList are drawn only on the next
 * onDraw after requestTextRedraw, and that pass then clears the list. renderBitmap paints the
 * background, the strokes and the text, wrapped to each item's wrap rect, into a new bitmap; that
 * bitmap is cropped to the background where the view is larger. Touch input is handled only while
 * enabled is set, and setViewList must run before renderBitmap or a pending text redraw, since
 * textItems starts null.
 */
package com.ralderel.common.imageedit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("FloatMath")
public class GraffitiViewExt extends View {
	//路径对象封装类
	private static class Stroke {
		/**
		 * Each committed stroke owns its Path, so setColor or setStrokeWidth calls made later do
		 * not restyle strokes already drawn.
		 */
		public Path path;
		public float width;
		public int color;
		public Stroke(Path path, float width, int color) {
			this.path = path;
			this.width = width;
			this.color = color;
		}
	}
	
	/**
	 * renderBitmap calls applyOffset with the background's centering offsets before it reads
	 * getWrapRect; onDraw uses getDrawRect instead.
	 */
	public interface TextItem{
		public void applyOffset(int dxx, int dyy);
		public String getText();
		public float getTextSize();
		public int getTextColor();
		public Rect getWrapRect();
		public Rect getDrawRect();
	}
	
	private Paint paint;
	private int color;
	private Path path;
	private float lastX;
	private float lastY;
	private float strokeWidth;
	private Bitmap background;
	private ArrayList<Stroke> strokes;
	private List<TextItem> textItems;
	/**
	 * enabled gates touch handling; textPending makes the next onDraw paint the text items and
	 * then discard them.
	 */
	private boolean enabled = false,textPending = false;
    /**
     * Half the stroke width rounded to the nearest integer: width 6 gives 3.
     */
    protected int halfWidth = 2;


	public GraffitiViewExt(Context context) {
		super(context);
		initPaint();
	}

	public GraffitiViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public GraffitiViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	/**
	 * A supplied paint is used as is; initPaint builds a default only when paint is null, then
	 * reads the width and color from whichever paint is in use.
	 */
	public GraffitiViewExt(Context context, Bitmap background, Paint paint) {
		super(context);
		this.background = background;
		this.paint = paint;
		initPaint();
	}

	//开始一个路径，设置起始点
	private void startStroke(float x, float y) {
		startPath();
		path.moveTo(x, y);
		lastX = x;
		lastY = y;
	}
	
	//向路径添加一个画线段
	private void extendStroke(float x, float y) {
		// Points closer than 4 px on both axes are dropped. The curve uses the last accepted point
		// as control and the midpoint to the new point as its end: last (0,0) and new (10,0) add
		// quadTo(0,0,5,0), which rounds off corners.
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);
		final float TOUCH_TOLERANCE = 4;
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			//贝塞尔画线
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			lastX = x;
			lastY = y;
		}
	}

	//开始记录画线
	private void startPath() {
		path = new Path();
	}

	//添加当前笔划
	private void commitPath() {
		// Absent or empty paths are discarded. The stroke records the paint's current width and
		// color, which setColor and setStrokeWidth keep in step with the fields.
		if (null != path && false==path.isEmpty()){
			strokes.add(new Stroke(path, paint.getStrokeWidth(), paint.getColor()));
		}
		// Clearing path stops onDraw from drawing it as the line in progress.
		path = null;
	}
	
	//结束画线
	private void endStroke() {
		// quadTo only reaches the midpoint, so this closes the line at the last accepted point
		// before the stroke is committed.
		path.lineTo(lastX, lastY);
		commitPath();
	}
	
	//画布相关初始化
	private void initPaint() {
		// Default brush: an anti-aliased, dithered 6 px outline, hence a halfWidth of 3.
		if(null==paint){
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
	        halfWidth = 3;
			paint.setDither(true);
		}
		strokeWidth = paint.getStrokeWidth();
		color = paint.getColor();
		// strokes is created here, so every constructor starts with no strokes.
		strokes = new ArrayList<Stroke>();
	}
	
	/**
	 * The output matches the view size unless withBackground is set and a background exists. Then
	 * each axis on which the view is larger than the bitmap is cropped to the centered bitmap
	 * span: view 400x300 and bitmap 200x300 give dx=100, rect (100,0,300,300), and a 200x300
	 * output. Returns null when either side is under 1 px, as before layout.
	 */
	public Bitmap renderBitmap(boolean withBackground, int backgroundColor) {
		Bitmap bitmap;
		Rect rect = new Rect(0, 0, getWidth(), getHeight());//矩形坐标
		int dx = 0,dy = 0;
		if (withBackground && null != this.background) {
			int bw = background.getWidth(), bh = background.getHeight();
			int vw = getWidth(), vh = getHeight();
			int left=0,top=0,right=vw,bottom=vh;
			if(vw>bw){
				dx = (vw-bw)/2;
				left = (vw-bw)/2;
				right = (vw+bw)/2;
			}
			if(vh>bh){
				dy = (vh-bh)/2;
				top = (vh-bh)/2;
				bottom = (vh+bh)/2;
			}
			rect.set(new Rect(left,top,right,bottom));
		}
		if (rect.width()>=1 && rect.height()>=1){
			bitmap = Bitmap.createBitmap(rect.width(),rect.height(),Bitmap.Config.ARGB_4444);
		}else{
			return null;
		}
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(6);
		paint.setDither(true);
		// A backgroundColor of 0 leaves the ARGB_4444 bitmap transparent; any other value fills it
		// first.
		if(0!=backgroundColor){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(backgroundColor);
            canvas.drawColor(backgroundColor);
            canvas.clipRect(0, 0, rect.width(), rect.height());
		}
		paint.setStyle(Paint.Style.STROKE);
		if (withBackground && null != this.background) {
			int bw = background.getWidth(), bh = background.getHeight();
			// Same centered placement as onDraw, shifted by the crop origin; in the example above
			// the bitmap lands at (0,0,200,300).
			Rect dstRect = new Rect((getWidth()-bw)/2-rect.left,(getHeight()-bh)/2-rect.top,(getWidth()+bw)/2-rect.left,(getHeight()+bh)/2-rect.top);
			canvas.drawBitmap(this.background, null, dstRect, paint);
		}
		for (Stroke stroke : strokes) {
			paint.setColor(stroke.color);
			paint.setStrokeWidth(stroke.width);
			// The path is copied so that shifting it into crop coordinates leaves the stored
			// stroke unchanged.
			Path offsetPath = new Path(stroke.path);
			offsetPath.offset(-rect.left, -rect.top);
			canvas.drawPath(offsetPath, paint);
		}
		//自绘控件
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.FILL);
		for(TextItem item:textItems){
			paint.setTextSize(item.getTextSize());
			paint.setColor(item.getTextColor());
			String strText = item.getText();//要写入的文字
			item.applyOffset(dx, dy);//当绘制位图,将控件坐标转换为以控件左上为0,0坐标.
			Paint.FontMetrics fm = paint.getFontMetrics();//用于行高计算
		    // Line height runs from the font's top to its descent, plus 2 px of spacing.
		    int lineHeight = (int)Math.ceil(fm.descent - fm.top) + 2;//计算文字绘制行高
		    int begin = 0,line=0;
		    // A line breaks where the run from begin goes from narrower than the wrap width to at
		    // least that width. With a width of 100, if chars begin..i measure 95 and begin..i+1
		    // measure 105, the chars before i are drawn and i starts the next line.
		    for(int i=0;i<strText.length()-1;i++){
		    	if(paint.measureText(strText, begin, i)<item.getWrapRect().width() && paint.measureText(strText, begin, i+1)>=item.getWrapRect().width()){
		    		canvas.drawText(strText,begin,i,item.getWrapRect().left,item.getWrapRect().top+lineHeight*line,paint);
		    		line++;
		    		begin = i;
		    	}
		    }
		    // Draws whatever remains after the last break on the final line.
		    if(begin<strText.length()){
		    	canvas.drawText(strText,begin,strText.length(),item.getWrapRect().left,item.getWrapRect().top+lineHeight*line,paint);
		    }
		}
		return bitmap;
	}
	
	/**
	 * Text shows only in the next onDraw pass after this call; items must be supplied again for
	 * later passes.
	 */
	public void requestTextRedraw(){
		textPending = true;
		invalidate();
	}
	
	public int getColor() {
		return color;
	}
	
	public boolean getEnabled(){
		return enabled;
	}
	
	public float getStrokeWidth() {
		return strokeWidth;
	}
	
	//重绘函数
	protected void onDraw(Canvas canvas) {
		// The background is drawn at its own size, centered and unscaled, so it can overhang a
		// smaller view.
		if(null!=background){
			int bw = background.getWidth(), bh = background.getHeight();
			int vw = getWidth(), vh = getHeight();
			Rect rect = new Rect((vw-bw)/2,(vh-bh)/2,(vw+bw)/2,(vh+bh)/2);//矩形坐标
			canvas.drawBitmap(background, null, rect, null);
		}
		for (Stroke stroke : strokes) {
			paint.setColor(stroke.color);
			paint.setStrokeWidth(stroke.width);
			canvas.drawPath(stroke.path, paint);
			//以路径的形式画线
		}

		// The stroke still being drawn uses the current color and width fields rather than a
		// recorded snapshot.
		if (path != null) {
			paint.setColor(color);
			paint.setStrokeWidth(strokeWidth);
			canvas.drawPath(path, paint);
		}
		if(true==textPending){
			// The style is saved so that freehand strokes go back to outline after the text is
			// filled.
			Paint.Style oldStyle = paint.getStyle();
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			for(TextItem item:textItems){
				paint.setTextSize(item.getTextSize());
				paint.setColor(item.getTextColor());
				canvas.drawText(item.getText(),item.getDrawRect().left,item.getDrawRect().top,paint);
			}
			// This clears the caller's own list, since setViewList keeps the reference.
			textItems.clear();
			textPending = false;
			paint.setStyle(oldStyle);
		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	//处理touch事件
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled leaves the event to other handlers.
		if(!enabled){
			return false;
		}
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startStroke(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			extendStroke(x, y);
			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			endStroke();
			invalidate();
			break;
		}
		return true;
	}
	
	public void setBackground(int resId) {
		// Decodes on the calling thread and replaces any previous background.
		this.background = BitmapFactory.decodeResource(getContext().getResources(), resId);
		invalidate();
	}

	public void setBackground(byte[] byteArr) {
		// A null or empty array clears the background; bytes that BitmapFactory cannot decode also
		// give null.
		if (null == byteArr || byteArr.length == 0)
			this.background = null;
		else
			this.background = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
		invalidate();
	}

	// 设置画布背景图片
	public void setBackgroundBmp(Bitmap bmp) {
		this.background = bmp;
		invalidate();
	}
	
	//setter函数，设置画布颜色等属性
	public void setColor(int color) {
		// Applies only to strokes started after this call; committed strokes keep their recorded
		// color.
		this.color = color;
		paint.setColor(color);
	}
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

	public void setMaskFilter(MaskFilter maskFilter) {
		paint.setMaskFilter(maskFilter);
	}

	public void setStrokeWidth(float width) {
		strokeWidth = width;
		paint.setStrokeWidth(strokeWidth);
        // Rounds half up: width 5 gives (int)(2.5+0.5)=3.
        halfWidth = (int)(strokeWidth / 2 + 0.5);
	}
	
	public void setViewList(List<TextItem> list) {
		// Held by reference, not copied, so onDraw's clear empties this same list.
		textItems = list;
	}
}
