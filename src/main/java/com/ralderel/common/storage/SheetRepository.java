/*
 * Keeps local SQLite copies of sheets, their detail answers and the sheet definition tables
 * (md_sheet, md_sheettree, md_sheetitem, md_sheetitemoption, md_sheetreportcolumn) in step with a
 * server. Server batches arrive as JSONArray objects. The update methods merge them row by row,
 * either straight into the real table or, when DisplayUtils.useTempTable is set, through a
 * temporary copy that is applied after the loop and then dropped. The bulk merges save a sync
 * watermark in syncState once all rows have gone through. Local edits are carried by UpdateFlag
 * and NewFlag: saveSyncedRecords, confirmSheet, cancelSheet and markSheetNew set them, the lock
 * methods prepare a batch under a sync id, and the export methods read the tagged rows, treating
 * negative flags -1, -2 and -3 as add, update and delete. The query methods return open Cursors
 * that the caller must close.
 */
package com.ralderel.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ralderel.common.data.DataService;
import com.ralderel.common.data.SyncRequest;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the sheet, sheetdetail and sheet definition tables. It merges server batches,
 * changes local status and exports pending changes. Every query binds DisplayUtils.tenantId as
 * TenantID.
 */
public class SheetRepository extends SqlSyncHelper {

	/**
	 * Row cap for a lockSheetDetail batch. It starts at 0, and only a value above 10 makes
	 * lockSheetDetail run its own limited UPDATE statements instead of applySync.
	 */
	public int batchLimit;

	/**
	 * Takes the database store, user session and message sender from aContext once, at
	 * construction, while the database helper is fetched from the context again on every call
	 * through getDbHelper.
	 */
	public SheetRepository(BaseGlobal aContext)
	{
		super();
		batchLimit = 0;
		context = aContext;
		syncState = context.getDatabase();
		session = context.getUserSession();
		settings = context.getMessageSender();
	}

	/**
	 * Source of the sync watermarks (tenant, zero and basic times) and of the recordExists check
	 * used by saveSyncedRecords and hasSheet.
	 */
	protected DbConfigStore syncState;
	/**
	 * Supplies the cache and document paths, the app code used as log tag, and the database
	 * helper.
	 */
	protected BaseGlobal context;
	/**
	 * User session; saveSyncedRecords takes the default OP_Create user code from it.
	 */
	protected DataService session;
	protected MessageSender settings;

    /**
     * Zero or negative timestamps mean "no value" and come out as the bare JSON literal null, so
     * callers append the result without quotes; any positive value is formatted by
     * ConvertUtils.Date2Json.
     */
    private String dateToJson(long timeStamp)
    {
        if (timeStamp <= 0) {
            return "null";
        } else {
            return ConvertUtils.Date2Json(timeStamp);
        }
    }

    private SchemaOpenHelper getDbHelper() {
        return context.getDatabaseHelper();
    }
	

	/**
	 * Finds the single top-level sheet (ParentSheetID '-1') with the same code and Reserved1 value
	 * that comes right after aBizTime (forward true) or right before it. Rows with UpdateFlag 3 or
	 * -3, which cancelSheet produces, are skipped. The cursor holds zero or one row, and the
	 * caller closes it.
	 */
	public Cursor querySheetNeighbor(String aView, Long aBizTime, String aSheetCode, boolean forward)
	{
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		
		StringBuilder view = new StringBuilder();				
	    view.append("SELECT b._id, b.ID, b.SheetCode, a.Name SheetName, b.BizTime, b.TotalValue, b.Status, ");
	    view.append(" b.OP_Update, c.Name Op_Name, a.HasSub, a.NeedCheck, b.OP_Create, c1.Name Create_Name ");
	    view.append(" From sheet").append(" b join ").append("md_sheet");
	    view.append(" a on a.TenantID = b.TenantID and a.Code=b.SheetCode ");
	    view.append(" left outer join ").append("userinfo").append(" c on b.OP_Update=c.Code ");
	    view.append(" left outer join ").append("userinfo").append(" c1 on b.OP_Create=c1.Code ");
	    // Placeholders are filled in this order: tenant, aView, aSheetCode, then the BizTime
	    // appended below. The four parameters must keep that order.
	    view.append(" Where b.TenantID=? and b.Reserved1 = ? and b.ParentSheetID= '-1' and b.SheetCode=? ");
		view.append("  AND b.UpdateFlag <> 3 and b.UpdateFlag <> -3 ");
		// The sort direction has to match the comparison: ASC after > makes the first row the
		// nearest later sheet, and DESC after < makes it the nearest earlier one. For example,
		// with sheets at 100, 200 and 300 and aBizTime 200, forward gives 300 and backward gives
		// 100.
		if (forward)
		{
			view.append(" AND b.BizTime > ? ORDER BY b.BizTime ASC ");
		}		
		else
		{
			view.append(" AND b.BizTime < ? ORDER BY b.BizTime DESC ");
		}		
		view.append(" LIMIT 0,1 ");
		
		String[] parameters = new String[4] ;
		parameters[0] = DisplayUtils.tenantId;
		parameters[1] = aView;
		parameters[2] = aSheetCode;
		// The Long is bound as text; a null aBizTime becomes the string "null" here rather than
		// throwing.
		parameters[3] = ""+aBizTime;		
		return db.rawQuery(view.toString(), parameters);
	}

	/**
	 * Returns the enabled answer options of a sheet definition. An itemCode of "-1" means every
	 * item of the sheet; any other value limits the result to that item. Rows are sorted by item,
	 * then Ord, then option index, so the options of one item stay together.
	 */
	public Cursor queryItemOptions(String sheetCode, String itemCode)
	{	
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Cursor result;
		if ("-1".equals(itemCode)) {
			result = db.rawQuery("SELECT _id, ItemCode, OptionIndex, OptionText, WeightedValue, NeedAdditional From md_sheetitemoption Where TenantID = ? and Enabled = 1 and SheetCode = ? " +
					" Order by ItemCode, Ord, OptionIndex", new String[]{DisplayUtils.tenantId, sheetCode});
		}
		else {
			result = db.rawQuery("SELECT _id, ItemCode, OptionIndex, OptionText, WeightedValue, NeedAdditional From md_sheetitemoption Where TenantID = ? and Enabled = 1 and SheetCode = ? and ItemCode = ? " +
					" Order by ItemCode, Ord, OptionIndex", new String[]{DisplayUtils.tenantId, sheetCode, itemCode});
		}
		return result;
	}

	/**
	 * Lists each enabled sub-sheet definition under sheetCode in md_sheettree, joined with the
	 * filled sub sheet, if any, that belongs to parentID and the given recorder. Because sheet is
	 * left-joined, a definition with no matching sheet still yields one row with null b columns.
	 * Cancelled rows (Canceled set, or UpdateFlag 3 or -3) count as absent.
	 */
	public Cursor querySubSheets(String recorder, String sheetCode, String parentID) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Cursor result;

		// The recorder and parentID placeholders sit in the join condition, which comes before the
		// WHERE clause, so they are bound first in the argument array.
		result = db.rawQuery("SELECT b._id, b.ID, a.SubSheetCode, c.Name, b.TotalValue, b.Status, b.OP_Update, c.NeedCheck, b.BizTime, b.OP_Create " +
				" From md_sheettree a " +
				" inner join md_sheet c on a.TenantID = c.TenantID and a.SubSheetCode = c.Code " +
				" left outer join sheet b on a.TenantID = b.TenantID and a.SubSheetCode = b.SheetCode and b.Canceled=0 and b.UpdateFlag <> 3 and b.UpdateFlag <> -3 " +
				"\t\tand b.Reserved1 = ? and b.ParentSheetID = ? " +
				" Where a.TenantID = ? and a.Enabled = 1 and a.SheetCode = ? Order by a.Ord, a.SubSheetCode",
				new String[] {recorder, parentID, DisplayUtils.tenantId, sheetCode});

