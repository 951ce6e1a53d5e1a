/*
 * Supplies a ProgressHelper through its single method, getStatus.
 */
package com.ralderel.dp.spi;

import com.ralderel.dp.helper.ProgressHelper;

public interface StatusProvider {
    ProgressHelper getStatus();
}
