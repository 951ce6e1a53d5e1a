/*
 * Keeps local SQLite tables for questions, their detail messages, scores, favorites and user
 * permissions in step with a server. Request builders produce JSON fragments whose LastTime comes
 * from sync times held in timeStore. The matching sync methods take rows from a TransDataResult,
 * replace local rows by TenantID and ID, and then store a new time so the next request asks only
 * for later changes. Public entry points pick the patient or doctor variant from timeStore's role
 * checks. A user who is neither gets an empty string, a zero count or no action. Local edits are
 * built as ContentValues and written through saveRecord, which updates or inserts.
 */
package com.ralderel.dp.diagqa;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.error.ContentType;
import com.ralderel.media.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state beyond the four collaborators taken at construction. Each call reads the user
 * name, role and device id from the manager again.
 */
public class DiagQADataSync {

	private static final String TAG = DiagQADataSync.class.getSimpleName();

	protected DoctorPatientGlobal manager;
	protected SQLiteOpenHelper dbHelper;
	/**
	 * Reads and writes the stored sync times and answers the role checks. Every request builder
	 * and sync method goes through it.
	 */
	protected QaRepository timeStore;
	/**
	 * Supplies the serialized local updates that the save builders place inside their JSON arrays.
	 */
	protected SyncQueries jsonBuilder;

	/**
	 * Collaborators are fetched from the manager once here, so this instance keeps using these
	 * same objects for its whole life.
	 */
	public DiagQADataSync(DoctorPatientGlobal aManager) {
		this.manager = aManager;
		this.dbHelper = aManager.getDatabaseHelper();
		this.timeStore = aManager.getListService();
		this.jsonBuilder = aManager.getHelper();
	}