		return result;
	}

	/**
	 * Builds the sheet definition list with optional filters, each switched off by "-1". recorder
	 * joins sheetbelong, inBelong joins the Sheet_Category entries of basicinfo, and appCode and
	 * inCategory narrow md_sheet itself.
	 */
	public Cursor querySheetList(String appCode, String inCategory, String inBelong, String recorder) {

		SQLiteDatabase db = getDbHelper().getReadableDatabase();

		StringBuilder view = new StringBuilder();
		// Arguments are collected in the same order as their placeholders appear in the SQL text,
		// join clauses before WHERE. A new filter must be appended to both at the same point.
		List<String> plist = new ArrayList<>();

		view.append("SELECT a._id, a.Code, a.Name, a.HasSub, a.Category, a.NeedCheck From ").append("md_sheet").append(" a ");
		if (!"-1".equals(recorder)) {
			view.append(" join ").append("sheetbelong").append(" b on b.TenantID = a.TenantID and a.Code = b.Code and b.BelongTo = ? and b.Enabled = 1 ");
			plist.add(recorder);
		}
		if (!"-1".equals(inBelong)) {
			// An inBelong of "0" also accepts categories whose Reserved1 is empty. A category with
			// Reserved1 '' is therefore listed under "0" but not under "1".
			if ("0".equals(inBelong)) {
				view.append(" join ").append("basicinfo").append(" c on c.TenantID = a.TenantID and c.Code = a.Category ");
				view.append("  and c.Category = ? and (c.Reserved1 = '0' or c.Reserved1 = '') and c.Enabled = 1 ");
				plist.add("Sheet_Category");
			}
			else {
				view.append(" join ").append("basicinfo").append(" c on c.TenantID = a.TenantID and c.Code = a.Category ");
				view.append("  and c.Category = ? and c.Reserved1 = ? and c.Enabled = 1 ");
				plist.add("Sheet_Category");
				plist.add(inBelong);
			}
		}
		view.append(" Where a.TenantID = ? and a.Enabled = 1 ");
		plist.add(DisplayUtils.tenantId);

		if (!"-1".equals(appCode)) {
			view.append(" and a.App = ? ");
			plist.add(appCode);
		}
		if (!"-1".equals(inCategory)) {
			view.append(" and a.Category = ? ");
			plist.add(inCategory);
		}
		view.append(" Order by a.Ord, a.Code");
		String[] args = new String[plist.size()];
		plist.toArray(args);
		return db.rawQuery(view.toString(), args);
	}


    /**
     * Turns the sheet rows tagged with SyncID abyID into a comma-separated run of JSON objects,
     * one per exported row, with no surrounding brackets. The result is wrapped in a SyncRequest
     * carrying content "sheet" and the object count. Values are read by column position, so the
     * SELECT column order must stay in step with the index numbers used below.
     */
    public SyncRequest exportSheetChanges(String abyID)
	{
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		
		StringBuilder view = new StringBuilder();				
	    // Positions used below: 1 ID, 2 ParentSheetID, 3 SheetCode, 4 BizTime, 5 Canceled, 7
	    // TotalValue, 8 Status, 9 Reserved1, 10 Reserved2, 11 OP_Update, 12 TS_Audit, 13 OP_Audit,
	    // 14 TS_Audit2, 15 OP_Audit2, 16 OP_Create.
	    view.append("Select _id, ID, ParentSheetID, SheetCode, BizTime, Canceled, OriginalID, TotalValue, Status,");
	    view.append(" Reserved1, Reserved2, OP_Update, TS_Audit, OP_Audit, TS_Audit2, OP_Audit2, OP_Create,");
	    view.append(" TS_Create,UpdateFlag, NewFlag From sheet Where TenantID = ? and SyncID = ?");
	 
		Cursor cursor = db.rawQuery(view.toString(), new String[]{DisplayUtils.tenantId, abyID});

		StringBuilder json = new StringBuilder();
		int count = 0;
		String delim = "";
		// On an empty cursor moveToFirst leaves isAfterLast true, so no matching rows give an
		// empty string and a count of 0.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// -1, -2 and -3 select the add, update and delete forms; any other value falls through
			// to the rsNone branch, which sends the full row.
			int rowState = cursor.getInt(cursor.getColumnIndex("UpdateFlag"));
			// locally created rows are sent as additions, unless they were cancelled again
			if (cursor.getInt(cursor.getColumnIndex("NewFlag")) == -1) {
				// Example: with NewFlag -1 and UpdateFlag -3 the row is skipped before count or
				// delim change, so no empty object or stray comma is written.
				if (rowState == 3 || rowState == -3) {
					cursor.moveToNext();
					continue;
				} else {
					// A new row that was also confirmed (UpdateFlag 2) is still sent as a full
					// addition, not as an update.
					rowState = -1;
				}
			}
			count++;
			// delim is empty only before the first object written, giving "{...},{...}" for two
			// rows.
			json.append(delim).append("{");
			if (rowState == -1)	{
			    long tx = cursor.getLong(cursor.getColumnIndex("TS_Create"));
				json.append("\"RowState\":\"").append("rsAdd").append("\"");
		    	json.append(",\"ID\":\"").append(cursor.getString(1)).append("\"");
		    	json.append(",\"ParentSheetID\":\"").append(cursor.getString(2)).append("\"");
		    	json.append(",\"SheetCode\":\"").append(cursor.getString(3)).append("\"");
		    	// BizTime always goes through Date2Json, while the audit times use dateToJson so
		    	// that a zero time becomes null.
		    	json.append(",\"BizTime\":").append(ConvertUtils.Date2Json(cursor.getLong(4)));
		    	json.append(",\"Version_Canceled\":").append(cursor.getInt(5));
		    	json.append(",\"TotalValue\":").append(cursor.getDouble(7));
		    	json.append(",\"Status\":").append(cursor.getInt(8));		    	
		    	json.append(",\"Reserved1\":\"").append(cursor.getString(9)).append("\"");
		    	json.append(",\"Reserved2\":\"").append(cursor.getString(10)).append("\"");
		    	json.append(",\"OP_Update\":\"").append(cursor.getString(11)).append("\"");
		    	json.append(",\"TS_Audit\":").append(dateToJson(cursor.getLong(12)));
		    	json.append(",\"OP_Audit\":\"").append(cursor.getString(13)).append("\"");
		    	json.append(",\"TS_Audit2\":").append(dateToJson(cursor.getLong(14)));
		    	json.append(",\"OP_Audit2\":\"").append(cursor.getString(15)).append("\"");
		    	json.append(",\"IsDeleted\":").append(0);
		    	json.append(",\"OP_Create\":\"").append(cursor.getString(16)).append("\"");
				// TS_Create is left out entirely when it is zero or negative, rather than sent as
				// null.
				if (tx > 0) {
					json.append(",\"TS_Create\":").append(dateToJson(tx));
				}
			} else if (rowState == -2) {
		    	// An update sends the key as @ID plus only the fields that local audit and value
		    	// edits change.
		    	json.append("\"RowState\":\"").append("rsUpdate").append("\"");
		    	json.append(",\"@ID\":\"").append(cursor.getString(1)).append("\"");
		    	json.append(",\"BizTime\":").append(ConvertUtils.Date2Json(cursor.getLong(4)));
		    	json.append(",\"TotalValue\":").append(cursor.getDouble(7));
		    	json.append(",\"Status\":").append(cursor.getInt(8));		    	
		    	json.append(",\"IsDeleted\":").append(0);
		    	json.append(",\"OP_Update\":\"").append(cursor.getString(11)).append("\"");
		    	json.append(",\"TS_Audit\":").append(dateToJson(cursor.getLong(12)));
		    	json.append(",\"OP_Audit\":\"").append(cursor.getString(13)).append("\"");
		    	json.append(",\"TS_Audit2\":").append(dateToJson(cursor.getLong(14)));
		    	json.append(",\"OP_Audit2\":\"").append(cursor.getString(15)).append("\"");
		    } else if (rowState == -3) {
		    	// A delete needs only the key and the operator.
		    	json.append("\"RowState\":\"").append("rsDel").append("\"");
		    	json.append(",\"@ID\":\"").append(cursor.getString(1)).append("\"");
		    	json.append(",\"OP_Update\":\"").append(cursor.getString(11)).append("\"");
		    } else {
		    	// This branch writes the comma after each field instead of before it, so the last
		    	// field, OP_Create, has none.
		    	json.append("\"RowState\":\"").append("rsNone").append("\",");
		    	json.append("\"ID\":\"").append(cursor.getString(1)).append("\",");
		    	json.append("\"ParentSheetID\":\"").append(cursor.getString(2)).append("\",");
		    	json.append("\"SheetCode\":\"").append(cursor.getString(3)).append("\",");
		    	json.append("\"BizTime\":").append(ConvertUtils.Date2Json(cursor.getLong(4))).append(",");		    	
		    	json.append("\"Version_Canceled\":").append(cursor.getInt(5)).append(",");
		    	json.append("\"TotalValue\":").append(cursor.getDouble(7)).append(",");
		    	json.append("\"Status\":").append(cursor.getInt(8)).append(",");				    	
		    	json.append("\"Reserved1\":\"").append(cursor.getString(9)).append("\",");
		    	json.append("\"Reserved2\":\"").append(cursor.getString(10)).append("\",");
		    	json.append("\"OP_Update\":\"").append(cursor.getString(11)).append("\",");
		    	json.append("\"TS_Audit\":").append(dateToJson(cursor.getLong(12))).append(",");
		    	json.append("\"OP_Audit\":\"").append(cursor.getString(13)).append("\",");
		    	json.append("\"TS_Audit2\":").append(dateToJson(cursor.getLong(14))).append(",");
		    	json.append("\"OP_Audit2\":\"").append(cursor.getString(15)).append("\",");
		    	json.append("\"OP_Create\":\"").append(cursor.getString(16)).append("\"");
		    }

			json.append("}");

			delim = ",";
			cursor.moveToNext();
		}

		cursor.close();

		// The count kept on the request equals the number of objects in the text.
		SyncRequest sync= new SyncRequest(json.toString());
		sync.setContent("sheet");
		sync.setCount(count);
		
		return sync;		
	}	
  
	/**
	 * Sends the files in the sheet document Upload folder under the cache path to the merge file
	 * handler on the session's server, using FileUtils.uploadFile. The server URL is joined to
	 * "WebPost/..." with no separator, so getServerUrl must end with a slash for the path to be
	 * well formed.
	 */
	public void uploadSheetDocs()
	{
			
		String localPath = context.getCachePath();
		
		File sheetDocUpFolder = new File(localPath + context.getSheetDocPath() + "/Upload/"); 
	
		String serverPath = context.getUserSession().getServerUrl()+"WebPost/MergeFileHandler.ashx";

		FileUtils.uploadFile(serverPath, "SheetDoc", "Upload", sheetDocUpFolder);

	}

	
	/**
	 * Passes the sheet table, the row limit and the sync id to applySync from the superclass.
	 * exportSheetChanges later selects rows by the same sync id, so this call comes first and both
	 * calls must get the same id.
	 */
	public void lockSheet(SQLiteDatabase db, int maxLimit, String syncid)
	{	
		applySync(db, "sheet", maxLimit, syncid );
	}

	/**
	 * Overload without a belongTo filter; "-1" makes the merge read and save the plain tenant
	 * watermark for position.
	 */
	public void updateSheet(String position, JSONArray sheets, String synctag, int replaceAll)
	{
		updateSheet(position, sheets, synctag, replaceAll, "-1");
	}

	/**
	 * Merges one server batch of sheet rows into the local sheet table inside a transaction, then
	 * advances the "lastbizsheet" watermark. Existing rows are overwritten with server values and
	 * their UpdateFlag and NewFlag are reset to 0, so a pending local edit to the same ID is
	 * replaced. Rows with IsDeleted 1 are removed. An exception is logged and passed to
	 * reportError, setTransactionSuccessful is skipped, and so is the watermark call.
	 */
	public void updateSheet(String position, JSONArray sheets, String synctag, int replaceAll, String belongTo)
	{	
		if (sheets == null || sheets.length() == 0) return;
		int dataSize = sheets.length();
		Log.d(context.getAppCode(), "updateSheet:" + dataSize);
										
		// Example: with belongTo "D1" the start time is the larger of the tenant time and the zero
		// time stored for D1. The result is later saved through ignoreTime for D1 instead of
		// saveTenantTime, so the tenant's own watermark is left alone.
		Long lasttime = syncState.getTenantTime(position, "lastbizsheet");
		boolean ignoreZeroTime = false;
		if (!StringUtils.isNullOrEmpty(belongTo) && !"-1".equals(belongTo))
		{
			lasttime = syncState.maxLong(lasttime, syncState.getZeroTime(belongTo, "lastbizsheet"));
			ignoreZeroTime = true;
		}
		// tempmax combines the starting time with synctag through maxWithJsonLong. It is computed
		// before any row is written and saved only after all of them.
		Long tempmax = syncState.maxWithJsonLong(lasttime, synctag);
		
			String tenantID = DisplayUtils.tenantId;	 
			
			// Statements start as null so that the finally block closes only those that were
			// compiled before a failure.
			SQLiteStatement dupStmt = null;
			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;
			SQLiteStatement updateStmt = null;
			
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
			
			beginTransaction(db);

			// With the temp table option, rows are first written to a session-only copy named by
			// tmpTableName and applied to sheet in one step after the loop.
			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "sheet";

			if(haveTemp)
			{
				tableName = tmpTableName(tableName, tenantID);
			}

			
			try 
			{
				if (haveTemp)
				{
					// A leftover copy with the same name is dropped first so that CREATE TEMP
					// TABLE cannot fail on it.
					db.execSQL("DROP TABLE IF EXISTS " + tableName);

					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER," +
										"ID VARCHAR, ParentSheetID VARCHAR, SheetCode VARCHAR, BizTime LONG, Canceled INTEGER, OriginalID VARCHAR," +
										" TotalValue REAL, Status INTEGER, Reserved1 VARCHAR, Reserved2 VARCHAR, Reserved3 VARCHAR, " +
										"OP_Create VARCHAR, OP_Update VARCHAR, TS_Create LONG, TS_Audit LONG, OP_Audit VARCHAR, TS_Audit2 LONG, OP_Audit2 VARCHAR," +
										" TS_Update LONG, TS_Detail LONG, UpdateFlag INTEGER, NewFlag INTEGER, SyncID VARCHAR)");		    
				}				


				// The statements are compiled once and rebound for every row. Only the insert
				// targets the temp copy; the lookup, delete and update always address sheet and
				// run only on the direct path.
				dupStmt = db.compileStatement("select count(*) from sheet Where TenantID = ? and ID = ?");
				delStmt = db.compileStatement("delete from sheet Where TenantID = ? and ID = ?");	
				updateStmt = db.compileStatement("update sheet set ParentSheetID=?, SheetCode=?, BizTime=?, TotalValue=?, Status=?, OP_Update=?, "+
				 		" TS_Audit=?, OP_Audit=?, TS_Audit2=?, OP_Audit2=?, TS_Update=?, OP_Create=?, " +
				 		" UpdateFlag=0, NewFlag=0 " +
			 			" Where TenantID = ? and ID = ?");				
				// New rows start with Canceled 0, an empty OriginalID, TS_Detail 0 and both flags
				// 0. Because TS_Detail 0 is below any positive TS_Update, getDetailTimestamp
				// reports the details of such a sheet as out of date (TS_Update 500 gives 0).
				insStmt = db.compileStatement("insert into "+ tableName +" (TenantID, ID, ParentSheetID, SheetCode, BizTime, Canceled, OriginalID, " +
			 			"TotalValue, Status, Reserved1, Reserved2, OP_Create, OP_Update, TS_Audit, OP_Audit, TS_Audit2, OP_Audit2, TS_Update, TS_Detail," +
			 			" UpdateFlag, NewFlag)"
			 			+ " values (?, ?, ?, ?, ?, 0, '', " +
			 			"?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, " +
			 			"0, 0)");

				boolean recordExists = false;
				boolean isDeleted = false;
				String keyValue;
				JSONObject sheet;
				
				// Entries that are not JSON objects are skipped without error.
				for (int a = 0; a < dataSize; a++)	{
					
					sheet = sheets.optJSONObject(a);					
					if (sheet == null) continue;
					
					keyValue = sheet.optString("ID");				 		
			        
					isDeleted = false;		
			        if (haveTemp)
			        {
			        	// rows deleted on the server go to the temp table with TenantID -99
			        	isDeleted = (sheet.optInt("IsDeleted") == 1);
			        } 
			        else 
			        {
					     // On the direct path a server delete is applied at once, and the entry
					     // goes no further.
					     if (sheet.optInt("IsDeleted") == 1)
						 {
							 delStmt.clearBindings();
							 delStmt.bindString(1, tenantID);
							 delStmt.bindString(2, keyValue);
							 delStmt.execute();
							 continue;
						  } else {
							 dupStmt.clearBindings();
							 dupStmt.bindString(1, tenantID);
							 dupStmt.bindString(2, keyValue);
							 // A count above 0 for this tenant and ID sends the entry to the
							 // update; otherwise it is inserted.
							 recordExists = (dupStmt.simpleQueryForLong() > 0);
						   }

			        }

					// On the temp path recordExists stays false, so every entry, deleted ones
					// included, is inserted into the temp copy.
					if (recordExists) {
						updateStmt.clearBindings();
						updateStmt.bindString(1, sheet.optString("ParentSheetID"));
						updateStmt.bindString(2, sheet.optString("SheetCode"));
						// Timestamps arrive as JSON date text and are converted by
						// ConvertUtils.Json2Long before binding.
						updateStmt.bindLong(3, ConvertUtils.Json2Long(sheet.optString("BizTime")));
						updateStmt.bindDouble(4, sheet.optDouble("TotalValue", 0));
						updateStmt.bindLong(5, sheet.optInt("Status"));
						updateStmt.bindString(6, sheet.optString("OP_Update"));
						updateStmt.bindLong(7, ConvertUtils.Json2Long(sheet.optString("TS_Audit")));
						updateStmt.bindString(8, sheet.optString("OP_Audit"));
						updateStmt.bindLong(9, ConvertUtils.Json2Long(sheet.optString("TS_Audit2")));
						updateStmt.bindString(10, sheet.optString("OP_Audit2"));
						updateStmt.bindLong(11, ConvertUtils.Json2Long(sheet.optString("TS_Update")));
						updateStmt.bindString(12, sheet.optString("OP_Create"));
						
						updateStmt.bindString(13, tenantID);
						updateStmt.bindString(14, keyValue);
						updateStmt.execute();
					} else {
						insStmt.clearBindings();
						// -99 tags a server delete inside the temp copy; the copy step after the
						// loop leaves out rows with that TenantID.
						insStmt.bindString(1, isDeleted ? "-99" : tenantID);
						insStmt.bindString(2, keyValue);

						insStmt.bindString(3, sheet.optString("ParentSheetID"));
						insStmt.bindString(4, sheet.optString("SheetCode"));						
						insStmt.bindLong(5, ConvertUtils.Json2Long(sheet.optString("BizTime")));
						insStmt.bindDouble(6, sheet.optDouble("TotalValue", 0));
						insStmt.bindLong(7, sheet.optInt("Status"));						
						insStmt.bindString(8, sheet.optString("Reserved1"));
						insStmt.bindString(9, sheet.optString("Reserved2"));
						insStmt.bindString(10, sheet.optString("OP_Create"));
						insStmt.bindString(11, sheet.optString("OP_Update"));
						
						insStmt.bindLong(12, ConvertUtils.Json2Long(sheet.optString("TS_Audit")));
						insStmt.bindString(13, sheet.optString("OP_Audit"));
						insStmt.bindLong(14, ConvertUtils.Json2Long(sheet.optString("TS_Audit2")));
						insStmt.bindString(15, sheet.optString("OP_Audit2"));
						insStmt.bindLong(16, ConvertUtils.Json2Long(sheet.optString("TS_Update")));

						insStmt.execute();
					}					
					
				}
				
				if (haveTemp)
				{
		    		// The two superclass helpers apply the temp copy to sheet, delete step first.
		    		// The "TenantID != -99" condition keeps server deletes out of what is copied.
		    		deleteWhereIdIn(db, tableName, "sheet", "TenantID = ?", new String[] {tenantID});
		    		copyCommonColumns(db, tableName, "sheet", "_id", "TenantID != -99", null);
				}

				// The watermark that moves depends on belongTo, matching where lasttime was read.
				if (ignoreZeroTime)				
				{
					syncState.ignoreTime(belongTo, "lastbizsheet", tempmax);
				} else 
				{
					syncState.saveTenantTime(position, "lastbizsheet", tempmax);
				}				
				
				// Marks the transaction for commit only after every row and the watermark call
				// have gone through.
				db.setTransactionSuccessful();
				
			} catch (Exception e)
			{
				Log.d(context.getAppCode(), "updateSheet " + e.getMessage());

				reportError("sheet", synctag, e);
			} finally {

				// The transaction is ended before the statements are closed and the temp copy is
				// dropped; the drop runs after failures too.
				endTransaction(db);

				if (dupStmt != null) dupStmt.close();
				if (delStmt != null) delStmt.close();
				if (updateStmt != null) updateStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}

	}


	/**
	 * Rebuilds md_sheet definition rows from a server batch and saves the "lastmdsheet" basic
	 * time. Each entry is written as a fresh row, after a delete by ID on the direct path. Errors
	 * are logged and reported, and the batch is not marked successful.
	 */
	public void updateBasicSheet(JSONArray sheets, String synctag, int replaceAll)
	{				
			if (sheets == null || sheets.length() == 0) return;
			int dataSize = sheets.length();
			Log.d(context.getAppCode(), "updateBasicSheet:" + dataSize);

			// Example: a batch of 1 runs without beginTransaction, so its statements stand alone;
			// a batch of 2 or more runs in one transaction that setTransactionSuccessful confirms
			// at the end.
			boolean hasMulti = dataSize > 1;

			// tempmax is the basic time read here, so the save at the end writes back this same
			// value; synctag only goes into getBasicTime.
			Long lasttime = syncState.getBasicTime("lastmdsheet", synctag);
			Long tempmax = lasttime;

			String tenantID = DisplayUtils.tenantId;

			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;

			SQLiteDatabase db = getDbHelper().getWritableDatabase();

			if (hasMulti) {
				beginTransaction(db);
			}

			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "md_sheet";
			if (haveTemp) {
				tableName = tmpTableName(tableName, tenantID);
			}

			try {
				if (haveTemp) {
					db.execSQL("DROP TABLE IF EXISTS " + tableName);

					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, " +
							"ID VARCHAR, App VARCHAR, Enabled INTEGER, Code VARCHAR, Name VARCHAR, " +
							"Category VARCHAR, HasSub INTEGER, Options VARCHAR," +
							"Reserved1 VARCHAR, NeedCheck VARCHAR, Properties INTEGER, TotalRule VARCHAR, Ord VARCHAR)");
				}

				delStmt = db.compileStatement("delete from md_sheet Where TenantID = ? and ID = ?");

				insStmt = db.compileStatement("insert into " + tableName + " (TenantID, ID, App, Enabled, Code, Name, " +
						"Category, HasSub, Options, Reserved1, NeedCheck, Ord, TotalRule, Properties)" +
						" values (?, ?, ?, ?, ?, ?, " +
						"?, ?, ?, ?, ?, ?, ?, ?)");

				// replaceAll 1 clears every md_sheet row of the tenant before the loop, on the
				// temp path as well, so the batch becomes the complete set.
				if (replaceAll == 1) {
					db.delete("md_sheet", "TenantID = ?", new String[] {tenantID});
				}

				boolean isDeleted;
				String keyValue;

				for (int a = 0; a < dataSize; a++) {

					JSONObject item = sheets.optJSONObject(a);
					if (item == null) continue;

					keyValue = item.optString("ID");

					isDeleted = false;
					if (haveTemp) {
						isDeleted = (item.optInt("IsDeleted") == 1);
					} else if (replaceAll != 1) {
						delStmt.clearBindings();
						delStmt.bindString(1, tenantID);
						delStmt.bindString(2, keyValue);
						delStmt.execute();
					}

					insStmt.clearBindings();
					insStmt.bindString(1, isDeleted ? "-99" : tenantID);

					insStmt.bindString(2, keyValue);
					insStmt.bindString(3, item.optString("App"));
					insStmt.bindLong(4, item.optInt("Enabled"));
					insStmt.bindString(5, item.optString("Code"));
					insStmt.bindString(6, item.optString("Name"));

					insStmt.bindString(7, item.optString("Category"));
					insStmt.bindLong(8, item.optInt("HasSub"));
					// Options is filled from the JSON field PrintOptions as an integer turned into
					// text, so 3 becomes "3" and a missing field gives "0".
					insStmt.bindString(9, item.optInt("PrintOptions") + "");
					insStmt.bindString(10, item.optString("Reserved1"));

					// NeedCheck is likewise stored as integer text, "0" when missing.
					insStmt.bindString(11, item.optInt("NeedCheck") + "");
					// Bind positions follow the INSERT column list, where Ord, TotalRule and
					// Properties come after NeedCheck, not the column order of the temp table's
					// CREATE.
					insStmt.bindString(12, item.optString("Ord"));
					insStmt.bindString(13, item.optString("TotalRule"));
					insStmt.bindLong(14, item.optInt("Properties"));

					insStmt.execute();

				}

				if (haveTemp) {
					deleteWhereIdIn(db, tableName, "md_sheet", "TenantID = ?", new String[] {tenantID});
					copyCommonColumns(db, tableName, "md_sheet", "_id", "TenantID != -99", null);
				}

				syncState.saveBasicTime("lastmdsheet", tempmax);

				if (hasMulti) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Log.d(context.getAppCode(), "updateBasicSheet " + e.getMessage());

				reportError("md_sheet", synctag, e);

			} finally {
				if (hasMulti) {
					endTransaction(db);
				}
				if (delStmt != null) delStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);

			}
	}

	/**
	 * Moves a sheet up one audit level. abyConfirm 2 takes Status 1 to 2 and stamps
	 * TS_Audit2/OP_Audit2; any other value takes Status 0 to 1 with TS_Audit/OP_Audit. Each
	 * changed row gets UpdateFlag 2 and an empty SyncID. Returns false if any statement throws,
	 * and then none of the changes is committed.
	 */
	public boolean confirmSheet(int abyConfirm, String parentSheetID, String sheetID, int recursive, String opid)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
			db.beginTransaction();

			try
			{	
				String column = "Status=1, TS_Audit=?, OP_Audit=?";	
				
				int toStatus = 0;
				// toStatus is the status a row must have now. Rows already past it are left alone,
				// so a second identical confirm changes nothing.
				if (abyConfirm == 2) {
					column = "Status=2, TS_Audit2=?, OP_Audit2=?";
					toStatus = 1;
				}				
				
				// The same server time and operator are written to every row changed in this call.
				Long dt = DisplayUtils.serverTimeMillis();
				
				// With recursive 1, children that need checking and are not cancelled are
				// confirmed together with the sheet.
				if (recursive == 1) {					
					db.execSQL("Update sheet Set " + column + ", UpdateFlag=2, SyncID='' " +                
								" Where TenantID=? and ParentSheetID = ? and Status=? and UpdateFlag <> 3 and UpdateFlag <> -3 " + 
								" and SheetCode in (Select Code From md_sheet Where NeedCheck=1)", 
							  	new String[] {dt + "", opid, DisplayUtils.tenantId, sheetID, toStatus + ""});						
				} 
				
				// Placeholders bind in this order: time, operator, tenant, ID, required status.
				db.execSQL("Update sheet Set " + column + ", UpdateFlag=2, SyncID='' " +                
							" Where TenantID=? and ID=? and Status=?", 
						  	new String[] {dt + "", opid, DisplayUtils.tenantId, sheetID, toStatus + ""});					
				
				if (!"-1".equals(parentSheetID))
				{					
					// confirm the parent sheet once none of its sub sheets is left unconfirmed
					Cursor subSheets = db.rawQuery("Select count(1) from sheet" +
							  " Where TenantID=? and ParentSheetID=? and Status=? and UpdateFlag <> 3 and UpdateFlag <>-3 " +
							  " and SheetCode in (Select Code From md_sheet Where NeedCheck=1)", 
						  	new String[] {DisplayUtils.tenantId, parentSheetID, toStatus + ""});
					
					// Example: parent P has sub sheets A and B that need checking, both at Status
					// 0. Confirming A leaves a count of 1 and P unchanged; confirming B then gives
					// 0, and P moves to Status 1 as well.
					subSheets.moveToFirst();
					if (subSheets.getInt(0) == 0) {					
						db.execSQL("Update sheet Set " + column + ", UpdateFlag=2, SyncID='' " +                
									" Where TenantID=? and ID=? and Status=? ", 
								  	new String[] {dt + "", opid, DisplayUtils.tenantId, parentSheetID, toStatus + ""});
					}
					subSheets.close();
				}
				
				db.setTransactionSuccessful();
			} catch (Exception e)
			{
				Log.d(context.getAppCode(), e.getMessage());
				// The finally block still ends the transaction before false is returned, which
				// discards any partial updates.
				return false;
			} finally {
				db.endTransaction();
			}
		
		return true;
	}
	
	/**
	 * Marks a sheet as cancelled, and with recursive 1 all its direct children too, by setting
	 * UpdateFlag 3, clearing SyncID and recording time and operator in TS_Audit/OP_Audit. Only
	 * Status 0 or 9 rows qualify, so confirmed sheets stay as they are. The rows remain in the
	 * table: the queries hide them through their UpdateFlag filters, and the export skips them
	 * when NewFlag is -1.
	 */
	public boolean cancelSheet(String parentSheetID, String sheetID, int recursive, String opid)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
			db.beginTransaction();
			
			try
			{
				Long dt = DisplayUtils.serverTimeMillis();
				
				// Unlike confirmSheet, children are matched by ParentSheetID alone, whatever their
				// sheet code.
				if (recursive == 1) {
					db.execSQL("Update sheet Set TS_Audit=?, OP_Audit=?, UpdateFlag=3, SyncID='' " +
								" Where TenantID=? and ParentSheetID=? and (Status=0 or Status=9 )",
							  	new String[] {dt + "", opid, DisplayUtils.tenantId, sheetID});
				}
				
				// The sheet itself is held to the same Status 0 or 9 condition as its children.
				db.execSQL("Update sheet Set TS_Audit=?, OP_Audit=?, UpdateFlag=3, SyncID='' " +
							" Where TenantID=? and ID= ? and (Status=0 or Status=9)",
						  	new String[] {dt + "", opid, DisplayUtils.tenantId, sheetID});
								
				db.setTransactionSuccessful();
			} catch (Exception e)
			{
				Log.d(context.getAppCode(), e.getMessage());
				
				return false;
			} finally {
				db.endTransaction();
			}
		
		return true;
	}
   
	/**
	 * Writes locally edited sheets and details in one transaction, inserting or updating each
	 * ContentValues by its ID. The value sets are changed in place: SyncID is set to empty, and
	 * inserted sets also get TenantID and defaults. Returns false and commits nothing if any write
	 * throws, for example when NewFlag holds a value that is not an Integer and the cast fails.
	 */
	public boolean saveSyncedRecords(List<ContentValues> sheets, List<ContentValues> details)
	{
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
			db.beginTransaction();
			
			long sysdate = DisplayUtils.serverTimeMillis();
			
			try
			{			
			    String tenantID = DisplayUtils.tenantId;
			    Integer key;
			    String id;
			    
			    for(int a=0; a<sheets.size(); a++)
				{
					ContentValues values = sheets.get(a);
					// An empty SyncID takes the row out of any batch tagged earlier with a sync
					// id.
					values.put("SyncID", "");
					
					id = (String)values.get("ID");
					// A NewFlag of 1 or more asks for an insert; a missing NewFlag counts as 0 and
					// means update.
					key = (Integer)values.get("NewFlag");
					key = key == null ? 0 : key;
					// a record that already exists locally is updated instead of inserted
					if (key >= 1 && syncState.recordExists(db, "sheet", "TenantID = ? and ID = ?", new String[] {tenantID, id}))
					{
						key = 0;
					}
										
					if (key >= 1)
					{
						values.put("TenantID", tenantID);
			            // Defaults apply only to keys the caller left out, so an explicit
			            // OP_Create or TS_Create, even a null one, is kept.
			            if(!values.containsKey("OP_Create"))
			            {
				            values.put("OP_Create", session.getUserCode());
			            }
			            
			            if (!values.containsKey("TS_Create")) {
			            	values.put("TS_Create", sysdate); 
			            }
				        
						db.insert("sheet", null, values);

					} else {
					    // An update for an ID that is not present changes nothing and raises no
					    // error.
					    db.update("sheet", values, "TenantID = ? and ID = ?", new String[]{tenantID, id});
					}
					
				}
			    
			    // Details follow the same rules, except that no OP_Create default is added.
			    for(int a=0; a<details.size(); a++)
				{
					ContentValues values = details.get(a);
					values.put("SyncID", "");
					
					id = (String)values.get("ID");
					key = (Integer)values.get("NewFlag");
					key = key == null ? 0 : key;
					
					if (key >= 1 && syncState.recordExists(db, "sheetdetail", "TenantID = ? and ID = ?", new String[] {tenantID, id}))
					{
						key = 0;
					}
										
					if (key >= 1)
					{
						values.put("TenantID", tenantID);
			            if(!values.containsKey("TS_Create"))
			            {
			            	values.put("TS_Create", sysdate);
			            }
				        
						db.insert("sheetdetail", null, values);
					
					} else {
					    db.update("sheetdetail", values, "TenantID = ? and ID = ?", new String[]{tenantID, id});
					}					
				}
				
				db.setTransactionSuccessful();
			} catch (Exception e)
			{
				Log.d(context.getAppCode(), e.getMessage());
				
				return false;
			} finally {
				db.endTransaction();
			}
		return true;
	}	
	
	/**
	 * Returns the md_sheet definition for sheetCode, left-joined with the sheet whose ID is anID.
	 * A definition row comes back even when no such sheet exists yet, with the b columns null. The
	 * anID placeholder sits in the join and is therefore bound first.
	 */
	public Cursor querySheetByCode(String anID, String sheetCode) {

		SQLiteDatabase db = getDbHelper().getReadableDatabase();

		StringBuilder builder = new StringBuilder();
		builder.append("SELECT b._id, b.ID, a.Code SheetCode, a.Name SheetName, b.BizTime, b.TotalValue, b.Status, ");
		builder.append(" b.OP_Update, c.Name Op_Name, a.HasSub, a.NeedCheck, b.OP_Create, c1.Name Create_Name, a.Properties ");
		builder.append(" From md_sheet").append(" a left join ").append("sheet");
		builder.append(" b on a.TenantID = b.TenantID and b.ID=? ");
		builder.append(" left outer join ").append("userinfo").append(" c on b.OP_Update=c.Code ");
		builder.append(" left outer join ").append("userinfo").append(" c1 on b.OP_Create=c1.Code ");

		builder.append(" Where a.TenantID=? and a.Code=?");

		return db.rawQuery(builder.toString(), new String[]{anID, DisplayUtils.tenantId, sheetCode});
	}

	/**
	 * Lists every enabled item of the sheet definition with the stored answer, if any, for sheet
	 * anID under Reserved1 view; items without an answer still appear with null answer columns. A
	 * null Enabled counts as enabled. The option text is found by matching the stored Value to
	 * OptionIndex.
	 */
	public Cursor querySheetItems(String view, String sheetCode,	String anID)
	{
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		
		Cursor result = db.rawQuery("SELECT b._id, b.ID, a.Code, a.Caption, a.LineFormat, a.AnswerType, " +
				" b.Value, b.WeightedValue, c.OptionText, b.AdditionalText, c.NeedAdditional, b.Image, " +
				" a.PreloadType, a.PreloadResult, a.PreloadScript, a.TriggeredItems, a.VisibleExpr, a.ValueExpr, a.Content" +
				" From md_sheetitem a " +
				" left outer join sheetdetail b on a.TenantID = b.TenantID and a.Code = b.Item and b.Reserved1 = ? and b.SheetID = ? and ifnull(b.Canceled,0) = 0 " +
				" left outer join md_sheetitemoption c on a.TenantID = c.TenantID and c.SheetCode = ? and b.Item = c.ItemCode and b.Value = c.OptionIndex" +
				" Where a.TenantID = ? and ifnull(a.Enabled,1) = 1 and a.SheetCode = ? Order by a.Ord, a.Code", 
				new String[] {view, anID, sheetCode, DisplayUtils.tenantId, sheetCode});
		return result;
	}
	
	/**
	 * Uses the same export scheme as exportSheetChanges for sheetdetail rows tagged with abyID and
	 * returns a SyncRequest with content "sheetdetail".
	 */
	public SyncRequest exportSheetDetailChanges(String abyID)
	{
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		
		StringBuilder view = new StringBuilder();				
	    // Positions used below: 1 ID, 3 SheetID, 4 Canceled, 6 Item, 7 Value, 8 WeightedValue, 9
	    // AdditionalText, 10 Image, 11 OP_Update.
	    view.append("Select _id, ID, Reserved1, SheetID, Canceled, OriginalID, Item, Value, WeightedValue,");
	    view.append(" AdditionalText, Image, OP_Update, TS_Create, UpdateFlag, NewFlag From sheetdetail Where TenantID = ? and SyncID = ? ");
	 
		Cursor cursor = db.rawQuery(view.toString(), new String[]{DisplayUtils.tenantId, abyID});

		StringBuilder json = new StringBuilder();
		int count = 0;
		String delim = "";
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int rowState = cursor.getInt(cursor.getColumnIndex("UpdateFlag"));
			// As with sheets, new detail rows cancelled before export are skipped, and other new
			// rows are sent as additions.
			if (cursor.getInt(cursor.getColumnIndex("NewFlag")) == -1) {
				if (rowState == 3 || rowState == -3) {
					cursor.moveToNext();
					continue;
				} else {
					rowState = -1;
				}
			}
			count++;
			json.append(delim).append("{");
			if (rowState == -1)	{
		    	long tx = cursor.getLong(cursor.getColumnIndex("TS_Create"));
				json.append("\"RowState\":\"").append("rsAdd").append("\"");
		    	json.append(",\"ID\":\"").append(cursor.getString(1)).append("\"");
		    	json.append(",\"SheetID\":\"").append(cursor.getString(3)).append("\"");

		    	json.append(",\"Version_Canceled\":").append(cursor.getInt(4));
		    	json.append(",\"Item\":\"").append(cursor.getString(6)).append("\"");
		    	json.append(",\"Value\":\"").append(cursor.getString(7)).append("\"");
		    	json.append(",\"WeightedValue\":").append(cursor.getDouble(8)).append("");
		    	// AdditionalText and Image go through ConvertUtils helpers that produce the whole
		    	// JSON value, so no quotes are added around them here.
		    	json.append(",\"AdditionalText\":").append(ConvertUtils.str2Json(cursor.getString(9)));
		    	json.append(",\"Image\":").append(ConvertUtils.Byte2Json(cursor.getBlob(10)));		    	
		    	json.append(",\"OP_Update\":\"").append(cursor.getString(11)).append("\"");
				if (tx > 0) {
					json.append(",\"TS_Create\":").append(dateToJson(tx));
				}
			} else if (rowState == -2) {
				json.append("\"RowState\":\"").append("rsUpdate").append("\"");
		    	json.append(",\"@ID\":\"").append(cursor.getString(1)).append("\"");
		    	json.append(",\"Value\":\"").append(cursor.getString(7)).append("\"");
		    	json.append(",\"WeightedValue\":").append(cursor.getDouble(8));
		    	json.append(",\"AdditionalText\":").append(ConvertUtils.str2Json(cursor.getString(9)));
		    	json.append(",\"Image\":").append(ConvertUtils.Byte2Json(cursor.getBlob(10)));
		    	json.append(",\"OP_Update\":\"").append(cursor.getString(11)).append("\"");
		    } else if (rowState == -3) {
		    	json.append("\"RowState\":\"").append("rsDel").append("\"");
		    	json.append(",\"@ID\":\"").append(cursor.getString(1)).append("\"");
		    	json.append(",\"OP_Update\":\"").append(cursor.getString(11)).append("\"");
		    } else {
		    	json.append("\"RowState\":\"").append("rsNone").append("\",");
		    	json.append("\"ID\":\"").append(cursor.getString(1)).append("\",");
		    	json.append("\"SheetID\":\"").append(cursor.getString(3)).append("\",");

		    	json.append("\"Version_Canceled\":").append(cursor.getInt(4)).append(",");
		    	json.append("\"Item\":\"").append(cursor.getString(6)).append("\",");
		    	json.append("\"Value\":\"").append(cursor.getString(7)).append("\",");
		    	json.append("\"WeightedValue\":").append(cursor.getDouble(8)).append(",");
		    	json.append("\"AdditionalText\":").append(ConvertUtils.str2Json(cursor.getString(9))).append(",");
		    	json.append("\"Image\":").append(ConvertUtils.Byte2Json(cursor.getBlob(10))).append(",");
		    	json.append("\"OP_Update\":\"").append(cursor.getString(11)).append("\"");
		    }

			json.append("}");

			delim = ",";
			cursor.moveToNext();
		}

		cursor.close();

		SyncRequest sync= new SyncRequest(json.toString());
		sync.setContent("sheetdetail");
		sync.setCount(count);
		
		return sync;		
	}
	
	/**
	 * Prepares detail rows for export under syncid. With maxLimit 1 and batchLimit above 10 it
	 * tags the rows itself; otherwise it hands the work to applySync, as lockSheet does.
	 */
	public void lockSheetDetail(SQLiteDatabase db, int maxLimit, String syncid)
	{		
		if (maxLimit == 1 && batchLimit > 10) {
			// Negating UpdateFlag turns 1, 2 and 3 into -1, -2 and -3, the values
			// exportSheetDetailChanges reads. Only rows with a positive flag and NewFlag below 10
			// are taken, at most batchLimit of them.
			db.execSQL("Update sheetdetail Set UpdateFlag = -UpdateFlag, SyncID=?  Where _id in (select _id from sheetdetail Where TenantID = ? and UpdateFlag > 0 and NewFlag < 10 limit "+batchLimit+")", new String[]{syncid, DisplayUtils.tenantId});		
			// This statement negates NewFlag for up to batchLimit rows with NewFlag 1 to 9 and
			// picks its rows apart from the first statement. One call can therefore tag up to
			// twice batchLimit rows; with batchLimit 20, 20 edited rows and 20 other new rows give
			// 40.
			db.execSQL("Update sheetdetail Set NewFlag = -NewFlag, SyncID=?  Where _id in (select _id from sheetdetail Where TenantID = ? and NewFlag > 0 and NewFlag < 10 limit "+batchLimit+")", new String[]{syncid, DisplayUtils.tenantId});
		} else
			applySync(db, "sheetdetail", maxLimit, syncid);

		Log.d("lockSheetDetail", syncid + "-->" + maxLimit + "(" + batchLimit + ")");
	}

	/**
	 * Merges the server details of one sheet abyID, storing position as Reserved1 and abyID as
	 * SheetID on new rows, then raises that sheet's TS_Detail to the time taken from synctag. A
	 * null or empty array is allowed: no statement is compiled and only the TS_Detail step runs.
	 * This payload uses the JSON keys Weight and Text where updateSheetDetail reads WeightedValue
	 * and AdditionalText. Failures are only logged, not passed to reportError.
	 */
	public void updateSingleSheetDetail(String abyID, String position, JSONArray details, String synctag)
	{
			SQLiteDatabase db = getDbHelper().getWritableDatabase();

			int dataSize = details == null ? 0 : details.length();

			Log.d(context.getAppCode(), "updateSingleSheetDetail:" + dataSize);

			String tenantID = DisplayUtils.tenantId;

			// lastTime comes from synctag through maxWithJsonLong, with 0 as the starting value.
			Long lastTime = syncState.maxWithJsonLong(0L, synctag);

			beginTransaction(db);

			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "sheetdetail";
			if (haveTemp) {
				tableName = tmpTableName(tableName, tenantID);
			}

			SQLiteStatement dupStmt = null;
			SQLiteStatement updateStmt = null;
			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;

			try {

				if (haveTemp) {
					db.execSQL("DROP TABLE IF EXISTS " + tableName);

					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER," +
							"ID VARCHAR, Reserved1 VARCHAR, SheetID VARCHAR, Canceled INTEGER, OriginalID VARCHAR," +
							"Item VARCHAR, Value VARCHAR, WeightedValue REAL, AdditionalText VARCHAR, Image CLOB, OP_Update VARCHAR, TS_Create LONG," +
							"UpdateFlag INTEGER, NewFlag INTEGER, SyncID VARCHAR)");
				}

				JSONObject detail;

				boolean recordExists = false;
				boolean isDeleted = false;
				String keyValue;

				// Statements are compiled only when there are rows, and for an empty batch the
				// loop below never reaches them.
				if (dataSize > 0) {

					dupStmt = db.compileStatement("select count(*) from sheetdetail Where TenantID = ? and ID = ?");
					updateStmt = db.compileStatement("update sheetdetail set Item=?, Value=?, WeightedValue=?, " +
							"AdditionalText=?, Image=?, OP_Update=?, " +
							"UpdateFlag=0, NewFlag=0 " +
							"Where TenantID = ? and ID = ?");
					delStmt = db.compileStatement("delete from sheetdetail Where TenantID = ? and ID = ?");
					insStmt = db.compileStatement("insert into " + tableName + " (TenantID, ID, Reserved1, SheetID, Canceled, OriginalID, Item, " +
							"Value, WeightedValue, AdditionalText, Image, OP_Update, UpdateFlag, NewFlag) " +
							"values (?, ?, ?, ?, 0, '', ?, ?, ?, " +
							"?, ?, ?, 0, 0)");

				}

				for (int a = 0; a < dataSize; a++) {

					detail = details.optJSONObject(a);
					if (detail == null) continue;

					keyValue = detail.optString("ID");
					isDeleted = false;

					if (haveTemp) {
						isDeleted = (detail.optInt("IsDeleted") == 1);
					} else {
						if (detail.optInt("IsDeleted") == 1) {
							delStmt.clearBindings();
							delStmt.bindString(1, tenantID);
							delStmt.bindString(2, keyValue);
							delStmt.execute();
							continue;
						}

						dupStmt.clearBindings();
						dupStmt.bindString(1, tenantID);
						dupStmt.bindString(2, keyValue);
						recordExists = (dupStmt.simpleQueryForLong() > 0);
					}

					// Existing rows keep their SheetID and Reserved1; only the answer fields and
					// OP_Update change, and both flags drop to 0.
					if (recordExists) {
						updateStmt.clearBindings();
						updateStmt.bindString(1, detail.optString("Item"));
						updateStmt.bindString(2, detail.optString("Value"));
						updateStmt.bindDouble(3, detail.optDouble("Weight", 0));
						updateStmt.bindString(4, detail.optString("Text"));

						// A null result from Json2Byte is stored as SQL NULL rather than an empty
						// blob.
						byte[] blob = ConvertUtils.Json2Byte(detail.optString("Image"));
						if (blob == null) {
							updateStmt.bindNull(5);
						} else {
							updateStmt.bindBlob(5, blob);
						}

						updateStmt.bindString(6, detail.optString("OP_Update"));

						updateStmt.bindString(7, tenantID);
						updateStmt.bindString(8, keyValue);
						updateStmt.execute();
					} else {
						insStmt.clearBindings();
						insStmt.bindString(1, isDeleted ? "-99" : tenantID);
						insStmt.bindString(2, keyValue);

						// Reserved1 of new rows comes from the position argument, not from a JSON
						// field.
						insStmt.bindString(3, position);
						insStmt.bindString(4, abyID);
						insStmt.bindString(5, detail.optString("Item"));

						insStmt.bindString(6, detail.optString("Value"));
						insStmt.bindDouble(7, detail.optDouble("Weight", 0));
						insStmt.bindString(8, detail.optString("Text"));

						byte[] bytes = ConvertUtils.Json2Byte(detail.optString("Image"));
						if (bytes == null) {
							insStmt.bindNull(9);
						} else {
							insStmt.bindBlob(9, bytes);
						}
						insStmt.bindString(10, detail.optString("OP_Update"));

						insStmt.execute();
					}

				}

				if (haveTemp) {
					deleteWhereIdIn(db, tableName, "sheetdetail", "TenantID = ?", new String[] {tenantID});
					copyCommonColumns(db, tableName, "sheetdetail", "_id", "TenantID != -99", null);
				}

				// TS_Detail only moves forward: the condition TS_Detail < lastTime leaves a newer
				// stored value untouched, so 800 stays when lastTime is 500.
				db.execSQL("Update sheet set TS_Detail=? Where TenantID=? and ID=? and TS_Detail < ?",
						new String[]{lastTime + "", tenantID, abyID, lastTime + ""});

				db.setTransactionSuccessful();

			} catch (Exception ex) {
				Log.d(context.getAppCode(), ex.getMessage());

			} finally {
				endTransaction(db);

				if (dupStmt != null) dupStmt.close();
				if (updateStmt != null) updateStmt.close();
				if (delStmt != null) delStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
	}

	/**
	 * Overload without a belongTo filter, passing "-1" so the plain tenant watermark for position
	 * is used.
	 */
	public void updateSheetDetail(String position, JSONArray details, String synctag, int replaceAll) {
		updateSheetDetail(position, details, synctag, replaceAll, "-1");
	}

	/**
	 * Merges a server batch of details for any number of sheets, as updateSheet does for sheets.
	 * Afterwards it marks each touched sheet's details as current by copying its TS_Update into
	 * TS_Detail. The "lastbizsheetdetail" watermark follows the same position and belongTo rules
	 * as updateSheet.
	 */
	public void updateSheetDetail(String position, JSONArray details, String synctag, int replaceAll, String belongTo)
	{	
			if (details == null || details.length() == 0) return;
			int dataSize = details.length();
			Log.d(context.getAppCode(), "updateSheetDetail:" + dataSize);

			Long lastTime = syncState.getTenantTime(position, "lastbizsheetdetail");
			boolean ignoreZeroTime = false;
			if (!StringUtils.isNullOrEmpty(belongTo) && !"-1".equals(belongTo)) {
				lastTime = syncState.maxLong(lastTime, syncState.getZeroTime(belongTo, "lastbizsheetdetail"));
				ignoreZeroTime = true;
			}
			Long tempmax = syncState.maxWithJsonLong(lastTime, synctag);

			String tenantID = DisplayUtils.tenantId;

			SQLiteDatabase db = getDbHelper().getWritableDatabase();

			SQLiteStatement dupStmt = null;
			SQLiteStatement updateStmt = null;
			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;
			// Holds the distinct SheetIDs of the batch in first-seen order. On the direct path,
			// server deletes leave the loop before they are added.
			List<String> tsdetails = new ArrayList<>();

			beginTransaction(db);

			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "sheetdetail";
			if (haveTemp) {
				tableName = tmpTableName(tableName, tenantID);
			}

			try {
				if (haveTemp) {
					db.execSQL("DROP TABLE IF EXISTS " + tableName);

					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER," +
							"ID VARCHAR, Reserved1 VARCHAR, SheetID VARCHAR, Canceled INTEGER, OriginalID VARCHAR," +
							"Item VARCHAR, Value VARCHAR, WeightedValue REAL, AdditionalText VARCHAR, Image CLOB, OP_Update VARCHAR, TS_Create LONG," +
							"UpdateFlag INTEGER, NewFlag INTEGER, SyncID VARCHAR)");
				}

				dupStmt = db.compileStatement("select count(*) from sheetdetail Where TenantID = ? and ID = ?");
				updateStmt = db.compileStatement("update sheetdetail set Item=?, Value=?, WeightedValue=?, " +
						"AdditionalText=?, Image=?, OP_Update=?, " +
						"UpdateFlag=0, NewFlag=0 " +
						"Where TenantID = ? and ID = ?");
				delStmt = db.compileStatement("delete from sheetdetail Where TenantID = ? and ID = ?");
				insStmt = db.compileStatement("insert into " + tableName + " (TenantID, ID, Reserved1, SheetID, Canceled, OriginalID, Item, " +
						"Value, WeightedValue, AdditionalText, Image, OP_Update, UpdateFlag, NewFlag) " +
						"values (?, ?, ?, ?, 0, '', ?, ?, ?, " +
						"?, ?, ?, 0, 0)");
				// marks the details of a sheet as current once they are stored
				SQLiteStatement tsStmt = db.compileStatement("update sheet Set TS_Detail = TS_Update  Where TenantID = ? and ID = ? and TS_Detail < TS_Update ");

				boolean recordExists;
				boolean isDeleted;
				String keyValue;
				JSONObject detail;

				for (int a = 0; a < dataSize; a++) {

					detail = details.optJSONObject(a);
					if (detail == null) continue;

					// recordExists is reset for each entry, so on the temp path every entry goes
					// to the insert.
					recordExists = false;
					keyValue = detail.optString("ID");

					isDeleted = false;
					if (haveTemp) {
						isDeleted = (detail.optInt("IsDeleted") == 1);
					} else {
						if (detail.optInt("IsDeleted") == 1) {
							delStmt.clearBindings();
							delStmt.bindString(1, tenantID);
							delStmt.bindString(2, keyValue);
							delStmt.execute();
							continue;
						} else {
							dupStmt.clearBindings();
							dupStmt.bindString(1, tenantID);
							dupStmt.bindString(2, keyValue);
							recordExists = (dupStmt.simpleQueryForLong() > 0);
						}
					}

					String sheetId = detail.optString("SheetID");

					// indexOf keeps each SheetID only once, however many details of that sheet the
					// batch holds.
					if (tsdetails.indexOf(sheetId) == -1) {
						tsdetails.add(sheetId);
					}

					if (recordExists) {
						updateStmt.clearBindings();
						updateStmt.bindString(1, detail.optString("Item"));
						updateStmt.bindString(2, detail.optString("Value"));
						updateStmt.bindDouble(3, detail.optDouble("WeightedValue", 0));
						updateStmt.bindString(4, detail.optString("AdditionalText"));

						byte[] blob = ConvertUtils.Json2Byte(detail.optString("Image"));
						if (blob == null) {
							updateStmt.bindNull(5);
						} else {
							updateStmt.bindBlob(5, blob);
						}

						updateStmt.bindString(6, detail.optString("OP_Update"));

						updateStmt.bindString(7, tenantID);
						updateStmt.bindString(8, keyValue);
						updateStmt.execute();
					} else {
						insStmt.clearBindings();
						insStmt.bindString(1, isDeleted ? "-99" : tenantID);
						insStmt.bindString(2, keyValue);

						insStmt.bindString(3, detail.optString("Reserved1"));
						insStmt.bindString(4, sheetId);
						insStmt.bindString(5, detail.optString("Item"));

						insStmt.bindString(6, detail.optString("Value"));
						insStmt.bindDouble(7, detail.optDouble("WeightedValue", 0));
						insStmt.bindString(8, detail.optString("AdditionalText"));

						byte[] blob = ConvertUtils.Json2Byte(detail.optString("Image"));
						if (blob == null) {
							insStmt.bindNull(9);
						} else {
							insStmt.bindBlob(9, blob);
						}

						insStmt.bindString(10, detail.optString("OP_Update"));

						insStmt.execute();
					}
				}

				if (haveTemp) {
					deleteWhereIdIn(db, tableName, "sheetdetail", "TenantID = ?", new String[] {tenantID});
					copyCommonColumns(db, tableName, "sheetdetail", "_id", "TenantID != -99", null);
				}

				// Runs after the merge so that TS_Detail advances only once the rows are in place.
				// For example, a sheet with TS_Update 900 and TS_Detail 400 gets 900, after which
				// getDetailTimestamp returns -1 for it.
				for (int i = 0; i < tsdetails.size(); i++) {
					tsStmt.clearBindings();
					tsStmt.bindString(1, tenantID);
					tsStmt.bindString(2, tsdetails.get(i));
					tsStmt.execute();
				}

				// The watermark that moves depends on belongTo, as in updateSheet.
				if (ignoreZeroTime) {
					syncState.ignoreTime(belongTo, "lastbizsheetdetail", tempmax);
				} else {
					syncState.saveTenantTime(position, "lastbizsheetdetail", tempmax);
				}

				db.setTransactionSuccessful();
			} catch (Exception ex) {
				Log.d(context.getAppCode(), "updateSheetDetail " + ex.getMessage());
				reportError("sheetdetail", synctag, ex);
			} finally {

				endTransaction(db);
				if (dupStmt != null) dupStmt.close();
				if (updateStmt != null) updateStmt.close();
				if (delStmt != null) delStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}

	}

	/**
	 * Uses the same merge pattern as updateBasicSheet for md_sheettree, the parent-to-sub-sheet
	 * links that querySubSheets reads, and saves the "lastmdsheettree" basic time.
	 */
	public void updateBasicSheetTree(JSONArray trees, String synctag, int replaceAll)
	{				
			if (trees == null || trees.length() == 0) return;
			int dataSize = trees.length();
			Log.d(context.getAppCode(), "updateBasicSheetTree:" + dataSize);
			boolean hasMulti = dataSize > 1;

			Long lasttime = syncState.getBasicTime("lastmdsheettree", synctag);
			Long tempmax = lasttime;	 

			String tenantID = DisplayUtils.tenantId;

			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;

			SQLiteDatabase db = getDbHelper().getWritableDatabase();

			if (hasMulti) {
				beginTransaction(db);
			}

			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "md_sheettree";

			if (haveTemp) {

				tableName = tmpTableName(tableName, tenantID);
			}


			try {
				if (haveTemp) {
					db.execSQL("DROP TABLE IF EXISTS " + tableName);

					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER," +
							"ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, SubSheetCode VARCHAR, Ord INTEGER)");
				}

				delStmt = db.compileStatement("delete from md_sheettree Where TenantID = ? and ID = ?");

				insStmt = db.compileStatement("insert into "+ tableName +" (TenantID, ID, Enabled, SheetCode, SubSheetCode, Ord) values (?, ?, ?, ?, ?, ?)");

				// replaceAll 1 empties the tenant's md_sheettree rows before the loop, so the
				// batch becomes the whole tree.
				if (replaceAll == 1) {
					db.delete("md_sheettree", "TenantID = ?", new String[] {tenantID});
				}

				boolean isDeleted;
				JSONObject tree;
				String keyValue;

				for (int a = 0; a < dataSize; a++) {

					tree = trees.optJSONObject(a);
					if (tree == null) continue;

					keyValue = tree.optString("ID");

					isDeleted = false;
					if (haveTemp) {
						isDeleted = (tree.optInt("IsDeleted") == 1);
					} else {
						if (replaceAll != 1) {
							delStmt.clearBindings();
							delStmt.bindString(1, tenantID);
							delStmt.bindString(2, keyValue);
							delStmt.execute();
						}
					}

					insStmt.clearBindings();
					insStmt.bindString(1, haveTemp && isDeleted ? "-99" : tenantID);
					insStmt.bindString(2, keyValue);

					insStmt.bindLong(3, tree.optInt("Enabled"));
					insStmt.bindString(4, tree.optString("SheetCode"));
					insStmt.bindString(5, tree.optString("SubSheetCode"));
					insStmt.bindLong(6, tree.optInt("Ord"));

					insStmt.execute();
				}


				if (haveTemp) {
					deleteWhereIdIn(db, tableName, "md_sheettree", "TenantID = ?", new String[] {tenantID});
					copyCommonColumns(db, tableName, "md_sheettree", "_id", "TenantID != -99", null);
				}

				syncState.saveBasicTime("lastmdsheettree", tempmax);

				if (hasMulti) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Log.d(context.getAppCode(), "updateBasicSheetTree " + e.getMessage());

				reportError("md_sheettree", synctag, e);
			} finally {
				if (hasMulti) {
					endTransaction(db);
				}
				if (delStmt != null) delStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
	}

	/**
	 * Lists enabled Sheet_Category entries of basicinfo whose Reserved1 equals classify. A
	 * classify of "0" also matches an empty Reserved1, the same rule querySheetList applies to
	 * inBelong.
	 */
	public Cursor queryBasicInfoByCategory(String classify) {
		ArrayList<String> plist = new ArrayList<>();
		SQLiteDatabase db = getDbHelper().getReadableDatabase();

		plist.add(DisplayUtils.tenantId);
		plist.add("Sheet_Category");

		String sql = "Select _id, Code, Name, Enabled From basicinfo Where TenantID = ? and Category = ? and Enabled = 1 ";
		if ("0".equals(classify)) {
			 sql += " and (Reserved1 = ? or Reserved1 = '') ";
			plist.add(classify);
		} else {
			sql += " and Reserved1 = ?";
			plist.add(classify);
		}

		sql += " Order By Ord, Code";

		String[] args = new String[plist.size()];
		plist.toArray(args);

		Cursor result = db.rawQuery(sql, args);

		return result;
	}

	/**
	 * Works like querySheetItems but with an inner join, so only items that have a stored,
	 * uncancelled answer are returned.
	 */
	public Cursor queryFilledItems(String anID, String sheetCode, String view)
	{	
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		
		Cursor result = db.rawQuery("SELECT b._id, b.ID, a.Code, a.Caption, a.LineFormat, a.AnswerType, " +
				" b.Value, b.WeightedValue, c.OptionText, b.AdditionalText, c.NeedAdditional, b.Image, " +
				" a.PreloadType, a.PreloadResult, a.PreloadScript, a.TriggeredItems, a.VisibleExpr, a.ValueExpr, a.Content" +
				" From md_sheetitem a " +
				" inner join sheetdetail b on a.TenantID = b.TenantID and a.Code = b.Item and b.Reserved1 = ? and b.SheetID = ? and ifnull(b.Canceled,0) = 0 " +
				" left outer join md_sheetitemoption c on a.TenantID = c.TenantID and c.SheetCode = ? and b.Item = c.ItemCode and b.Value = c.OptionIndex" +
				" Where a.TenantID = ? and ifnull(a.Enabled,1) = 1 and a.SheetCode = ? Order by a.Ord, a.Code", 
				new String[] {anID, view, sheetCode, DisplayUtils.tenantId, sheetCode});
		return result;
	}	

	/**
	 * Uses the same merge pattern for md_sheetitem, the item definitions that querySheetItems and
	 * queryFilledItems join against, and saves "lastmdsheetitem".
	 */
	public void updateBasicSheetItem(JSONArray items, String synctag, int replaceAll)
	{				
			if (items == null || items.length() == 0) return;
			int dataSize = items.length();
			Log.d(context.getAppCode(), "updateBasicSheetItem:" + dataSize);
			boolean hasMulti = dataSize > 1;

			Long lasttime = syncState.getBasicTime("lastmdsheetitem", synctag);
			Long tempmax = lasttime;

			String tenantID = DisplayUtils.tenantId;

			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;

			SQLiteDatabase db = getDbHelper().getWritableDatabase();

			if (hasMulti) {
				beginTransaction(db);
			}

			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "md_sheetitem";

			if (haveTemp) {

				tableName = tmpTableName(tableName, tenantID);
			}


			try {
				if (haveTemp) {
					db.execSQL("DROP TABLE IF EXISTS " + tableName);

					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, " +
							"ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, Code VARCHAR, Caption VARCHAR, LineFormat VARCHAR, AnswerType VARCHAR, Content VARCHAR, " +
							"PreloadType VARCHAR, PreloadResult VARCHAR, PreloadScript VARCHAR, TriggeredItems VARCHAR, VisibleExpr VARCHAR," +
							" ValueExpr VARCHAR, Ord VARCHAR)");
				}

				delStmt = db.compileStatement("delete from md_sheetitem Where TenantID = ? and ID = ?");

				insStmt = db.compileStatement("insert into "+ tableName +" (TenantID, ID, Enabled, SheetCode, Code, Caption, " +
						"LineFormat, AnswerType, Content, "  +
						" PreloadType, PreloadResult, PreloadScript, TriggeredItems, VisibleExpr, ValueExpr, Ord) "
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, " +
						"?, ?, ?, ?, ?, ?, ?)");

				if (replaceAll == 1) {
					db.delete("md_sheetitem", "TenantID = ?", new String[] {tenantID});
				}

				boolean isDeleted;
				JSONObject item;
				String keyValue;

				for (int a = 0; a < dataSize; a++) {

					item = items.optJSONObject(a);
					if (item == null) continue;

					keyValue = item.optString("ID");

					isDeleted = false;
					if (haveTemp) {
						isDeleted = (item.optInt("IsDeleted") == 1);
					} else {
						if (replaceAll != 1) {
							delStmt.clearBindings();
							delStmt.bindString(1, tenantID);
							delStmt.bindString(2, keyValue);
							delStmt.execute();
						}
					}

					insStmt.clearBindings();
					insStmt.bindString(1, haveTemp && isDeleted ? "-99" : tenantID);
					insStmt.bindString(2, keyValue);

					insStmt.bindLong(3, item.optInt("Enabled"));
					insStmt.bindString(4, item.optString("SheetCode"));
					insStmt.bindString(5, item.optString("Code"));
					insStmt.bindString(6, item.optString("Caption"));
					// LineFormat is read as an integer and stored as its text, "0" when missing.
					insStmt.bindString(7, item.optInt("LineFormat") + "");
					insStmt.bindString(8, item.optString("AnswerType"));
					insStmt.bindString(9, item.optString("Content"));

					insStmt.bindString(10, item.optString("PreloadType"));
					insStmt.bindString(11, item.optString("PreloadResult"));
					insStmt.bindString(12, item.optString("PreloadScript"));
					insStmt.bindString(13, item.optString("TriggeredItems"));
					insStmt.bindString(14, item.optString("VisibleExpr"));
					insStmt.bindString(15, item.optString("ValueExpr"));
					insStmt.bindString(16, item.optString("Ord"));
					insStmt.execute();
				}


				if (haveTemp) {
					deleteWhereIdIn(db, tableName, "md_sheetitem", "TenantID = ?", new String[] {tenantID});
					copyCommonColumns(db, tableName, "md_sheetitem", "_id", "TenantID != -99", null);
				}

				syncState.saveBasicTime("lastmdsheetitem", tempmax);

				if (hasMulti) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Log.d(context.getAppCode(), "updateBasicSheetItem " + e.getMessage());

				reportError("md_sheetitem", synctag, e);
			} finally {
				if (hasMulti) {
					endTransaction(db);
				}
				if (delStmt != null) delStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
	}

	/**
	 * Returns the md_sheet row whose Code is anID for the current tenant, including total rule and
	 * properties; the cursor is empty for an unknown code.
	 */
	public Cursor querySheetDefinition(String anID)
	{	
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		
		StringBuilder view = new StringBuilder();				
	    view.append("SELECT a._id, a.Code, a.Name, a.HasSub, a.Category, a.NeedCheck, a.TotalRule, a.Properties From ");
	              
	    view.append("md_sheet").append(" a where TenantID = ? and a.Code = ? ");
	    
	    Cursor result = db.rawQuery(view.toString(), new String[]{DisplayUtils.tenantId, anID});	    
		return result;		
	}
	

	/**
	 * Uses the same merge pattern for md_sheetitemoption, the options that queryItemOptions
	 * returns and that the item queries match by OptionIndex, and saves "lastmdsheetitemoption".
	 */
	public void updateBasicSheetOption(JSONArray options, String synctag, int replaceAll)
	{				
			if (options == null || options.length() == 0) return;
			int dataSize = options.length();
			Log.d(context.getAppCode(), "updateBasicSheetOption:" + dataSize);
			boolean hasMulti = dataSize > 1;

			Long lasttime = syncState.getBasicTime("lastmdsheetitemoption", synctag);
			Long tempmax = lasttime;

			String tenantID = DisplayUtils.tenantId;

			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;

			SQLiteDatabase db = getDbHelper().getWritableDatabase();

			if (hasMulti) {
				beginTransaction(db);
			}

			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "md_sheetitemoption";

			if (haveTemp) {

				tableName = tmpTableName(tableName, tenantID);
			}


			try {
				if (haveTemp) {
					db.execSQL("DROP TABLE IF EXISTS " + tableName);
					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, " +
							"ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, ItemCode VARCHAR, OptionIndex VARCHAR," +
							" OptionText VARCHAR, WeightedValue REAL, NeedAdditional INTEGER, Ord VARCHAR)");

				}

				delStmt = db.compileStatement("delete from md_sheetitemoption Where TenantID = ? and ID = ?");

				insStmt = db.compileStatement("insert into "+ tableName +" (TenantID, ID, Enabled, SheetCode, ItemCode, OptionIndex, " +
						"OptionText, WeightedValue, NeedAdditional, Ord) "
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, " +
						"?)");

				if (replaceAll == 1) {
					db.delete("md_sheetitemoption", "TenantID = ?", new String[] {tenantID});
				}

				boolean isDeleted;
				JSONObject option;
				String keyValue;

				for (int a = 0; a < dataSize; a++) {

					option = options.optJSONObject(a);
					if (option == null) continue;

					keyValue = option.optString("ID");

					isDeleted = false;
					if (haveTemp) {
						isDeleted = (option.optInt("IsDeleted") == 1);
					} else {
						if (replaceAll != 1) {
							delStmt.clearBindings();
							delStmt.bindString(1, tenantID);
							delStmt.bindString(2, keyValue);
							delStmt.execute();
						}
					}

					insStmt.clearBindings();
					insStmt.bindString(1, haveTemp && isDeleted ? "-99" : tenantID);
					insStmt.bindString(2, keyValue);

					insStmt.bindLong(3, option.optInt("Enabled"));
					insStmt.bindString(4, option.optString("SheetCode"));
					insStmt.bindString(5, option.optString("ItemCode"));
					insStmt.bindString(6, option.optString("OptionIndex"));
					insStmt.bindString(7, option.optString("OptionText"));
					insStmt.bindDouble(8, option.optDouble("WeightedValue",0));
					// The NeedAdditional column is filled from the JSON key NeedAdditionalText, 0
					// when missing.
					insStmt.bindLong(9, option.optInt("NeedAdditionalText"));
					insStmt.bindString(10, option.optString("Ord"));

					insStmt.execute();
				}


				if (haveTemp) {
					deleteWhereIdIn(db, tableName, "md_sheetitemoption", "TenantID = ?", new String[] {tenantID});
					copyCommonColumns(db, tableName, "md_sheetitemoption", "_id", "TenantID != -99", null);
				}

				syncState.saveBasicTime("lastmdsheetitemoption", tempmax);

				if (hasMulti) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Log.d(context.getAppCode(), "updateBasicSheetOption " + e.getMessage());

				reportError("md_sheetitemoption", synctag, e);
			} finally {
				if (hasMulti) {
					endTransaction(db);
				}
				if (delStmt != null) delStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
	}

    /**
     * Loads one sheet by ID together with its definition name and flags and the names of its last
     * editor and creator. The inner join returns nothing for a sheet whose SheetCode has no
     * md_sheet row under the same tenant; the userinfo joins are left outer, so missing users give
     * null names.
     */
    public Cursor querySheetRecord(String abyID)
	{
        SQLiteDatabase db = getDbHelper().getReadableDatabase();

        StringBuilder builder = new StringBuilder();
		
		builder.append("Select a._id,  a.ID, a.SheetCode, b.Name SheetName, a.BizTime, a.TotalValue, a.Status, ");
		builder.append(" a.OP_Update, c.Name OP_Name, b.HasSub, b.NeedCheck, a.OP_Create, c1.Name Create_Name, a.Reserved1 CureNo, a.Reserved2 Ward, b.Properties ");
		builder.append(" from ").append("sheet").append(" a ");
		builder.append(" inner join ").append("md_sheet").append(" b on a.SheetCode = b.Code and a.TenantID = b.TenantID ");
		builder.append(" left outer join ").append("userinfo").append(" c on a.OP_Update = c.Code and a.TenantID = c.TenantID ");
		builder.append(" left outer join ").append("userinfo").append(" c1 on a.OP_Create=c1.Code and a.TenantID = c1.TenantID ");
		
		builder.append(" where a.ID = ? ");
				
		return db.rawQuery(builder.toString(), new String[]{abyID});
	}
	
	/**
	 * Uses the same merge pattern for md_sheetreportcolumn, except that rows are matched by
	 * SheetCode and FieldCode rather than ID, both in the direct delete and in the key list passed
	 * to deleteByKeyJoin on the temp path. It saves "lastmdsheetreportcolumn".
	 */
	public void updateBasicSheetReportColumn(JSONArray columns, String synctag, int replaceAll)
	{				
			if (columns == null || columns.length() == 0) return;
			int dataSize = columns.length();
			Log.d(context.getAppCode(), "updateBasicSheetReportColumn:" + dataSize);
			boolean hasMulti = dataSize > 1;
	
			Long lasttime = syncState.getBasicTime("lastmdsheetreportcolumn", synctag);
			Long tempmax = lasttime;	 
	
			String tenantID = DisplayUtils.tenantId;
	
			SQLiteStatement delStmt = null;
			SQLiteStatement insStmt = null;
	
			SQLiteDatabase db = getDbHelper().getWritableDatabase();
	
			if (hasMulti) {
				beginTransaction(db);
			}
	
			boolean haveTemp = DisplayUtils.useTempTable;
			String tableName = "md_sheetreportcolumn";
	
			if (haveTemp) {
	
				tableName = tmpTableName(tableName, tenantID);
			}
	
	
			try {
				if (haveTemp) {
					db.execSQL("DROP TABLE IF EXISTS " + tableName);
	
					db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, " +
										"ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, FieldCode VARCHAR, FieldDataType VARCHAR," +
										" Caption VARCHAR, ENUM_Align VARCHAR, Width INTEGER, Ord VARCHAR, TitleLevel INTEGER)");
				}
	
				delStmt = db.compileStatement("delete from md_sheetreportcolumn Where TenantID=? and SheetCode=? and FieldCode=?");
	
				insStmt = db.compileStatement("insert into "+ tableName +" (TenantID, ID, Enabled, SheetCode, FieldCode, FieldDataType, " +
						"Caption, ENUM_Align, Width, Ord, TitleLevel) "
						+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, " +
						"?, ?)");
	
				if (replaceAll == 1) {
					db.delete("md_sheetreportcolumn", "TenantID = ?", new String[] {tenantID});
				}
	
				boolean isDeleted;
				JSONObject column;
				String keyValue, fieldCode, sheetCode;
	
				for (int a = 0; a < dataSize; a++) {
	
					column = columns.optJSONObject(a);
					if (column == null) continue;
	
					keyValue = column.optString("ID");
					sheetCode = column.optString("SheetCode");
					fieldCode = column.optString("FieldCode");
					isDeleted = false;
					if (haveTemp) {
						isDeleted = (column.optInt("IsDeleted") == 1);
					} else {
						// report columns are keyed by sheet code and field code
						if (replaceAll != 1) {
							delStmt.clearBindings();
							delStmt.bindString(1, tenantID);
							delStmt.bindString(2, sheetCode);
							delStmt.bindString(3, fieldCode);
							delStmt.execute();
						}
					}
	
					insStmt.clearBindings();
					insStmt.bindString(1, haveTemp && isDeleted ? "-99" : tenantID);
					insStmt.bindString(2, keyValue);
	
					insStmt.bindLong(3, column.optInt("Enabled"));
					insStmt.bindString(4, sheetCode);
					insStmt.bindString(5, fieldCode);
					// FieldDataType and ENUM_Align are read as integers and stored as text, "0"
					// when missing.
					insStmt.bindString(6, column.optInt("FieldDataType") + "");
	                insStmt.bindString(7, column.optString("Caption"));
	                insStmt.bindString(8, column.optInt("ENUM_Align") + "");
	                insStmt.bindLong(9, column.optInt("Width"));
	                insStmt.bindString(10, column.optString("Ord"));
	                insStmt.bindLong(11, column.optInt("TitleLevel"));
	                
	                insStmt.execute();
				}
	
	
				if (haveTemp) {
					deleteByKeyJoin(db, tableName, "md_sheetreportcolumn", "SheetCode,FieldCode", "TenantID = ?", new String[] {tenantID});
					copyCommonColumns(db, tableName, "md_sheetreportcolumn", "_id", "TenantID != -99", null);
				}
	
				syncState.saveBasicTime("lastmdsheetreportcolumn", tempmax);
	
				if (hasMulti) {
					db.setTransactionSuccessful();
				}
			} catch (Exception e) {
				Log.d(context.getAppCode(), "updateBasicSheetReportColumn " + e.getMessage());

				reportError("md_sheetreportcolumn", synctag, e);
			} finally {
				if (hasMulti) {
					endTransaction(db);
				}
				if (delStmt != null) delStmt.close();
				if (insStmt != null) insStmt.close();
				if (haveTemp) db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
	}

	/**
	 * Returns the enabled report columns of sheet code abyID, higher TitleLevel first, then Ord
	 * and FieldCode.
	 */
	public Cursor queryReportColumns(String abyID) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();

		Cursor result = db.rawQuery("select FieldCode, FieldDataType, Caption, ENUM_Align, Width, TitleLevel "
				+ "FROM md_sheetreportcolumn WHERE Enabled = 1 and TenantID = ? "
				+ "and SheetCode = ? Order BY TitleLevel DESC, Ord, FieldCode ", new String[]{DisplayUtils.tenantId, abyID});
		return result;
	}

	/**
	 * Runs updateSheet with the fixed position "Basic", so the watermark is kept under that key;
	 * the third argument is passed on as replaceAll.
	 */
	public void updateAllBasic(JSONArray basics, String tag, int a)
	{
		updateSheet("Basic", basics, tag, a);
	}

	/**
	 * Returns the sheet's TS_Detail when its details are behind, and -1 otherwise. For example,
	 * TS_Update 500 and TS_Detail 300 give 300, equal values give -1, and a negative TS_Update
	 * always gives TS_Detail.
	 */
	public Long getDetailTimestamp(String sheetID)
	{
		SQLiteDatabase db = getDbHelper().getReadableDatabase();

		// -1 when the details are already as new as the sheet itself
		Cursor cursor = db.rawQuery("SELECT (case when TS_Update < 0 or TS_Update > TS_Detail then TS_Detail else -1 end) AS TS_Detail  From sheet Where TenantID=? and ID=?",
				new String[]{DisplayUtils.tenantId, sheetID});
		Long result = -1L;
		// With no matching sheet the cursor is empty and the default of -1 is returned.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			result = cursor.getLong(0);
		}
		cursor.close();
		return result;
	}

	/**
	 * Detail counterpart of updateAllBasic, using the "Basic" position for the detail watermark.
	 */
	public void updateAllBasicDetail(JSONArray basics, String tag, int a)
	{
		updateSheetDetail("Basic", basics, tag, a);
	}

	/**
	 * Returns true when a sheet exists for the current tenant whose ID equals the argument.
	 */
	public boolean hasSheet(String tsdetailflag) {

		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		return syncState.recordExists(db, "sheet", "TenantID = ? and ID = ?", new String[]{DisplayUtils.tenantId, tsdetailflag});
	}

	/**
	 * Flags a sheet and all details with that SheetID as new and changed (both flags 1), so the
	 * next lock and export treat them as additions. lockSheetDetail's batch branch negates NewFlag
	 * 1 to -1, which the export reads as an add. The two updates run without a transaction.
	 */
	public void markSheetNew(String sheetID) {
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		String dsql;

		dsql ="update sheet Set NewFlag = 1, UpdateFlag = 1 Where TenantID = ? and ID = ? ";
		db.execSQL(dsql, new String[]{DisplayUtils.tenantId, sheetID});

		dsql ="update sheetdetail Set NewFlag = 1, UpdateFlag = 1 Where TenantID = ? and SheetID = ? ";
		db.execSQL(dsql, new String[]{DisplayUtils.tenantId, sheetID});

	}

}
