/*
 * Reads and writes app configuration, per-tenant update timestamps, basic-info lists and user role
 * and permission checks in the SQLite databases supplied by the host. Two in-memory maps sit in
 * front of the config and updatelist tables. Lookups fill them from the database on a miss, and
 * writes change the map before replacing the row with a delete followed by an insert.
 * Tenant-scoped calls pass DisplayUtils.tenantId, and global ones pass "-1". Methods that return a
 * Cursor leave closing it to the caller, while helpers that read a single value close their own
 * cursors.
 */
package com.ralderel.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DbConfigStore {
	protected BaseGlobal host;
	/**
	 * Holds config values keyed by CODE, tenant entries as tenant + "-" + key, and memory-only
	 * entries under the "cache-" prefix, all in one map.
	 */
	public HashMap<String, Object> cache;
	/**
	 * Maps tenant + "-" + category + "-" + code to a LASTTIME value, mirroring updatelist rows
	 * that have been read or saved.
	 */
	public HashMap<String, Long> updateTimes;
	
	public DbConfigStore(BaseGlobal host) {
		cache = new HashMap<String, Object>();
		updateTimes = new HashMap<String, Long>();
		this.host = host;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * 查询系统全局基础数据的所有记录
	 * @param category 基础数据分类
	 * @param enabled 启用状态，忽略：-1，未启用：0：启用：1
	 * @return 游标
	 */
	public Cursor queryBasicList(String tenant, String category, String enabled) {
		StringBuilder sql = new StringBuilder("Select _id, Code, Name, Enabled From basicinfo ");
		List<String> params = new ArrayList<String>();
		sql.append("Where TenantID = ? and Category = ? ");
		params.add(tenant);
		params.add(category);
		// An enabled value of "-1" drops the Enabled filter, leaving two bound parameters; "1"
		// adds a third.
		if (!"-1".equals(enabled)) {
			sql.append("and Enabled = ? ");
			params.add(enabled);
		}
		sql.append(" Order By Ord, Code");
		return getDbHelper().getReadableDatabase().rawQuery(sql.toString(), params.toArray(new String[params.size()]));
	}

	public Cursor queryAny(String sql, String[] params) {
		if (StringUtils.isNullOrEmpty(sql)) return null;
		// "MEM:" prefix routes the query to the session database
		if (sql.startsWith("MEM:")) return queryOtherDb(sql.substring(4), params);
	    // Without the "MEM:" prefix, SQL that contains "from" in any case goes to the main
	    // database, and anything else goes to the session database. The test is a substring match,
	    // so those four letters anywhere in the text count.
	    if (sql.toLowerCase(Locale.getDefault()).contains("from"))
	        return queryRaw(sql, params);
	    else
	        return queryOtherDb(sql, params);
	}

	/**
	 * 查询单位下的基础数据的所有记录
	 * @param category 基础数据分类
	 * @param enabled 启用状态，忽略：-1，未启用：0：启用：1
	 * @return 游标
	 */
	public Cursor queryTenantList(String category, String enabled) {
		return queryBasicList(DisplayUtils.tenantId, category, enabled);
	}

	/**
	 * 查询单位下的基础数据的所有记录
	 * @param category 基础数据分类
	 * @param code 代码，忽略：-1
	 * @param enabled 启用状态，忽略：-1，未启用：0：启用：1
	 * @return 游标
	 */
	public Cursor queryTenantBasic(String category, String code, String enabled) {
		return queryBasicInfo(DisplayUtils.tenantId, category, code, enabled);
	}

	/**
	 * 查询系统全局基础数据指定分类下已启用的记录
	 * @param category 基础数据分类
	 * @return 游标
	 */
	public Cursor queryBasicByCode(String category) {
		// Tenant "-1" selects the global records, and the Enabled filter is fixed to "1".
		return queryBasicList("-1", category, "1");
	}

	/**
	 * 查询系统全局基础数据的指定分类和代码的记录
	 * @param category 基础数据分类
	 * @param code 代码，忽略：-1
	 * @param enabled 启用状态，忽略：-1，未启用：0：启用：1
	 * @return 游标
	 */
	public Cursor queryBasicInfo(String tenant, String category, String code,
                                 String enabled) {
		StringBuilder sql = new StringBuilder("Select _id, Code, Name, Enabled, SearchCode, Reserved1, Reserved2, PropCount, Ord From basicinfo ");
		List<String> params = new ArrayList<String>();
		sql.append("Where TenantID = ? and Category = ? ");
		params.add(tenant);
		params.add(category);
		if (!"-1".equals(enabled)) {
			sql.append("and Enabled = ? ");
			params.add(enabled);
		}
		// With a specific code the query targets a single record and adds no ordering; with "-1"
		// it returns the whole category ordered by Ord, then Code.
		if (!"-1".equals(code)) {
			sql.append("and Code = ? ");
			params.add(code);
		}
		else
			sql.append(" Order By Ord, Code");
		
		return getDbHelper().getReadableDatabase().rawQuery(sql.toString(), params.toArray(new String[params.size()]));
	}

	public Cursor queryOtherDb(String sql, String[] args) {
		return host.getSessionManager().getReadableDatabase().rawQuery(sql, args);
	}

    public Cursor queryRaw(String sql, String[] args) {
        return getDbHelper().getReadableDatabase().rawQuery(sql, args);
    }

    /**
     * Only the in-memory maps are cleared, so the next lookups read from the tables again.
     */
    public void clearCaches() {
		cache.clear();
		updateTimes.clear();
	}
	
	/**
	 * 读取指定的基础数据类型下的最新修改时间
	 * @param code 基础数据类型代码
	 * @return 修改时间
	 */
	public Long getBasicTimeAll(String code) {
		return getGlobalTimeDefault("Basic", code);
	}

	/**
	 * 读取单位下指定的基础数据类型的最新修改时间
	 * @param code 基础数据类型代码
	 * @return 修改时间
	 */
	public Long getTenantBasicTimeAll(String code) {
		return getTenantTime("Basic", code);
	}
	
	/**
	 * 读取指定的基础数据类型下的最新修改时间和另一个时间比较，获取最新的一个
	 * @param code 基础数据类型代码
	 * @param another 另一个时间
	 * @return 修改时间
	 */
	public Long getBasicTime(String code, String another) {
		return getCategoryTime("Basic", code, another);
	}

	public Long getCategoryTime(String category, String code, String another) {
		// Takes the later of the tenant-scoped timestamp and the time parsed from another.
		return maxWithJsonLong(getTenantTime(category, code), another);
	}
	
	/**
	 * 读取指定的基础数据类型下的最新修改时间
	 * @param code 基础数据类型代码
	 * @return 修改时间
	 */
	public Long getTenantBasicTime(String code, String another) {
		// Reads the global "-1" timestamp rather than the tenant one, then takes the later of it
		// and another.
		return getGlobalTime("Basic", code, another);
	}

	public void ignoreTime(String category, String code, Long utctime) {
	}

	public Long getGlobalTimeDefault(String category, String code) {
		// Falls back to DisplayUtils.minDate when neither the map nor updatelist has the key.
		return getUpdateTime("-1", category, code, DisplayUtils.minDate);
	}
	
	/**
	 * 读取最新修改时间和另一个时间比较，获取最新的一个
	 * @param category 分类
	 * @param code 代码
	 * @param another 另一个时间
	 * @return 修改时间
	 */
	public Long getGlobalTime(String category, String code, String another) {
		return maxWithJsonLong(getGlobalTimeDefault(category, code), another);
	}

	/**
	 * 读取单位下的最新修改时间
	 * @param category 分类
	 * @param code 代码
	 * @return 修改时间
	 */
	public Long getTenantTime(String category, String code) {
		return getUpdateTime(DisplayUtils.tenantId, category, code, DisplayUtils.minDate);
	}

	public Long getZeroTime(String category, String code) {
		return 0l;
	}
	
	public void saveGlobalTime(String category, String code, Long utctime) {
		saveLastTime("-1", category, code, utctime);
	}
	
	public void saveBasicTime(String code, Long utctime) {
		saveTenantTime("Basic", code, utctime);
	}
	
	public void saveTenantTime(String category, String code, Long utctime) {
		saveLastTime(DisplayUtils.tenantId, category, code, utctime);
	}
	
	public void setTenantCachedConfig(String key, String val) {
		setCachedConfig(DisplayUtils.tenantId + "-" + key, val);
	}
	
	public void saveGlobalBasicTime(String code, Long utctime) {
		saveGlobalTime("Basic", code, utctime);
	}

	public void setMemoryCache(String key, String val) {
		// The prefix keeps memory-only entries apart from config keys in the shared map, and these
		// entries are never written to the database.
		key = "cache-" + key;
		cache.put(key, val);
	}

	public String getMemoryCache(String key) {
		key ="cache-" + key;
		// A missing key yields "" rather than null.
		return cache.containsKey(key) ? ((String) cache.get(key)) : "";
	}
	public String getKeyedValue(String key, String defaultvalue) {
		return getValueOrDefault(DisplayUtils.tenantId + '-' + key, defaultvalue);
	}

	public String getTenantValue(String category, String code, String defaultvalue) {
		return getAppConfig(DisplayUtils.tenantId, category, code, defaultvalue);
	}

	public boolean getTenantBoolean(String category, String code, boolean defaultValue) {
		// With a default of true, any stored value other than exactly "false" counts as true. With
		// a default of false, only exactly "true" counts. For example, a stored "yes" gives true
		// in the first case and false in the second.
		return defaultValue ? !"false".equals(getTenantValue(category, code, "true"))
				: "true".equals(getTenantValue(category, code, "false"));
	}

	/**
	 * A null key returns "" without touching the map. On a miss the row is read from config, and
	 * the result is cached even when it is "" because no row exists, so later lookups of an absent
	 * key skip the database.
	 */
	public String getCachedConfig(String key) {
		String result;
		if (key == null ) result = "";
		else if (cache.containsKey(key)) {
			result = (String) cache.get(key);
		} else {
			Cursor c = getDbHelper().getReadableDatabase().rawQuery(
					"SELECT VAL FROM config Where CODE=?", new String[] { key });
			result = "";
			if (c.getCount() > 0) {
				c.moveToFirst();
				result = c.getString(0);
			}
			c.close();
			if (result == null)
				result = "";
			cache.put(key, result);
		}
		return result;
	}

	public int getIdType()
	{
		String newIdType = getTenantValue("Frame/App", "NewIDType", "1");
		// "1" or no value maps to ID_ATSTART, "2" maps to ID_ATEND, and any other value maps to
		// ID_RANDOM.
		return "1".equals(newIdType) ? StringUtils.ID_ATSTART : ("2".equals(newIdType)? StringUtils.ID_ATEND : StringUtils.ID_RANDOM);
	}

	/**
	 * 保存指定代码的系统参数配置值
	 * @param sqLite sqlite3数据库连接
	 * @param code 代码
	 */
	public void saveConfig(SQLiteDatabase sqLite, String code, String value) {
				// Deleting every row with this CODE before inserting leaves a single row holding
				// the new value when the insert succeeds.
				sqLite.delete("config", "CODE=?", new String[] { code });
				ContentValues cv = new ContentValues();
				cv.put("CODE", code);
				cv.put("VAL", value);
				sqLite.insert("config", null, cv);
	}

	public boolean recordExists(SQLiteDatabase db, String tablename, String criteria, String[] values) {
	  	Long temp=0l;
		SQLiteStatement s = null;

		try {
			// tablename and criteria are placed into the SQL text as given, so criteria must carry
			// one ? placeholder for each entry in values, in order.
			String sql = "select count(1) from " + tablename + " where " + criteria + " limit 1";
			s = db.compileStatement(sql);
			if(values!=null)
				for (int i = 0, idx=i+1; i < values.length; i++,idx++) {
					DatabaseUtils.bindObjectToProgram(s,idx, values[i]);
				}
				// The count query yields exactly one row, and any count above zero means a match.
				return (temp = s.simpleQueryForLong()) > 0;
		} catch (Exception ex){
			Log.d(host.getAppCode(), "findExists " + ex.getMessage());
			return false;
		} finally {
			if (s != null){
				s.close();
			}
		}
	}

    private void saveLastTime(String tenant, String category, String code, Long utctime) {
		if (code != null) {
			String key = tenant+"-"+category+"-"+code;
			// The database is written only when the key is uncached or the time differs.
			// Objects.equals also handles a null utctime. Saving 100 twice for the same key
			// therefore writes once. A null code is ignored.
			if (!updateTimes.containsKey(key) || !Objects.equals(utctime, updateTimes.get(key))) {
				updateTimes.put(key, utctime);
				SQLiteDatabase db = getDbHelper().getWritableDatabase();
				db.delete("updatelist", "TenantID=? and Category = ? and CODE=?",
						new String[] { tenant, category, code });
				ContentValues cv = new ContentValues();
				cv.put("TenantID", tenant);
				cv.put("Category", category);
				cv.put("CODE", code);
				cv.put("LASTTIME", utctime);
				db.insert("updatelist", null, cv);
			}
		}
	}

	/**
	 * A cache hit returns at once. On a miss, a found row is cached, but a missing row returns
	 * default1 without caching, so the next call queries again.
	 */
	protected Long getUpdateTime(String tenant, String category, String code, Long default1) {
		Long result = default1;
			if (code != null) {
			String key = tenant+"-"+category+"-"+code;
			if (updateTimes.containsKey(key))	// check if in cache
			{
				result = updateTimes.get(key);
			} else {// if not found, retrieve from db
				Cursor c = getDbHelper().getReadableDatabase().rawQuery(
						"SELECT LASTTIME FROM updatelist Where TenantID = ? and Category = ? and CODE=?",
						new String[] { tenant, category, code });
				if (c.getCount() != 0)  {
					c.moveToFirst();
					result = c.getLong(0);
					updateTimes.put(key, result);
				}
				c.close();
			}
		}
		return result;
	}
	
	protected String queryAppConfig(String tenant, String category, String code, String columnName, String defaultvalue)  
	{
		// columnName is placed into the SQL text as given; getAppConfig passes "VAL".
		Cursor c = getDbHelper().getReadableDatabase().rawQuery("SELECT " + columnName + " FROM appconfig Where TenantID=? and Category=? and Code=?", new String[]{tenant, category, code});    
		String result = "";
		if (c.getCount() > 0) {
			c.moveToFirst();
			result = c.getString(0);    
		}
		c.close();
		// A null value, an empty value and a missing row all yield defaultvalue.
		return (result == null || "".equals(result)) ? defaultvalue:result;
	}

	protected String getAppConfig(String tenant, String category, String code, String defaultvalue) {
		return queryAppConfig(tenant, category, code, "VAL", defaultvalue);  
	}
	/**
	 * Returns the text between the last slash and the last dot, or null when there is no slash or
	 * the dot comes before it. For example, "/a/b.txt" gives "b" and "/a.b/c" gives null.
	 */
	public String getFileStem(String filePath)
	{
		String result = null;
		int lastslash = filePath.lastIndexOf("/");
		int lastdot = filePath.lastIndexOf(".");
		if(lastslash != -1) {
			if(lastdot > lastslash)
				result = filePath.substring(lastslash+1,lastdot);
		}
		 
		return result;
	}
	/**
	 * Returns everything after the last slash when the path contains a dot anywhere. For example,
	 * "/a.b/c" gives "c" and "/a/b" gives null.
	 */
	public String getFileName(String filePath)
	{
		String result = null;
		int lastslash = filePath.lastIndexOf("/");
		int lastdot = filePath.lastIndexOf(".");
		if(lastslash != -1) {
			if(lastdot != -1)
				result = filePath.substring(lastslash+1);
		}
		 
		return result;
	}

	/**
	 * Values are read by position i from the current row, so cols must follow the cursor's column
	 * order and serve only as key names. The caller positions the cursor.
	 */
	public JSONObject cursorRowToJson(Cursor c, String[] cols) {
		if (cols == null) cols = c.getColumnNames();
		JSONObject jo = new JSONObject();
		for (int i = 0; i < cols.length; i++) {
			try {
	            jo.put(cols[i], c.getString(i));
	        } catch (JSONException e) {
				Log.d(host.getAppCode(), e.getMessage());
	            e.printStackTrace();
	        }
	    }
	 	return jo;
	}
	
	public JSONArray cursorToJsonArray (Cursor c,  String exclude) {	
		JSONArray array = new JSONArray();
		String[] cols = c.getColumnNames();
		// Excluded names are matched exactly and case-sensitively after splitting on commas, with
		// no trimming, so "A, B" excludes "A" and " B".
		List<String> exCols = Arrays.asList(exclude.split(","));
	    // The method rewinds to the first row itself. An empty cursor is already after the last
	    // row, so it yields an empty array.
	    c.moveToFirst();

	    while (!c.isAfterLast()) {
	        JSONObject jo = new JSONObject();
	        for (int i = 0; i < cols.length; i++) {
	        	if (exCols.indexOf(cols[i]) <= -1)
	        		try {
	        			jo.put(cols[i], c.getString(i));
	        		} catch (JSONException e) {
						Log.d(host.getAppCode(), e.getMessage());
	        			e.printStackTrace();
	        		}
	        }
	        array.put(jo);
	        c.moveToNext();
	    }
	    return array;
	}
	/**
	 * Does the same row walk and column exclusion as cursorToJsonArray, collecting the rows into a
	 * List instead.
	 */
	public List<JSONObject> cursorToJsonList(Cursor c, String exclude) {
		List<JSONObject> result = new ArrayList<JSONObject>();
		String[] cols = c.getColumnNames();
		List<String> exCols = Arrays.asList(exclude.split(","));
	    c.moveToFirst();
	    while (!c.isAfterLast()) {
	        JSONObject jo = new JSONObject();
	        for (int i = 0; i < cols.length; i++) {
	        	if (exCols.indexOf(cols[i]) <= -1)
	        		try {
	        			jo.put(cols[i], c.getString(i));
	        		} catch (JSONException e) {
						Log.d(host.getAppCode(), e.getMessage());
	        			e.printStackTrace();
	        		}
	        }
	        result.add(jo);
	        c.moveToNext();
	    }
	    return result;
	}

	public List<HashMap<String, String>> cursorToMapList(Cursor c, String[] cols) {
	    HashMap<String, String> entry;
	    List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
	    c.moveToFirst();
	    while (!c.isAfterLast()) {
	        entry = new HashMap<String, String>();
	        for (int i = 0; i < cols.length; i++) {
	            // Each column is looked up by name, so the order of cols does not need to match
	            // the cursor.
	            entry.put(cols[i],c.getString(c.getColumnIndex(cols[i])));
	        }
	        result.add(entry);
	        c.moveToNext();
	    }
	    return result;
	}

	protected SchemaOpenHelper getDbHelper() {
		return (host).getDatabaseHelper();
	}
	
	/**
	 * 返回两个时间中最大值
	 * @param one 时间一
	 * @param two 时间二
	 * @return 两个时间中较大值
	 */
	public Long maxLong(Long one, Long two) {
		// On a tie, one is returned. Both values are unboxed, so both must be non-null.
		return (one >= two) ? one : two;
	}

	public Long maxWithJsonLong(Long one, String two) {
		Long jsonOne = one;
		// A string of four characters or fewer, or a null one, is ignored, so the result is one.
		// Longer strings are parsed by ConvertUtils.Json2Long.
		if (two != null && two.length() > 4) {
			jsonOne = ConvertUtils.Json2Long(two);
		}
		Long result = (one >= jsonOne) ? one : jsonOne;
		return result;
	}

	public String getPrefixedKey(String key) {
		// Scopes the key to the current session user, as userCode + "-" + key.
		return (host.getUserSession().getUserCode() + "-" + key);
	}

	public String getUserName(String userCode) {
		String result = "";
		if (TextUtils.isEmpty(userCode)) return result;
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Cursor c = db.rawQuery("select Name From userinfo Where Code = ?", new String[]{userCode});
		// An unknown user code gives "".
		if (c.moveToFirst()) result = c.getString(0);
		c.close();
		return result;
	}

	public int getMaxLevel(String userCode) {
		int result = 0;
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		// The aggregate always yields one row, holding the highest Level among the user's enabled
		// roles in the current tenant.
		Cursor c = db.rawQuery("select max(Level) From UserRole Where TenantID = ? and UserCode = ? and Enabled = 1", new String[]{DisplayUtils.tenantId, userCode});
		if (c.moveToFirst()) result = c.getInt(0);
		c.close();
		return result;
	}

	public boolean hasTenantPermission(String permissionCode) {
		return hasPermission(DisplayUtils.tenantId, permissionCode);
	}

	/**
	 * 判断当前用户是否由某个权限
	 * @param permissionCode 权限编码
	 * @return true, 有权限；false，无权限
	 */
	public boolean hasPermission(String tenant,String permissionCode) {
		boolean exists = false;
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		// The role and the permission must both be enabled and belong to the same tenant. limit 1
		// is used because only the existence of a row matters.
		Cursor c = db.rawQuery("SELECT 1 FROM UserRole a, RolePermission b " +
				"WHERE a.TenantID = ? and a.UserCode = ? and a.Enabled = 1 " +
				" and a.TenantID = b.TenantID AND a.RoleCode=b.RoleCode AND b.PermissionCode = ? " +
				" and b.Enabled = 1 limit 1", new String[]{tenant, host.getUserSession().getUserCode(), permissionCode});
		c.moveToFirst();
		// Any returned row means the permission is granted.
		exists = !c.isAfterLast();
		c.close();
		return exists;
	}

	public boolean hasRole(String tenant, String roleCode) {
		boolean exists = false;
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		// Checks that the session user holds the given role, enabled, within the given tenant.
		Cursor c = db.rawQuery("SELECT 1 FROM UserRole a " +
				"WHERE a.TenantID = ? and a.UserCode = ? and a.Enabled = 1 " +
				" and a.RoleCode = ?  limit 1", new String[]{tenant, host.getUserSession().getUserCode(), roleCode});
		c.moveToFirst();
		exists = !c.isAfterLast();
		c.close();
		return exists;
	}

	public boolean hasTenantRole(String roleCode) {
		return hasRole(DisplayUtils.tenantId, roleCode);
	}

	public String getTenantCachedConfig(String key) {
		return getCachedConfig(DisplayUtils.tenantId + '-' + key);
	}

	public void setCachedConfig(String key, String val) {
		if (TextUtils.isEmpty(key)) return;
		// An unchanged value returns before touching the database. Otherwise the map is updated
		// first, then the row is replaced.
		if (cache.containsKey(key) && cache.get(key).equals(val)) return;
		cache.put(key, val);
		SQLiteDatabase db = getDbHelper().getWritableDatabase();
		saveConfig(db, key, val);
	}

	public String getValueOrDefault(String key, String defaultValue) {
		String result = getCachedConfig(key);
		// A missing key and a stored empty value both yield defaultValue.
		return "".equals(result) ? defaultValue : result;
	}


	/**
	 * 获取全局的配置参数（不区分单位）
	 * @param category 配置参数分类
	 * @param code 配置编码
	 * @param defaultValue 默认值
	 * @return 配置值
	 */
	public String getGlobalValue(String category, String code, String defaultValue) {
		return getAppConfig("-1", category, code, defaultValue);
	}

	public boolean isSvrListEmpty() {
		boolean svrEmpty = false;
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		Cursor c = db.rawQuery("SELECT count(*) FROM svrlist",null);
		// Trace: a count of 3 sets svrEmpty to true, so the method returns false. A count of 0, or
		// no row, returns true.
		boolean fail = c.moveToFirst();
		if (fail) {
			long num = c.getLong(0);
			if (num > 0) svrEmpty = true;
		}
		else svrEmpty = false;
		c.close();
		return !svrEmpty;
	}

	public Cursor queryDownloadTask(String id) {
		SQLiteDatabase db = getDbHelper().getReadableDatabase();
		// Returns the open cursor, which the caller must close. The lookup is scoped to the
		// current tenant.
		Cursor c = db.rawQuery("select ID, Category, DataID, Reserved1, Reserved2, Descript, Url, FileName, DownTime," +
				"Status, FileSize, CompleteSize, ErrMsg From FileDownTask Where TenantID = ? and ID = ?",
				new String[]{DisplayUtils.tenantId, id});
		return c;
	}

	/**
	 * 直接关闭当前使用的数据库
	 */
	public void closeDatabase() {
		(getDbHelper()).close();
	}
}
