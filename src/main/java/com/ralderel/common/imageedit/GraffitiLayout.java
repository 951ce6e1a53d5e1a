/*
 * A RelativeLayout that calls a single registered listener after every layout pass, once its
 * children have been positioned.
 */
package com.ralderel.common.imageedit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class GraffitiLayout extends RelativeLayout
{
	public interface LayoutChangeListener{
		public void notifyLayoutChanged();
	}

	private LayoutChangeListener layoutListener;
	public GraffitiLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The super call comes first so the listener sees the final child bounds; with no listener
		// set, layout runs unchanged.
		super.onLayout(changed, l, t, r, b);
		if (null!=layoutListener)
			layoutListener.notifyLayoutChanged();
	}
    
    public void setOnLayoutChangedListener(LayoutChangeListener listener){
    	this.layoutListener = listener;
    }
}
