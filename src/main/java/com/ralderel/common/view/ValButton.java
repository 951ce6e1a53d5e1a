/*
 * A Button whose drawable state carries two sets of four bit flags, viewState and viewCategory.
 * Each setter stores a changed value and calls refreshDrawableState, which makes the platform call
 * onCreateDrawableState again. There, every set bit adds one custom state attribute, so state-list
 * drawables can select on it. setText and setTextSize pass straight through to Button to meet
 * TextSettable.
 */
package com.ralderel.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.ralderel.common.ResourceIds;

public class ValButton
	extends Button implements TextSettable
{

    public ValButton(Context context)
    {
        super(context);
    }

    public ValButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ValButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void readAttributes(Context context, AttributeSet attrs)
    {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ValImageView);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++)
            a.getIndex(i);
        a.recycle();
    }

    public int getViewCategory()
    {
        return viewCategory;
    }

    public int getViewState()
    {
        return viewState;
    }

    protected int[] onCreateDrawableState(int extraSpace)
    {
        // Twelve extra slots are reserved on top of the caller's extraSpace. At most eight custom
        // states are merged, one per flag bit, so they always fit.
        int drawableState[] = super.onCreateDrawableState(extraSpace + 12);
        // Each low bit maps to one attribute. For example, viewState 5 (bits 1 and 4) merges
        // stateAttrs0 and stateAttrs2. Bits above 8 are ignored.
        if(viewState > 0)
        {
            if((viewState & 1) == 1)
                mergeDrawableStates(drawableState, stateAttrs0);
            if((viewState & 2) == 2)
                mergeDrawableStates(drawableState, stateAttrs1);
            if((viewState & 4) == 4)
                mergeDrawableStates(drawableState, stateAttrs2);
            if((viewState & 8) == 8)
                mergeDrawableStates(drawableState, stateAttrs3);
        }
        // Same bit mapping as viewState, applied to the category attributes.
        if(viewCategory > 0)
        {
            if((viewCategory & 1) == 1)
                mergeDrawableStates(drawableState, categoryAttrs0);
            if((viewCategory & 2) == 2)
                mergeDrawableStates(drawableState, categoryAttrs1);
            if((viewCategory & 4) == 4)
                mergeDrawableStates(drawableState, categoryAttrs2);
            if((viewCategory & 8) == 8)
                mergeDrawableStates(drawableState, categoryAttrs3);
        }
        return drawableState;
    }

    public void setText(String text)
    {
        super.setText(text);
    }

    public void setTextSize(int unit, float size)
    {
        super.setTextSize(unit, size);
    }

    public void setViewCategory(int viewCategory)
    {
        // The drawable state is only refreshed when the value actually changes.
        if(this.viewCategory != viewCategory)
        {
            this.viewCategory = viewCategory;
            refreshDrawableState();
        }
    }

    public void setViewState(int viewState)
    {
        if(this.viewState != viewState)
        {
            this.viewState = viewState;
            refreshDrawableState();
        }
    }

    /**
     * One single-attribute array per flag bit, in the form mergeDrawableStates takes.
     */
    private static final int stateAttrs0[] = {
        ResourceIds.Attr.hos_view_state
    };
    private static final int stateAttrs1[] = {
        ResourceIds.Attr.hos_view_state1
    };
    private static final int stateAttrs2[] = {
        ResourceIds.Attr.hos_view_state2
    };
    private static final int stateAttrs3[] = {
        ResourceIds.Attr.hos_view_state3
    };
    private static final int categoryAttrs0[] = {
        ResourceIds.Attr.hos_view_category
    };
    private static final int categoryAttrs1[] = {
        ResourceIds.Attr.hos_view_category1
    };
    private static final int categoryAttrs2[] = {
        ResourceIds.Attr.hos_view_category2
    };
    private static final int categoryAttrs3[] = {
        ResourceIds.Attr.hos_view_category3
    };
    /**
     * Both flag sets default to 0, which adds no custom states.
     */
    private int viewState;
    private int viewCategory;


}
