/*
 * Reads locally changed rows of the MyFavorite, DiagQA and DiagQADetail tables and turns each into
 * a JSON change record for upload. Each getter selects rows for the current device id whose
 * UpdateFlag is non-zero, and can narrow them to one SyncID. It then walks the cursor and writes
 * one object per row. The row's NewFlag and UpdateFlag choose between an add, update or delete
 * record. The result is the objects joined by commas with no enclosing brackets, and it is an
 * empty string when no row is sent. applySync hands its arguments to the inherited
 * applySyncAndCleanup.
 */
package com.ralderel.dp.diagqa;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralderel.common.storage.SqlSyncHelper;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.helper.JsonHelper;

import java.util.ArrayList;
import java.util.List;

public class SyncQueries extends SqlSyncHelper {
    protected DoctorPatientGlobal session;
    protected SQLiteOpenHelper dbHelper;

    public SyncQueries(DoctorPatientGlobal global) {
        session = global;
        // The same helper serves every query in this class; the database comes from the session,
        // not from this object.
        dbHelper = session.getDatabaseHelper();
    }

    public String getFavoriteUpdates(String syncId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        // Cursor reads below use these column positions (NewFlag at 7, UpdateFlag at 8, Msg at
        // 10), so reordering or inserting columns here means changing every getInt and getString
        // index.
        builder.append("Select ID, Enabled, FavoriteType, FavoritorCode, ObjectCode, Category, OP_Update, ")
                .append(" NewFlag, UpdateFlag, SyncID, Msg ").append(" From MyFavorite")
                .append(" Where TenantID = ? And UpdateFlag <> 0 ");
        List<String> params = new ArrayList<>();
        params.add(session.getDeviceId());
        // With an empty syncId, every changed row for the device is returned; otherwise the extra
        // parameter is bound in the same order as its placeholder.
        if (!JsonHelper.isEmpty(syncId)) {
            builder.append(" And SyncID = ? ");
            params.add(syncId);
        }
        Cursor cursor = db.rawQuery(builder.toString(), params.toArray(new String[params.size()]));
        StringBuilder sqlText = new StringBuilder();
        int opCode;
        // split is empty for the first emitted object and a comma afterwards, so two rows give
        // "{...},{...}" and skipped rows never leave a stray comma.
        String split = "";
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int newFlag = cursor.getInt(7);
            opCode = cursor.getInt(8);
            // A new row is sent as an add; a new row already deleted is not sent at all
            if (newFlag == -1) {
                if ((opCode == 3) || (opCode == -3)) {
                    cursor.moveToNext();
                    continue;
                }
                opCode = -1;
            }
            sqlText.append(split).append("{");
            // UpdateFlag 1 or -1 is an add keyed by "ID" with Enabled forced to 1. 2 or -2 is an
            // update keyed by "@ID" carrying the stored Enabled. 3 or -3 is a delete that sends
            // only the key, Enabled 0 and OP_Update. Any other code writes an empty object.
            if ((opCode == -1) || (opCode == 1)) {
                sqlText.append("\"RowState\":\"").append("rsAdd").append("\",")
                        .append("\"ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(1).append(",")
                        .append("\"FavoriteType\":\"").append(cursor.getString(2)).append("\",")
                        .append("\"FavoritorCode\":\"").append(cursor.getString(3)).append("\",")
                        .append("\"ObjectCode\":\"").append(cursor.getString(4)).append("\",")
                        .append("\"Category\":\"").append(cursor.getString(5)).append("\",")
                        .append("\"OP_Update\":\"").append(cursor.getString(6)).append("\",")
                        .append("\"Msg\":").append(ConvertUtils.str2Json(cursor.getString(10)));
            } else if ((opCode == -2) || (opCode == 2)) {
                sqlText.append("\"RowState\":\"").append("rsUpdate").append("\",")
                        .append("\"@ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(cursor.getInt(1)).append(",")
                        .append("\"FavoriteType\":\"").append(cursor.getString(2)).append("\",")
                        .append("\"FavoritorCode\":\"").append(cursor.getString(3)).append("\",")
                        .append("\"ObjectCode\":\"").append(cursor.getString(4)).append("\",")
                        .append("\"Category\":\"").append(cursor.getString(5)).append("\",")
                        .append("\"OP_Update\":\"").append(cursor.getString(6)).append("\",")
                        .append("\"Msg\":").append(ConvertUtils.str2Json(cursor.getString(10)));
            } else if ((opCode == -3) || (opCode == 3)) {
                sqlText.append("\"RowState\":\"").append("rsDel").append("\",")
                        .append("\"@ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(0).append(",")
                        .append("\"OP_Update\":\"").append(cursor.getString(6)).append("\"");
            }
            sqlText.append("}");
            split = ",";
            cursor.moveToNext();
        }
        cursor.close();
        return sqlText.toString();
    }

    @Override
    public void applySync(SQLiteDatabase db, String tableName, int opCode, String pkId) {
        // The literal false is passed as the last argument to applySyncAndCleanup for every table
        // and operation.
        this.applySyncAndCleanup(db, tableName, opCode, pkId, false);
    }

    public String getDiagQAUpdates(String syncId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        // Columns are NewFlag at 6, UpdateFlag at 7, SenderName at 9, ReceiverName at 10 and
        // IsClose at 11. OP_Update sits at 5 here, not 6 as in the other two queries.
        builder.append("Select ID, Enabled, Sender, Receiver, Title, OP_Update, NewFlag, UpdateFlag, SyncID, ")
                .append("SenderName, ReceiverName, IsClose ")
                .append(" From ").append("DiagQA")
                .append(" Where TenantID = ? And UpdateFlag <> 0 ");
        List<String> params = new ArrayList<>();
        params.add(session.getDeviceId());
        if (!JsonHelper.isEmpty(syncId)) {
            builder.append(" And SyncID = ? ");
            params.add(syncId);
        }
        Cursor cursor = db.rawQuery(builder.toString(), params.toArray(new String[params.size()]));
        StringBuilder sqlText = new StringBuilder();
        int opCode;
        String split = "";
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int newFlag = cursor.getInt(6);
            opCode = cursor.getInt(7);
            // A new row is sent as an add; a new row already deleted is not sent at all
            if (newFlag == -1) {
                if ((opCode == 3) || (opCode == -3)) {
                    cursor.moveToNext();
                    continue;
                }
                // A new row that is still present is always sent as an add, whatever update code
                // it carries, because the server has not seen it yet. For example, NewFlag -1 with
                // UpdateFlag 2 is sent as rsAdd.
                opCode = -1;
            }
            sqlText.append(split).append("{");
            if ((opCode == -1) || (opCode == 1)) {
                sqlText.append("\"RowState\":\"").append("rsAdd").append("\",")
                        .append("\"ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(1).append(",")
                        .append("\"Sender\":\"").append(cursor.getString(2)).append("\",")
                        .append("\"Receiver\":\"").append(cursor.getString(3)).append("\",")
                        .append("\"Title\":\"").append(StringUtils.jsonEscape(cursor.getString(4))).append("\",")
                        .append("\"SenderName\":\"").append(StringUtils.jsonEscape(cursor.getString(9))).append("\",")
                        .append("\"ReceiverName\":\"").append(StringUtils.jsonEscape(cursor.getString(10))).append("\",")
                        .append("\"IsClose\":").append(0).append(",")
                        .append("\"OP_Update\":\"").append(cursor.getString(5)).append("\"");
            } else if ((opCode == -2) || (opCode == 2)) {
                sqlText.append("\"RowState\":\"").append("rsUpdate").append("\",")
                        .append("\"@ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(cursor.getInt(1)).append(",")
                        .append("\"Sender\":\"").append(cursor.getString(2)).append("\",")
                        .append("\"Receiver\":\"").append(cursor.getString(3)).append("\",")
                        .append("\"Title\":\"").append(StringUtils.jsonEscape(cursor.getString(4))).append("\",")
                        .append("\"SenderName\":\"").append(StringUtils.jsonEscape(cursor.getString(9))).append("\",")
                        .append("\"ReceiverName\":\"").append(StringUtils.jsonEscape(cursor.getString(10))).append("\",")
                        .append("\"IsClose\":").append(cursor.getInt(11)).append(",")
                        .append("\"OP_Update\":\"").append(cursor.getString(5)).append("\"");
            } else if ((opCode == -3) || (opCode == 3)) {
                sqlText.append("\"RowState\":\"").append("rsDel").append("\",")
                        .append("\"@ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(0).append(",")
                        .append("\"OP_Update\":\"").append(cursor.getString(5)).append("\"");
            }
            sqlText.append("}");
            split = ",";
            cursor.moveToNext();
        }
        cursor.close();
        return sqlText.toString();
    }

    public String getDiagQADetailUpdates(String syncId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        StringBuilder builder = new StringBuilder();
        // The correlated subquery finds the DiagQA row whose ID equals this detail's QA_ID. It
        // returns that row's Receiver when the speaker is its Sender, else its Sender, which gives
        // the other party of the conversation as column 13.
        builder.append("Select ID, Enabled, Speaker, QA_ID, MediaPath, QAContent, OP_Update, ")
                .append("NewFlag, UpdateFlag, SyncID, FmtType, IsRead, IsSender ")
                .append(", (Select  CASE Speaker WHEN Sender THEN Receiver ELSE Sender END ")
                .append("  From DiagQA Where ID = QA_ID ) AS Receiver ")
                .append(" From ").append("DiagQADetail")
                .append(" Where TenantID = ? And UpdateFlag <> 0 ");
        List<String> params = new ArrayList<>();
        params.add(session.getDeviceId());
        if (!JsonHelper.isEmpty(syncId)) {
            builder.append(" And SyncID = ? ");
            params.add(syncId);
        }
        Cursor cursor = db.rawQuery(builder.toString(), params.toArray(new String[params.size()]));
        StringBuilder sqlText = new StringBuilder();
        int opCode;
        String split = "";
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // NewFlag and UpdateFlag sit at 7 and 8 here, and FmtType, IsRead and IsSender at 10,
            // 11 and 12.
            int newFlag = cursor.getInt(7);
            opCode = cursor.getInt(8);
            // A new row is sent as an add; a new row already deleted is not sent at all
            if (newFlag == -1) {
                if ((opCode == 3) || (opCode == -3)) {
                    cursor.moveToNext();
                    continue;
                }
                opCode = -1;
            }
            sqlText.append(split).append("{");
            if ((opCode == -1) || (opCode == 1)) {
                sqlText.append("\"RowState\":\"").append("rsAdd").append("\",")
                        .append("\"ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(1).append(",")
                        .append("\"Speaker\":\"").append(cursor.getString(2)).append("\",")
                        .append("\"QA_ID\":\"").append(cursor.getString(3)).append("\",")
                        .append("\"MediaPath\":\"").append(cursor.getString(4)).append("\",")
                        .append("\"QAContent\":\"").append(StringUtils.jsonEscape(cursor.getString(5))).append("\",")
                        .append("\"FmtType\":\"").append(cursor.getString(10)).append("\",")
                        .append("\"IsRead\":").append(0).append(",")
                        .append("\"IsSender\":").append(cursor.getInt(12)).append(",")
                        .append("\"Receiver\":\"").append(cursor.getString(13)).append("\",")
                        .append("\"OP_Update\":\"").append(cursor.getString(6)).append("\"");
            } else if ((opCode == -2) || (opCode == 2)) {
                sqlText.append("\"RowState\":\"").append("rsUpdate").append("\",")
                        .append("\"@ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(cursor.getInt(1)).append(",")
                        .append("\"Speaker\":\"").append(cursor.getString(2)).append("\",")
                        .append("\"QA_ID\":\"").append(cursor.getString(3)).append("\",")
                        .append("\"MediaPath\":\"").append(cursor.getString(4)).append("\",")
                        .append("\"QAContent\":\"").append(StringUtils.jsonEscape(cursor.getString(5))).append("\",")
                        .append("\"FmtType\":\"").append(cursor.getString(10)).append("\",")
                        .append("\"IsRead\":").append(cursor.getInt(11)).append(",")
                        .append("\"IsSender\":").append(cursor.getInt(12)).append(",")
                        .append("\"OP_Update\":\"").append(cursor.getString(6)).append("\"");
            } else if ((opCode == -3) || (opCode == 3)) {
                sqlText.append("\"RowState\":\"").append("rsDel").append("\",")
                        .append("\"@ID\":\"").append(cursor.getString(0)).append("\",")
                        .append("\"Enabled\":").append(0).append(",")
                        .append("\"OP_Update\":\"").append(cursor.getString(6)).append("\"");
            }
            sqlText.append("}");
            split = ",";
            cursor.moveToNext();
        }
        // The cursor is closed only after the loop, so it stays open while every row is formatted.
        cursor.close();
        return sqlText.toString();
    }
}
