package com.ralderel.common.stats;

/**
 * Usage statistics holder kept by the application object; the app records nothing through it.
 */
public class StatsManager {
}
