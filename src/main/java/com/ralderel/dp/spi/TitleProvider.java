/*
 * Supplies a page id string through its single method, getPageId.
 */
package com.ralderel.dp.spi;

public interface TitleProvider {
    String getPageId();
}
