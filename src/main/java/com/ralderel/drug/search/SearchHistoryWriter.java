/*
 * Records drug searches in the DrugSearch table. recordSearch looks up the name: a name seen
 * before has its Number raised by one, and a new name is inserted with Number 1 and Enabled 1.
 * clearAll deletes every row, whatever its Enabled value.
 */
package com.ralderel.drug.search;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.drug.DrugGlobal;

public class SearchHistoryWriter {
	
	protected SQLiteOpenHelper dbHelper;
    
    public SearchHistoryWriter(DrugGlobal context) {
    	dbHelper = context.getDatabase();
    }
    
	public void clearAll() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.execSQL("DELETE FROM DrugSearch");
	}
    
	public void recordSearch(String drugName) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 查看是否已存在记录
		Cursor c = db.query("DrugSearch", new String[]{"Number"}, "DrugName = ?", new String[]{drugName}, null, null, null);
		// Searching the same name three times leaves one row with Number 3.
		if (c != null && c.moveToFirst()) {
			// 已存在记录
			int number = c.getInt(c.getColumnIndex("Number"));
			ContentValues cv = new ContentValues();
			cv.put("Number", number + 1);
			// The new count is the value read from the first matching row plus one.
			db.update("DrugSearch", cv, "DrugName = ?", new String[]{drugName});
		} else {
			// 未存在记录
			ContentValues cv = new ContentValues();
			cv.put("DrugName", drugName);
			cv.put("Number", 1);
			cv.put("Enabled", 1);
			db.insert("DrugSearch", null, cv);
		}
		// Closed on both paths, once the count has been read.
		if (c != null) {
			c.close();
		}
	}
	
}
