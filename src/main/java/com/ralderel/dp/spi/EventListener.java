/*
 * Single-method listener that receives an EventCallback in onEvent.
 */
package com.ralderel.dp.spi;

public interface EventListener {
    void onEvent(EventCallback callback);
}
