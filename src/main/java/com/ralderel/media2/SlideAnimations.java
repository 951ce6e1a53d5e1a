/*
 * Factory methods for translate animations that slide a view horizontally by its parent's full
 * width, or vertically to or from a pixel offset. Durations are 200 ms unless the caller supplies
 * one, and each call returns a new Animation.
 */
package com.ralderel.media2;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {

	public static Animation slideInFromRight() {
		// Starts one parent width to the right (X 1.0) and ends at the view's own place (0.0); Y
		// does not change.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(200L);
		return animation;
	}

	public static Animation slideInFromLeft() {
		// Starts one parent width to the left (-1.0) and ends in place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(200L);
		return animation;
	}

	public static Animation slideToOffsetY(float toOffsetY) {
		// Moves from the current position by toOffsetY pixels (ABSOLUTE), downward when positive
		// and upward when negative.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, toOffsetY);
		animation.setDuration(200L);
		return animation;
	}

	public static Animation slideInFromOffsetY(float fromOffsetY) {
		// Same as slideInFromOffsetTimed with the 200 ms the other factories use.
		return slideInFromOffsetTimed(fromOffsetY, 200L);
	}

	public static Animation slideInFromOffsetTimed(float fromOffsetY, long duration) {
		// Starts fromOffsetY pixels away vertically and ends at the view's own place.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.ABSOLUTE, fromOffsetY,
				Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(duration);
		return animation;
	}

	public static Animation slideOutToLeft() {

		// Ends one parent width to the left, fully past the parent's left edge.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(200L);
		return animation;
	}

	public static Animation slideOutToRight() {

		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		animation.setDuration(200L);
		return animation;
	}

}
