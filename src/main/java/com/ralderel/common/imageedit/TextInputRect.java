/*
 * Text field that, once focused, stops handling touches as a normal EditText and turns drags into
 * move or resize callbacks. While selected it draws a yellow frame around itself. Focus sets the
 * selected flag and reports it through the pinned listener. A touch-down picks move or resize by
 * where it lands, and each move sends deltas in raw screen coordinates to the matching listener.
 */
package com.ralderel.common.imageedit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 文字编辑输入框
 */
public class TextInputRect extends EditText {
	/**
	 * Always equal to the current focus state, as set in onFocusChanged.
	 */
	private boolean selected = false;
	private boolean dragging;
	/**
	 * True when the press began within 30 px of the left side; such a drag mirrors dx into a width
	 * change and also moves the box.
	 */
	private boolean leftEdge;
	private Paint paint;
	private Rect frame = new Rect();
	/**
	 * Raw screen coordinates of the last handled point, so deltas stay correct while the view
	 * itself moves under the finger.
	 */
	private int lastRawX;
	private int lastRawY;

	public interface MoveListener {
		void onMove(int dx, int dy);
	}
	
	public interface ResizeListener {
		void onResize(int dx, int dy);
	}
	
	public interface PinnedListener {
		void onPinnedChanged(boolean pinned);
	}

	private MoveListener moveListener;
	private ResizeListener resizeListener;
	private PinnedListener pinnedListener;

	/**
	 * 构造函数
	 */
	public TextInputRect(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.YELLOW);
		paint.setDither(true);
	}
	
	/**
	 * 是否虚线框
	 */
	private void setDashLine(boolean flag) {
		// Dashes of 10 px on and 20 px off, shown while an edge is being resized.
		if(flag)
			paint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
		else
			paint.setPathEffect(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (selected) {
			frame.left = 0;
			frame.top = 0;
			frame.right = frame.left + getWidth();
			frame.bottom = frame.top + getHeight();
			canvas.drawRect(frame, paint);
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused)
			selected = true;
		else
			selected = false;
		if (pinnedListener != null)
			pinnedListener.onPinnedChanged(selected);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		// Unselected, touches reach the EditText normally so a tap can focus it; once selected,
		// every event is consumed here and true is returned.
		if (!selected) {
			result = super.onTouchEvent(event);
		} else {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				lastRawX = (int) event.getRawX();
				lastRawY = (int) event.getRawY();

				// 中间区域拖动，两侧边缘调整大小
				int x = (int) event.getX();
				leftEdge = x < 30;
				// The middle band drags the box, e.g. x from 30 to 170 on a box 200 px wide, and
				// the 30 px strips on either side resize it.
				if (x >= 30 && x <= getWidth() - 30) {
					dragging = true;
					setDashLine(false);
				} else {
					dragging = false;
					setDashLine(true);
				}

				invalidate();
				Log.d("EditTextEx", "lastX:" + lastRawX + " lastY:" + lastRawY + " x:" + event.getX() + " y:" + event.getY());
			}
				break;

			case MotionEvent.ACTION_UP:
				setDashLine(false);
				invalidate();
				break;

			case MotionEvent.ACTION_MOVE: {
				int dx = (int) event.getRawX() - lastRawX;
				int dy = (int) event.getRawY() - lastRawY;

				if (dragging) {
					if (moveListener != null)
						moveListener.onMove(dx, dy);
				} else {
					// Dragging the left edge leftwards widens the box, so the sign flips; e.g.
					// dx=-10 gives dw=10.
					int dw = leftEdge ? -dx : dx;
					int w = getWidth() + dw;
					int h = getHeight() + dy;

					// A step that would leave either side at 20 px or less is skipped, but the
					// reference point below still advances past it.
					if (w > 20 && h > 20) {
						setWidth(w);
						setHeight(h);

						// On a left-edge resize the box also shifts by dx, so its left side
						// follows the finger.
						if (leftEdge && moveListener != null)
							moveListener.onMove(dx, 0);
						if (resizeListener != null)
							resizeListener.onResize(dw, dy);
						invalidate();
						Log.d("EditTextEx", "Resize....");
					}
				}

				// Adding the applied delta gives the same result as taking the current raw point
				// after int truncation.
				lastRawX += dx;
				lastRawY += dy;
			}
				break;
			}
		}
		return result;
	}

	public void setOnMoveListener(MoveListener l) {
		moveListener = l;
	}

	public void setOnPinnedListener(PinnedListener l) {
		pinnedListener = l;
	}

	public void setOnResizeListener(ResizeListener l) {
		resizeListener = l;
	}
}
