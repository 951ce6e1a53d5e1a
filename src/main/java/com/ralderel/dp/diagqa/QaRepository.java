/*
 * Reads consultation threads, their messages, scores, permissions and favourites from the local
 * SQLite tables, and exposes key-value settings held by a DataAccess store. Every SQL query except
 * the ones in getQaPartyName and getAppConfig filters TenantID by the session's device id. Several
 * methods take -99 as "no filter" or "no limit" for an int argument. Methods that return a Cursor
 * leave closing it to the caller; methods that open a cursor to compute a scalar or JSON close it
 * themselves. The role held in the session decides both which config keys are read and which party
 * name is shown.
 */
package com.ralderel.dp.diagqa;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.media.DataCache;
import com.ralderel.media.LogUtils;
import com.ralderel.media.StringUtils2;
import com.ralderel.dp.spi.DataAccess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class QaRepository {

	/**
	 * Supplies the role, the user name, the device id (bound as TenantID) and the database helper.
	 */
	private DoctorPatientGlobal session;
	/**
	 * Settings and row-parsing store, taken from the session config in the constructor.
	 */
	private DataAccess dataStore;
	private static final String TAG = QaRepository.class.getSimpleName();
	private SQLiteOpenHelper dbHelper;

	public QaRepository(DoctorPatientGlobal session) {
		this.session = session;
		dbHelper = this.session.getDatabaseHelper();
		this.dataStore = this.session.getConfig().getAppTheme();
	}

	/**
	 * The role is compared exactly and case-sensitively; a role that is neither value makes both
	 * checks false.
	 */
	protected boolean isDoctor() {
		return "Doctor".equals(session.getRole());
	}

	protected boolean isPatient() {
		return "Patient".equals(session.getRole());
	}

	/**
	 * Patients read the patient key, and every other role, including none, reads the doctor key;
	 * the getters below follow the same rule.
	 */
	public String getLastQaTime() {
		return getConfig(isPatient() ? "lastpatientqatime" : "lastdoctorqatime");
	}

	public String getPreQaCloseTime() {
		return getConfig(isPatient() ? "prepatientqatime" : "predoctorqaclosetime");
	}

	public String getLastDiagScoreTime() {
		return getConfig(isPatient() ? "lastpatientdiagscoretime"
						: "lastdoctordiagscoretime");
	}

	public String getLastDiagScoreFetchTime() {
		return getConfig(isPatient() ? "lastpatientdiagscoretime"
				: "lastdoctordiagscoretime");
	}

	public String getLastQaDetailTime() {
		return getConfig(isPatient() ? "lastpatientqadetailtime"
				: "lastdoctorqadetailtime");
	}
	
	/**
	 * Builds one query that returns threads sent by person, each with partner, title, newest
	 * message text and time, unread count, close flag, average score and close time. The inner
	 * select reads DiagQA and computes the derived columns. The outer select filters on those
	 * derived times and sorts, since a WHERE on A.TS_Create can only see the subquery column from
	 * outside. A qaClosedFlag or pageSize of -99 means no close filter or no LIMIT.
	 */
	private Cursor queryQaListWithStats(String person, String qaPartner,
			int pageIndex, int pageSize, int qaClosedFlag, String tsFrom) {
		Application application = this.session.getConfig().getApplication();
		// Localized hints replace the text of the newest message when it is an Image, Video or
		// Audio item; they are written into the SQL text as string literals.
		String audioPlaceHolder = application.getString(ResourceIds.StringIds.dp__qa_txt_hint_audio);
		String imagePlaceHolder = application.getString(ResourceIds.StringIds.dp__qa_txt_hint_img);
		String videoPlaceHolder = application.getString(ResourceIds.StringIds.dp__qa_txt_hint_video);
		List<String> paras = new ArrayList<String>();
		StringBuilder stringBulder = new StringBuilder();

		SQLiteDatabase database = this.dbHelper.getReadableDatabase();

		// UnRead counts enabled, unread messages in the thread whose non-empty Speaker differs
		// from person, and only while the thread is open, so a closed thread shows 0. AverageScore
		// comes from the first enabled DiagScore row for the thread, or 0 when there is none.
		stringBulder
				.append("SELECT * ")
				.append(" From ( ")
				.append("Select ID AS QA_ID ")
				.append(", Receiver As OtherCode")
				.append(", ReceiverName AS OtherName ")
				.append(", Title")
				.append(", (Select ")
				.append(" Case FmtType When 'Image' then '")
				.append(imagePlaceHolder)
				.append("' ")
				.append(" When 'Video' then '")
				.append(videoPlaceHolder)
				.append("' ")
				.append(" When 'Audio' then '")
				.append(audioPlaceHolder)
				.append("' ")
				.append(" Else QAContent End  ")
				.append(" From ")
				.append("DiagQADetail")
				.append(" where QA_ID = D.ID AND Enabled = 1 order by TS_Create DESC LIMIT 1)  AS QAContent")
				.append(", (select TS_Create from ")
				.append("DiagQADetail")
				.append(" where QA_ID = D.ID AND Enabled = 1 order by TS_Create DESC LIMIT 1)  AS TS_Create")
				.append(", (select count(1) From ")
				.append("DiagQADetail")
				.append(" where (ifnull(D.IsClose, 0) || '' = '0') and  QA_id = D.ID And Enabled = 1 and (ifnull(IsRead,0) || '' = '0') and ifnull(Speaker, '') <> '' and Speaker <> ?  ) AS UnRead")
				.append(", IsClose")
				.append(", ifnull((select AverageScore from ")
				.append("DiagScore")
				.append(" where QA_ID = D.ID and Enabled = 1 Limit 1 ), 0)  AS AverageScore ")
				.append(", D.TS_Close ")
				.append(" from ").append("DiagQA")
				.append(" D ").append(" where Sender = ? ")
				.append(" AND TenantID = ?  ").append(" AND Enabled = 1 ");

		// Values must follow the placeholders in the text: the first binds Speaker <> ? inside the
		// UnRead subquery, the second binds Sender = ?, and the device id then binds TenantID.
		paras.add(person);
		paras.add(person);
		paras.add(this.session.getDeviceId());

		if (!StringUtils2.isEmpty(qaPartner)) {
			stringBulder.append(" And Receiver = ? ");
			paras.add(qaPartner);
		}

		// IsClose is turned into text with || '' so that it equals the string argument; a NULL
		// IsClose becomes '0' and matches a qaClosedFlag of 0.
		if (qaClosedFlag != -99) {
			stringBulder
					.append(" and (ifnull(IsClose,0) || '') = ?  ");
			paras.add("" + qaClosedFlag);
		}

		stringBulder.append(" ) A "); // 结束子查询

		// 之后的更新
		if (!StringUtils2.isEmpty(tsFrom)) {
			// A thread counts as changed after tsFrom if its newest message or its close time is
			// later, which is why tsFrom is bound twice.
			stringBulder
					.append(" Where (A.TS_Create > ? OR A.TS_Close > ?) ");
			paras.add(tsFrom);
			paras.add(tsFrom);
		}
		// 基于时间倒排
		stringBulder.append(" ORDER BY A.TS_Create DESC ");

		// 分页
		if (pageSize != -99) {
			// This is SQLite's LIMIT offset, count, so pageIndex is a row offset and not a page
			// number: pageIndex 20 with pageSize 10 returns the 21st to 30th rows.
			stringBulder.append(" Limit ?, ? ");
			paras.add("" + pageIndex);
			paras.add("" + pageSize);
		}

		// 参数
		String[] whereArgs = new String[paras.size()];
		whereArgs = paras.toArray(whereArgs);
		// 查询
		return database.rawQuery(stringBulder.toString()
				, whereArgs);
	}
	
	/**
	 * Returns open and closed threads with no paging, with any partner when qaPartner is empty; a
	 * non-empty tsFrom keeps only threads changed since then.
	 */
	public Cursor queryQaList(String qaPartner, String person, String tsFrom) {
		return queryQaListWithStats(person, qaPartner, 0, -99, -99, tsFrom);
	}
	
	/**
	 * 最新的病例列表
	 */
	public Cursor queryQaByReceiver(String qaPartner, String person,
			int pageIndex, int pageSize) {
		// Returns open threads only (close flag 0), one page at a time, with no time filter.
		return queryQaListWithStats(person, qaPartner, pageIndex, pageSize, 0, null);
	}
	
	/**
	 * 已关闭的 QA 列表，按关闭时间倒排
	 * @return QA 列表的 Cursor
	 */
	public Cursor queryQaBySender(String qaPartner, String person,
			int pageIndex, int pageSize) {

		// Unlike the list query above, these rows have no newest-message or unread columns. The
		// close flag is fixed at 1, so only closed threads sent by person come back, most recently
		// closed first.
		List<String> paras = new ArrayList<String>();
		StringBuilder stringBulder = new StringBuilder();

		SQLiteDatabase database = this.dbHelper.getReadableDatabase();

		stringBulder.append("Select ID AS QA_ID ")
				.append(", Receiver OtherCode")
				.append(", ReceiverName OtherName ").append(", Title")
				.append(", ifnull((select AverageScore from ")
				.append("DiagScore")
				.append(" where QA_ID = D.ID and Enabled = 1 Limit 1 ), 0)  AS AverageScore ")
				.append(", TS_Close ").append("  FROM ")
				.append("DiagQA").append(" D ")
				.append(" WHERE Sender = ? ").append(" AND TenantID = ?  ")
				.append(" AND Enabled = 1 ")
				.append(" AND (ifnull(IsClose,0) || '') = ?  ");

		// Binding order is Sender, TenantID, then the fixed close flag; the optional Receiver
		// value comes last because its clause is appended after those three.
		paras.add(person);
		paras.add(this.session.getDeviceId());
		// 只显示已关闭的
		paras.add("1");

		if (!StringUtils2.isEmpty(qaPartner)) {
			stringBulder.append(" And Receiver = ? ");
			paras.add(qaPartner);
		}

		// 基于时间倒排
		stringBulder.append(" ORDER BY D.TS_Close DESC ");
		// 分页
		if (pageSize != -99) {
			stringBulder.append(" Limit ?, ? ");
			paras.add("" + pageIndex);
			paras.add("" + pageSize);
		}

		// 参数
		String[] whereArgs = new String[paras.size()];
		whereArgs = paras.toArray(whereArgs);
		// 查询
		return database.rawQuery(stringBulder.toString(), whereArgs);
	}

	/**
	 * Returns null rather than an empty cursor when qaId is empty.
	 */
	public Cursor queryQaById(String qaId) {
		Cursor cursor = null;
		if (!StringUtils2.isEmpty(qaId)) {
			SQLiteDatabase database = this.dbHelper.getReadableDatabase();
			StringBuilder builder = new StringBuilder();

			// The LEFT JOIN keeps a thread that has no enabled score and gives it AverageScore 0;
			// a thread with several enabled score rows yields one row per score.
			builder.append(
					"Select D._id, D.ID, D.Enabled , D.Sender, D.Receiver, ifnull(S.AverageScore, 0) AS AverageScore")
					.append(", D.Title, D.TS_Create, D.TS_Update, D.OP_Update, D.SenderName , D.ReceiverName, D.IsClose AS IsClose, D.TS_Close  ")
					.append(" From ").append("DiagQA")
					.append(" D ").append(" LEFT JOIN ")
					.append("DiagScore").append(" S ")
					.append(" ON D.ID = S.QA_ID And D.TenantID = S.TenantID AND S.Enabled = 1 ")
					.append(" Where D.TenantID = ? ")
					.append(" And D.Enabled = 1 ").append(" And D.ID = ? ");

			cursor = database.rawQuery(builder.toString(), new String[] {
					this.session.getDeviceId(), qaId });
		}

		return cursor;
	}

	/**
	 * 最新的病例留言数据，从 DiagQADetail 中读取若干条记录
	 */
	public Cursor queryQaDetails(String qaId, String speaker, int enabled,
			String tsFrom) {

		// Returns null for an empty qaId. speaker and tsFrom are optional filters, and enabled set
		// to -99 returns both enabled and disabled messages.
		Cursor cursor = null;

		if (!StringUtils2.isEmpty(qaId)) {
			List<String> paras = DataCache.newList();
			SQLiteDatabase database = this.dbHelper.getReadableDatabase();
			StringBuilder builder = new StringBuilder();

			builder.append("Select _id, ID, QA_ID, Speaker, Status ")
					.append(", Enabled, MediaPath, TS_Create, QAContent ")
					.append(", TS_Update, OP_Update, IsRead, IsSender, Status, FmtType ")
					.append(" From ")
					.append("DiagQADetail")
					.append(" Where TenantID = ?  And QA_ID = ? ");
			paras.add(this.session.getDeviceId());
			paras.add(qaId);

			// 说话人
			if (!StringUtils2.isEmpty(speaker)) {
				builder.append(" And Speaker = ? ");
				paras.add(speaker);
			}

			// 状态
			if (-99 != enabled) {
				builder.append(" And Enabled = ? ");
				paras.add("" + enabled);
			}

			if (!StringUtils2.isEmpty(tsFrom)) {
				builder.append(" And TS_Create > ? ");
				paras.add(tsFrom);
			}

			// 基于上传顺序正排
			builder.append(" Order By TS_Create ASC ");

			String[] whereArgs = new String[paras.size()];
			whereArgs = paras.toArray(whereArgs);
			cursor = database.rawQuery(builder.toString(), whereArgs);
		}
		return cursor;
	}

	/**
	 * Puts every non-excluded key of cv into one JSONObject, with values read as strings, and
	 * returns an array holding that single object; a null cv gives an empty array. The exclusion
	 * list is split on commas and matched exactly, so "_id,SyncID" drops those two keys but "
	 * SyncID" with a space would not match.
	 */
	protected static JSONArray keySetValuesToJson(ContentValues cv,
			String excludeColumns1) {
		JSONArray result = new JSONArray();
		if (cv != null) {
			List<String> excludeColumns = Arrays.asList(excludeColumns1
					.split(","));
			JSONObject jsonObject = new JSONObject();
			Set<String> keys = cv.keySet();

			for (String key : keys) {
				if (excludeColumns.indexOf(key) <= -1) {
					String value = null;
					// A failed put is logged and that key is skipped, so one bad value does not
					// lose the rest of the row.
					try {
						value = cv.getAsString(key);
						jsonObject.put(key, value);
					} catch (Exception e) {
						LogUtils.error(TAG, e.getMessage());
					}
				}
			}
			result.put(jsonObject);
		}
		return result;
	}

	/**
	 * Produces the same shape as keySetValuesToJson but walks valueSet instead, and leaves out
	 * entries whose value is null.
	 */
	protected JSONArray valueSetToJson(ContentValues cv,
			String excludeColumns1) // API 11 以下使用
	{
		JSONArray result = new JSONArray();

		if (cv != null) {
			List<String> excludeColumns = Arrays.asList(excludeColumns1
					.split(","));
			JSONObject jsonObject = new JSONObject();
			Set<Map.Entry<String, Object>> valueSet = cv.valueSet();
			Iterator<Entry<String, Object>> iter = valueSet.iterator();

			while (iter.hasNext()) {
				Entry<String, Object> e = iter.next();
				String key = e.getKey();
				if (excludeColumns.indexOf(key) <= -1) {
					Object obj = e.getValue();
					if (obj != null) {
						try {
							jsonObject.put(key, obj.toString());
						} catch (Exception e1) {
							LogUtils.error(TAG, e1.getMessage());
						}
					}
				}
			}
			result.put(jsonObject);
		}
		return result;
	}

	public JSONArray toJsonArray(ContentValues cv, String excludeColumns) {
		// ContentValues.keySet is available from API level 11, so older devices take the valueSet
		// path.
		return Build.VERSION.SDK_INT >= 11 ? QaRepository.keySetValuesToJson(cv,
				excludeColumns) : valueSetToJson(cv, excludeColumns);
	}

	/**
	 * Row parsing is done by the DataAccess store, and the cursor stays owned by the caller.
	 */
	public JSONArray cursorToJson(Cursor cursor, String excludeColumns) {
		return this.dataStore.parseRows(cursor, excludeColumns);
	}

	public JSONArray getUserPermissionsJson(String userCode) {
		SQLiteDatabase database = this.dbHelper.getReadableDatabase();
		List<String> paras = DataCache.newList();
		StringBuilder builder = new StringBuilder();
		// UserCode is compared after upper() on both sides, so "abc" finds rows stored as "ABC".
		builder.append(
				"Select ID, UserCode, PermissionName, PermissionCode, InvalidDate ")
				.append(" From ").append("UserPermission")
				.append(" Where TenantID = ? ").append(" And upper(UserCode) = upper(?) ");
		paras.add(this.session.getDeviceId());
		paras.add(userCode);

		String[] whereArgs = new String[paras.size()];
		whereArgs = paras.toArray(whereArgs);
		// 查询
		Cursor cursor = database.rawQuery(builder.toString(), whereArgs);

		// An empty exclusion string keeps every selected column, and the cursor is closed only
		// after conversion.
		JSONArray array = cursorToJson(cursor, "");
		cursor.close();
		return array;
	}

	public boolean isFavorite(String category, String favoriteType,
			String grantedBy, String favorite) {
		boolean result = false;

		List<String> paras = new ArrayList<String>();
		SQLiteDatabase database = this.dbHelper.getReadableDatabase();
		StringBuilder builder = new StringBuilder();

		// A favourite's ID is grantedBy and favorite joined by an underscore, for example "D01"
		// and "P07" give "D01_P07"; an empty favoriteType or category leaves that filter out.
		builder.append("Select 1 From ").append("MyFavorite")
				.append(" Where TenantID = ? And Enabled = 1 And ID = ? ");
		paras.add(this.session.getDeviceId());
		paras.add(grantedBy + "_" + favorite);

		if (!StringUtils2.isEmpty(favoriteType)) {
			builder.append(" And FavoriteType = ? ");
			paras.add(favoriteType);
		}

		if (!StringUtils2.isEmpty(category)) {
			builder.append(" And Category = ? ");
			paras.add(category);
		}

		String[] whereArgs = new String[paras.size()];
		whereArgs = paras.toArray(whereArgs);

		// 查询
		Cursor cursor = database.rawQuery(builder.toString(), whereArgs);
		if (null != cursor) {
			// Any matching enabled row is enough, so duplicate rows still give true.
			result = cursor.getCount() > 0 ? true : false;
			cursor.close();
		}

		return result;
	}

	/**
	 * Lists the session user's permissions, narrowed to permissionCode when one is given; the
	 * caller must close the returned cursor.
	 */
	public Cursor queryUserPermissions(String permissionCode) {
		SQLiteDatabase database = this.dbHelper.getReadableDatabase();
		List<String> paras = DataCache.newList();
		String deviceId = this.session.getDeviceId();
		String userCode = this.session.getUserName();
		StringBuilder builder = new StringBuilder();
		builder.append(
				"Select ID, UserCode, PermissionCode, InvalidDate ")
				.append(" From ").append("UserPermission")
				.append(" Where TenantID = ? ").append(" And upper(UserCode) = upper(?) ");
		paras.add(deviceId);
		paras.add(userCode);
		if (!StringUtils2.isEmpty(permissionCode)) {
			builder.append(" And PermissionCode = ? ");
			paras.add(permissionCode);
		}

		String[] whereArgs = new String[paras.size()];
		whereArgs = paras.toArray(whereArgs);

		// 查询
		Cursor cursor = database.rawQuery(builder.toString(), whereArgs);
		return cursor;
	}

	public long getLatestUnreadTime(String person, String qaId) {
		long result = 0L;

		List<String> paras = new ArrayList<String>();
		SQLiteDatabase database = this.dbHelper.getReadableDatabase();
		StringBuilder sb = new StringBuilder();

		// MAX is taken over unread messages from anyone other than person; an aggregate always
		// yields one row, so moveToFirst succeeds even when no message matches.
		sb.append(" Select  MAX(TS_Create) TS_Create From ")
				.append("DiagQADetail")
				.append(" Where QA_ID = ? ")
				.append(" And TenantID = ? ")
				.append(" And ifnull(Speaker, '') <> '' ")
				.append(" And Speaker <> ? ")
				.append(" And ifnull(IsRead, 0) || '' = '0' ");

		paras.add(qaId);
		paras.add(this.session.getDeviceId());
		paras.add(person);

		String[] argList = paras.toArray(new String[paras.size()]);
		Cursor c = database.rawQuery(sb.toString(), argList);
		if (c != null) {
			if (c.moveToFirst()) {
				result = c.getLong(0);
			}
			c.close();
		}

		return result;
	}

	/**
	 * Doctors get the ReceiverName column and every other role gets SenderName. The lookup matches
	 * ID only, with no TenantID filter, and returns "" for an empty or unknown id.
	 */
	public String getQaPartyName(String qaId) {
		String result = "";

		if (!StringUtils2.isEmpty(qaId)) {

			String role = this.session.getRole();
			SQLiteDatabase database = this.dbHelper.getReadableDatabase();
			StringBuilder sb = new StringBuilder();

			sb.append("Select SenderName, ReceiverName ").append(" From ")
					.append("DiagQA")
					.append(" Where ID = ? ");

			Cursor c = database.rawQuery(sb.toString(), new String[] { qaId });

			if (c != null) {
				if (c.moveToFirst()) {

					if ("Doctor".equals(role)) // Doctor 取 ReceiverName，其他取 SenderName
					{
						result = c.getString(1);
					} else {
						result = c.getString(0);
					}
				}
				c.close();
			}
		}

		return result;
	}

	/**
	 * The QA's title, "" when the id is empty or not found.
	 */
	public String getTitle(String qaId) {
		String result = "";

		if (!StringUtils2.isEmpty(qaId)) {
			SQLiteDatabase database = this.dbHelper.getReadableDatabase();
			// Unlike getQaPartyName, this lookup is limited to the session's tenant.
			Cursor c = database.rawQuery("Select Title From DiagQA Where ID = ? And TenantID = ? ",
					new String[] { qaId, this.session.getDeviceId() });
			if (c != null) {
				if (c.moveToFirst()) {
					result = c.getString(0);
				}
				c.close();
			}
		}

		return result;
	}

	/**
	 * Returns true only when exactly one enabled thread with this ID exists for the tenant; an
	 * empty id, no match or two matching rows all give false.
	 */
	public boolean isQaExisting(String qaId) {
		boolean result = true;

		if (!StringUtils2.isEmpty(qaId)) {
			SQLiteDatabase database = this.dbHelper.getReadableDatabase();
			StringBuilder sb = new StringBuilder();
			sb.append("Select count(1) From ")
					.append("DiagQA")
					.append(" Where TenantID = ? And ID = ? And Enabled  = 1 ");

			SQLiteStatement stmt = database.compileStatement(sb.toString());
			stmt.bindString(1, this.session.getDeviceId());
			stmt.bindString(2, qaId);

			long count;
			try {
				// simpleQueryForLong reads the single count value, and the finally block releases
				// the compiled statement even when the query throws.
				count = stmt.simpleQueryForLong();
			} finally {
				stmt.close();
			}
			result = count == 1L ? true : false;

		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Returns 0 when the id is empty or when no enabled thread in the tenant has that id.
	 */
	public long getQaCreateTime(String qaId) {
		long result = 0L;

		if (!StringUtils2.isEmpty(qaId)) {
			SQLiteDatabase database = this.dbHelper.getReadableDatabase();

			Cursor c = database.rawQuery(
					"Select TS_Create From "
							+ "DiagQA"
							+ " Where ID = ? And Enabled = 1 And TenantID = ? ",
					new String[] { qaId, this.session.getDeviceId() });
			if (c != null) {
				if (c.moveToFirst()) {
					result = c.getLong(0);
				}
				c.close();
			}
		}

		return result;
	}

	/**
	 * Earliest enabled message time for the thread; 0 when the id is empty.
	 */
	public long getFirstDetailTime(String qaId) {
		long result = 0L;

		if (!StringUtils2.isEmpty(qaId)) {
			SQLiteDatabase database = this.dbHelper.getReadableDatabase();

			Cursor c = database
					.rawQuery(
							"Select min(TS_Create) TS_Create From "
									+ "DiagQADetail"
									+ " Where QA_ID = ? And Enabled = 1 And TenantID = ? ",
							new String[] { qaId, this.session.getDeviceId() });
			if (c != null) {
				if (c.moveToFirst()) {
					result = c.getLong(0);
				}
				c.close();
			}

		}
		return result;
	}

	/**
	 * This and the three helpers below pass straight through to the DataAccess store, so defaults
	 * and missing-key behaviour are whatever that store provides.
	 */
	public Long getLongConfig(String key) {
		return this.dataStore.getLongValue(key);
	}

	public void saveConfigLong(String key, Long value) {
		this.dataStore.putLongValue(key, value);
	}

	public String getConfigString(String key, String subkey, String defaultValue) {
		return dataStore.getStringValue(key, subkey, defaultValue);
	}

	public String getConfig(String key) {
		return this.dataStore.getText(key);
	}

	/**
	 * Takes the first matching appconfig row. No row, a NULL VAL or an empty VAL all return
	 * defaultValue, so a stored "" with default "30" returns "30".
	 */
	public String getAppConfig(String parent, String key, String defaultValue) {
		String value = "";
		SQLiteDatabase database = this.dbHelper.getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT VAL FROM appconfig Where Category=? and Code=?", new String[]{parent, key});
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			value = cursor.getString(0);
		}
		cursor.close();
		return value == null || "".equals(value) ? defaultValue : value;
	}

	/**
	 * Passes table and where to the store's getCount and returns its result.
	 */
	public long getStoredLong(String table, String where) {
		return dataStore.getCount(table, where);
	}
}
