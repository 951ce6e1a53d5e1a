/*
 * Creates the DrugSearch table, holding each searched drug name, its search count and an Enabled
 * flag, if the table does not yet exist.
 */
package com.ralderel.drug.search;

import android.database.sqlite.SQLiteDatabase;

public class SearchHistoryTable {
	
	public static void createTable(SQLiteDatabase db) {
		String createSQL = "CREATE TABLE IF NOT EXISTS DrugSearch (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, DrugName VARCHAR, Number INTEGER, Enabled INTEGER)";
		db.execSQL(createSQL);
	}

}
