/*
 * Measures an ExpandableListView at the full height of all its rows and adds 20 pixels below them.
 */
package com.ralderel.view;

import android.content.Context;
import android.widget.ExpandableListView;

/**
 * 高度根据内容自适应
 */
public class ExpandableListHeightView extends ExpandableListView {
	public ExpandableListHeightView(Context context) {  
        super(context);  
    }  
  
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
        // A huge AT_MOST size lets every row be measured; shifting right by 2 keeps the value
        // clear of the spec's mode bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);  
        super.onMeasure(widthMeasureSpec, expandSpec);  
        int hight = getMeasuredHeight();
        setMeasuredDimension(this.getMeasuredWidth(), hight+20);
    }  
}
