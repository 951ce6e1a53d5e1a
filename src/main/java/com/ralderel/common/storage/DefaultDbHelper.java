/*
 * Opens an unnamed, version-1 SQLite database, which Android keeps in memory only, so it starts
 * empty on every open and has no tables to create or upgrade.
 */
package com.ralderel.common.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 未指定数据库名的数据库Helper(内存数据库)
 */
public class DefaultDbHelper extends SQLiteOpenHelper {
	public DefaultDbHelper(Context context) {
		super(context, null, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
