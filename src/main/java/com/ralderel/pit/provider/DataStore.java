package com.ralderel.pit.provider;

import android.database.Cursor;

import com.ralderel.data.HospitalDataAccess;
import com.ralderel.dp.spi.DataAccess;
import com.ralderel.pit.AppGlobal;

import org.json.JSONArray;

public class DataStore implements DataAccess {
    private HospitalDataAccess store;

    public DataStore(AppGlobal appGlobal) {
        this.store = appGlobal.getDataAccess();
    }

    @Override
    public long getCount(String table, String id) {
        return store.getCount(table, id);
    }

    @Override
    public Long getLongValue(String key) {
        return store.getLongValue(key);
    }

    @Override
    public String getStringValue(String key, String keyCode, String value) {
        return store.getStringValue(key, keyCode, value);
    }

    @Override
    public JSONArray parseRows(Cursor cursor, String columnNames) {
        return store.parseRows(cursor, columnNames);
    }

    @Override
    public void putLongValue(String key, Long val) {
        store.putLongValue(key, val);
    }

    @Override
    public String getText(String keyCode) {
        return store.getText(keyCode);
    }
}
