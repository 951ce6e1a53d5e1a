/*
 * Builds alpha animations for fading views; fadeIn and fadeOut read the shared static duration, in
 * milliseconds, at call time, so changing it affects every later call.
 */
package com.ralderel.media;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FadeAnimations {
    public static int duration = 200;
    
    public static Animation createAlphaAnimation(float fromAlpha, float toAlpha, long duration) {
    	Animation fadeAnimation = new AlphaAnimation(fromAlpha, toAlpha);
    	fadeAnimation.setDuration(duration);
		return fadeAnimation;
    }
    
    public static Animation fadeOut() {
        return createAlphaAnimation(1.0f, 0.0f, duration);
    }
    
    public static Animation fadeIn() {
        return createAlphaAnimation(0.0f, 1.0f, duration);
    }
}
