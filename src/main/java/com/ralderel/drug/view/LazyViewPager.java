package com.ralderel.drug.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 *
 * 药品详情的分页控件；页面切换监听沿用ViewPager的OnPageChangeListener
 */

public class LazyViewPager extends ViewPager {

    /**
     * @param context 上下文信息
     */
    public LazyViewPager(Context context) {
        super(context);
    }

    /**
     * @param context 上下文信息
     * @param attrs   视图属性
     */
    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
