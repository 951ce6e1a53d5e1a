/*
 * Arranges radio buttons left to right in rows that wrap when the next child would run past the
 * width. onMeasure and onLayout repeat the same walk over the visible children, so the two must
 * stay in step.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		final int width = r - l;

		int xPos = 0;
		int lineNum = 0;
		int yPos = 0;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				xPos += childWidth;
				yPos = childHeight * (lineNum + 1);
				// With width 300 and children 120 by 40, the third child makes xPos 360, so it
				// restarts at 120 on row 1 with yPos 80 and is laid out at (0,40)-(120,80).
				if (xPos > width) {
					xPos = childWidth;
					lineNum++;
					yPos = childHeight * (lineNum + 1);
				}

				child.layout(xPos - childWidth, yPos - childHeight, xPos, yPos);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

		final int count = getChildCount();

		final int width = widthSize;

		int xPos = 0;
		int lineNum = 0;
		int yPos = 0;

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// A spec of 0 is UNSPECIFIED, so each child takes its natural size whatever the
				// group width.
				child.measure(0, 0);
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();

				xPos += childWidth;
				yPos = childHeight * (lineNum + 1);
				if (xPos > width) {
					xPos = childWidth;
					lineNum++;
					yPos = childHeight * (lineNum + 1);
				}
			}
		}

		// The height is the bottom of the last visible child, or 0 when no child is visible.
		this.setMeasuredDimension(width, yPos);
	}

}
