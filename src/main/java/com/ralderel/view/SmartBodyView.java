package com.ralderel.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A body picture (front or back) for the symptom self-check. A tap on a body part sends
 * String[]{code, name} of that part to the handler as the message object.
 */
public class SmartBodyView extends ImageView {

	/** Parts by height: code, name, top and bottom as fractions of the view height. */
	private static final Object[][] PARTS = {
			{ "Head", "头部", 0f, 0.15f },
			{ "Neck", "颈部", 0.15f, 0.2f },
			{ "Chest", "胸部", 0.2f, 0.38f },
			{ "Abdomen", "腹部", 0.38f, 0.52f },
			{ "Pelvis", "盆腔", 0.52f, 0.6f },
			{ "LowerLimb", "下肢", 0.6f, 1.01f } };
	/** Beside the trunk (left and right quarter of the width) from the chest to the pelvis. */
	private static final String[] ARM = { "UpperLimb", "上肢" };

	private Handler handler;

	public SmartBodyView(Context context) {
		super(context);
	}

	public SmartBodyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBodyImage(int resId) {
		setImageResource(resId);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && handler != null && getWidth() > 0 && getHeight() > 0) {
			String[] part = partAt(event.getX() / getWidth(), event.getY() / getHeight());
			if (part != null) {
				handler.obtainMessage(0, part).sendToTarget();
			}
		}
		return true;
	}

	protected String[] partAt(float fx, float fy) {
		if (fy >= 0.2f && fy < 0.6f && (fx < 0.25f || fx > 0.75f)) {
			return new String[] { ARM[0], ARM[1] };
		}
		for (Object[] part : PARTS) {
			if (fy >= (Float) part[2] && fy < (Float) part[3]) {
				return new String[] { (String) part[0], (String) part[1] };
			}
		}
		return null;
	}
}
