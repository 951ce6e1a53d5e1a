/*
 * ScrollView that hands each touch event to every registered GestureDetector before its normal
 * dispatch and always reports the event as handled.
 */
package com.ralderel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class CompositeScrollView extends ScrollView {
	
	private List<GestureDetector> gestureDetectors;

	public CompositeScrollView(Context context) {
		super(context);
	}

	public CompositeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompositeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * With clear set, earlier detectors are dropped so the new one is the only one.
	 */
	public void addGestureDetector(GestureDetector gestureDetector, boolean clear) {
		if (gestureDetectors == null) {
			gestureDetectors = new ArrayList<GestureDetector>();
		} 
		if (clear) {
			gestureDetectors.clear();
		} 
		gestureDetectors.add(gestureDetector);
	}
	
	protected void dispatchToDetectors(MotionEvent ev) {
		if (gestureDetectors != null) {
			for (GestureDetector detector : gestureDetectors) {
				detector.onTouchEvent(ev);
			}
		} 
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		dispatchToDetectors(ev);
		super.dispatchTouchEvent(ev);
		// Returning true keeps the rest of each gesture coming here even when super did not
		// consume it.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Appends without clearing, so repeated calls add detectors.
	 */
	public void setGestureDetector(GestureDetector gestureDetector) {
		addGestureDetector(gestureDetector, false);
	}
	
}
