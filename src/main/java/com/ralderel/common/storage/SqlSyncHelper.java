/*
 * Runs the SQL steps of a sync cycle on tables with TenantID, UpdateFlag, NewFlag and SyncID
 * columns: pending rows are marked under a SyncID, and that batch is then confirmed or rolled
 * back. Further helpers load rows from temp tables by deleting matching target rows, copying
 * shared columns and naming temp tables.
 */
package com.ralderel.common.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.model.MessageException;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

public class SqlSyncHelper {

	/**
	 * Maps target table plus excluded columns to the column list copyCommonColumns built for it,
	 * so each pair queries column names once per instance.
	 */
	private HashMap<String, String> columnCache;
	public SqlSyncHelper() {
		columnCache = new HashMap<String, String>();
	}
	/**
	 * Traced on a row with UpdateFlag=2, NewFlag=1: code 1, or any code other than 0, 2, 3 and 4,
	 * stamps SyncID=sid and makes them -2 and -1; 3 sets both to 0 for that sid; 0 turns every
	 * negative flag of the tenant back to 2 and 1, whatever the SyncID; 2 deletes the sid's rows;
	 * 4 deletes only the sid's rows at UpdateFlag=-3.
	 */
	private void applySyncAction(SQLiteDatabase db, String table,
			int sync, String sid, boolean skipNewFlag) {
		String sVer = DisplayUtils.tenantId;
		if(sync == 0) {
			//将标记为负的UpdateFlag/NewFlag恢复为正
			db.execSQL("Update " + table + " Set UpdateFlag = -UpdateFlag Where TenantID = ? and UpdateFlag < 0",
					new String[]{ sVer});
			if(skipNewFlag == false) {
				db.execSQL("Update " + table + " Set NewFlag = -NewFlag Where TenantID = ? and NewFlag < 0",
						new String[]{ sVer });
			}
		}
		else if(sync == 2) {
			db.execSQL("Delete From " + table + " Where TenantID = ? and SyncID=?",
					new String[]{sVer, sid});
		}
		else if(sync == 3) {
			String sql = skipNewFlag ? 
					"Update " + table + " Set UpdateFlag = 0 Where TenantID = ? and SyncID=?" :
					"Update " + table + " Set UpdateFlag = 0, NewFlag = 0 Where TenantID = ? and SyncID=?";
			
			db.execSQL(sql, new String[]
					{ sVer, sid });
		}
		else if(sync == 4) {
			db.execSQL("Delete From " + table + " Where TenantID = ? and SyncID = ? and UpdateFlag = -3",
					new String[]{sVer, sid});
		}
		else {
			// Only rows with NewFlag below 10 are marked, so a NewFlag of 10 or more keeps a row
			// out of the batch.
			db.execSQL("Update " + table + " Set UpdateFlag = -UpdateFlag, SyncID=? Where TenantID = ? and UpdateFlag > 0 and NewFlag < 10 ", 
					new String[]{ sid, sVer });
			if(skipNewFlag == false) {
				db.execSQL("Update " + table + " Set NewFlag = -NewFlag, SyncID=? Where TenantID = ? and NewFlag > 0 and NewFlag < 10 ", 
						new String[]{ sid, sVer });
			}
		}
	}
	
