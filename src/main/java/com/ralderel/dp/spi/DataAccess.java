/*
 * Contract for reading counts, strings and JSON rows from named tables, and for storing and
 * reading long values by key.
 */
package com.ralderel.dp.spi;

import android.database.Cursor;

import org.json.JSONArray;

public interface DataAccess {
    long getCount(String table, String selection);

    Long getLongValue(String key);

    JSONArray parseRows(Cursor result, String table);

    String getStringValue(String names, String table, String selection);

    void putLongValue(String now, Long time);

    String getText(String table);
}
