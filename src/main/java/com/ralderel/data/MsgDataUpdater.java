/*
 * Writes a batch of JSON messages into the msgdata table of the task database and then advances
 * the stored sync times. In direct mode, each message's existing row for the same ID and tenant is
 * deleted before the new row is inserted. In temp-table mode, rows are inserted into a temporary
 * table and merged into msgdata with inherited helpers, and the temporary table is dropped
 * afterwards. A transaction is used only when there is more than one message, and errors are
 * logged rather than thrown.
 */
package com.ralderel.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ralderel.common.data.DataService;
import com.ralderel.common.storage.DbConfigStore;
import com.ralderel.common.storage.SchemaOpenHelper;
import com.ralderel.common.storage.SqlSyncHelper;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.pit.AppGlobal;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgDataUpdater extends SqlSyncHelper {
    protected AppGlobal app;
    protected DbConfigStore store;
    protected DataService cacheStore;

    public MsgDataUpdater(AppGlobal appGlobal) {
        app = appGlobal;
        store = app.getPrefStore();
        cacheStore = app.getUserSession2();
    }

    private SchemaOpenHelper getDbHelper() {
        return app.getTaskService();
    }

    /**
     * A null or empty batch returns at once and leaves the sync times unchanged.
     */
    public void updateMsgData(JSONArray msgs, String syncTime) {
        if (msgs == null || msgs.length() == 0)
            return;
        int count = msgs.length();
        boolean useTransaction = count > 1;
        SQLiteDatabase db = getDbHelper().getWritableDatabase();
        if (useTransaction)
            beginTransaction(db);
        // In temp-table mode rows are staged in a temporary table and merged afterwards
        boolean useTempTable = DisplayUtils.useTempTable;
        String tableName;
        if (useTempTable) {
            tableName = tmpTableName("msgdata", "-1");
        } else {
            tableName = "msgdata";
        }
        SQLiteStatement deleteStatement = null;
        SQLiteStatement insertStatement = null;
        try {
            if (useTempTable) {
                // Any leftover table of the same name is dropped first, so CREATE does not fail.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.execSQL("CREATE TEMP TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER,ID VARCHAR, MsgID VARCHAR, Sender VARCHAR, Receiver VARCHAR, SendTo VARCHAR, MsgType VARCHAR,Level VARCHAR, MsgCategory VARCHAR, Subject VARCHAR, Content VARCHAR, Params VARCHAR, Attachment VARCHAR, Status VARCHAR, TS_Create LONG, TS_Expiry LONG, IsRead INTEGER, NewFlag INTEGER, SyncID VARCHAR)");
            }
            // This statement is compiled in both modes but executed only in direct mode.
            deleteStatement = db.compileStatement("delete from msgdata Where ID=? and TenantID = ? ");
            // Status is always 0. Sender comes from OP_Update, Receiver from UserCode, Subject
            // from Msg and Content from Describe.
            insertStatement = db.compileStatement("insert into " + tableName + " (ID, TenantID, Sender, Receiver, MsgType, Subject, Content, TS_Create, Status) values (?, ?, ?, ?, ?, ?, ?, ?, 0)");
            for (int j = 0; j < count; j++) {
                JSONObject msg = msgs.optJSONObject(j);
                // Entries that are not JSON objects are skipped without stopping the batch.
                if (msg == null)
                    continue;
                String id = msg.optString("ID");
                // Deleting first means a message that is sent again replaces its row instead of
                // adding a second one.
                if (!useTempTable) {
                    deleteStatement.clearBindings();
                    deleteStatement.bindString(1, id);
                    deleteStatement.bindString(2, DisplayUtils.tenantId);
                    deleteStatement.execute();
                }
                insertStatement.clearBindings();
                insertStatement.bindString(1, id);
                insertStatement.bindString(2, DisplayUtils.tenantId);
                insertStatement.bindString(3, msg.optString("OP_Update"));
                insertStatement.bindString(4, msg.optString("UserCode"));
                insertStatement.bindString(5, msg.optString("MsgType"));
                insertStatement.bindString(6, msg.optString("Msg"));
                insertStatement.bindString(7, msg.optString("Describe"));
                insertStatement.bindLong(8, ConvertUtils.Json2Long(msg.optString("TS_Create")));
                insertStatement.execute();
            }
            // The staged rows are merged into msgdata here, after every message has been inserted.
            if (useTempTable) {
                deleteWhereIdIn(db, tableName, "msgdata", "", null);
                copyCommonColumns(db, tableName, "msgdata", "_id", "TenantID != -99", null);
            }
            String token = app.getToken();
            // Each stored time only moves forward: the saved value is the larger of the stored
            // time and syncTime. The private time is kept under a key built from the login token
            // and is updated only for a logged-in user.
            long l = store.maxWithJsonLong(store.getTenantBasicTimeAll("lastnotifypubupdate"), syncTime);
            store.saveBasicTime("lastnotifypubupdate", Long.valueOf(l));
            if (app.isLoggedIn()) {
                l = store.maxWithJsonLong(store.getTenantBasicTimeAll(token + "-lastnotifypriupdate"), syncTime);
                store.saveBasicTime(token + "-lastnotifypriupdate", Long.valueOf(l));
            }
            // This is reached only if every step succeeded; an exception skips it and is only
            // logged.
            if (useTransaction)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.d(app.getAppCode(), "updateMsgData " + e.getMessage());
        } finally {
            if (useTransaction)
                endTransaction(db);
            if (deleteStatement != null)
                deleteStatement.close();
            if (insertStatement != null)
                insertStatement.close();
            // The temporary table is dropped in finally, so it is removed on failure as well.
            if (useTempTable)
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
        }
    }

}