	public void deleteAllLocalData() {
		// All six deletes share one transaction, scoped to the current tenant, which is the device
		// id. If any statement throws, the exception is logged and setTransactionSuccessful is
		// skipped, so endTransaction rolls back and all six tables stay as they were.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("Delete From DiagQADetail Where TenantID = ? ", new String[] {manager.getDeviceId()});
			db.execSQL("Delete From DiagQA Where TenantID = ? ", new String[] {manager.getDeviceId()});
			db.execSQL("Delete From DiagScore Where TenantID = ? ", new String[] {manager.getDeviceId()});
			db.execSQL("Delete From MyFavorite Where TenantID = ? ", new String[] {manager.getDeviceId()});
			db.execSQL("Delete From DiagTemplate Where TenantID = ? ", new String[] {manager.getDeviceId()});
			db.execSQL("Delete From UserPermission Where TenantID = ? ", new String[] {manager.getDeviceId()});
			db.setTransactionSuccessful();
		} catch (Exception ex) {
			LogUtils.logException(TAG, ex);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns a bare "downMyFavorite":{...} member without enclosing braces, so the caller must
	 * place it inside an object. LastTime is the favorite sync time that syncMyFavorites stores
	 * under the same config key.
	 */
	public String buildDownMyFavoriteJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downMyFavorite\":{")
				.append("\"Category\":")
				.append(ConvertUtils.str2Json(manager.getRole()))
				.append(",\"FavoritorCode\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils
						.Date2Json(timeStore.getLongConfig(timeStore
								.getConfig("lastmyfavoritetime")))).append("}");
		return sb.toString();
	}

	/**
	 * Same bare-member form. The config key string must stay identical to the one in
	 * syncUserPermissionRows, or this request would keep sending a time that the sync never
	 * advances.
	 */
	public String buildQryUserPermissionJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"qryUserPermission\":{")
				.append("\"UserCode\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils
						.Date2Json(timeStore.getLongConfig(timeStore
								.getConfig("lastuserpermisstiontime")))).append("}");
		return sb.toString();

	}

	/**
	 * LastTime here is the caller's timestamp rather than a stored sync time. markQADetailRead
	 * takes the same qaId and timestamp pair for the local update.
	 */
	public String buildUpdateQADetailReadJson(String qaId, long timestamp) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"updateQADetailRead\":{")
				.append("\"UserCode\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",").append("\"QA_ID\":")
				.append(ConvertUtils.str2Json(qaId)).append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timestamp)).append("}");
		return sb.toString();
	}

	/**
	 * Unlike the down builders, this returns a complete JSON object. It holds a single rsDel row
	 * with Enabled 0 for the given favorite id and reads no local rows.
	 */
	public String buildDelteMyFavoriteJson(String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("{")
				.append("\"saveMyFavorite\":{")
				.append("\"MyFavorite\":[{")
				.append("\"RowState\":\"")
				.append("rsDel")
				.append("\",")
				.append("\"@ID\":\"")
				.append(id)
				.append("\",")
				.append("\"Enabled\":")
				.append(0)
				.append(",")
				.append("\"OP_Update\":\"")
				.append(manager.getUserName())
				.append("\"")
				.append("}").append("]}").append("}");
		return sb.toString();
	}

	/**
	 * getFavoriteUpdates' output goes between the array brackets as is. For the result to be valid
	 * JSON, it must be a comma-separated list of row objects, or empty for an empty array.
	 */
	public String buildSaveMyFavoriteJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("{")
				.append("\"saveMyFavorite\":{")
				.append("\"MyFavorite\":[")
				.append(jsonBuilder.getFavoriteUpdates(null))
				.append("]}")
				.append("}");
		return sb.toString();
	}

	/**
	 * Marks the other party's messages in one question as read locally. Rows spoken by the current
	 * user, rows already read, and rows created after timestamp are left alone.
	 */
	public void markQADetailRead(String qaId, long timestamp) {
		ContentValues values = new ContentValues();
		values.put("IsRead", 1);
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// ifnull(IsRead, 0) || '' turns the value into text, so NULL and 0 both equal '0' while 1
		// does not. Example: three other-speaker rows with IsRead NULL, 0 and 1 and TS_Create 100,
		// 200 and 300, with timestamp 250. Only the first two are updated.
		db.update("DiagQADetail", values, "TenantID = ? And QA_ID = ? And Speaker <> ? "
				+ " AND (ifnull(IsRead, 0) || '') = '0' And TS_Create <= ? ",
				new String[] {manager.getDeviceId(), qaId, manager.getUserName(), timestamp + "" });
	}

	/**
	 * Asks for one question's details regardless of the stored detail time, because LastTime is
	 * always AppConfig.minDate here.
	 */
	public String buildDownDiagQADetailJson(String qaId) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downDiagQADetail\":{").append("\"QA_ID\":")
				.append(ConvertUtils.str2Json(qaId)).append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(AppConfig.minDate))
				.append("}");
		return sb.toString();
	}

	/**
	 * Patient is checked before doctor, so a user for whom both checks hold gets the patient
	 * request. If neither holds, the result is the empty string.
	 */
	public String buildDownQADetailJson() {
		String result = "";
		if (timeStore.isPatient()) {
			result = this.buildDownPatientQADetailJson();
		} else if (timeStore.isDoctor()) {
			result = this.buildDownDoctorQADetailJson();
		}

		return result;
	}

	public String buildDownQACloseJson() {
		String result = "";
		if (timeStore.isPatient()) {
			result = this.buildDownPatientQACloseJson();
		} else if (timeStore.isDoctor()) {
			result = this.buildDownDoctorQACloseJson();
		}

		return result;
	}

	/**
	 * Here the doctor check comes first, unlike the question and detail dispatchers. If neither
	 * role holds, the result is empty.
	 */
	public String buildDownScorePreJson() {
		String result = "";
		if (timeStore.isDoctor()) {
			result = this.buildDownDoctorDiagScorePreJson();
		} else if (timeStore.isPatient()) {
			result = this.buildDownPatientDiagScorePreJson();
		}

		return result;
	}

	public String buildDownScoreJson() {
		String result = "";
		if (timeStore.isPatient()) {
			result = this.buildDownPatientDiagScoreJson();
		} else if (timeStore.isDoctor()) {
			result = this.buildDownDoctorDiagScoreJson();
		}

		return result;
	}

	/**
	 * Like buildDownDiagQADetailJson, this fetches one question from AppConfig.minDate instead of
	 * from the stored question time.
	 */
	public String buildDownDiagQAJson(String qaId) {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downDiagQA\":{").append("\"QA_ID\":")
				.append(ConvertUtils.str2Json(qaId)).append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(AppConfig.minDate))
				.append("}");
		return sb.toString();
	}

	public String buildDownQAJson() {
		String result = "";
		if (timeStore.isPatient()) {
			result = this.buildDownPatientQAJson();
		} else if (timeStore.isDoctor()) {
			result = this.buildDownDoctorQAJson();
		}

		return result;
	}

	/**
	 * Returns a complete object with two members, saveDiagQA and saveDiagQADetail. Each carries
	 * the tenant id and an array filled from jsonBuilder, so both update lists must be
	 * comma-separated row objects or empty.
	 */
	public String buildSaveDiagQAJson(String qaId) {
		StringBuilder sb = new StringBuilder();
		sb.append("{").append("\"saveDiagQA\":{").append("\"TenantID\":")
				.append(ConvertUtils.str2Json(manager.getDeviceId()))
				.append(",").append("\"DiagQA\":[")
				.append(jsonBuilder.getDiagQAUpdates(null)).append("]}")
				.append(",").append("\"saveDiagQADetail\":{")
				.append("\"TenantID\":")
				.append(ConvertUtils.str2Json(manager.getDeviceId()))
				.append(",").append("\"DiagQADetail\":[")
				.append(jsonBuilder.getDiagQADetailUpdates(null)).append("]}")
				.append("}");
		return sb.toString();
	}

	/**
	 * Builds a new question row sent by the current user. SenderName is filled from getUserCode,
	 * while Sender and OP_Update use getUserName.
	 */
	public ContentValues buildDiagQAValues(String qaId, String title, String receiver, String receiverName) {
		String sender = manager.getUserName();
		String senderName = manager.getUserCode();

		ContentValues values = new ContentValues();
		values.put("TenantID", manager.getDeviceId());
		values.put("ID", qaId);
		values.put("Enabled", 1);
		values.put("Sender", sender);
		values.put("Receiver", receiver);
		values.put("SenderName", senderName);
		values.put("ReceiverName", receiverName);
		values.put("Title", title);
		// NewFlag and UpdateFlag are 1 here, while rows written from server replies get 0. IsClose
		// starts at 0.
		values.put("NewFlag", 1);
		values.put("IsClose", 0);
		values.put("UpdateFlag", 1);
		values.put("OP_Update", sender);
		values.put("TS_Update", System.currentTimeMillis());
		// TS_Update and TS_Create are two separate clock reads, so they can differ by a
		// millisecond.
		values.put("TS_Create", System.currentTimeMillis());
		return values;
	}

	public ContentValues buildMyFavoriteValues(String category, String type,
			String favoritorCode, String objectCode, String objectName) {
		ContentValues values = new ContentValues();
		values.put("TenantID", manager.getDeviceId());
		// ID joins favoritorCode and objectCode with an underscore; for example, "A" and "B" give
		// "A_B". The same user favoriting the same object twice yields the same ID, so
		// saveMyFavorite filtered on ID updates instead of inserting a second row.
		values.put("ID", favoritorCode + "_" + objectCode);
		values.put("FavoriteType", type);
		values.put("FavoritorCode", favoritorCode);
		values.put("Category", category);
		values.put("Msg", objectName);
		values.put("Enabled", 1);
		values.put("ObjectCode", objectCode);
		values.put("NewFlag", 1);
		values.put("UpdateFlag", 1);
		values.put("TS_Create", System.currentTimeMillis());
		values.put("TS_Update", System.currentTimeMillis());
		values.put("OP_Update", manager.getUserName());
		return values;
	}

	/**
	 * type must not be null, since toString is called on it. IsSender is 2 only when the role
	 * equals "Doctor" exactly; any other role, including null, gives 1.
	 */
	public ContentValues buildQADetailValues(String id, String qaId, String qaContent,
			ContentType type, String path) {
		String sender = manager.getUserName();
		String role = manager.getRole();

		ContentValues values = new ContentValues();
		values.put("TenantID", manager.getDeviceId());
		values.put("ID", id);
		values.put("Enabled", 1);
		values.put("QA_ID", qaId);
		values.put("Speaker", sender);
		values.put("QAContent", qaContent);
		values.put("NewFlag", 1);
		values.put("UpdateFlag", 1);
		values.put("IsSender", "Doctor".equals(role) ? 2 : 1);
		// The sender's own message starts read and with Status 1. Rows synced from the server get
		// Status 3 in saveDiagQADetailRows.
		values.put("IsRead", 1);
		values.put("Status", 1);
		values.put("FmtType", type.toString());
		values.put("MediaPath", path);
		values.put("OP_Update", sender);
		values.put("TS_Update", System.currentTimeMillis());
		values.put("TS_Create", System.currentTimeMillis());
		return values;
	}

	/**
	 * Errors from reading the reply or writing rows are logged by message only. When the row loop
	 * throws, the permission time is never saved, so the next request resends the old LastTime.
	 */
	public void syncUserPermissions(TransDataResult dataResult) {
		try {
			JSONArray rows = dataResult.getRows("UserPermission");
			String lastTime = dataResult.getTabAttr("UserPermission", "LastTime");
			this.syncUserPermissionRows(rows, lastTime);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * Same pattern for favorites: the reply's LastTime goes to syncMyFavorites, and any failure is
	 * logged and swallowed.
	 */
	public void syncMyFavoritesResult(TransDataResult dataResult) {
		try {
			JSONArray rows = dataResult.getRows("MyFavorite");
			String lastTime = dataResult.getTabAttr("MyFavorite", "LastTime");
			this.syncMyFavorites(rows, lastTime);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * Passes minDate as lastTime instead of a server reply time, so the detail time stored
	 * afterwards is derived from minDate and the stored value by getStoredLong.
	 */
	public void syncDiagQADetailsDefault(JSONArray rows) {
		try {
			String lastTime = ConvertUtils.Date2Json(AppConfig.minDate);
			this.syncDiagQADetails(rows, lastTime);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * Returns the number of detail rows received, counting disabled ones. It is 0 when the role is
	 * neither, the reply has no rows, or the sync failed.
	 */
	public int syncDiagQADetailResult(TransDataResult dataResult) {
		int result = 0;
		if (timeStore.isPatient()) {
			result = this.syncPatientDiagQADetailResult(dataResult);
		} else if (timeStore.isDoctor()) {
			result = this.syncDoctorDiagQADetailResult(dataResult);
		}

		return result;
	}

	/**
	 * Question counterpart of syncDiagQADetailsDefault. The question time is derived from minDate,
	 * and the close-time seeding in syncDiagQAs runs as well.
	 */
	public void syncDiagQAsDefault(JSONArray rows) {
		try {
			String lastTime = ConvertUtils.Date2Json(AppConfig.minDate);
			this.syncDiagQAs(rows, lastTime);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * Returns the count of question rows received. It is 0 for an unknown role or on failure.
	 */
	public int syncDiagQAResult(TransDataResult dataResult) {
		int result = 0;
		if (timeStore.isPatient()) {
			result = this.syncPatientDiagQAResult(dataResult);
		} else if (timeStore.isDoctor()) {
			result = this.syncDoctorDiagQAResult(dataResult);
		}

		return result;
	}

	/**
	 * Both role paths store the reply's rows and advance the score sync time through
	 * syncDiagScores. A user with neither role gets no action.
	 */
	public void syncScoreResult(TransDataResult dataResult) {
		if (timeStore.isDoctor()) {
			this.syncDoctorDiagScoreResult(dataResult);
		} else if (timeStore.isPatient()) {
			this.syncPatientDiagScoreResult(dataResult);
		}
	}

	/**
	 * Both roles end in saveDiagScoresLogged, which writes the rows but stores no sync time. Pre
	 * requests therefore keep using the close-sync time as their LastTime.
	 */
	public void syncScorePreResult(TransDataResult dataResult) {
		if (timeStore.isDoctor()) {
			this.syncDiagScoreRows(dataResult);
		} else if (timeStore.isPatient()) {
			this.syncPatientDiagScores(dataResult);
		}
	}

	/**
	 * Both paths save the returned questions and may move the close-sync time, as described on
	 * saveDiagQAsAndMarkTime.
	 */
	public void syncDiagQACloseResult(TransDataResult dataResult) {
		if (timeStore.isPatient()) {
			this.syncPatientQACloseResult(dataResult);
		} else if (timeStore.isDoctor()) {
			this.syncDoctorQACloseResult(dataResult);
		}
	}

	/**
	 * Matches on ID only, not TenantID. Returns the update count or the new row id, as saveRecord
	 * does.
	 */
	public int saveDiagQADetailRecord(ContentValues values) {
		String whereStr = " ID = ?";
		String[] whereArgs = new String[] { values.getAsString("ID") };
		return this
				.saveRecord("DiagQADetail", values, whereStr, whereArgs);
	}

	// Creates the question with its first detail, or only saves the detail if the question exists.
	public int saveDiagQA(ContentValues qaValues, ContentValues qaDetailValues) {
		int result = 0;
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		// The existence check uses ID alone. For a new question, both inserts share one
		// transaction, and the return value is the question's row id; the detail insert's outcome
		// is not reflected in it.
		Cursor dbCursor = db.query("DiagQA", new String[] { "_id" }, "ID = ?",
				new String[] { qaValues.getAsString("ID") }, null, null, null);
		if (dbCursor == null || dbCursor.getCount() <= 0) {
			try {
				db.beginTransaction();
				// SQLiteDatabase.insert reports a failed insert by returning -1 rather than
				// throwing, so result can be -1 here.
				result = (int) db.insert("DiagQA", null, qaValues);
				db.insert("DiagQADetail", null, qaDetailValues);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				LogUtils.error(TAG, ex.getMessage());
				result = 0;
			} finally {
				db.endTransaction();
			}
		} else {
			// For an existing question only the detail is upserted, and qaValues are not written.
			result = this.saveDiagQADetailRecord(qaDetailValues);
		}

		if (dbCursor != null) {
			dbCursor.close();
		}

		return result;
	}

	public int saveDiagQARecord(ContentValues values) {
		String whereStr = " ID = ?";
		String[] whereArgs = new String[] { values.getAsString("ID") };
		return this.saveRecord("DiagQA", values, whereStr,
				whereArgs);
	}

	public int saveMyFavorite(ContentValues values, String aWhere,
			String[] aWhereArgs) {
		return this.saveRecord("MyFavorite", values, aWhere, aWhereArgs);
	}

	public int deleteMyFavorite(String aWhere, String[] aWhereArgs) {
		return this.deleteRecords("MyFavorite", aWhere, aWhereArgs);
	}

	// Updates the matching rows, or inserts the values when nothing matches.
	protected int saveRecord(String tableName, ContentValues values,
			String whereStr, String[] whereArgs) {
		// Returns the count of updated rows when the where clause matched. Otherwise it returns
		// the row id from insert, -1 if that insert failed. It returns 0 for null values or when
		// the update or insert throws.
		int result = 0;
		if (values != null) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			Cursor dbCursor = db.query(tableName, new String[] { "_id" },
					whereStr, whereArgs, null, null, null);
			// A null cursor skips the match check and falls through to an insert.
			if (dbCursor != null) {
				if (dbCursor.getCount() > 0) {
					db.beginTransaction();
					try {
						result = db.update(tableName, values, whereStr,
								whereArgs);
						db.setTransactionSuccessful();
					} catch (Exception ex) {
						LogUtils.error(TAG,
								ex.getMessage());
					} finally {
						db.endTransaction();
						dbCursor.close();
					}
					// This early return skips the insert path. The cursor was already closed in
					// the finally block above.
					return result;
				}
				// Closed before inserting so the insert path does not leave the query cursor open.
				dbCursor.close();
			}
			db.beginTransaction();
			try {
				result = (int) db.insert(tableName, null, values);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				LogUtils.error(TAG, ex.getMessage());
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Returns the number of deleted rows. No transaction is opened here, so each call stands
	 * alone.
	 */
	protected int deleteRecords(String tableName, String aWhere,
			String[] aWhereArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int result = db.delete(tableName, aWhere, aWhereArgs);
		return result;
	}

	protected void syncUserPermissionRows(JSONArray dataRows, String lastTime) {
		if (dataRows != null && dataRows.length() != 0) {
			String tenantId = manager.getDeviceId();
			int rowCount = dataRows.length();
			String configKey = "lastuserpermisstiontime";
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			// The new time is computed before any row is written and saved only after the whole
			// loop has finished. An exception inside the loop leaves the old permission time in
			// place.
			Long time = timeStore
					.getStoredLong(
							timeStore.getConfig(configKey), lastTime);
			db.beginTransaction();
			try {
				for (int i = 0; i < rowCount; i++) {
					JSONObject rowObj = dataRows.optJSONObject(i);
					if (rowObj != null) {
						// Each row is replaced by deleting the tenant's row with the same ID and
						// inserting the new values. Unlike the other tables, permission rows are
						// inserted regardless of any Enabled value.
						String id = rowObj.optString("ID");
						db.delete("UserPermission",
								"TenantID=? and ID = ?", new String[] {
										tenantId, id });
						ContentValues values = new ContentValues();
						values.put("TenantID", tenantId);
						values.put("ID", id);
						values.put("UserCode", rowObj.optString("UserCode"));
						values.put("PermissionCode",
								rowObj.optString("PermissionCode"));
						values.put("PermissionName",
								rowObj.optString("PermissionName"));
						values.put("InvalidDate",
								ConvertUtils.Json2Long(rowObj.optString("DT_Invalid")));
						db.insert("UserPermission", null, values);
					}
				}
				timeStore.saveConfigLong(
						timeStore.getConfig(configKey),
						time);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				// Rethrowing skips setTransactionSuccessful, so endTransaction discards every
				// delete and insert of this batch. syncUserPermissions catches and logs the
				// exception.
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
	}

	protected void syncMyFavorites(JSONArray dataRows, String lastTime) {
		if (dataRows != null && dataRows.length() != 0) {
			String tenantId = manager.getDeviceId();
			int rowCount = dataRows.length();
			String configKey = "lastmyfavoritetime";
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			// The favorite time is computed up front and saved only after every row is handled, so
			// a failure partway leaves the old favorite time in place.
			Long time = timeStore
					.getStoredLong(
							timeStore.getConfig(configKey), lastTime);
			db.beginTransaction();
			try {
				for (int i = 0; i < rowCount; i++) {
					JSONObject rowObj = dataRows.optJSONObject(i);
					if (rowObj != null) {
						String objId = rowObj.optString("ID");
						// org.json's optInt yields 0 when Enabled is missing or not numeric, so
						// such a row counts as a deletion. Example: rows X with Enabled 1 and Y
						// with Enabled 0 leave X replaced with server values and Y removed
						// locally.
						int enabled = rowObj.optInt("Enabled");
						db.delete("MyFavorite", "TenantID=? and ID = ?",
								new String[] { tenantId, objId });
						if (enabled != 0) {
							ContentValues values = new ContentValues();
							values.put("TenantID", tenantId);
							values.put("ID", objId);
							values.put("Enabled", enabled);
							values.put("FavoriteType",
									rowObj.optString("FavoriteType"));
							values.put("FavoritorCode",
									rowObj.optString("FavoritorCode"));
							values.put("ObjectCode",
									rowObj.optString("ObjectCode"));
							values.put("Category",
									rowObj.optString("Category"));
							values.put("Msg", rowObj.optString("Msg"));
							values.put("TS_Create", ConvertUtils
									.Json2Long(
											rowObj.optString("TS_Create")));
							values.put("TS_Update", ConvertUtils
									.Json2Long(
											rowObj.optString("TS_Update")));
							values.put("OP_Update",
									rowObj.optString("OP_Update"));
							// Server rows are stored with both flags 0, unlike the 1 set by
							// buildMyFavoriteValues for local edits.
							values.put("UpdateFlag", 0);
							values.put("NewFlag", 0);
							db.insert("MyFavorite", null, values);
						}
					}
				}
				timeStore.saveConfigLong(
						timeStore.getConfig(configKey),
						time);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				// The rethrow rolls back the whole batch. syncMyFavoritesResult then logs it.
				throw ex;
			} finally {
				db.endTransaction();
			}
		}

	}

	/**
	 * Does nothing for null or empty rows, so the detail time moves only when at least one row
	 * arrives. The time is read before writing and saved after saveDiagQADetailRows returns.
	 */
	protected void syncDiagQADetails(JSONArray dataRows, String lastTime) {
		if (dataRows != null && dataRows.length() > 0) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			Long time = timeStore.getStoredLong(timeStore.getLastQaDetailTime(), lastTime);
			db.beginTransaction();
			try {
				this.saveDiagQADetailRows(dataRows, db);
				timeStore.saveConfigLong(timeStore.getLastQaDetailTime(), time);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
	}

	protected void syncDiagQAs(JSONArray dataRows, String lastTime) {
		if (dataRows != null && dataRows.length() > 0) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			Long time = timeStore
					.getStoredLong(timeStore.getLastQaTime(), lastTime);
			db.beginTransaction();
			try {
				// The earliest close time returned by saveDiagQARows is not used here; only the
				// close syncs store it.
				this.saveDiagQARows(dataRows, db);
				timeStore.saveConfigLong(timeStore.getLastQaTime(), time);
				// Seed the close-sync time on the first real sync
				Long closeTime = timeStore.getLongConfig(timeStore.getPreQaCloseTime());
				// Example: when the close time is still minDate and time is later, the close time
				// becomes time. The first close and score-pre requests then start from the latest
				// question sync instead of from minDate. Once the close time is past minDate, this
				// branch no longer fires.
				if (time > AppConfig.minDate && closeTime <= AppConfig.minDate) {
					timeStore.saveConfigLong(timeStore.getPreQaCloseTime(), time);
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Same shape as syncDiagQADetails, applied to scores and the score sync time. Null or empty
	 * rows change nothing.
	 */
	protected void syncDiagScores(JSONArray dataRows, String lastTime) {
		if (dataRows != null && dataRows.length() > 0) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			Long time = timeStore
					.getStoredLong(
							timeStore.getLastDiagScoreTime(), lastTime);
			db.beginTransaction();
			try {
				this.saveDiagScores(dataRows, db);
				timeStore.saveConfigLong(
						timeStore.getLastDiagScoreTime(), time);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				throw ex;
			} finally {
				db.endTransaction();
			}
		}
	}

	protected void saveDiagScores(JSONArray dataRows, SQLiteDatabase db) {
		// Opens no transaction itself. Callers begin one on the same db, so the delete-and-insert
		// pairs of a batch commit or roll back together.
		String tenantId = manager.getDeviceId();
		int rowCount = dataRows.length();
		try {
			for (int i = 0; i < rowCount; i++) {
				JSONObject rowObj = dataRows.optJSONObject(i);
				if (rowObj != null) {
					String id = rowObj.optString("ID");
					// A missing or zero Enabled deletes the local score and inserts nothing.
					int enabled = rowObj.optInt("Enabled");
					db.delete("DiagScore", "TenantID=? and ID = ?",
							new String[] { tenantId, id });
					if (enabled != 0) {
						ContentValues values = new ContentValues();
						values.put("TenantID", tenantId);
						values.put("ID", id);
						values.put("Enabled", enabled);
						values.put("QA_ID", rowObj.optString("QA_ID"));
						values.put("DoctorCode",
								rowObj.optString("DoctorCode"));
						values.put("ValuatorCode",
								rowObj.optString("ValuatorCode"));
						values.put("Evaluation",
								rowObj.optString("Evaluation"));
						// org.json's optDouble returns NaN when AverageScore is absent, and that
						// NaN is what gets stored. The three integer scores fall back to 0
						// instead.
						values.put("AverageScore",
								rowObj.optDouble("AverageScore"));
						values.put("AbilityScore",
								rowObj.optInt("AbilityScore"));
						values.put("ResponseScore",
								rowObj.optInt("ResponseScore"));
						values.put("AttitudeScore",
								rowObj.optInt("AttitudeScore"));
						values.put("TS_Create", ConvertUtils
								.Json2Long(
										rowObj.optString("TS_Create")));
						values.put("TS_Update", ConvertUtils
								.Json2Long(
										rowObj.optString("TS_Update")));
						values.put("OP_Update",
								rowObj.optString("OP_Update"));
						values.put("UpdateFlag", 0);
						values.put("NewFlag", 0);
						db.insert("DiagScore", null, values);
					}
				}
			}
			return;
		} catch (Exception ex) {
			throw ex;
		}
	}

	protected void saveDiagQADetailRows(JSONArray dataRows, SQLiteDatabase db) {
		// Runs inside the caller's transaction. Each row replaces the tenant's detail with the
		// same ID, and disabled rows are only deleted.
		String tenantId = manager.getDeviceId();
		int rowCount = dataRows.length();
		try {
			for (int i = 0; i < rowCount; i++) {
				JSONObject rowObj = dataRows.optJSONObject(i);
				if (rowObj != null) {
					String id = rowObj.optString("ID");
					int enabled = rowObj.optInt("Enabled");
					db.delete("DiagQADetail",
							"TenantID=? and ID = ?", new String[] { tenantId, id });
					if (enabled != 0) {
						ContentValues values = new ContentValues();
						values.put("TenantID", tenantId);
						values.put("ID", id);
						values.put("QA_ID", rowObj.optString("QA_ID"));
						values.put("Speaker",
								rowObj.optString("Speaker"));
						values.put("Enabled", enabled);
						// IsRead comes from the server and becomes 0 when missing, so such a
						// message counts as unread for markQADetailRead.
						values.put("IsRead", rowObj.optInt("IsRead"));
						values.put("IsSender", rowObj.optInt("IsSender"));
						values.put("FmtType", rowObj.optString("FmtType"));
						values.put("MediaPath", rowObj.optString("MediaPath"));
						values.put("QAContent",
								rowObj.optString("QAContent"));
						values.put("TS_Create", ConvertUtils
								.Json2Long(
										rowObj.optString("TS_Create")));
						values.put("TS_Update", ConvertUtils
								.Json2Long(
										rowObj.optString("TS_Update")));
						values.put("OP_Update",
								rowObj.optString("OP_Update"));
						// Status 3 marks rows stored from the server, against Status 1 for
						// messages built by buildQADetailValues.
						values.put("Status", 3);
						values.put("UpdateFlag", 0);
						values.put("NewFlag", 0);
						db.insert("DiagQADetail", null, values);
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	// Returns the earliest close time among the enabled rows, Long.MAX_VALUE if none.
	protected long saveDiagQARows(JSONArray dataRows, SQLiteDatabase db) {
		long result = Long.MAX_VALUE;
		String tenantId = manager.getDeviceId();
		int rowCount = dataRows.length();
		try {
			for (int i = 0; i < rowCount; i++) {
				JSONObject rowObj = dataRows.optJSONObject(i);
				if (rowObj != null) {
					String id = rowObj.optString("ID");
					int enabled = rowObj.optInt("Enabled");
					// Disabled rows are deleted and skipped before the close time is read, so they
					// never lower the returned minimum.
					db.delete("DiagQA", "TenantID=? and ID = ?",
							new String[] { tenantId, id });
					if (enabled != 0) {
						long closeTime = ConvertUtils.Json2Long(rowObj
								.optString("TS_Close"));
						result = Math.min(result, closeTime);
						ContentValues values = new ContentValues();
						values.put("TenantID", tenantId);
						values.put("ID", id);
						values.put("Enabled", enabled);
						values.put("Sender", rowObj.optString("Sender"));
						values.put("SenderName",
								rowObj.optString("SenderName"));
						values.put("ReceiverName",
								rowObj.optString("ReceiverName"));
						values.put("Receiver", rowObj.optString("Receiver"));
						values.put("Title", rowObj.optString("Title"));
						values.put("OP_Update",
								rowObj.optString("OP_Update"));
						values.put("IsClose", rowObj.optInt("IsClose"));
						values.put("UpdateFlag", 0);
						values.put("NewFlag", 0);
						values.put("TS_Create", ConvertUtils
								.Json2Long(
										rowObj.optString("TS_Create")));
						values.put("TS_Update", ConvertUtils
								.Json2Long(
										rowObj.optString("TS_Update")));
						values.put("TS_Close", closeTime);
						db.insert("DiagQA", null, values);
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
		return result;
	}

	/**
	 * Patient requests filter on Sender equal to the current user; the doctor variant uses
	 * Receiver. Both use the question sync time.
	 */
	protected String buildDownPatientQAJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downPatientQA\":{").append("\"Sender\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timeStore
						.getLongConfig(timeStore.getLastQaTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * Returns the number of rows received, counting disabled ones. It stays 0 when syncDiagQAs
	 * throws, since the assignment comes after that call.
	 */
	protected int syncPatientDiagQAResult(TransDataResult dataResult) {
		int result = 0;
		try {
			JSONArray rows = dataResult.getRows("DiagQA");
			String lastTime = dataResult.getTabAttr("DiagQA", "LastTime");
			this.syncDiagQAs(rows, lastTime);
			result = rows == null ? 0 : rows.length();
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}

		return result;
	}

	/**
	 * Patient detail request keyed by Sender, with the detail sync time as LastTime.
	 */
	protected String buildDownPatientQADetailJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downPatientQADetail\":{")
				.append("\"Sender\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timeStore
						.getLongConfig(
								timeStore.getLastQaDetailTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * Counts received rows the same way as syncPatientDiagQAResult. Failures are logged and return
	 * 0.
	 */
	protected int syncPatientDiagQADetailResult(TransDataResult dataResult) {
		int result = 0;
		try {
			JSONArray rows = dataResult.getRows("DiagQADetail");
			String lastTime = dataResult.getTabAttr("DiagQADetail", "LastTime");
			this.syncDiagQADetails(rows, lastTime);
			result = rows == null ? 0 : rows.length();
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
		return result;
	}

	/**
	 * Uses the close-sync time, which syncDiagQAs seeds and saveDiagQAsAndMarkTime overwrites.
	 */
	protected String buildDownPatientQACloseJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downPatientQAClose\":{").append("\"Sender\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils
						.Date2Json(timeStore.getLongConfig(timeStore
								.getPreQaCloseTime()))).append("}");
		return sb.toString();
	}

	/**
	 * The reply's LastTime is not read. The stored close time is taken from the rows' TS_Close
	 * values instead.
	 */
	protected void syncPatientQACloseResult(TransDataResult dataResult) {
		try {
			JSONArray rows = dataResult.getRows("DiagQA");
			this.saveDiagQAsAndMarkTime(rows);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * Doctor counterpart of buildDownPatientQAJson, filtering on Receiver.
	 */
	protected String buildDownDoctorQAJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downDoctorQA\":{").append("\"Receiver\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timeStore
						.getLongConfig(timeStore.getLastQaTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * Identical to the patient version apart from the caller's role. Both share syncDiagQAs and
	 * the same question time.
	 */
	protected int syncDoctorDiagQAResult(TransDataResult dataResult) {
		int result = 0;
		try {
			JSONArray rows = dataResult.getRows("DiagQA");
			String lastTime = dataResult.getTabAttr("DiagQA", "LastTime");
			this.syncDiagQAs(rows, lastTime);
			result = rows == null ? 0 : rows.length();
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
		return result;
	}

	/**
	 * Doctor detail request keyed by Receiver, with the same detail sync time as the patient
	 * request.
	 */
	protected String buildDownDoctorQADetailJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downDoctorQADetail\":{")
				.append("\"Receiver\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timeStore
						.getLongConfig(
								timeStore.getLastQaDetailTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * Returns the count of detail rows received, or 0 when the sync threw.
	 */
	protected int syncDoctorDiagQADetailResult(TransDataResult dataResult) {
		int result = 0;
		try {
			JSONArray rows = dataResult.getRows("DiagQADetail");
			String lastTime = dataResult.getTabAttr("DiagQADetail", "LastTime");
			this.syncDiagQADetails(rows, lastTime);
			result = rows == null ? 0 : rows.length();
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}

		return result;
	}

	/**
	 * Doctor close request, sharing the stored close-sync time with the patient request.
	 */
	protected String buildDownDoctorQACloseJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downDoctorQAClose\":{").append("\"Receiver\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils
						.Date2Json(timeStore.getLongConfig(timeStore
								.getPreQaCloseTime()))).append("}");
		return sb.toString();
	}

	/**
	 * Same handling as the patient close sync; any rethrown error is logged here.
	 */
	protected void syncDoctorQACloseResult(TransDataResult dataResult) {
		try {
			JSONArray rows = dataResult.getRows("DiagQA");
			this.saveDiagQAsAndMarkTime(rows);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * Score-pre requests use the close-sync time rather than a score time, so they follow whatever
	 * saveDiagQAsAndMarkTime last stored.
	 */
	protected String buildDownDoctorDiagScorePreJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downDoctorDiagScorePre\":{")
				.append("\"DoctorCode\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timeStore
						.getLongConfig(
								timeStore.getPreQaCloseTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * Stores doctor scores and advances the score sync time from the reply's LastTime.
	 */
	protected void syncDoctorDiagScoreResult(TransDataResult dataResult) {
		try {
			JSONArray rows = dataResult.getRows("DiagScore");
			String lastTime = dataResult.getTabAttr("DiagScore", "LastTime");
			this.syncDiagScores(rows, lastTime);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * Patient score-pre request, keyed by ValuatorCode, with the close-sync time as LastTime.
	 */
	protected String buildDownPatientDiagScorePreJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downPatientDiagScorePre\":{")
				.append("\"ValuatorCode\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils
						.Date2Json(timeStore.getLongConfig(timeStore
								.getPreQaCloseTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * No try block here: saveDiagScoresLogged handles write errors itself.
	 */
	protected void syncPatientDiagScores(TransDataResult dataResult) {
		JSONArray rows = dataResult.getRows("DiagScore");
		this.saveDiagScoresLogged(rows);
	}

	/**
	 * Doctor path of syncScorePreResult. It does the same work as syncPatientDiagScores.
	 */
	protected void syncDiagScoreRows(TransDataResult dataResult) {
		JSONArray rows = dataResult.getRows("DiagScore");
		this.saveDiagScoresLogged(rows);
	}

	/**
	 * LastTime comes from getLastDiagScoreFetchTime, while syncDiagScores stores its result
	 * through getLastDiagScoreTime.
	 */
	protected String buildDownDoctorDiagScoreJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downDoctorDiagScore\":{").append("\"DoctorCode\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timeStore
						.getLongConfig(timeStore
								.getLastDiagScoreFetchTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * Patient counterpart of syncDiagScoreResult, with identical storage and error handling.
	 */
	protected void syncPatientDiagScoreResult(TransDataResult dataResult) {
		try {
			JSONArray rows = dataResult.getRows("DiagScore");
			String lastTime = dataResult.getTabAttr("DiagScore", "LastTime");
			this.syncDiagScores(rows, lastTime);
		} catch (Exception ex) {
			LogUtils.error(TAG, ex.getMessage());
		}

	}

	/**
	 * Patient score request, keyed by ValuatorCode.
	 */
	protected String buildDownPatientDiagScoreJson() {
		StringBuilder sb = new StringBuilder();
		sb.append("\"downPatientDiagScore\":{")
				.append("\"ValuatorCode\":")
				.append(ConvertUtils.str2Json(manager.getUserName()))
				.append(",")
				.append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(timeStore
						.getLongConfig(timeStore
								.getLastDiagScoreFetchTime())))
				.append("}");
		return sb.toString();
	}

	/**
	 * Logs and rolls back on failure instead of rethrowing, and touches no sync time. Null or
	 * empty rows do nothing.
	 */
	protected void saveDiagScoresLogged(JSONArray rows) {
		if (rows != null && rows.length() > 0) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				this.saveDiagScores(rows, db);
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				LogUtils.error(TAG, ex.getMessage());
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Both close syncs use this. The close-sync time is overwritten with what saveDiagQARows
	 * returns: the earliest TS_Close among enabled rows. For example, closes of 500 and 300 store
	 * 300; when every row had Enabled 0 the stored time stays. The same stored time is the
	 * LastTime of the close requests and of the score-pre requests for both roles.
	 */
	protected void saveDiagQAsAndMarkTime(JSONArray rows) {
		if (rows != null && rows.length() > 0) {
			SQLiteDatabase db = this.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				Long time = this.saveDiagQARows(rows, db);
				if (time != Long.MAX_VALUE) {
					timeStore.saveConfigLong(timeStore.getPreQaCloseTime(), time);
				}
				db.setTransactionSuccessful();
			} catch (Exception ex) {
				// Rethrown after rollback so the close-sync callers log it. Their try blocks keep
				// the exception from spreading further.
				throw ex;
			} finally {
				db.endTransaction();
			}
		}

	}
}