	protected void beginTransaction(SQLiteDatabase db) {
		db.beginTransaction();
	}
	protected void applySync(SQLiteDatabase db, String table, int sync, String sid) {
		applySyncAndCleanup(db, table, sync, sid, false);
	}
	protected void applySyncAndCleanup(SQLiteDatabase db, String table,
			int sync, String sid, boolean skipNewFlag) {
		
		// Action 4 must run first: once action 3 sets UpdateFlag to 0 for the sid, rows marked -3
		// can no longer be found and would be kept.
		if(sync == 3) {
			applySyncAction(db, table, 4, sid, skipNewFlag);
		}
		applySyncAction(db, table, sync, sid, skipNewFlag);
	}
	protected void deleteByKeyJoin(SQLiteDatabase db, String tmp, String tblName, String keys, String extraWhere, String[] args){
		// keys is a comma list matched column by column; e.g. tblName sheet, tmp t and keys
		// "TenantID,ID" give delete from sheet Where exists(select 1 from t b Where
		// sheet.TenantID=b.TenantID and sheet.ID=b.ID). extraWhere is ANDed on, and args bind its
		// placeholders only when non-null.
		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append(tblName)
			.append(" Where exists(select 1 from ").append(tmp).append(" b Where ");
		
		String connector = "";
		for(String key: keys.split(","))
		{
			sql.append(connector).append(tblName).append(".").append(key).append("=b.").append(key);
			connector = " and ";
		}
		sql.append(")");
		if(!StringUtils.isNullOrEmpty(extraWhere))
			sql.append(" and ").append(extraWhere);
		if(args != null)
			db.execSQL(sql.toString(), args);
		else
			db.execSQL(sql.toString());
	
	}
	protected void deleteWhereIdIn(SQLiteDatabase db, String tmp, String tblName, String extraWhere, String[] args ){
		StringBuffer sql = new StringBuffer();
		// Matches on ID alone, so rows with a listed ID are deleted whatever their TenantID unless
		// extraWhere narrows it.
		sql.append("delete from ").append(tblName).append(" Where ID in (select ID from ").append(tmp).append(")");
		if(!StringUtils.isNullOrEmpty(extraWhere))
			sql.append(" and ").append(extraWhere);
		if(args != null)
			db.execSQL(sql.toString(), args);
		else
    		db.execSQL(sql.toString());
	}
	@SneakyThrows
	public void reportError(String tag, String errorSql, Exception edb) {
		if(DisplayUtils.flag7){
			MessageException me = new MessageException(tag + " " + edb.getMessage());
			me.setMessage(tag);
			throw me;
		}
	}
	protected void endTransaction(SQLiteDatabase db) {
		// Android rolls back a transaction that ends without setTransactionSuccessful, so callers
		// must mark success first to keep their writes.
		db.endTransaction();
	}
	protected void copyCommonColumns(SQLiteDatabase db, String tmp, String tblName, String excludeColumns, String where, String[] args) {
		// The cache key leaves out tmp, so every later temp table for the same target and
		// exclusions must have the columns the first one had.
		String key = tblName + "_" + excludeColumns;
		String cols = columnCache.get(key);
		if(StringUtils.isNullOrEmpty(cols)) {
			Log.d("RaldeRel", "get columns for " + tblName);
			Cursor cur = db.rawQuery("select * from " + tmp + " limit 1", null);
	    	// Names come from cursor metadata, so limit 1 works even on an empty table; exclusions
	    	// are removed only on an exact, case-sensitive match.
	    	List<String> tcols = new ArrayList<String>(Arrays.asList(cur.getColumnNames()));
	    	cur.close();
	    	
	    	if(!StringUtils.isNullOrEmpty(excludeColumns)){
	    		for(String c: excludeColumns.split(",")){
	    			tcols.remove(c);
	    		}
	    	}
	    	
	    	cur = db.rawQuery("select * from " + tblName + " limit 1", null);
	    	List<String> cols2 = new ArrayList<String>(Arrays.asList(cur.getColumnNames()));
	    	cur.close();
	    	
	    	StringBuffer s = new StringBuffer();
	    	int count = 0;
	    	// Keeps the temp table's order and only names the target also has; e.g. temp
	    	// _id,ID,Name with exclusions "_id" and target _id,ID,Name,Ord gives "ID,Name".
	    	for(int i = 0; i < tcols.size(); i++){
	    		String n = tcols.get(i);
	    		if(cols2.indexOf(n) != -1){
	    			s.append(count > 0 ? "," : "").append(n);
	    			count ++;
	    		}
	    	}
	    	cols = s.toString();
	    	columnCache.put(key, cols);
		}
		String sql = "insert into " + tblName + "(" + cols + ") select " + cols + " from " + tmp + " ";
		if(!StringUtils.isNullOrEmpty(where)){
			sql += " Where " + where;
		}
		if(args != null)
			db.execSQL(sql, args);
		else
			db.execSQL(sql);
	}
	protected String tmpTableName(String tblName, String v){
		if(v.contains("-")) v = v.replace('-', '_');
		// Hyphens in v become underscores and a random suffix from 0 to 9999 follows; e.g. sheet,
		// "a-b" and Math.random() 0.12345 give tmp_sheet_a_b1234. v must not be null.
		return "tmp_" + tblName + "_" + v + (int)(Math.random() * 10000);
	}
}
