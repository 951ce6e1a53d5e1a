/*
 * Sizes and centers the compound drawables of a TextView. setCompoundDrawableBounds gives all four
 * drawable slots one fixed size. centerDrawableWithText waits on a Handler until the view has a
 * measured width, then sets a left drawable. It turns the free space into left padding and the
 * matching negative drawable padding, so the icon and text sit together in the middle.
 */
package com.ralderel.common.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.widget.TextView;

public class TextDrawableUtils {

	/**
	 * 给TextView中的Drawable重新设定大小
	 */
	public static void setCompoundDrawableBounds(Context context,
			TextView textView, int drawableWidth, int drawableHeight) {
		Drawable[] drawables = textView.getCompoundDrawables();
		for (int i = 0, len = drawables.length; i < len; i++) {
			Drawable drawable = drawables[i];
			if (drawable != null) {
				drawable.setBounds(0, 0, drawableWidth, drawableHeight);
			}
		}
		// Setting the array back makes the view use the changed bounds; null slots stay empty.
		textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2],
				drawables[3]);
	}

	/**
	 * 使TextViewCompoundDrawable左边和文本一起居中，上、下、右留白。前提是Drawable的边界必须是精确值
	 * 
	 * @param drawableWidth
	 *            宽，如果小于等于0则是本身大小
	 * @param drawableHeight
	 *            高，如果小于等于0则是本身大小
	 * @param space
	 *            文字和图标间的距离
	 */
	public static void centerDrawableWithText(final Context context,
			final TextView textView, final int drawableId,
			final int drawableWidth, final int drawableHeight, final int space) {

		// The no-argument Handler binds to the calling thread's Looper, so this method must be
		// called on a thread that has one.
		final Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int actualWidth = textView.getMeasuredWidth();
				// The width stays 0 until the first layout pass, so the runnable reposts itself
				// with no delay until layout gives a width.
				if (actualWidth == 0) {
					handler.postDelayed(this, 0);
				} else {
					Resources resources = context.getResources();
					Drawable drawable = resources.getDrawable(drawableId);
					int nightModelWidth = textView.getMeasuredWidth();
					int height = textView.getMeasuredHeight();
					Rect textBound = new Rect();
					TextPaint tp = textView.getPaint();
					tp.getTextBounds(textView.getText().toString(), 0,
							textView.getText().length(), textBound);
					int textWidth = textBound.width();
					int totalWidth = textWidth + drawable.getIntrinsicWidth()
							+ space;
					// Example: view 301 wide, text 100, intrinsic icon 40, space 10 gives total
					// 150, so start = 150 - 75 = 75. If the total is wider than the view, start is
					// 0. The total always uses the intrinsic width, even when drawableWidth is
					// given.
					int start = nightModelWidth < totalWidth ? 0
							: (nightModelWidth / 2 - totalWidth / 2);

					// The intrinsic size is used only when both sizes are 0 or less.
					if (drawableWidth <= 0 && drawableHeight <= 0) {
						// 等于原来的大小
						textView.setCompoundDrawablesWithIntrinsicBounds(
								drawable, null, null, null);
					} else {
						// When only one size is given, the other side falls back to the drawable's
						// intrinsic size.
						int width = drawableWidth > 0 ? drawableWidth
								: drawable.getIntrinsicWidth();
						int height2 = drawableHeight > 0 ? drawableHeight
								: drawable.getIntrinsicHeight();
						drawable.setBounds(0, 0, width, height2);
						textView.setCompoundDrawables(drawable, null, null,
								null);
					}

					// 这里是功能关键
					textView.setPadding(start, textView.getPaddingTop(), 0,
							textView.getPaddingBottom());
					// 这里是图文间的空格
					textView.setCompoundDrawablePadding(-start);
				}
			}
		}, 0);
	}
}
