/*
 * Reads the enabled search history rows, most searched first, from the DrugSearch table of the
 * database the application object provides.
 */
package com.ralderel.drug.search;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.drug.DrugGlobal;

public class SearchHistoryReader {
    private SQLiteOpenHelper dbHelper;
    
    public SearchHistoryReader(DrugGlobal context) {
    	dbHelper = context.getDatabase();
    }
    
	/**
	 * Returns an open cursor over every column. The caller must close it.
	 */
	public Cursor queryHistory() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT * FROM DrugSearch WHERE Enabled = 1 ORDER BY Number desc";
		Cursor c= db.rawQuery(sql, null);
		return c;
	}

}
