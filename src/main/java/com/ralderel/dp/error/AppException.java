/*
 * Holds an error message with a display level rather than being a throwable type. All four
 * constructors end in the (String, ErrorLevel) one, which swaps a null or empty message for a
 * fixed fallback text and logs the result under the class's simple name. Constructors that take no
 * level use ALERT.
 */
package com.ralderel.dp.error;

import com.ralderel.core.util.StringUtils;
import com.ralderel.media.LogUtils;

/**
* 应用异常类
*/
public class AppException {
    private static final String TAG = AppException.class.getSimpleName();
    private String message;
    
    public ErrorLevel getLevel() {
        return level;
    }

    private ErrorLevel level;
    public String getMessage() {
        return message;
    }
    public AppException(String message) {
        this(message, ErrorLevel.ALERT);
    }

    public AppException(String message, ErrorLevel level) {
        this.message = StringUtils.isNullOrEmpty(message) ? "未知的错误！" : message;
        this.level = level;
        LogUtils.error(TAG, this.message);
    }

    public AppException(Throwable cause) {
        this(cause, ErrorLevel.ALERT);

    }

    public AppException(Throwable cause, ErrorLevel level) {
        // A null cause, or a cause whose message is null, gets the same fallback text here. An
        // empty cause message is replaced later by the String constructor.
        this((cause!=null && cause.getMessage()!=null) ? cause.getMessage() : "未知的错误！", level);
    }

    //错误提示级别
    public enum ErrorLevel {
        HINT,
        ALERT,
        PROMPT
    }
}
