/*
 * Builds a focusable PopupWindow once, with a given content view and size. showAt places it
 * relative to a parent view, and dismiss closes it only while it is showing.
 */
package com.ralderel.dp.dialog;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 管理弹出窗口
 */

public class PopupHelper {
    private PopupWindow popupWindow;
    public PopupHelper(View contentView, int width, int height) {
        popupWindow = new PopupWindow(contentView, width, height);
        // 使弹出窗口可获得焦点
        popupWindow.setFocusable(true);
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        //设置背景透明
        popupWindow.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * 显示弹出窗口
     *
     * @param view       弹出窗口的父View
     * @param gravity    View的对齐方式
     * @param x 弹出窗口的水平方向的偏移量
     * @param y 弹出窗口的垂直方向的偏移量
     */
    public void showAt(View view, int gravity, int x, int y) {
        popupWindow.showAtLocation(view, gravity, x, y);
    }

    /**
     * 窗口正在显示时将其关闭
     */
    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
