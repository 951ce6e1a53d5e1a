package com.ralderel.drug.error;

import com.ralderel.core.util.StringUtils;

/**
 *
 * 错误消息类，记录错误信息等级和内容
 */

public class ErrorMessage {
    private String message;
    private ErrorLevel level;

    public enum ErrorLevel {
        /**
         * 提示
         */
        HINT,
        /**
         * 警告
         */
        ALERT,
        /**
         * 信息
         */
        PROMPT
    }

    /**
     * @param message 错误信息
     * @param level   错误等级
     */
    public ErrorMessage(String message, ErrorLevel level) {
        // Any text that StringUtils.isNullOrEmpty flags is replaced by the fixed fallback, so
        // getMessage returns the fallback instead.
        this.message = StringUtils.isNullOrEmpty(message) ? "未知的错误！" : message;
        this.level = level;
    }

    /**
     * @param e 错误信息
     */
    public ErrorMessage(Throwable e) {
        this(e, ErrorLevel.HINT);     // 默认以提示的方式给予用户提示
    }

    /**
     * @param e     错误信息
     * @param level 错误等级
     */
    public ErrorMessage(Throwable e, ErrorLevel level) {
        // An exception whose getMessage() is null, such as a bare NullPointerException, also ends
        // with the fallback text through the check above.
        this(e == null ? "未知的错误！" : e.getMessage(), level);
    }

    /**
     * @return 错误信息
     */
    public String getMessage() {
        return message;
    }
}
