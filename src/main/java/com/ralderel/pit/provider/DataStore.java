/*
 * Implements DataAccess by passing each call on to the HospitalDataAccess preference store that
 * AppGlobal supplies when the object is built.
 */
package com.ralderel.pit.provider;

import android.database.Cursor;

import com.ralderel.data.HospitalDataAccess;
import com.ralderel.dp.spi.DataAccess;
import com.ralderel.pit.AppGlobal;

import org.json.JSONArray;

public class DataStore implements DataAccess {
    private HospitalDataAccess store;

    public DataStore(AppGlobal appGlobal) {
        this.store = appGlobal.getPrefStore();
    }

    @Override
    public long getCount(String table, String id) {
        // table is the key of a stored sync time and id the server's LastTime: the later of both.
        return store.maxWithJsonLong(store.getTenantBasicTimeAll(table), id);
    }

    @Override
    public Long getLongValue(String key) {
        // Returns the sync time stored for key.
        return store.getTenantBasicTimeAll(key);
    }

    @Override
    public String getStringValue(String key, String keyCode, String value) {
        return store.getTenantValue(key, keyCode, value);
    }

    @Override
    public JSONArray parseRows(Cursor cursor, String columnNames) {
        // Converts the cursor's rows into a JSON array using columnNames.
        return store.cursorToJsonArray(cursor, columnNames);
    }

    @Override
    public void putLongValue(String key, Long val) {
        // Saves val as the sync time under key, the value that getLongValue reads back.
        store.saveBasicTime(key, val);
    }

    @Override
    public String getText(String keyCode) {
        return store.getPrefixedKey(keyCode);
    }
}
