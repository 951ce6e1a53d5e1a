/*
 * EditText that keeps a search icon on the left and a clear icon on the right. Text edits show the
 * clear icon while the field has text. Losing focus hides the icon, and gaining focus shows it
 * again when there is text. Listeners the view registers on itself do this toggling, and a touch
 * released over the clear icon's horizontal band empties the field.
 */
package com.ralderel.drug.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralderel.drug.AppResources;

/**
 *
 * 自定义可清空文本的文本框控件
 */

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;         //清空的Icon
    private Drawable searchIcon;        //搜索的Icon

    /**
     * @param context 上下文信息
     */
    public ClearEditText(Context context) {
        this(context, null);
    }

    /**
     * @param context 上下文信息
     * @param attrs   视图属性
     */
    public ClearEditText(Context context, AttributeSet attrs) {
        // Passing editTextStyle keeps the platform's default EditText look when the view is
        // inflated from XML.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    /**
     * @param context      上下文信息
     * @param attrs        视图属性
     * @param defStyleAttr 默认样式属性
     */
    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables();
    }

    /**
     * 初始化Icon
     */
    private void initDrawables() {
        // Index 2 is the right drawable and index 0 the left; drawables set in XML are kept,
        // otherwise the bundled icons are used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(AppResources.DrawableIds.pic_edit_cancel);
        }
        // setCompoundDrawables draws each drawable with its current bounds, so each icon is sized
        // to its intrinsic size here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());

        searchIcon = getCompoundDrawables()[0];
        if (searchIcon == null) {
            searchIcon = getResources().getDrawable(AppResources.DrawableIds.pic_edit_search);
        }
        searchIcon.setBounds(0, 0, searchIcon.getIntrinsicWidth(), searchIcon.getIntrinsicHeight());

        setClearIconVisible(false);
        // The view registers itself as its own focus listener, so a later setOnFocusChangeListener
        // call replaces it and stops the focus-based toggling.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 文本改变后调用方法
     */
    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 文本改变时根据内容显示或隐藏清空Icon
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, including setText("") after a tap on the icon, which hides the icon
        // again.
        setClearIconVisible(s.length() > 0);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }


    /**
     * 焦点改变后显示Icon处理流程
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除Icon是否可见
     *
     * @param visible true 可见，false 不可见
     */
    protected void setClearIconVisible(boolean visible) {
        // Top and bottom drawables are kept, the left is reset to searchIcon, and the right is set
        // or cleared.
        Drawable clearIconTmp = visible ? clearIcon : null;
        setCompoundDrawables(searchIcon, getCompoundDrawables()[1], clearIconTmp, getCompoundDrawables()[3]);
    }


    /**
     * Icon点击事件的处理方法
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right drawable is non-null only while the clear icon shows, so taps do nothing while
        // it is hidden.
        if (getCompoundDrawables()[2] != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The hit test checks x only: with width 400, right padding 16 and a 48-wide icon,
                // x must lie strictly between 336 and 384.
                boolean touchble = event.getX() > (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchble) {
                    setText("");
                }
            }
        }

        // The event is always passed on, so normal cursor and focus handling still happens after
        // clearing.
        return super.onTouchEvent(event);
    }
}
