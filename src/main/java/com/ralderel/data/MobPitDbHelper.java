/*
 * Creates and migrates the local SQLite database "mobpit.db" at schema version 43, building on
 * SchemaOpenHelper. onCreate creates the department, doctor, item, patient, cure, fee, report,
 * booking, permission and examine tables with CREATE ... IF NOT EXISTS. It then seeds two small
 * dictionaries, adds indexes and passes the database to DiagDbSchema and SearchHistoryTable.
 * onUpgrade runs each versioned step whose threshold is above the old version, mostly adding
 * columns through addColumn. It then calls onCreate so that any table missing from the old file
 * gets created, which means every statement in onCreate must stay repeatable against an existing
 * database.
 */
package com.ralderel.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.storage.SchemaOpenHelper;
import com.ralderel.dp.diagqa.DiagDbSchema;
import com.ralderel.drug.search.SearchHistoryTable;
import com.ralderel.media2.AppLog;
import com.ralderel.pit.AppGlobal;

public class MobPitDbHelper extends SchemaOpenHelper {
  /**
   * Kept for the version-24 step in onUpgrade, which casts it to AppGlobal. Any database older
   * than 24 must therefore be opened with an AppGlobal context.
   */
  private Context context = null;

  public MobPitDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
    // Raise 43 together with each new "oldVer < N" block in onUpgrade. Devices already at this
    // version never run a step whose threshold is not above it.
    super(context, "mobpit.db", factory, 43);
    this.context = context;
  }

  /**
   * Errors are logged and swallowed, not rethrown, so one ALTER that cannot apply does not abort
   * the rest of onUpgrade. For example, when upgrading from 39 the version-40 step adds TS_Create
   * to ExamineOrder. If that table is not in the old file, the ALTER throws and is logged, and the
   * final onCreate creates ExamineOrder with TS_Create already declared. Adding a column that
   * already exists fails and is skipped the same way.
   */
  protected void addColumn(SQLiteDatabase db, String table, String column) {
    try {
      // column is the whole column definition, name plus type such as "Amount REAL", and it is
      // concatenated straight into the statement.
      db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
    } catch (SQLException e) {
      // Only the column definition is logged, not the table name, so the same message can come
      // from several tables.
      AppLog.logInfo("ADD COLUMN " + column + " Fail!");
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The base helper's creation runs first. Each CREATE below uses IF NOT EXISTS because
    // onUpgrade calls this method again on a populated database.
    super.onCreate(db);

    // MD_Dept and MD_Doctor keep a local _id key separate from their ID column. onUpgrade drops
    // both tables for versions below 4 and relies on this method to rebuild them.
    db.execSQL("CREATE TABLE IF NOT EXISTS MD_Dept (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, Enabled INTEGER, Code VARCHAR, Name VARCHAR, PY VARCHAR, Tags VARCHAR, Place VARCHAR, Expertises VARCHAR, "
        + "Describe VARCHAR, DownDetail INTEGER )");
    db.execSQL("CREATE TABLE IF NOT EXISTS MD_Doctor (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, Enabled INTEGER, Code VARCHAR, Name VARCHAR, PY VARCHAR, Sex VARCHAR, ExpertType VARCHAR, "
        + "Tags VARCHAR, Expertises VARCHAR, Describe VARCHAR, PhotoPath VARCHAR, DeptCode VARCHAR, DownDetail INTEGER, UserCode VARCHAR, Status INTEGER)");
    db.execSQL("CREATE TABLE IF NOT EXISTS MD_Item (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, Enabled INTEGER, Code VARCHAR, Name VARCHAR, PY VARCHAR, Tags VARCHAR, "
        + "Type INTEGER, Category VARCHAR, Unit VARCHAR, Price REAL, Spec VARCHAR, GName VARCHAR, EName VARCHAR, LName VARCHAR, "
        + "ShortDesc VARCHAR, Describe VARCHAR, Pharmaco VARCHAR, Indication VARCHAR, Factory VARCHAR, CostType VARCHAR, Status VARCHAR, DownDetail INTEGER)");
    // PatAccount and PatDownUpdateTime declare no _id key, so their rows are reached only through
    // SQLite's implicit rowid or their own columns.
    db.execSQL("CREATE TABLE IF NOT EXISTS PatAccount (TenantID INTEGER, "
        + "UserCode VARCHAR, Name VARCHAR, Sex VARCHAR, Phone VARCHAR, Address VARCHAR, PersonID VARCHAR, IsCurrent INTEGER, ID VARCHAR )");
    db.execSQL("CREATE TABLE IF NOT EXISTS PatBind (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, UserCode VARCHAR, Name VARCHAR, Module VARCHAR, PatID VARCHAR, CardNo VARCHAR, Sfzh VARCHAR, Zyh VARCHAR, Fph VARCHAR, Status INTEGER, "
        + "PatAccountID VARCHAR, DataVer INTEGER)");
    // SQLite gives the LONG columns NUMERIC affinity, so integer values written to CureDate and
    // DetailTime are stored as integers.
    db.execSQL("CREATE TABLE IF NOT EXISTS CureInfo (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, Module VARCHAR, PatID VARCHAR, CureNo VARCHAR, CureDate LONG, Status VARCHAR, Amount REAL, VerifyCode VARCHAR, IsSaved INTEGER, DetailTime LONG)");
    db.execSQL("CREATE TABLE IF NOT EXISTS CureSummary (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, Module VARCHAR, PatID VARCHAR, CureNo VARCHAR, Category VARCHAR, Value1 VARCHAR, Value2 VARCHAR, Ord VARCHAR, Status VARCHAR)");
    db.execSQL("CREATE TABLE IF NOT EXISTS PatDownUpdateTime (TenantID INTEGER, Module VARCHAR, CureNo VARCHAR, Category VARCHAR, Code VARCHAR, "
        + "FirstTime LONG, LastTime LONG)");
    db.execSQL("CREATE TABLE IF NOT EXISTS MJ_Recipe (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, CureNo VARCHAR, Category VARCHAR, RecipeNo VARCHAR, ChargeTime LONG, Dept VARCHAR, "
        + "Doctor VARCHAR, Amount REAL, Status VARCHAR, Desc VARCHAR, DetailTime LONG)");
    db.execSQL("CREATE TABLE IF NOT EXISTS MJ_RecipeDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, RecipeNo VARCHAR, ItemType VARCHAR, Code VARCHAR, Name VARCHAR, "
        + "Spec VARCHAR, Qty REAL, Unit VARCHAR, Price REAL, Amount REAL, Desc VARCHAR, Status VARCHAR)");
    db.execSQL("CREATE TABLE IF NOT EXISTS ZY_FeeCategory (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, CureNo VARCHAR, Code VARCHAR, Name VARCHAR, Amount REAL)");
    db.execSQL("CREATE TABLE IF NOT EXISTS ZY_FeeDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, CureNo VARCHAR, ItemType VARCHAR, Code VARCHAR, Name VARCHAR, "
        + "Category VARCHAR, CategoryName VARCHAR,Spec VARCHAR, Qty REAL, Unit VARCHAR, Price REAL, Amount REAL, ChargeTime LONG)");
    db.execSQL("CREATE TABLE IF NOT EXISTS TJ_Detail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, CureNo VARCHAR, ItemType VARCHAR, Code VARCHAR, Name VARCHAR, "
        + "Amount REAL, RealAmount REAL, Ord VARCHAR, Status VARCHAR)");
    db.execSQL("CREATE TABLE IF NOT EXISTS Pat_Examine (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, CureNo VARCHAR, Module VARCHAR, ChargeDate LONG, Name VARCHAR, Doctor VARCHAR, RepNo VARCHAR, RepType VARCHAR, "
        + "Category VARCHAR, CheckDate LONG, RepDate LONG, RepDoctor VARCHAR, Status VARCHAR)");
    db.execSQL("CREATE TABLE IF NOT EXISTS Pat_Examine_LisResult (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, CureNo VARCHAR, Module VARCHAR, RepNo VARCHAR, RepType VARCHAR, Code VARCHAR, Name VARCHAR, Result VARCHAR, "
        + "Unit VARCHAR, DataType VARCHAR, Status VARCHAR, ReferData VARCHAR, Doctor VARCHAR, CheckDate Long, Ord VARCHAR)");
    db.execSQL("CREATE TABLE IF NOT EXISTS Pat_Examine_RisResult (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, CureNo VARCHAR, Module VARCHAR, RepNo VARCHAR, RepType VARCHAR, Code VARCHAR, Name VARCHAR, Result VARCHAR, "
        + "Dept VARCHAR, Doctor VARCHAR, CheckDate Long, Ord VARCHAR)");
    // booklist gains Amount, PassWord, TimePire and Name through Extra in upgrade steps 6, 18 and
    // 22. A column added in onUpgrade must also be listed here so that fresh installs get the same
    // shape.
    db.execSQL("CREATE TABLE IF NOT EXISTS booklist (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER,ID VARCHAR, TenantName VARCHAR, UserCode VARCHAR, BookDate LONG, TimeSection VARCHAR,Amount REAL, "
        + "Category VARCHAR, Doctor VARCHAR, Dept VARCHAR, Desc VARCHAR, BookNo VARCHAR, Status INTEGER, PassWord VARCHAR, TimePire VARCHAR, "
        + "Name VARCHAR, PersonID VARCHAR, Sex VARCHAR, Phone VARCHAR, Address VARCHAR, Extra VARCHAR )");
    db.execSQL("CREATE TABLE IF NOT EXISTS md_deptmapping (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, Enabled INTEGER, StandardCode VARCHAR, SiteCode VARCHAR )");
    db.execSQL("CREATE TABLE IF NOT EXISTS MD_Dept_Doctor (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID INTEGER, Enabled INTEGER, DeptCode VARCHAR, DoctorCode VARCHAR )");
    // The knowledge dictionaries: their readers take column 1 as the code and column 2 as the name.
    db.execSQL("CREATE TABLE IF NOT EXISTS MKB_BodyPart (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "Code VARCHAR UNIQUE, Name VARCHAR )");
    db.execSQL("CREATE TABLE IF NOT EXISTS MKB_FirstAid_Class (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "Code VARCHAR UNIQUE, Name VARCHAR )");
    // Each row is a Code/Name pair bound in order to the two placeholders. Code is UNIQUE and the
    // insert is OR IGNORE, so rerunning onCreate from onUpgrade skips codes that already exist
    // instead of duplicating them. An existing code keeps its stored name even if the text here
    // changes.
    String[][] bodyParts = { { "Head", "头部" }, { "Neck", "颈部" }, { "Chest", "胸部" }, { "Abdomen", "腹部" },
        { "Pelvis", "盆腔" }, { "UpperLimb", "上肢" }, { "LowerLimb", "下肢" } };
    for (String[] part : bodyParts) {
      db.execSQL("INSERT OR IGNORE INTO MKB_BodyPart (Code, Name) VALUES (?, ?)", part);
    }
    // Same pattern as the body parts. The codes are zero-padded strings, so as text they sort from
    // "01" to "05".
    String[][] firstAidClasses = { { "01", "创伤" }, { "02", "环境因素" }, { "03", "中毒" }, { "04", "意外伤害" },
        { "05", "急症" } };
    for (String[] firstAidClass : firstAidClasses) {
      db.execSQL("INSERT OR IGNORE INTO MKB_FirstAid_Class (Code, Name) VALUES (?, ?)", firstAidClass);
    }

    db.execSQL("CREATE TABLE IF NOT EXISTS UserPermission (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR,  UserCode VARCHAR, PermissionCode VARCHAR, PermissionName VARCHAR, InvalidDate LONG )");

    // Marriage reaches older databases through the version-43 step, so this definition and that
    // step must change together.
    db.execSQL("CREATE TABLE IF NOT EXISTS ExamineAccount (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, Name VARCHAR, UserCode VARCHAR, TelPhone VARCHAR, Sex VARCHAR, Address VARCHAR, PersonId VARCHAR, Marriage VARCHAR " + ")"); // 体检人

    db.execSQL("CREATE TABLE IF NOT EXISTS ExamineItemSpec (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ItemCode VARCHAR, Name VARCHAR, Color VARCHAR, ImgPath VARCHAR, Describe VARCHAR " + ")"); // 体检预约时特检数据

    // SQLite gives FLOAT REAL affinity. The version-40 step also adds TS_Create to databases
    // created before it.
    db.execSQL("CREATE TABLE IF NOT EXISTS ExamineOrder (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, GroupNo VARCHAR, BookTime LONG, PayStatus INTEGER, Fee FLOAT, Describe VARCHAR, TS_Create LONG" + ")"); // 体检预约

    db.execSQL("CREATE TABLE IF NOT EXISTS ExamineOrderRAccount (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, GroupNo VARCHAR, OrderNo VARCHAR, AccountId VARCHAR" + ")"); // 体检预约对应的体检人

    // DataCategory has no declared type, so SQLite stores whatever value is written without
    // converting it.
    db.execSQL("CREATE TABLE IF NOT EXISTS ExamineOrderSub (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, GroupNo VARCHAR, DataName VARCHAR, DataCode VARCHAR, DataCategory, DataType VARCHAR " + ")"); // 体检预约的类项目

    db.execSQL("CREATE TABLE IF NOT EXISTS ExamineOrderSubDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, GroupNo VARCHAR, DataCode VARCHAR, ItemCode VARCHAR, ItemName VARCHAR" + ")"); // 体检预约的类项目选项

    db.execSQL("CREATE TABLE IF NOT EXISTS ExamineNotices (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
        + "TenantID INTEGER, ID VARCHAR, Category VARCHAR, PkgCode VARCHAR, Reserved1 VARCHAR, Reserved2 VARCHAR" + ")");

    // The indexes come after all tables because each one names a table that must already exist. IF
    // NOT EXISTS lets the whole list be reissued when onUpgrade calls this method.
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_DeptList_Code ON MD_Dept(Code)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_DocList_Code ON MD_Doctor(Code)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CureInfo_ID ON CureInfo(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CureInfo_PatID ON CureInfo(PatID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CureSum_ID ON CureSummary(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_CureSum_CureNO ON CureSummary(CureNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_PatDown_CureNO ON PatDownUpdateTime(CureNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_Recipe_ID ON MJ_Recipe(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_Recipe_CureNo ON MJ_Recipe(CureNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_RecipeDetail_ID ON MJ_RecipeDetail(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_RecipeDetail_RecipeNo ON MJ_RecipeDetail(RecipeNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ZYCategory_ID ON ZY_FeeCategory(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ZYCategory_CureNo ON ZY_FeeCategory(CureNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ZYDetail_ID ON ZY_FeeDetail(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ZYDetail_CureNo ON ZY_FeeDetail(CureNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_TJDetail_ID ON TJ_Detail(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_TJDetail_CureNo ON TJ_Detail(CureNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_Report_ID ON Pat_Examine(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_Report_CureNo ON Pat_Examine(CureNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ReportLis_ID ON Pat_Examine_LisResult(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ReportLis_RepNo ON Pat_Examine_LisResult(RepNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ReportRis_ID ON Pat_Examine_RisResult(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_ReportRis_RepNo ON Pat_Examine_RisResult(RepNo)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_BookList_ID ON booklist(ID)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_BookList_UserCode ON booklist(UserCode)");
    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_DeptDoc_ID ON MD_Dept_Doctor(ID)");

    db.execSQL("CREATE INDEX IF NOT EXISTS IDX_UserPermisson_UserCode ON UserPermission(UserCode)");


    // The delegated tables are created last. onUpgrade also calls these two helpers directly,
    // below versions 33 and 38, so on such upgrades each runs twice: once there and once through
    // the final onCreate.
    DiagDbSchema.createTables(db);

    SearchHistoryTable.createTable(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    Log.d("MobPIT", "onUpgrade " + oldVer + "->" + newVer);
    // The steps are independent ifs, not else-ifs, so they add up in ascending order. From version
    // 20, every block from "< 21" through "< 43" runs; from 42, only the Marriage column is added.
    // New steps belong at the end, in threshold order.
    if (oldVer < 4) {
      // Both tables are dropped outright and come back empty from the final onCreate. Their
      // "lastdeptupdate" and "lastdoctorupdate" rows in updatelist are deleted along with them.
      db.execSQL("DROP TABLE IF EXISTS MD_Dept");
      db.execSQL("DROP TABLE IF EXISTS MD_Doctor");

      db.execSQL("DELETE FROM updatelist Where CODE = ?", new String[] { "lastdeptupdate" });
      db.execSQL("DELETE FROM updatelist Where CODE = ?", new String[] { "lastdoctorupdate" });
    }



    if (oldVer < 6) {
      addColumn(db, "booklist", "Amount REAL");
    }

    if (oldVer < 7) {
      resetSheetCategoryReserved(db);
    }

    if (oldVer < 8) {
      addSheetAuditColumns(db);
    }

    if (oldVer < 9) {
      addBasicInfoSearchCode(db);
    }

    if (oldVer < 11) {
      addSheetOpCreateColumn(db);
    }

    if (oldVer < 12) {
      addMdSheetTotalRule(db);
    }

    if (oldVer < 14) { // 增加PatAccount表的Tenant
      addColumn(db, "PatAccount", "TenantID INTEGER");
    }

    if (oldVer < 15) { // 增加PatBind表的Name
      addColumn(db, "PatBind", "Name VARCHAR");
    }

    if (oldVer < 16) { // 增加PatAccount表的Phone，Address，PersonID
      addColumn(db, "PatAccount", "Phone VARCHAR");
      addColumn(db, "PatAccount", "Address VARCHAR");
      addColumn(db, "PatAccount", "PersonID VARCHAR");
    }

    if (oldVer < 18) {
      addColumn(db, "booklist", "PassWord VARCHAR");
      addColumn(db, "booklist", "TimePire VARCHAR");
    }

    if (oldVer < 19) {
      addColumn(db, "PatAccount", "IsCurrent INTEGER");
    }

    if (oldVer < 20) { // 增加PatAccount的ID栏位
      addColumn(db, "PatAccount", "ID VARCHAR");
    }

    if (oldVer < 21) { // 增加病人绑定的用户ID
      addColumn(db, "PatBind", "PatAccountID VARCHAR");
    }

    if (oldVer < 22) { // 预约增加就诊人信息
      addColumn(db, "booklist", "Name VARCHAR");
      addColumn(db, "booklist", "PersonID VARCHAR");
      addColumn(db, "booklist", "Sex VARCHAR");
      addColumn(db, "booklist", "Phone VARCHAR");
      addColumn(db, "booklist", "Address VARCHAR");
      addColumn(db, "booklist", "Extra VARCHAR");
    }

    if (oldVer < 24) {
      // The cast requires the context to be AppGlobal; any other Context throws ClassCastException
      // here. Only when the icon name equals this exact string are the tenantid config row
      // removed, svrlist emptied and the static DisplayUtils.tenantId cleared, so the value held
      // in memory matches the database.
      if ("pitcqflzx".equals(((AppGlobal) context).getIconName()))
      {
        db.delete("config", "CODE=?", new String[] { "tenantid" });
        db.execSQL("delete from svrlist");
        DisplayUtils.tenantId = "";
      }
    }

    if (oldVer < 26) { // 增加CureInfo的VerifyCode列和CureSummary的Status列
      addColumn(db, "CureInfo", "VerifyCode VARCHAR");
      addColumn(db, "CureSummary", "Status VARCHAR");
      // The LIKE pattern "TJ-%" removes every updatelist row whose Code starts with "TJ-".
      // SQLite's LIKE ignores case for ASCII letters.
      db.delete("updatelist", "Code like ?", new String[] { "TJ-%" });
    }

    if (oldVer < 27) { // 增加Cure IsSaved列
      addColumn(db, "CureInfo", "IsSaved INTEGER");
    }

    if (oldVer < 28) { // 清除Theme的配置
      db.delete("config", "Code=?", new String[] { "Theme" });
    }

    if (oldVer < 29) {
      addSheetPropertiesColumn(db);
    }

    if (oldVer < 33) {
      // DiagDbSchema runs here and again in the final onCreate. When upgrading from below 4,
      // MD_Doctor has just been dropped, so both ALTERs below fail and are logged. onCreate then
      // rebuilds MD_Doctor with UserCode and Status already declared.
      DiagDbSchema.createTables(db);

      addColumn(db, "MD_Doctor", "UserCode VARCHAR");
      addColumn(db, "MD_Doctor", "Status VARCHAR");
    }

    if (oldVer < 36) {
      recreateUpdateListIndex(db);
    }

    if (oldVer < 37) { // 增加PatBind的DataVer列
      addColumn(db, "PatBind", "DataVer INTEGER");
    }

    if (oldVer < 38) {
      SearchHistoryTable.createTable(db);
    }

    if(oldVer < 40){
      addColumn(db, "ExamineOrder", "TS_Create LONG");
    }

    if (oldVer < 42) {
      addSheetCreateTsColumns(db);
    }

    if (oldVer < 43) {
      addColumn(db, "ExamineAccount", "Marriage VARCHAR");
    }

    // Creates every table, index and seed row missing from the upgraded file. This includes
    // MD_Dept and MD_Doctor after the version-4 drop and any table first introduced after oldVer.
    // Existing tables and rows stay as they are.
    onCreate(db);
  }
}
