/*
 * Supplies an ImageLoader through its single method, getSettings.
 */
package com.ralderel.dp.spi;

import com.ralderel.media.ImageLoader;

public interface SettingsProvider {
    ImageLoader getSettings();
}
