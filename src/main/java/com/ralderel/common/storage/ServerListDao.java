/*
 * Adds, removes and lists svrlist rows, fetching the database from the BaseGlobal helper on each
 * call.
 */
package com.ralderel.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralderel.common.ui.BaseGlobal;

/**
 * 服务器列表表操作类
 */
public class ServerListDao {

	protected BaseGlobal dbProvider;
	public ServerListDao(BaseGlobal ds) {
		dbProvider = ds;
	}
	public long addServer(String name, String url, String url2) {
		// Returns the new row id, or -1 when the insert fails; TenantID is not set and stays NULL.
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("URL", url );
		values.put("URL2", url2);
		return db.insert("svrlist", null, values);
	}
	protected SchemaOpenHelper getDbHelper() {
		return dbProvider.getDatabaseHelper();
	}
	public void removeServer(String name, String url) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		// Deletes every row with this name, since NAME matches the Name column case-insensitively.
		db.delete("svrlist", "NAME=?", new String[]
				{ name });
	}
	public Cursor listServers() {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		// The caller owns the returned cursor and must close it.
		Cursor cur = db.rawQuery("Select _id, TenantID, Name as Name, URL, URL2 FROM svrlist", new String[0]);
		return cur;
	}
}
