/*
 * Builds and maintains the shared local SQLite schema on top of SQLiteOpenHelper. onCreate creates
 * every table and index with IF NOT EXISTS, so it can be rerun on an existing database without
 * touching its data, and reIndex relies on this by dropping indexes and calling it again. The
 * protected helpers patch databases whose tables were created before newer columns existed, and
 * each column helper tolerates the column already being there, so subclasses can call them from
 * any upgrade path. onOpen tunes every connection, and subclasses must still supply onUpgrade,
 * which SQLiteOpenHelper leaves abstract.
 */
package com.ralderel.common.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库定义及升级执行Helper基类
 */
public abstract class SchemaOpenHelper extends SQLiteOpenHelper {
	public SchemaOpenHelper(Context context, String dbname,
			SQLiteDatabase.CursorFactory factory, int dbversion) {
		super(context, dbname, factory, dbversion);
	}
	/**
	 * 为部分版本进行检查和添加Properties列
	 * @param db
	 */
	
	protected void addSheetPropertiesColumn(SQLiteDatabase db){
		// SQLite rejects ADD COLUMN for a name the table already has, so the SQLException is read
		// as "already present"; any other SQLException from this statement, such as a missing
		// md_sheet, is swallowed and logged the same way.
		try{
			db.execSQL("ALTER TABLE md_sheet ADD COLUMN Properties INTEGER");//属性,
		}
		catch(SQLException ee) {
			Log.i("ADD COLUMN Properties", "Properties already exists");
		}
	}
	/**
	 * 将Sheet_Category中Reserved1为空的记录设为'0'
	 * @param db
	 */
	protected void resetSheetCategoryReserved(SQLiteDatabase db){
		// Only rows whose Reserved1 is the empty string change; a NULL Reserved1 does not satisfy
		// Reserved1='' in SQL and stays NULL. There is no try block here, so a failure reaches the
		// caller.
		db.execSQL("Update basicinfo set Reserved1='0' Where Category='Sheet_Category' and Reserved1='' ");
	}
	/**
	 * 为部分版本进行检查和添加TS_Audit2,OP_Audit2列
	 * @param db
	 */
    protected void addSheetAuditColumns(SQLiteDatabase db){
    	// Each ALTER has its own try block, so an existing TS_Audit2 does not stop OP_Audit2 from
    	// being added.
    	try{
			db.execSQL("ALTER TABLE sheet ADD COLUMN TS_Audit2 LONG");
    	}
    	catch(SQLException ee) {
    		Log.i("ADDTS_Audit2", "TS_Audit2 already exists");
    	}
		try{
			db.execSQL("ALTER TABLE sheet ADD COLUMN OP_Audit2 VARCHAR");
		}
		catch(SQLException ee) {
			Log.i("ADDOP_Audit2", "OP_Audit2 already exists");
		}
    }
    /**
     * 为部分版本进行检查和添加OP_Create列
     * @param db
     */
	protected void addSheetOpCreateColumn(SQLiteDatabase db){
		try{
			db.execSQL("ALTER TABLE sheet ADD COLUMN OP_Create VARCHAR");//新增人
		}
		catch(SQLException ee) {
			Log.i("ADDOP_Create", "OP_Create already exists");
		}
	}
	protected void addSheetCreateTsColumns(SQLiteDatabase db){
		// As above, sheet and sheetdetail are altered independently; both failures log under the
		// same tag, so the log does not tell which table already had the column.
		try{
			db.execSQL("ALTER TABLE sheet ADD COLUMN TS_Create Long");//新增时间
		}
		catch(SQLException ee) {
			Log.i("ADDTS_Create", "TS_Create already exists");
		}
		try{
			db.execSQL("ALTER TABLE sheetdetail ADD COLUMN TS_Create Long");//新增时间
		}
		catch(SQLException ee) {
			Log.i("ADDTS_Create", "TS_Create already exists");
		}
	}
	protected void addBasicInfoSearchCode(SQLiteDatabase db){
		try{
			db.execSQL("ALTER TABLE basicinfo ADD COLUMN SearchCode VARCHAR ");
		}
		catch(SQLException ee) {
			Log.i("ADDSearchCode", "SearchCode already exists");
		}
	}

	protected void addMdSheetTotalRule(SQLiteDatabase db){
		try{
			db.execSQL("ALTER TABLE md_sheet ADD COLUMN TotalRule VARCHAR ");
		}
		catch(SQLException ee) {
			Log.i("ADDTotalRule", "TotalRule already exists");
		}
	}

