/*
 * A HorizontalScrollView that reports every touch to a listener and lets that listener veto the
 * scroll-change callback. Without a listener, it behaves like its parent.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ExtHorizontalScrollView extends HorizontalScrollView
{
	private ScrollListener scrollListener;
	
	public ExtHorizontalScrollView(Context context) {
		super(context);
	}
	
	public ExtHorizontalScrollView(Context context, AttributeSet attrs){
	      super(context,attrs);
	}
	public ExtHorizontalScrollView(Context context, AttributeSet attrs,int defStyley){
	     super(context,attrs,defStyley);
	}

	/**
	 * The listener sees every change; returning true from interceptScroll skips only the
	 * superclass callback.
	 */
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		boolean canScroll = true;
		if(scrollListener!=null) {
			canScroll = !scrollListener.interceptScroll(this, l, t, oldl, oldt);
		}
		if(canScroll)
			super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(scrollListener!=null) {
			scrollListener.onTouched(this);
		}
		return super.onTouchEvent(ev);
	}

	public void setOnScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}
	
    public interface ScrollListener{
		  void onTouched(ExtHorizontalScrollView v);
		  boolean interceptScroll(ExtHorizontalScrollView v, int l, int t, int oldl, int oldt);
	}
}
