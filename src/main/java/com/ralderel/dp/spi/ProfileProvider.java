/*
 * Supplies a DataRequester through its single method, getProfile.
 */
package com.ralderel.dp.spi;

import com.ralderel.dp.helper.DataRequester;

public interface ProfileProvider {
    DataRequester getProfile();
}
