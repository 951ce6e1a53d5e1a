package com.ralderel.drug.net;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast提示组件
 *
 */
public class ToastHelper {
    /**
     * 标志位：可用于调试期间关闭Toast显示
     */
    public static boolean enabled = true;

    /**
     * 显示Toast
     *
     * @param context 上下文信息
     * @param message 消息字符串
     */
    public static void show(Context context, CharSequence message) {
        // When enabled is false the call does nothing. Callers must be on a thread with a Looper,
        // which Toast.makeText requires.
        if (enabled)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