	protected void recreateUpdateListIndex(SQLiteDatabase db){
		// The drop runs before the create, so if updatelist already holds two rows with the same
		// TenantID, Category and Code, the unique create fails, the error is only logged, and the
		// table is left with no IDX_UPD_CODE. Column names match case-insensitively, so Code here
		// finds the CODE column declared in onCreate.
		try{
			Log.d("alertReUpdateIndex", "begin");
			db.execSQL("DROP INDEX IF EXISTS IDX_UPD_CODE");
			db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_UPD_CODE ON updatelist(TenantID, Category, Code)");
		}
		catch(SQLException ee)
		{
			Log.i("ReUpdateIndex", ee.getMessage());
		}
	}
	public void reIndex(SQLiteDatabase db) {
		//先删除所有索引,再由onCreate重新建表建索引
		try
		{
			// Indexes that SQLite builds itself for PRIMARY KEY or UNIQUE constraints have NULL
			// sql, and length(NULL) is NULL, so the filter lists only indexes made by CREATE
			// INDEX, which are the ones DROP INDEX can remove.
			Cursor cur = db.rawQuery("select name from sqlite_master where type = 'index' and length(sql) > 5", null);
			Log.d("DbHelper", "reIndex:" + cur.getCount());
			cur.moveToFirst();
			while(!cur.isAfterLast()){
				db.execSQL("DROP INDEX IF EXISTS " + cur.getString(0));
				cur.moveToNext();
			}
			cur.close();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		// Runs even when the drop loop threw, so every index named in onCreate is recreated if
		// missing, while tables stay as they are because their statements use IF NOT EXISTS.
		onCreate(db);
	}
	/**
	 * 创建数据库表和索引
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Because each table uses IF NOT EXISTS, an existing table keeps its old definition and
		// gains no column added to these statements later, which is the gap the add helpers above
		// fill. The UpdateFlag, NewFlag and SyncID columns of sheet and sheetdetail hold the sync
		// markers that SqlSyncHelper flips.
		if(db.getVersion() == 0)
		{
			//首次创建数据库时,
		}
		//系统表
		//配置表
		db.execSQL("CREATE TABLE IF NOT EXISTS config (Code VARCHR PRIMARY KEY, Category VARCHAR, Val VARCHAR)");
		//服务器列表表
		db.execSQL("CREATE TABLE IF NOT EXISTS svrlist (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, Name VARCHAR, URL VARCHAR, URL2 VARCHAR)");
		//配置表表
		db.execSQL("CREATE TABLE IF NOT EXISTS appconfig (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, Category VARCHAR, Code VARCHAR, Val VARCHAR, Desc VARCHAR)");
		//可更新列表表
		db.execSQL("CREATE TABLE IF NOT EXISTS updatelist (TenantID INTEGER, Category VARCHAR, CODE VARCHAR, LASTTIME LONG, LASTID INTEGER)");
		//用户信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS userinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TenantID INTEGER, Code VARCHAR, Name VARCHAR, Ward VARCHAR, Dept VARCHAR, Role VARCHAR, Ord VARCHAR)");
		//基础信息表
		db.execSQL("CREATE TABLE IF NOT EXISTS basicinfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,TenantID INTEGER, Enabled INTEGER, Category VARCHAR, Code VARCHAR, Name VARCHAR, SearchCode VARCHAR, Ord VARCHAR, Reserved1 VARCHAR, Reserved2 VARCHAR, PropCount INTEGER)");
		//病区表
		db.execSQL("CREATE TABLE IF NOT EXISTS md_ward (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Code VARCHAR, Name VARCHAR, SearchCode VARCHAR, Tags VARCHAR, Properties INTEGER, Reserved1 VARCHAR, Reserved2 VARCHAR )");
		db.execSQL("CREATE TABLE IF NOT EXISTS RolePermission (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Enabled INTEGER, RoleCode VARCHAR, PermissionCode VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS UserRole (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Enabled INTEGER, RoleCode VARCHAR, UserCode VARCHAR, Level INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS msgdata (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, MsgID VARCHAR, Sender VARCHAR, Receiver VARCHAR, SendTo VARCHAR, MsgType VARCHAR,Level VARCHAR, MsgCategory VARCHAR, Subject VARCHAR, Content VARCHAR, Params VARCHAR, Attachment VARCHAR, Status VARCHAR, TS_Create LONG, TS_Expiry LONG, IsRead INTEGER, NewFlag INTEGER, SyncID VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS msgtpl (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Category VARCHAR, Caption VARCHAR, TplData VARCHAR, TplType VARCHAR, UseType VARCHAR, UseCode VARCHAR,Ord VARCHAR, Status VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS DataPermission (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Enabled INTEGER, Category VARCHAR, Owner VARCHAR, Obj VARCHAR, Obj2 VARCHAR)");
		//下载任务清单表,
		db.execSQL("CREATE TABLE IF NOT EXISTS FileDownTask (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Category VARCHAR, DataID VARCHAR, Reserved1 VARCHAR, Reserved2 VARCHAR, Descript VARCHAR, Url VARCHAR, FileName VARCHAR, DownTime LONG, Status VARCHAR, FileSize LONG, CompleteSize LONG, ErrMsg VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS md_sheet (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, ID VARCHAR, App VARCHAR, Enabled INTEGER, Code VARCHAR, Name VARCHAR, Category VARCHAR, HasSub INTEGER, Options VARCHAR,Reserved1 VARCHAR, NeedCheck VARCHAR, Properties INTEGER, TotalRule VARCHAR, Ord VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS md_sheettree (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, SubSheetCode VARCHAR, Ord INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS md_sheetitem (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, Code VARCHAR, Caption VARCHAR, LineFormat VARCHAR, AnswerType VARCHAR, Content VARCHAR, PreloadType VARCHAR, PreloadResult VARCHAR, PreloadScript VARCHAR, TriggeredItems VARCHAR, VisibleExpr VARCHAR, ValueExpr VARCHAR, Ord VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS md_sheetitemoption (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, ItemCode VARCHAR, OptionIndex VARCHAR, OptionText VARCHAR, WeightedValue REAL, NeedAdditional INTEGER, Ord VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS md_sheetreportcolumn (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, ID VARCHAR, Enabled INTEGER, SheetCode VARCHAR, FieldCode VARCHAR, FieldDataType VARCHAR, Caption VARCHAR, ENUM_Align VARCHAR, Width INTEGER, Ord VARCHAR, TitleLevel INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sheet (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, ParentSheetID VARCHAR, SheetCode VARCHAR, BizTime LONG, Canceled INTEGER, OriginalID VARCHAR, TotalValue REAL, Status INTEGER, Reserved1 VARCHAR, Reserved2 VARCHAR, Reserved3 VARCHAR, OP_Create VARCHAR, OP_Update VARCHAR, TS_Create LONG, TS_Audit LONG, OP_Audit VARCHAR, TS_Audit2 LONG, OP_Audit2 VARCHAR, TS_Update LONG, TS_Detail LONG, UpdateFlag INTEGER, NewFlag INTEGER, SyncID VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sheetdetail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Reserved1 VARCHAR, SheetID VARCHAR, Canceled INTEGER, OriginalID VARCHAR,Item VARCHAR, Value VARCHAR, WeightedValue REAL, AdditionalText VARCHAR, Image CLOB, OP_Update VARCHAR, TS_Create LONG,UpdateFlag INTEGER, NewFlag INTEGER, SyncID VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS sheetbelong (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, Enabled INTEGER, Category VARCHAR, BelongTo VARCHAR, Code VARCHAR)");
		//数据库表索引
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CFG_CODE ON appconfig(Category)");
		// The unique index makes a second updatelist row with the same TenantID, Category and Code
		// fail to insert.
		db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS IDX_UPD_CODE ON updatelist(TenantID, Category, Code)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_WARD_CODE ON md_ward(Code)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_BAC_CATEGORY ON basicinfo(Category)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_USER_CODE ON userinfo(Code)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_Permission_CODE ON RolePermission(RoleCode)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_UserRole_CODE ON UserRole(UserCode)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_MSG_ID ON msgdata(ID)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_MSGTPL_Category ON msgtpl(Category)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEETTREE_CODE ON md_sheettree(SheetCode)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEETITEM_CODE ON md_sheetitem(SheetCode)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEETOPTION_CODE ON md_sheetitemoption(SheetCode, ItemCode)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEETREPORT_CODE ON md_sheetreportcolumn(SheetCode)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEET_ID ON sheet(ID)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEET_CureNo ON sheet(Reserved1,BizTime)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEETDETAIL_ID ON sheetdetail(ID)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_SHEETDETAIL_NO ON sheetdetail(SheetID, Item)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_DataPermission_Code ON DataPermission (Category, Owner)");
		db.execSQL("CREATE INDEX IF NOT EXISTS IDX_DownTask_ID ON FileDownTask(ID)");
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		//adjust cache size of db,
		db.execSQL("PRAGMA cache_size=10000;");
		// cache_size counts pages; synchronous=OFF lets SQLite hand writes to the OS without
		// waiting for them to reach storage, and temp_store=MEMORY keeps temporary tables and
		// indexes in memory.
		db.execSQL("PRAGMA synchronous=OFF;");
		db.execSQL("PRAGMA temp_store=MEMORY;");
	}
}
