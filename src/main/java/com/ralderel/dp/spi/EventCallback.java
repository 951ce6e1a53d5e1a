/*
 * Carries a payload set through setPayload, plus an error message.
 */
package com.ralderel.dp.spi;

public interface EventCallback {
    void setPayload(Object payload);

    String getErrorMessage();
}
