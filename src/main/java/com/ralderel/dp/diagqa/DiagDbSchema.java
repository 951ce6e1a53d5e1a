/*
 * Creates the SQLite tables and indexes for consultation threads (DiagQA), their messages
 * (DiagQADetail), ratings (DiagScore), user permissions, favourites and text templates in one
 * call. Every statement uses IF NOT EXISTS, so running it on a database that already has these
 * objects leaves them and their rows as they are. It also never changes an existing table's
 * columns. Five of the six tables share the same sync columns (NewFlag, UpdateFlag, SyncID,
 * TS_Create, TS_Update, OP_Update). UserPermission has none of them and keeps only InvalidDate as
 * its time column.
 */
package com.ralderel.dp.diagqa;

import android.database.sqlite.SQLiteDatabase;

public class DiagDbSchema {

    /**
     * Works on the database it is given and opens no transaction of its own. Tables are created
     * before indexes because CREATE INDEX fails when its table does not exist yet. Each table's
     * _id is a local autoincrement key. The text ID column is the one that lookups filter on and
     * that DiagQADetail and DiagScore rows point to through QA_ID.
     */
    public static void createTables(SQLiteDatabase db) {

        //DiagQA
        db.execSQL("CREATE TABLE IF NOT EXISTS DiagQA (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TenantID INTEGER, "
                + "ID VARCHAR, "
                + "Enabled INTEGER, "
                + "Sender VARCHAR, "
                + "Receiver VARCHAR, "
                + "Title VARCHAR, "
                + "IsClose INTEGER, "
                + "SenderName VARCHAR, "
                + "ReceiverName VARCHAR, "
                + "NewFlag INTEGER, "
                + "UpdateFlag INTEGER, "
                + "SyncID VARCHAR, "
                + "TS_Create LONG, "
                + "TS_Update LONG, "
                + "OP_Update VARCHAR, "
                + "TS_Close LONG "
                + ")");

        //DiagScore
        db.execSQL("CREATE TABLE IF NOT EXISTS DiagScore (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TenantID INTEGER, "
                + "ID VARCHAR, "
                + "Enabled INTEGER, "
                + "QA_ID INTEGER, "
                + "DoctorCode VARCHAR, "
                + "ValuatorCode VARCHAR, "
                + "Evaluation VARCHAR, "
                + "AverageScore FLOAT, "
                + "AbilityScore INTEGER, "
                + "ResponseScore INTEGER, "
                + "AttitudeScore INTEGER, "
                + "ValuatorName VARCHAR, "
                + "NewFlag INTEGER, "
                + "UpdateFlag INTEGER, "
                + "SyncID VARCHAR, "
                + "TS_Create LONG, "
                + "TS_Update LONG, "
                + "OP_Update VARCHAR "
                + ")");

        //DiagQADetail
        db.execSQL("CREATE TABLE IF NOT EXISTS DiagQADetail (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TenantID INTEGER, "
                + "ID VARCHAR, "
                + "Enabled INTEGER, "
                + "QA_ID INTEGER, "
                + "Speaker VARCHAR, "
                + "MediaPath VARCHAR, "
                + "QAContent VARCHAR, "
                + "IsSender INTEGER, "
                + "IsRead INTEGER, "
                + "FmtType VARCHAR, "
                + "Status INTEGER, "
                + "NewFlag INTEGER, "
                + "UpdateFlag INTEGER, "
                + "SyncID VARCHAR,"
                + "TS_Create LONG, "
                + "TS_Update LONG, "
                + "OP_Update VARCHAR "
                + ")");

        //UserPermission
        db.execSQL("CREATE TABLE IF NOT EXISTS UserPermission (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TenantID INTEGER, "
                + "ID VARCHAR, "
                + " UserCode VARCHAR, "
                + "PermissionCode VARCHAR, "
                + "PermissionName VARCHAR, "
                + "InvalidDate LONG "
                + ")");

        //MyFavorite
        db.execSQL("CREATE TABLE IF NOT EXISTS MyFavorite (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TenantID INTEGER, "
                + "ID VARCHAR, "
                + "Enabled INTEGER, "
                + "FavoriteType VARCHAR, "
                + "FavoritorCode VARCHAR, "
                + "ObjectCode VARCHAR, "
                + "Category VARCHAR, "
                + "Msg VARCHAR, "
                + "NewFlag INTEGER, "
                + "UpdateFlag INTEGER, "
                + "SyncID VARCHAR, "
                + "TS_Create LONG, "
                + "TS_Update LONG, "
                + "OP_Update VARCHAR "
                + ")");

        //DiagTemplate
        db.execSQL("CREATE TABLE IF NOT EXISTS DiagTemplate (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + "TenantID INTEGER, "
                + "ID VARCHAR, "
                + "Enabled INTEGER, "
                + "Title VARCHAR, "
                + "Content VARCHAR, "
                + "OwnerUser VARCHAR, "
                + "Category VARCHAR, "
                + "NewFlag INTEGER, "
                + "UpdateFlag INTEGER, "
                + "SyncID VARCHAR, "
                + "TS_Create LONG, "
                + "TS_Update LONG, "
                + "OP_Update VARCHAR "
                + ")");

        //DiagQA 索引
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_QA_ID ON DiagQA(ID)");
        // The composite (Sender, Receiver) index matches thread lists that filter on Sender,
        // optionally together with Receiver. A filter on Receiver alone cannot use it, because
        // Receiver is not the leading column.
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_QA_Sender ON DiagQA(Sender, Receiver)");

        //QADetail 索引
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_QADetail_ID ON DiagQADetail(ID)");
        // Indexing QA_ID serves the per-thread subqueries that fetch the newest message, its time
        // and the unread count for each DiagQA row.
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_QADetail_QAID ON DiagQADetail(QA_ID)");

        //QASCORE 索引
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_QASCORE_ID ON DiagScore(ID)");
        // Score lookups select or join on QA_ID to get a thread's AverageScore.
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_QASCORE_QAID ON DiagScore(QA_ID)");

        //PERMISSION 索引
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_USERPERMISSION_ID ON UserPermission(ID)");
        // Permission rows are looked up by the user they belong to.
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_USERPERMISSION_Code ON UserPermission(UserCode)");

        //MYFAVORITE 索引

        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_MYFAVORITE_ID ON MyFavorite(ID)");
        // Favourites are found by their owner here, and also by ID, which the repository builds as
        // owner and target joined by an underscore.
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_MYFAVORITE_Code ON MyFavorite(FavoritorCode)");

        //TEMPLATE 索引
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_DIAGTEMPLATE_ID ON DiagTemplate(ID)");
        // Templates are indexed by OwnerUser so that one user's templates can be listed without
        // scanning the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS IDX_DIAGTEMPLATE_User ON DiagTemplate(OwnerUser)");

    }

}
