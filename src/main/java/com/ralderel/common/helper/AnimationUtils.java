package com.ralderel.common.helper;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

	/**
	 * A rotation about the view's centre.
	 *
	 * @param repeatCount times to repeat after the first run (Animation.INFINITE for ever)
	 * @param fillAfter keep the end angle when it stops
	 */
	public static Animation createRotateAnimation(float fromDegrees, float toDegrees, long duration,
			int repeatCount, boolean fillAfter) {
		RotateAnimation anim = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		anim.setRepeatCount(repeatCount);
		anim.setFillAfter(fillAfter);
		return anim;
	}
}
