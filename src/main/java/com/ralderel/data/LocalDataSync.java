/*
 * Keeps the app's local SQLite tables in step with the server for the current tenant: it uploads
 * locally changed sheets, applies the paged sheet replies, merges downloaded master and patient
 * records, fetches image or zip resources and wipes data when the server's clear-version numbers
 * rise. An upload starts in syncLocalData, which locks the changed rows under a fresh batch key
 * and sends the request on a WorkThread. Replies are posted to the handler, queued in
 * pendingResults and handled one at a time through drainPendingResults and processResult, with
 * ResultLoadTask writing rows in the background. The queue head's arg1 moves from 0 (new) to 1
 * (being applied) to 2 (done), and only a done or failed head is removed, so later parts wait
 * their turn. Most public sync methods share one pattern: inside a transaction each JSON row
 * replaces the stored row with the same key unless its IsDeleted is 1, and the category's sync
 * time is saved only after every row went in.
 */
package com.ralderel.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.storage.BaseDbUpdate;
import com.ralderel.common.storage.SchemaOpenHelper;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.entity.HndMsgData;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.helper.FileUploader;
import com.ralderel.media.DataCache;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.FileHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.service.PitTransService;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalDataSync extends BaseDbUpdate {

    /**
     * Replies waiting to be applied, in arrival order; the head is the reply being worked on, and
     * drainPendingResults stops while the head's arg1 is 1.
     */
    private List<TransDataResult> pendingResults;
    /**
     * Source of tenant and user sync times, cached config flags and basic-info lookups;
     * clearCaches is called on it after bulk deletes so cached reads do not outlive the rows.
     */
    private HospitalDataAccess dataStore;
    /**
     * Second database helper used by the public sync and update methods, while the inherited
     * dbHelper serves upload locking, bulk clears, msgdata and resetSession.
     */
    private SchemaOpenHelper dbHelper2;
    private AppGlobal appGlobal;
    /**
     * Supplies the local download directory and the download URL base used to build file paths and
     * URLs.
     */
    private PitTransService downloadPaths;
    /**
     * When true, processResult requests the next part as soon as a part arrives, while the current
     * one is still being applied; when false, drainPendingResults requests it only after the
     * current part is done.
     */
    private static boolean nextLoadEnabled = true;
    /**
     * When true, processResult writes sheet rows in a ResultLoadTask off the calling thread; when
     * false it writes them inline before working the queue again.
     */
    private static boolean asyncEnabled = true;

    /**
     * Caches the store, second database helper and path provider taken from appGlobal; dbHelper,
     * cacheHelper, configStore, activityRef and the progress helpers used below are not declared
     * here and so come from BaseDbUpdate.
     */
    public LocalDataSync(AppGlobal appGlobal) {
        super(appGlobal);
        this.appGlobal = appGlobal;
        this.dataStore = this.appGlobal.getPrefStore();
        this.dbHelper2 = this.appGlobal.getTaskService();
        this.downloadPaths = this.appGlobal.getUserSession2();
    }

    /**
     * Applies one lock state to both the sheet rows and the sheet-detail rows tagged with
     * batchKey. The states used here are 1 when an upload starts, 3 when its reply is taken from
     * the queue and 0 to release the rows after a failure or an empty upload.
     */
    private void updateSyncState(int state, String batchKey) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        this.cacheHelper.lockSheet(db, state, batchKey);
        this.cacheHelper.lockSheetDetail(db, state, batchKey);
    }

    /**
     * Uploads locally changed sheets and sheet details as one SyncLocalData request. The rows are
     * locked under a new GUID batch key before export, the request runs on a WorkThread, and the
     * reply returns through the handler as message 5 with the key in obj2 so a failed reply can
     * release exactly those rows.
     */
    private void syncLocalData(Activity activity, boolean confirmFirst, boolean forceReset) {
        // Held weakly so a pending request does not keep a finished activity alive;
        // activityRef.get() can return null once the activity is gone.
        this.activityRef = new WeakReference(activity);
        String userCode = this.configStore.getUserCode();
        // Sent before any row is locked or exported.
        this.cacheHelper.uploadSheetDocs();
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");
        String batchKey = StringUtils.getGUID();
        // The export calls below take batchKey, so the rows must carry it before they are read.
        updateSyncState(1, batchKey);
        try {
            String sheetsJson = this.cacheHelper.exportSheetChanges(batchKey).toString();
            // An export shorter than 10 characters is sent as an empty Sheet array.
            if (sheetsJson.length() < 10) sheetsJson = "";
            jsonBuilder.append("").append("\"saveSheet\":{").append("\"UserCode\":\"").append(userCode).append("\"");
            // LastTime is the user's stored lastbizsheet time in ConvertUtils.Date2Json form; a
            // null stored time would throw on longValue and land in the outer catch, which unlocks
            // the batch.
            jsonBuilder.append(",\"LastTime\":").append(ConvertUtils.Date2Json(this.dataStore.getTenantTime(userCode, "lastbizsheet").longValue()));
            jsonBuilder.append(",\"Sheet\":[").append(sheetsJson).append("]}");
            String detailJson = this.cacheHelper.exportSheetDetailChanges(batchKey).toString();
            // The detail block is added only when its export is longer than 10 characters, so a
            // body may carry saveSheet alone; full shape is
            // {"saveSheet":{"UserCode":..,"LastTime":..,"Sheet":[..]},"saveSheetDetail":{"UserCode":..,"LastTime":..,"SheetDetail":[..]}}.
            if (detailJson.length() > 10) {
                jsonBuilder.append(",").append("\"saveSheetDetail\":{").append("\"UserCode\":\"").append(userCode).append("\"");
                jsonBuilder.append(",\"LastTime\":").append(ConvertUtils.Date2Json(this.dataStore.getTenantTime(userCode, "lastbizsheetdetail").longValue()));
                jsonBuilder.append(",\"SheetDetail\":[").append(detailJson).append("]}");
            }
            jsonBuilder.append("}");
            if (jsonBuilder.length() > 10) {
                // The progress stays up until drainPendingResults or the handler's case 2 hides
                // it.
                showProgressDialog(this.activityRef.get(), "");
                final String jsonBody = jsonBuilder.toString();
                // run sends name as the request body and copies payload into result.obj2, which
                // drainPendingResults later reads as the batch key.
                new WorkThread(jsonBody, 0, 0, batchKey) {
                    public void run() {
                        try {
                            // Blocking call made on the worker thread; its result goes back to the
                            // handler instead of being used here.
                            TransDataResult result = LocalDataSync.this.configStore.transactSync("SyncLocalData", name);
                            result.obj2 = payload;
                            LocalDataSync.this.handler.sendMessage(LocalDataSync.this.handler.obtainMessage(5, result));
                            release();
                        } catch (Exception e) {
                            AppLog.logError("SyncLocalData " + e.getMessage());
                            // The batch key travels as obj so the handler's case 2 can release
                            // these rows.
                            LocalDataSync.this.handler.obtainMessage(2, payload).sendToTarget();
                        }
                    }
                }.start();
            } else {
                // Nothing was sent, so the lock taken above is released.
                updateSyncState(0, batchKey);
            }
        } catch (Exception e) {
            // Any error while exporting or building the body hides the progress and puts the rows
            // back to state 0 instead of leaving them at 1.
            hideProgress();
            AppLog.logDebug("saveSyncLocalData error:" + e.getMessage());
            updateSyncState(0, batchKey);
        }
    }

    /**
     * Deletes every row of tableName for the current tenant and, when updateListCode is not empty,
     * the tenant's updatelist row whose Code equals it. The table name is concatenated into the
     * SQL, not bound, so only fixed names may be passed.
     */
    private void deleteTableByTenant(SQLiteDatabase db, String tableName, String updateListCode) {
        db.execSQL("delete from " + tableName + " Where TenantID = ?", new String[]{DisplayUtils.tenantId});
        if (!TextUtils.isEmpty(updateListCode)) {
            db.execSQL("delete from updatelist Where TenantID = ? and Code = ? ", new String[]{DisplayUtils.tenantId, updateListCode});
        }
    }

    /**
     * Compares the highest DataVer stored for this tenant, module and patient with newDataVer.
     * Only when the stored one is lower does every binding of the patient lose its updatelist
     * entries for the module and the patient's visit and examination rows get deleted. Example:
     * stored max 2 and incoming 3 clears; stored 3 and incoming 3 keeps everything.
     */
    private void syncPatBindIfNewer(SQLiteDatabase db, String userCode, String module, String patId, int newDataVer) {
        Cursor cursor = db.rawQuery("select max(DataVer) from PatBind Where TenantID = ? and Module=? and PatID = ? ", new String[]{DisplayUtils.tenantId, module, patId});
        // With no row the incoming version is used, which makes the comparison below false and
        // keeps the data.
        int currentDataVer = cursor.moveToFirst() ? cursor.getInt(0) : newDataVer;
        cursor.close();
        if (currentDataVer < newDataVer) {
            Cursor bindCursor = db.rawQuery("select UserCode, PatAccountID from PatBind Where TenantID = ? and Module=? and PatID = ? ", new String[]{DisplayUtils.tenantId, module, patId});
            bindCursor.moveToFirst();
            // Each stored binding of the patient, whatever its user or account, drops its
            // updatelist entries for this module.
            while (!bindCursor.isAfterLast()) {
                deleteUpdateList(bindCursor.getString(0), bindCursor.getString(1), module);
                bindCursor.moveToNext();
            }
            bindCursor.close();
            // Called once after the loop, since the cleared rows belong to the patient and not to
            // one binding.
            clearHisPatData(db, module, patId);
        }
    }

    /**
     * Creates the queue on first use; a null reply is queued as it is and treated as a failure by
     * drainPendingResults.
     */
    private void addPendingResult(TransDataResult result) {
        if (this.pendingResults == null) {
            this.pendingResults = new ArrayList();
        }
        this.pendingResults.add(result);
    }

    /**
     * Unpacks a downloaded zip into its own folder and deletes the archive; for /d/pics/a.zip the
     * target is /d/pics. The flag under code is set to 0 only when unzipping worked, so after a
     * failed unzip the next downloadAndUnzip call still sees a missing or 1 flag and downloads
     * again.
     */
    private void finishUnzip(String filePath, String code, boolean flag) {
        String zipDir = filePath.substring(0, filePath.lastIndexOf("/"));
        boolean ok = FileHelper.unzipFile(filePath, zipDir);
        if (ok) {
            // flag picks the tenant-scoped or the global config, matching isBasicData in
            // downloadAndUnzip.
            if (flag) {
                this.dataStore.setTenantCachedConfig(code, "0");
            } else {
                this.dataStore.setCachedConfig(code, "0");
            }
        } else {
            AppLog.logError("解压图片文件出错！");
        }
        // The archive is removed whether or not it unpacked.
        FileHelper.removeDir(new File(filePath));
    }

    /**
     * Releases the batch's rows (state 0) only for arg1 0 and a non-empty key; any other arg1
     * leaves the rows in the state they already have.
     */
    private void saveSyncOnSuccess(int arg1, String batchKey) {
        if (arg1 == 0 && !StringUtils.isNullOrEmpty(batchKey)) {
            updateSyncState(0, batchKey);
        }
    }

    /**
     * Like deleteTableByTenant, but updatelist rows are matched with LIKE, so a pattern such as
     * %-lastcureinfoupdate removes every entry of the tenant whose Code ends with that suffix.
     */
    private void deleteTableLike(SQLiteDatabase db, String tableName, String categoryLikePattern) {
        db.execSQL("delete from " + tableName + " Where TenantID = ?", new String[]{DisplayUtils.tenantId});
        db.execSQL("delete from updatelist Where TenantID = ? and Code like ? ", new String[]{DisplayUtils.tenantId, categoryLikePattern});
    }

    /**
     * Starts applying the queue head. arg1 becomes 1 first so that any drain before the work ends
     * sees the head as busy and stops. If more parts follow (partSign above 0) and nextLoadEnabled
     * is set, the next part is requested at once and its reply joins the queue behind this one.
     */
    private void processResult(final TransDataResult result) {
        result.arg1 = 1;
        int lastPart = result.getPartSign();
        // Part number as text for the progress message: partSign 3 gives "3", partSign 0 gives an
        // empty string.
        String key = "" + (lastPart == 0 ? "" : Integer.valueOf(lastPart));
        if (nextLoadEnabled && lastPart > 0) {
            showProgressDialog(this.activityRef.get(), "" + key);
            final String nextReqNo = result.getNextReqNo();
            new WorkThread(nextReqNo, 0, 0) {
                public void run() {
                    try {
                        TransDataResult ret = LocalDataSync.this.configStore.transactNext(name);
                        // The next part arrives as message 5 and is queued like the first reply.
                        LocalDataSync.this.handler.sendMessage(LocalDataSync.this.handler.obtainMessage(5, 0, 0, ret));
                        release();
                    } catch (Exception e) {
                        AppLog.logError("saveSyncLocalData loadNextData" + e.getMessage());
                        // Message 2 is sent without a batch key here, so no rows are released for
                        // a failed follow-up part.
                        LocalDataSync.this.handler.sendEmptyMessage(2);
                    }
                }
            }.start();
        }
        // An empty part needs no database work: it is marked done and drainPendingResults removes
        // it.
        int count = result.getCount();
        if (count == 0) {
            result.arg1 = 2;
            drainPendingResults();
            return;
        }
        // Inline path: the rows are written on this thread and the queue advances right after.
        if (!asyncEnabled) {
            updateProgressMessage("" + key);
            applySheetResult(result);
            drainPendingResults();
            return;
        }
        // Background path: ResultLoadTask writes the rows and works the queue again from
        // onPostExecute.
        new ResultLoadTask("" + key).execute(new TransDataResult[]{result});
    }

    /**
     * Removes a patient's CureSummary rows, then for each of the patient's CureInfo visit numbers
     * the Pat_Examine, Pat_Examine_LisResult and Pat_Examine_RisResult rows, and last the CureInfo
     * rows. Errors are only logged, and caches are cleared either way.
     */
    private void clearHisPatData(SQLiteDatabase db, String module, String patId) {
        try {
            AppLog.logDebug("clearHISPatData " + module + "," + patId);
            db.execSQL("delete from CureSummary Where TenantID = ? AND Module = ? AND PatID = ? ", new String[]{DisplayUtils.tenantId, module, patId});
            // CureInfo is read before it is deleted because its CureNo values drive the inner
            // deletes.
            Cursor cursor = db.rawQuery("Select CureNo From CureInfo Where TenantID = ? AND Module = ? AND PatID = ?", new String[]{DisplayUtils.tenantId, module, patId});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String curNo = cursor.getString(0);
                AppLog.logDebug("" + module + "," + patId + "," + curNo);
                db.execSQL("delete from Pat_Examine Where TenantID = ? AND Module = ? AND CureNo = ? ", new String[]{DisplayUtils.tenantId, module, curNo});
                db.execSQL("delete from Pat_Examine_LisResult Where TenantID = ? AND Module = ? AND CureNo = ? ", new String[]{DisplayUtils.tenantId, module, curNo});
                db.execSQL("delete from Pat_Examine_RisResult Where TenantID = ? AND Module = ? AND CureNo = ? ", new String[]{DisplayUtils.tenantId, module, curNo});
                cursor.moveToNext();
            }
            // Deleted last; removing it earlier would leave the loop above with no visit numbers.
            db.execSQL("delete from CureInfo Where TenantID = ? AND Module = ? AND PatID = ? ", new String[]{DisplayUtils.tenantId, module, patId});
        } catch (Exception e) {
            AppLog.logDebug("clearHISPatData " + e.getMessage());
        }
        this.dataStore.clearCaches();
    }

    /**
     * Writes one reply's SheetList and SheetDetail rows through cacheHelper, passing each table's
     * LastTime and EmptyData attributes. arg1 becomes 2 even when the write throws, so a failing
     * part is logged and dropped instead of holding up the queue.
     */
    private void applySheetResult(TransDataResult result) {
        int count = result.getCount();
        if (count == 0) {
            result.arg1 = 2;
        } else {
            try {
                this.cacheHelper.updateAllBasic(result.getRows("SheetList"), result.getTabAttr("SheetList", "LastTime"), result.getTabAttrAsInt("SheetList", "EmptyData"));
                this.cacheHelper.updateAllBasicDetail(result.getRows("SheetDetail"), result.getTabAttr("SheetDetail", "LastTime"), result.getTabAttrAsInt("SheetDetail", "EmptyData"));
            } catch (Exception e) {
                AppLog.logException(e);
            }
            result.arg1 = 2;
        }
    }

    /**
     * Clears the tenant's rows in the basic-data tables below together with their updatelist
     * entries; configVersion is only logged. All deletes share one transaction, so an exception in
     * any of them rolls back the whole set and is logged, and caches are cleared afterwards in
     * every case.
     */
    private void markDownloadFailed(String configVersion) {
        AppLog.logDebug("clearBasicData:" + configVersion);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            deleteTableByTenant(db, "basicinfo", "lastbasictime");
            deleteTableByTenant(db, "RolePermission", "lastrolepermissiontime");
            deleteTableByTenant(db, "UserRole", "lastuserroletime");
            deleteTableByTenant(db, "sheetbelong", "lastmdsheetbelong");
            deleteTableByTenant(db, "md_sheet", "lastmdsheet");
            deleteTableByTenant(db, "md_sheettree", "lastmdsheettree");
            deleteTableByTenant(db, "md_sheetitem", "lastmdsheetitem");
            deleteTableByTenant(db, "md_sheetitemoption", "lastmdsheetitemoption");
            deleteTableByTenant(db, "md_sheetreportcolumn", "lastmdsheetreportcolumn");
            deleteTableByTenant(db, "", "lastmsgtpltime");
            deleteTableLike(db, "", "%-lastmsgtime");
            deleteTableByTenant(db, "FileDownTask", "");
            deleteTableByTenant(db, "MD_Dept", "lastdeptupdate");
            deleteTableByTenant(db, "MD_Doctor", "lastdoctorupdate");
            deleteTableByTenant(db, "MD_Dept_Doctor", "lastdeptdoctorupdate");
            deleteTableByTenant(db, "md_deptmapping", "lastmddeptmapping");
            deleteTableByTenant(db, "MD_Item", "lastitemupdate");
            // Reached only when every delete above succeeded; otherwise endTransaction rolls them
            // all back.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logDebug("clear Datas" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        this.dataStore.clearCaches();
    }

    /**
     * Clears the tenant's patient-side tables below and their updatelist entries in one
     * transaction, with the same roll-back-all behaviour as markDownloadFailed; targetVer is only
     * logged and caches are cleared afterwards in every case.
     */
    private void clearAllPatData(String targetVer) {
        AppLog.logDebug("clearAllPatData:" + targetVer);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            deleteTableByTenant(db, "sheet", "lastbizsheet");
            deleteTableByTenant(db, "sheetdetail", "lastbizsheetdetail");
            deleteTableByTenant(db, "PatDownUpdateTime", "");
            deleteTableLike(db, "CureInfo", "%-lastcureinfoupdate");
            deleteTableLike(db, "CureSummary", "%-lastcuresummaryupdate");
            deleteTableByTenant(db, "MJ_Recipe", "");
            deleteTableByTenant(db, "MJ_RecipeDetail", "");
            deleteTableByTenant(db, "ZY_FeeCategory", "");
            deleteTableByTenant(db, "", "");
            deleteTableByTenant(db, "TJ_Detail", "");
            deleteTableLike(db, "Pat_Examine", "%-lastexamineupdate");
            deleteTableLike(db, "Pat_Examine_LisResult", "%-lastexaminelisdetailupdate");
            deleteTableLike(db, "Pat_Examine_RisResult", "%-lastexaminerisdetailupdate");
            deleteTableByTenant(db, "booklist", "lastbookregist");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logDebug("clear Datas" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        this.dataStore.clearCaches();
    }

    /**
     * Works through the queue from the head. A null or failed head (getRet 0) hides progress,
     * releases its batch, shows the server message and is dropped; a finished head (arg1 2) is
     * dropped and closed, after requesting the next part when nextLoadEnabled is off; a new head
     * (arg1 0) moves its batch to state 3 and goes to processResult. A head with arg1 1 is still
     * being applied, so nothing happens until that work drains the queue again.
     */
    private void drainPendingResults() {
        TransDataResult result;
        // Every caller reaches this after addPendingResult, so pendingResults exists here.
        if (this.pendingResults.size() != 0) {
            result = (TransDataResult) this.pendingResults.get(0);
            if (result == null || result.getRet() == 0) {
                hideProgress();
                String syncId = "";
                String errMsg = "";
                if (result != null) {
                    syncId = result.obj2 == null ? "" : (String) result.obj2;
                    errMsg = result.getMsg();
                    saveSyncOnSuccess(0, syncId);
                }
                // The message is shown even for a null reply, then with an empty text.
                showMessage(this.activityRef.get(), errMsg);
                this.pendingResults.remove(0);
                // Recursion looks at the next head, so several queued failures are reported in one
                // pass.
                drainPendingResults();
                return;
            }
            String syncId2 = result.obj2 == null ? "" : (String) result.obj2;
            if (result.arg1 == 2) {
                // Last part: with arg1 1, saveSyncOnSuccess leaves the rows in the state set when
                // the reply was taken.
                if (result.getPartSign() == 0) {
                    saveSyncOnSuccess(1, syncId2);
                } else if (!nextLoadEnabled) {
                    showProgressDialog(this.activityRef.get(), "下载数据...\n业务数据 " + result.getPartSign());
                    final String nextReqNo = result.getNextReqNo();
                    new WorkThread(nextReqNo, 0, 0) {
                        public void run() {
                            try {
                                TransDataResult ret = LocalDataSync.this.configStore.transactNext(name);
                                LocalDataSync.this.handler.sendMessage(LocalDataSync.this.handler.obtainMessage(5, 0, 0, ret));
                                release();
                            } catch (Exception e) {
                                AppLog.logError("saveSyncLocalData loadNextData" + e.getMessage());
                                LocalDataSync.this.handler.sendEmptyMessage(2);
                            }
                        }
                    }.start();
                }
                hideProgress();
                this.pendingResults.remove(0);
                // Closed after removal; the reply is not read again.
                result.close();
                drainPendingResults();
                return;
            }
            if (result.arg1 == 0) {
                // The batch's rows move to state 3 before the reply is applied; replies without a
                // batch key skip this.
                if (!StringUtils.isNullOrEmpty(syncId2)) {
                    updateSyncState(3, syncId2);
                }
                processResult(result);
            }
        }
    }

    // Compares numeric version strings; a non-numeric target counts as older.
    private int compareVersion(String a, String b) {
        // b is checked first, so with both strings non-numeric the answer is 1, and callers, which
        // act only on a negative result, do nothing.
        if (!StringUtils.isNumber(b)) {
            return 1;
        }
        if (!StringUtils.isNumber(a)) {
            return -1;
        }
        try {
            // Compared as doubles: "2" against "3" gives -1, "2.0" against "2" gives 0 and "10"
            // against "9" gives 1.
            double num1 = Double.parseDouble(a);
            double num2 = Double.parseDouble(b);
            if (num1 < num2) return -1;
            if (num1 == num2) return 0;
        } catch (Exception e) {
            // A parse failure after isNumber accepted both strings counts as equal.
            return 0;
        }
        return 1;
    }

    /**
     * Final confirmation before wiping. Confirming calls resetSession and then shows a prompt
     * whose button posts HospMain_ExitApp (code 6) to the message centre; cancelling only closes
     * the dialog.
     */
    private void showClearCacheDialog() {
        new AlertDialog.Builder(this.activityRef.get()).setTitle("选择").setMessage("清空本地缓存,是否确定?").setIcon(DisplayUtils.getDefaultIcon(this.activityRef.get())).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                LocalDataSync.this.resetSession();
                MessageDialogs.showPrompt((Activity) LocalDataSync.this.activityRef.get(), "提示", "数据已清空,请先退出程序重新进入!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        dlg.dismiss();
                        HndMsgData msg = new HndMsgData(6, "HospMain_ExitApp", "");
                        LocalDataSync.this.appGlobal.getMessageCenter().post(msg);
                    }
                });
                // The confirm dialog closes right after the prompt appears, leaving only the
                // prompt on screen.
                dlg.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int which) {
                dlg.dismiss();
            }
        }).create().show();
    }

    /**
     * Returns a keyed fragment, "qryMyFavorite":{...}, with no outer braces, so the caller must
     * place it inside a JSON object. The favoritor is the DoctorPatientGlobal user name, and
     * startRow and pageSize are written as plain numbers: 20 and 10 end the fragment with
     * "StartCount":20,"RetCount":10}.
     */
    public String buildFavoriteJson(int startRow, int pageSize) {
        StringBuilder json = new StringBuilder();
        String userCode = DoctorPatientGlobal.getInstance().getUserName();
        json.append("\"qryMyFavorite\":{").append("\"FavoriteType\":").append(ConvertUtils.str2Json("Doctor")).append(",\"FavoritorCode\":").append(ConvertUtils.str2Json(userCode)).append(",\"Category\":").append(ConvertUtils.str2Json("Patient")).append(",\"StartCount\":").append(startRow).append(",\"RetCount\":").append(pageSize).append("}");
        return json.toString();
    }

    /**
     * Shows a cached image or downloads it first. The local path is the download dir plus
     * category, a slash and the last path segment, so category Doctor with path img/2/p.png gives
     * <downloadDir>Doctor/p.png and files of the same name under one category map to the same
     * local file.
     */
    public void loadImage(final ImageView imageView, final String category, final String relativePath, boolean fromNetwork) {
        int pos = relativePath.lastIndexOf("/");
        String fileName = relativePath.substring(pos + 1, relativePath.length());
        final String destPath = this.downloadPaths.getDownloadDir() + category + "/" + fileName;
        File destFile = new File(destPath);
        if (destFile.exists()) {
            // Decode or read errors are swallowed and leave the view as it was.
            try {
                FileInputStream in = new FileInputStream(destFile);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                imageView.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
        } else if (fromNetwork) {
            DownloadManager downloadManager = new DownloadManager();
            // The view, category and path ride on the manager's obj so the completion callback can
            // call loadImage again.
            downloadManager.obj = new Object[]{imageView, category, relativePath};
            String url = relativePath.toLowerCase(Locale.getDefault()).startsWith("http://") || relativePath.toLowerCase(Locale.getDefault()).startsWith("https://") ? relativePath : this.downloadPaths.getDownloadUrlBase() + relativePath;
            downloadManager.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
                public void onDownloadComplete(DownloadManager dlManager, Object savePath) {
                    Object[] objs = (Object[]) dlManager.obj;
                    // Calls back with fromNetwork false, so a download that leaves no file does
                    // not start another one.
                    LocalDataSync.this.loadImage((ImageView) objs[0], (String) objs[1], (String) objs[2], false);
                }
            });
            downloadManager.download(url, destPath);
        }
    }

    /**
     * Writes the new status as text into the tenant's booklist row with this ID.
     */
    public void updateBookStatus(String bookId, int newStatus) {
        SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
        db.execSQL("Update booklist Set Status = ? Where TenantID = ? and ID = ?", new String[]{"" + newStatus, DisplayUtils.tenantId, bookId});
    }

    /**
     * Copies the time read under updateListCode into the stored tenant time for one account and
     * data kind. Keys are userCode-patAccountId and module-dataCategory, so u1, a9, MZ and cure
     * give u1-a9 and MZ-cure.
     */
    public void saveLastUpdateTime(String userCode, String patAccountId, String module, String dataCategory, String updateListCode) {
        String timeCacheKey = userCode + "-" + patAccountId;
        String timeKey = module + "-" + dataCategory;
        Long tm = this.dataStore.getCategoryTime(timeCacheKey, timeKey, updateListCode);
        this.dataStore.saveTenantTime(timeCacheKey, timeKey, tm);
    }

    /**
     * Removes one msgdata row through the inherited dbHelper, with no tenant filter.
     */
    public void deleteRecord(String id) {
        this.dbHelper.getWritableDatabase().delete("msgdata", "ID = ?", new String[]{id});
    }

    /**
     * Same copy as saveLastUpdateTime, but keyed by userCode and category alone.
     */
    public void updateUserSyncTime(String userCode, String category, String updateListCode) {
        Long tm = this.dataStore.getCategoryTime(userCode, category, updateListCode);
        this.dataStore.saveTenantTime(userCode, category, tm);
    }

    /**
     * Tenant-independent variant: reads the basic time for category under updateListCode and
     * stores it as the basic time.
     */
    public void updateSyncTime(String category, String updateListCode) {
        Long tm = this.dataStore.getBasicTime(category, updateListCode);
        this.dataStore.saveBasicTime(category, tm);
    }

    /**
     * Downloads one resource when its flag under storageKey is 1 or missing; a flag of 0 skips
     * everything, including the message. isBasicData picks tenant-scoped flags, the server URL and
     * the path in basic info Reserved2; otherwise global flags, the download base and a tenant
     * value. Past the flag check, one LoginUpdate message (code 8) carrying storageKey goes out on
     * success, on error, or at once when no path is stored.
     */
    public void downloadAndUnzip(final String storageKey, String targetCategory, String targetCode, final boolean isBasicData) {
        String flag;
        if (isBasicData) {
            flag = this.dataStore.getTenantCachedConfig(storageKey);
        } else {
            flag = this.dataStore.getCachedConfig(storageKey);
        }
        // A missing flag counts as 1, so a resource never fetched before is downloaded.
        if (StringUtils.isNullOrEmpty(flag)) {
            flag = "1";
        }
        if ("1".equals(flag)) {
            String downloadPath;
            String baseUrl = isBasicData ? this.appGlobal.getUserSession2().getServerUrl() : this.appGlobal.getUserSession2().getDownloadUrlBase();
            if (isBasicData) {
                downloadPath = this.dataStore.getBasicInfoField(targetCategory, targetCode, "Reserved2", DisplayUtils.tenantId, "");
            } else {
                downloadPath = this.dataStore.getTenantValue(targetCategory, targetCode, "");
            }
            if (!StringUtils.isNullOrEmpty(downloadPath)) {
                String filePath = this.downloadPaths.getDownloadDir() + downloadPath;
                String localFile;
                if (isBasicData) {
                    // The local file name is derived from filePath by AppTextUtils, differently
                    // for basic and other data.
                    localFile = AppTextUtils.keepFileName(filePath);
                } else {
                    localFile = AppTextUtils.toHtmlDefault(filePath);
                }
                // Old copies go first: for a zip the whole folder that holds the local file,
                // otherwise just the file.
                if (downloadPath.toLowerCase(Locale.getDefault()).endsWith("zip")) {
                    FileHelper.removeDir(new File(localFile.substring(0, localFile.lastIndexOf("/"))));
                } else {
                    FileHelper.deleteFile(localFile);
                }
                AppLog.logDebug("Download " + downloadPath);
                String url = baseUrl + downloadPath;
                DownloadManager downloadManager = new DownloadManager();
                FileHelper.checkFilePath(localFile);
                downloadManager.download(url, localFile);
                downloadManager.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
                    public void onDownloadComplete(DownloadManager dlManager, Object destPath) {
                        // A null or non-zip path is marked current right away; a zip is marked
                        // only after finishUnzip unpacks it.
                        if (destPath == null || !destPath.toString().toLowerCase(Locale.getDefault()).endsWith("zip")) {
                            if (isBasicData) {
                                LocalDataSync.this.dataStore.setTenantCachedConfig(storageKey, "0");
                            } else {
                                LocalDataSync.this.dataStore.setCachedConfig(storageKey, "0");
                            }
                        } else {
                            LocalDataSync.this.finishUnzip(destPath.toString(), storageKey, isBasicData);
                        }
                        HndMsgData msgData = new HndMsgData(8, "LoginUpdate", storageKey);
                        LocalDataSync.this.appGlobal.getMessageCenter().send(msgData);
                    }
                });
                // On error the flag is left as it was, so the next call downloads again, and the
                // LoginUpdate message is still sent.
                downloadManager.setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
                    public void onDownloadError(DownloadManager dlManager, Exception error) {
                        HndMsgData msgData = new HndMsgData(8, "LoginUpdate", storageKey);
                        LocalDataSync.this.appGlobal.getMessageCenter().send(msgData);
                        AppLog.logError(error != null ? error.getMessage() : "下载图片信息出错！");
                    }
                });
            } else {
                HndMsgData msgData = new HndMsgData(8, "LoginUpdate", storageKey);
                this.appGlobal.getMessageCenter().send(msgData);
                AppLog.logDebug("file path is empty!");
            }
        }
    }

    /**
     * Only the first element of arrResult is used; the department's Place and Describe are
     * overwritten and DownDetail is set to 1.
     */
    public void updateDeptPlace(String deptCode, JSONArray arrResult) {
        if (arrResult != null && arrResult.length() != 0) {
            JSONObject obj = arrResult.optJSONObject(0);
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            db.execSQL("Update MD_Dept Set Place = ?, Describe = ?, DownDetail=1 Where TenantID = ? and Code =?", new String[]{obj.optString("Place"), obj.optString("Describe"), DisplayUtils.tenantId, deptCode});
        }
    }

    /**
     * Deletes the tenant's updatelist entries for one account and module: u1, p9 and MZ delete
     * rows with Category u1-p9 and Code like MZ-%. Caches are cleared afterwards, and errors are
     * only logged.
     */
    public void deleteUpdateList(String userCode, String pkgCode, String updateListCategory) {
        try {
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String codeKey = userCode + "-" + pkgCode;
            String updateListCodePattern = updateListCategory + "-%";
            db.execSQL("delete from updatelist Where TenantID=? and Category = ? and Code like ? ", new String[]{DisplayUtils.tenantId, codeKey, updateListCodePattern});
            this.dataStore.clearCaches();
        } catch (Exception ex) {
            Log.d("", ex.getMessage());
        }
    }

    /**
     * Merges doctor rows into MD_Doctor. Each row first deletes the stored doctor with the same
     * tenant and Code and is inserted again unless IsDeleted is 1, so one row can insert, update
     * or delete. tm is read before any write and saved as lastdoctorupdate only after the loop; an
     * exception skips that save and rolls back the transaction without a log.
     */
    public void syncDoctors(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            Long tm = this.dataStore.getBasicTime("lastdoctorupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("Code");
                        db.delete("MD_Doctor", "TenantID=? and Code = ?", new String[]{tenantCode, id});
                        // optInt gives 0 for a missing or non-numeric field, so such rows are
                        // kept; only 1 deletes.
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", row.optString("ID"));
                            values.put("Enabled", Integer.valueOf(row.optInt("Enabled")));
                            values.put("Code", id);
                            values.put("Name", row.optString("Name"));
                            values.put("PY", row.optString("PY"));
                            values.put("Sex", row.optString("Sex"));
                            values.put("ExpertType", row.optString("ExpertType"));
                            values.put("Tags", row.optString("Tags"));
                            values.put("Expertises", row.optString("Expertises"));
                            values.put("Describe", row.optString("Describe"));
                            values.put("PhotoPath", row.optString("PhotoPath"));
                            values.put("DeptCode", row.optString("DeptCode"));
                            values.put("UserCode", row.optString("UserCode"));
                            values.put("Status", row.optString("Status"));
                            db.insert("MD_Doctor", null, values);
                        }
                    }
                }
                // Inside the transaction and after every row; if any row threw, this line is
                // skipped.
                this.dataStore.saveBasicTime("lastdoctorupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception e) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Same merge as syncDoctors for MD_Dept keyed by tenant and Code, with lastdeptupdate as the
     * time key; an exception returns quietly after the finally block rolls back.
     */
    public void syncDepartments(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            Long tm = this.dataStore.getBasicTime("lastdeptupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("Code");
                        db.delete("MD_Dept", "TenantID=? and Code = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", row.optString("ID"));
                            values.put("Enabled", Integer.valueOf(row.optInt("Enabled")));
                            values.put("Code", id);
                            values.put("Name", row.optString("Name"));
                            values.put("PY", row.optString("PY"));
                            values.put("Tags", row.optString("Tags"));
                            values.put("Place", row.optString("Place"));
                            values.put("Expertises", row.optString("Expertises"));
                            values.put("Describe", row.optString("Describe"));
                            db.insert("MD_Dept", null, values);
                        }
                    }
                }
                this.dataStore.saveBasicTime("lastdeptupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                return;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges md_deptmapping rows keyed by tenant and ID, saving lastmddeptmapping after the loop;
     * exceptions are logged and the transaction rolls back.
     */
    public void syncDeptMappings(JSONArray arrResult, String updateListCode, int partSign) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            Long tm = this.dataStore.getBasicTime("lastmddeptmapping", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("md_deptmapping", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", id);
                            values.put("Enabled", Integer.valueOf(row.optInt("Enabled")));
                            values.put("StandardCode", row.optString("StandardCode"));
                            values.put("SiteCode", row.optString("SiteCode"));
                            db.insert("md_deptmapping", null, values);
                        }
                    }
                }
                this.dataStore.saveBasicTime("lastmddeptmapping", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                AppLog.logException(ex);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges MD_Dept_Doctor links. Rows are matched for deletion by ID alone, without the tenant,
     * and Enabled defaults to 0 when the field is missing; lastdeptdoctorupdate is saved after the
     * loop.
     */
    public void syncDoctorDepts(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            // Unboxed into a primitive long here, unlike the other sync methods, and boxed again
            // when saved.
            long tm = this.dataStore.getBasicTime("lastdeptdoctorupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        int enabled = row.optInt("Enabled", 0);
                        String deptCode = row.optString("DeptCode");
                        String doctorCode = row.optString("DoctorCode");
                        db.delete("MD_Dept_Doctor", "ID = ?", new String[]{id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("ID", id);
                            values.put("Enabled", Integer.valueOf(enabled));
                            values.put("DeptCode", deptCode);
                            values.put("DoctorCode", doctorCode);
                            values.put("TenantID", DisplayUtils.tenantId);
                            db.insert("MD_Dept_Doctor", null, values);
                        }
                    }
                }
                this.dataStore.saveBasicTime("lastdeptdoctorupdate", Long.valueOf(tm));
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                AppLog.logException(ex);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges booking rows for the session user. UserCode and the time key come from the session,
     * not from the row, TenantName takes DisplayUtils.channel, and BizDate is turned into a long
     * by ConvertUtils.Json2Long; errors roll back without a log.
     */
    public void syncBooklist(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String userCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(userCode, "lastbookregist", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("booklist", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("TenantName", DisplayUtils.channel);
                            values.put("ID", id);
                            values.put("UserCode", userCode);
                            String bookDate = row.optString("BizDate");
                            Long snTime = ConvertUtils.Json2Long(bookDate);
                            values.put("BookDate", snTime);
                            values.put("TimeSection", row.optString("Period"));
                            values.put("Category", row.optString("Type"));
                            values.put("TimePire", row.optString("Time"));
                            values.put("PassWord", row.optString("PassWord"));
                            values.put("Doctor", row.optString("Doctor"));
                            values.put("Dept", row.optString("Dept"));
                            values.put("Desc", row.optString("Description"));
                            values.put("BookNo", row.optString("SerialNo"));
                            values.put("Amount", row.optString("Amount"));
                            values.put("Status", Integer.valueOf(row.optInt("Status")));
                            values.put("Name", row.optString("Name"));
                            values.put("PersonID", row.optString("PersonID"));
                            values.put("Sex", row.optString("Sex"));
                            values.put("Phone", row.optString("Phone"));
                            values.put("Address", row.optString("Address"));
                            values.put("Extra", row.optString("Extra"));
                            db.insert("booklist", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(userCode, "lastbookregist", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges patient accounts into PatAccount, storing the app token as UserCode; the same token
     * keys the lastuserinfoupdate time. Exceptions are logged and roll back the batch.
     */
    public void syncUserInfo(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String dataHubCode = this.appGlobal.getToken();
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastuserinfoupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String patAccountID = row.optString("ID");
                        db.delete("PatAccount", "TenantID = ? AND ID = ? ", new String[]{DisplayUtils.tenantId, patAccountID});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            String name = row.optString("Name");
                            ContentValues values = new ContentValues();
                            values.put("ID", patAccountID);
                            values.put("TenantID", DisplayUtils.tenantId);
                            values.put("UserCode", dataHubCode);
                            values.put("Name", name);
                            values.put("Sex", row.optString("Sex"));
                            values.put("Phone", row.optString("Phone"));
                            values.put("PersonID", row.optString("PersonID"));
                            values.put("Address", row.optString("Address"));
                            values.put("IsCurrent", Integer.valueOf(row.optInt("IsCurrent")));
                            db.insert("PatAccount", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastuserinfoupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                AppLog.logException(ex);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Removes one account only when it matches the current tenant, the ID and dataHubCode
     * together.
     */
    public void deletePatAccount(String patAccountID, String dataHubCode) {
        SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
        db.delete("PatAccount", "TenantID = ? AND ID = ? AND UserCode = ? ", new String[]{DisplayUtils.tenantId, patAccountID, dataHubCode});
    }

    /**
     * Merges ExamineAccount rows keyed by tenant and ID. Exceptions are rethrown after the finally
     * block rolls back, so the caller sees them and no time is saved.
     */
    public void syncExamineAccounts(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String dataHubCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastexamineaccountupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("ExamineAccount", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", id);
                            values.put("Name", row.optString("Name"));
                            values.put("UserCode", row.optString("UserCode"));
                            values.put("TelPhone", row.optString("TelPhone"));
                            values.put("Sex", row.optString("Sex"));
                            values.put("Address", row.optString("Address"));
                            values.put("PersonId", row.optString("PersonId"));
                            values.put("Marriage", row.optString("Marriage"));
                            db.insert("ExamineAccount", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastexamineaccountupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges ExamineNotices rows keyed by tenant and ID, saving lastexaminenoticesupdate for the
     * session user; exceptions roll back and are rethrown.
     */
    public void syncExamineNotices(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String dataHubCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastexaminenoticesupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("ExamineNotices", "TenantID=? and ID = ? ", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", id);
                            values.put("PkgCode", row.optString("PkgCode"));
                            values.put("Category", row.optString("Category"));
                            values.put("Reserved1", row.optString("Reserved1"));
                            values.put("Reserved2", row.optString("Reserved2"));
                            db.insert("ExamineNotices", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastexaminenoticesupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges ExamineItemSpec rows keyed by tenant and ItemCode rather than an ID; exceptions roll
     * back and are rethrown.
     */
    public void syncExamineItemSpecs(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String dataHubCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastexamineitemspecupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ItemCode");
                        db.delete("ExamineItemSpec", "TenantID=? and ItemCode = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ItemCode", id);
                            values.put("Name", row.optString("Name"));
                            values.put("Color", row.optString("Color"));
                            values.put("ImgPath", row.optString("ImgPath"));
                            values.put("Describe", row.optString("Describe"));
                            db.insert("ExamineItemSpec", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastexamineitemspecupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges ExamineOrder rows keyed by tenant and GroupNo; BookTime and TS_Create are converted
     * from the JSON date form to longs, and Fee is read as a double.
     */
    public void syncExamineOrders(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String dataHubCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastexamineorderupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String groupNo = row.optString("GroupNo");
                        db.delete("ExamineOrder", "TenantID=? and GroupNo = ? ", new String[]{tenantCode, groupNo});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("BookTime", Long.valueOf(ConvertUtils.Json2Long(row.optString("BookTime"))));
                            values.put("PayStatus", Integer.valueOf(row.optInt("PayStatus")));
                            values.put("Fee", Double.valueOf(row.optDouble("Fee")));
                            values.put("Describe", row.optString("Describe"));
                            values.put("TS_Create", Long.valueOf(ConvertUtils.Json2Long(row.optString("TS_Create"))));
                            values.put("GroupNo", groupNo);
                            db.insert("ExamineOrder", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastexamineorderupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Links are keyed by GroupNo and AccountId together, so one group can hold several accounts;
     * exceptions roll back and are rethrown.
     */
    public void syncExamineOrderRAccounts(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String dataHubCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastexamineorderraccountupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String groupNo = row.optString("GroupNo");
                        String accountId = row.optString("AccountId");
                        db.delete("ExamineOrderRAccount", "TenantID=? and GroupNo = ? and AccountId = ? ", new String[]{tenantCode, groupNo, accountId});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("GroupNo", groupNo);
                            values.put("OrderNo", row.optString("OrderNo"));
                            values.put("AccountId", accountId);
                            db.insert("ExamineOrderRAccount", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastexamineorderraccountupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Keyed by GroupNo, DataCode, DataCategory and DataType together; a row differing in any of
     * them is stored as a separate entry.
     */
    public void syncExamineOrderSubs(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String dataHubCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastexamineordersubupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String groupNo = row.optString("GroupNo");
                        String dataCode = row.optString("DataCode");
                        String dataCategory = row.optString("DataCategory");
                        String dataType = row.optString("DataType");
                        db.delete("ExamineOrderSub", "TenantID=? and GroupNo = ? and DataCode = ? and  DataCategory = ? and DataType = ? ", new String[]{tenantCode, groupNo, dataCode, dataCategory, dataType});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("GroupNo", groupNo);
                            values.put("DataName", row.optString("DataName"));
                            values.put("DataCode", dataCode);
                            values.put("DataCategory", dataCategory);
                            values.put("DataType", dataType);
                            db.insert("ExamineOrderSub", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastexamineordersubupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges ExamineOrderSubDetail rows keyed by tenant and ID; exceptions roll back and are
     * rethrown.
     */
    public void syncExamineOrderSubDetails(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            String dataHubCode = this.appGlobal.getUserSession2().getUserCode();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastexamineordersubdetailupdate", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String detailId = row.optString("ID");
                        db.delete("ExamineOrderSubDetail", "TenantID=? and ID = ? ", new String[]{tenantCode, detailId});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", detailId);
                            values.put("GroupNo", row.optString("GroupNo"));
                            values.put("DataCode", row.optString("DataCode"));
                            values.put("ItemCode", row.optString("ItemCode"));
                            values.put("ItemName", row.optString("ItemName"));
                            db.insert("ExamineOrderSubDetail", null, values);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastexamineordersubdetailupdate", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                throw ex;
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges patient bindings keyed by module, user and patient account. For each row
     * syncPatBindIfNewer runs first, so a higher DataVer from the server clears that patient's
     * visit data before the old binding is replaced; after each insert the account's updatelist
     * entries for the module are dropped. lastpatbindtime, keyed by the app token, is saved after
     * the loop, and errors roll back silently.
     */
    public void syncPatBinds(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String dataHubCode = this.appGlobal.getToken();
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            Long tm = this.dataStore.getCategoryTime(dataHubCode, "lastpatbindtime", updateListCode);
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("PatID");
                        String userCode = row.optString("UserCode");
                        String module = row.optString("Module");
                        String cardNo = row.optString("CardNo");
                        String personID = row.optString("PersonalID");
                        String hospNo = row.optString("HospNo");
                        String patName = row.optString("Name");
                        String patAccountID = row.optString("PatAccountID");
                        int dataVer = row.optInt("DataVer");
                        // Must run before the delete below; otherwise the stored DataVer it
                        // compares against could already be gone.
                        syncPatBindIfNewer(db, userCode, module, id, dataVer);
                        db.delete("PatBind", "TenantID=? and Module = ? and UserCode = ? AND PatAccountID = ? ", new String[]{DisplayUtils.tenantId, module, userCode, patAccountID});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", DisplayUtils.tenantId);
                            values.put("UserCode", userCode);
                            values.put("Module", module);
                            values.put("PatID", id);
                            values.put("Status", Integer.valueOf(row.optInt("Status")));
                            values.put("CardNo", cardNo);
                            values.put("Sfzh", personID);
                            values.put("Zyh", hospNo);
                            values.put("Name", patName);
                            values.put("PatAccountID", patAccountID);
                            values.put("DataVer", Integer.valueOf(dataVer));
                            db.insert("PatBind", null, values);
                            // Only kept bindings reach this call.
                            deleteUpdateList(userCode, patAccountID, module);
                        }
                    }
                }
                this.dataStore.saveTenantTime(dataHubCode, "lastpatbindtime", tm);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Writes one reply's sheet rows on the AsyncTask background thread and works the queue again
     * in onPostExecute, which AsyncTask runs on the main thread. key is shown as the progress
     * message before the work starts.
     */
    private class ResultLoadTask extends AsyncTask {
        private String key;

        public ResultLoadTask(String key) {
            this.key = key;
        }

        protected Integer processResults(TransDataResult... args) {
            TransDataResult result = args[0];
            LocalDataSync.this.applySheetResult(result);
            return Integer.valueOf(0);
        }

        protected void onResultPosted(Integer result) {
            LocalDataSync.this.drainPendingResults();
        }

        /**
         * Raw AsyncTask signatures; the cast relies on execute receiving a TransDataResult array,
         * as processResult passes.
         */
        protected Object doInBackground(Object[] args) {
            return processResults((TransDataResult[]) args);
        }

        protected void onPostExecute(Object result) {
            onResultPosted((Integer) result);
        }

        protected void onPreExecute() {
            String str;
            // A null key becomes an empty message.
            if (this.key == null) {
                str = "";
            } else {
                str = this.key;
            }
            LocalDataSync.this.updateProgressMessage(str);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it handles messages on the looper of the
     * thread that constructs this object; worker threads only post here, and the queue is changed
     * from handleMessage and the task's onPostExecute.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 5 carries a reply, or null when none came, from syncLocalData or a
                // next-part request; it is queued and the queue is worked at once.
                case 5:
                    TransDataResult result;
                    if (msg.obj == null) {
                        result = null;
                    } else {
                        result = (TransDataResult) msg.obj;
                    }
                    LocalDataSync.this.addPendingResult(result);
                    LocalDataSync.this.drainPendingResults();
                    return;
                case 2:
                    // a request that threw: the progress goes, and an upload unlocks its sheets
                    LocalDataSync.this.hideProgress();
                    LocalDataSync.this.saveSyncOnSuccess(0, (String) msg.obj);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Merges Pat_Examine rows keyed by tenant and ID, converting ChargeDate, CheckDate and RepDate
     * to longs. No sync time is saved here, and errors roll back silently.
     */
    public void syncPatExamine(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("Pat_Examine", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", id);
                            values.put("CureNo", row.optString("CureNo"));
                            values.put("Module", row.optString("Module"));
                            values.put("ChargeDate", Long.valueOf(ConvertUtils.Json2Long(row.optString("ChargeDate"))));
                            values.put("Name", row.optString("Name"));
                            values.put("Doctor", row.optString("Doctor"));
                            values.put("RepNo", row.optString("RepNo"));
                            values.put("RepType", row.optString("RepType"));
                            values.put("Category", row.optString("Category"));
                            Long time = ConvertUtils.Json2Long(row.optString("CheckDate"));
                            values.put("CheckDate", time);
                            Long timeRep = ConvertUtils.Json2Long(row.optString("RepDate"));
                            values.put("RepDate", timeRep);
                            String repDoctor = row.optString("RepDoctor");
                            values.put("RepDoctor", repDoctor);
                            values.put("Status", row.optString("Status"));
                            db.insert("Pat_Examine", null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges Pat_Examine_LisResult rows keyed by tenant and ID with CheckDate converted to a long;
     * no sync time is saved and errors roll back silently.
     */
    public void syncLisResults(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("Pat_Examine_LisResult", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", id);
                            values.put("CureNo", row.optString("CureNo"));
                            values.put("Module", row.optString("Module"));
                            values.put("RepNo", row.optString("RepNo"));
                            values.put("RepType", row.optString("RepType"));
                            values.put("Code", row.optString("Code"));
                            values.put("Name", row.optString("Name"));
                            values.put("Result", row.optString("Result"));
                            values.put("Unit", row.optString("Unit"));
                            values.put("DataType", row.optString("DataType"));
                            values.put("Status", row.optString("Status"));
                            values.put("ReferData", row.optString("ReferData"));
                            values.put("Doctor", row.optString("Doctor"));
                            String chkDt = row.optString("CheckDate");
                            Long time = ConvertUtils.Json2Long(chkDt);
                            values.put("CheckDate", time);
                            values.put("Ord", row.optString("Ord"));
                            db.insert("Pat_Examine_LisResult", null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Merges Pat_Examine_RisResult rows keyed by tenant and ID with CheckDate converted to a long;
     * no sync time is saved and errors roll back silently.
     */
    public void syncRisResults(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("Pat_Examine_RisResult", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", id);
                            values.put("CureNo", row.optString("CureNo"));
                            values.put("Module", row.optString("Module"));
                            values.put("RepNo", row.optString("RepNo"));
                            values.put("RepType", row.optString("RepType"));
                            values.put("Code", row.optString("Code"));
                            values.put("Name", row.optString("Name"));
                            values.put("Result", row.optString("Result"));
                            values.put("Dept", row.optString("Dept"));
                            values.put("Doctor", row.optString("Doctor"));
                            Long chkDt = ConvertUtils.Json2Long(row.optString("CheckDate"));
                            values.put("CheckDate", chkDt);
                            values.put("Ord", row.optString("Ord"));
                            db.insert("Pat_Examine_RisResult", null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Sets Status on the msgdata row whose ID is patOrderID, with no tenant filter.
     */
    public void updateOrderStatus(String patOrderID, String status) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Status", status);
        db.update("msgdata", values, "ID = ?", new String[]{patOrderID});
    }

    /**
     * Builds the WHERE clause from whichever filters are non-empty; the 1 = 1 start lets each one
     * begin with And. Category X, no code and tenant -1 give "Where 1 = 1 And Category = ? And
     * TenantID = ?" with X and -1 bound, and with all three empty every basicinfo row is deleted.
     */
    public void deleteBasicInfo(String category, String code, String tenantID) {
        List params = new ArrayList();
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        StringBuffer sql = new StringBuffer();
        sql.append("Delete From basicinfo Where 1 = 1 ");
        if (!StringUtils.isNullOrEmpty(category)) {
            sql.append("And Category = ? ");
            params.add(category);
        }
        if (!StringUtils.isNullOrEmpty(code)) {
            sql.append("And Code = ? ");
            params.add(code);
        }
        if (!StringUtils.isNullOrEmpty(tenantID)) {
            sql.append("And TenantID = ? ");
            params.add(tenantID);
        }
        db.execSQL(sql.toString(), params.toArray(new String[params.size()]));
    }

    /**
     * Passes the one changed code, if there is one, on to checkVersionsAndClear.
     */
    public void onTenantConfigChanged(JSONArray arrResult, String updateListCode) {
        AppLog.logDebug("checkTenantConfigChange");
        List<String> localList = new ArrayList<>();
        if (!StringUtils.isNullOrEmpty(updateListCode)) {
            localList.add(updateListCode);
        }
        checkVersionsAndClear(arrResult, localList);
    }

    /**
     * Merges CureInfo rows keyed by tenant and ID, converting CureDate to a long and reading
     * Amount as a double; no sync time is saved and errors roll back silently.
     */
    public void syncCureInfo(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("CureInfo", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        String del = row.optInt("IsDeleted") + "";
                        if (!"1".equals(del)) {
                            ContentValues values = new ContentValues();
                            values.put("TenantID", tenantCode);
                            values.put("ID", id);
                            values.put("Module", row.optString("Module"));
                            values.put("PatID", row.optString("PatID"));
                            values.put("CureNo", row.optString("CureNo"));
                            String cureDate = row.optString("CureDate");
                            Long timeCure = ConvertUtils.Json2Long(cureDate);
                            values.put("CureDate", timeCure);
                            values.put("Status", row.optString("Status"));
                            values.put("Amount", Double.valueOf(row.optDouble("Amount")));
                            String verifyCode;
                            String orgCode = row.optString("VerifyCode");
                            // Empty codes stay empty; others are stored as StringUtils.getMD5
                            // returns them, not as the raw value.
                            if (StringUtils.isNullOrEmpty(orgCode)) {
                                verifyCode = "";
                            } else {
                                verifyCode = StringUtils.getMD5(orgCode);
                            }
                            values.put("VerifyCode", verifyCode);
                            // DetailTime is reset to 0 for every stored visit.
                            values.put("DetailTime", Long.valueOf(0L));
                            db.insert("CureInfo", null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Each row is deleted and inserted again whatever its IsDeleted value; no sync time is saved
     * and errors roll back silently.
     */
    public void syncCureSummary(JSONArray arrResult, String updateListCode) {
        if (arrResult != null && arrResult.length() != 0) {
            int count = arrResult.length();
            String tenantCode = DisplayUtils.tenantId;
            SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
            db.beginTransaction();
            try {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if (row != null) {
                        String id = row.optString("ID");
                        db.delete("CureSummary", "TenantID=? and ID = ?", new String[]{tenantCode, id});
                        ContentValues values = new ContentValues();
                        values.put("TenantID", tenantCode);
                        values.put("ID", id);
                        values.put("Module", row.optString("Module"));
                        values.put("PatID", row.optString("PatID"));
                        values.put("CureNo", row.optString("CureNo"));
                        values.put("Category", row.optString("Category"));
                        values.put("Value1", row.optString("Value1"));
                        values.put("Value2", row.optString("Value2"));
                        values.put("Ord", row.optString("Ord"));
                        db.insert("CureSummary", null, values);
                    }
                }
                db.setTransactionSuccessful();
            } catch (Exception ex) {
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Deletes local basic info for categories the server lists, but only for those also found in
     * the local app config. userCode -1 reads the global config, otherwise the tenant's; scName -1
     * deletes under tenant -1, otherwise under the current tenant. Codes leave the set as they are
     * handled, so a category listed twice is deleted once.
     */
    public void syncCategoryDeletes(JSONArray arrResult, String userCode, String scName) {
        if (arrResult != null && arrResult.length() > 0) {
            Set localCodes;
            int i;
            Cursor rows;
            if ("-1".equals(userCode)) {
                rows = this.dataStore.queryGlobalAppConfig("");
            } else {
                rows = this.dataStore.queryTenantAppConfig("");
            }
            localCodes = new HashSet<>();
            if (rows != null) {
                rows.moveToFirst();
                while (!rows.isAfterLast()) {
                    String code = rows.getString(rows.getColumnIndex("Code"));
                    localCodes.add(code);
                    rows.moveToNext();
                }
                rows.close();
            }

            // With no local codes nothing is deleted.
            if (!localCodes.isEmpty()) {
                for (i = 0; i < arrResult.length(); i++) {
                    String code = arrResult.optJSONObject(i).optString("Category");
                    if (localCodes.contains(code)) {
                        localCodes.remove(code);
                        if ("-1".equals(scName)) {
                            deleteBasicInfoForCategory(code, (String) null);
                        } else {
                            deleteBasicInfoForTenant(code, (String) null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs three checks. A row with category PIT/Picture and code HomePage flags the home-page
     * pictures for download, the scan stopping at the first element that is not an object; a
     * changedCodes entry Down/Picture/HomePage starts that download now; then two stored version
     * numbers are compared with server values. A stored -1 only records the server value, and a
     * lower stored number clears data and records the new one: stored 1 and server 2 clears basic
     * data and asks the app to exit, stored 3 and server 2 changes nothing.
     */
    public void checkVersionsAndClear(JSONArray arrResult, List<String> changedCodes) {
        if (arrResult != null && arrResult.length() > 0) {
            for (int i = 0; i < arrResult.length(); i++) {
                JSONObject ver = arrResult.optJSONObject(i);
                if (ver == null) {
                    break;
                }
                if ("PIT/Picture".equals(ver.optString("Category")) && "HomePage".equals(ver.optString("Code"))) {
                    AppLog.logDebug("download:Down/Picture/HomePage");
                    this.dataStore.setCachedConfig("Down/Picture/HomePage", "1");
                }
            }
        }
        if (changedCodes != null && changedCodes.contains("Down/Picture/HomePage")) {
            AppLog.logDebug("download:Down/Picture/HomePage");
            downloadAndUnzip("Down/Picture/HomePage", "PIT/Picture", "HomePage", false);
        }
        String oldVersion = this.dataStore.getValueOrDefault("Down/Basic/Ver", "0");
        String newVersion = this.dataStore.getTenantValue("", "ClearBasicData", "0");
        AppLog.logDebug("ClearBasicData : old = " + oldVersion + "" + newVersion);

        if ("-1".equals(oldVersion)) {
            this.dataStore.setCachedConfig("Down/Basic/Ver", newVersion);
        } else if (!oldVersion.equals(newVersion) && compareVersion(oldVersion, newVersion) < 0) {
            // Data is cleared before the new version is stored, so if the app stops in between the
            // next check still sees the old version and clears again.
            markDownloadFailed(newVersion);
            this.dataStore.setCachedConfig("Down/Basic/Ver", newVersion);
            // Only a basic-data clear dispatches HospMain_ExitApp with code 184; the patient-data
            // clear below does not.
            this.appGlobal.getMessageCenter().dispatch("HospMain_ExitApp", 184, 0, null);
        }

        String oldVersion2 = this.dataStore.getValueOrDefault("", "0");
        String newVersion2 = this.dataStore.getTenantValue("", "ClearPatData", "0");
        AppLog.logDebug("ClearPatData : old = " + oldVersion2 + "" + newVersion2);

        if ("-1".equals(oldVersion2)) {
            this.dataStore.setCachedConfig("", newVersion2);
        } else if (!oldVersion2.equals(newVersion2) && compareVersion(oldVersion2, newVersion2) < 0) {
            clearAllPatData(newVersion2);
            this.dataStore.setCachedConfig("", newVersion2);
        }
    }

    /**
     * For Pit/GuidePage rows, a deleted or disabled entry has its config removed and any other is
     * flagged 1. Enabled is read with optInt, so a row without Enabled counts as disabled:
     * IsDeleted 0 with Enabled 1 stores 1, IsDeleted 0 with Enabled missing removes.
     */
    public void markLogoDownloads(JSONArray arrResult) {
        if (arrResult != null) {
            int count = arrResult.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    String category = row.optString("Category");
                    if ("Pit/GuidePage".equals(category)) {
                        String code = row.optString("Code");
                        String del = row.optInt("IsDeleted") + "";
                        String ena = row.optInt("Enabled") + "";
                        if ("1".equals(del) || "0".equals(ena)) {
                            this.dataStore.removeConfig(category, code);
                        } else {
                            this.dataStore.putConfig(category, code, "1");
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies the markLogoDownloads rule, removing or flagging 1, only to rows whose Category and
     * Code both match the fixed values checked below.
     */
    public void applyTenantConfig(JSONArray arrResult) {
        if (arrResult != null) {
            int count = arrResult.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject row = arrResult.optJSONObject(i);
                    if ("".equals(row.optString("Category"))) {
                        if ("".equals(row.optString("Code"))) {
                            String ena = row.optInt("Enabled") + "";
                            String del = row.optInt("IsDeleted") + "";
                            if ("1".equals(del) || "0".equals(ena)) {
                                this.dataStore.removeConfig("", "");
                            } else {
                                this.dataStore.putConfig("", "", "1");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Flags the entry 1 only when basic info under tenant -1 has a Reserved2 value and no config
     * value is stored yet, so an existing flag, 0 included, is kept.
     */
    public void markTenantConfigIfNeeded() {
        if (!StringUtils.isNullOrEmpty(this.dataStore.getBasicInfoField("", "", "Reserved2", "-1", ""))
                && StringUtils.isNullOrEmpty(this.dataStore.getConfigValue("", "", ""))) {
            this.dataStore.putConfig("", "", "1");
        }
    }

    /**
     * Flags every guide page that has no config entry yet. Candidates are the codes from
     * DataCache.getGuidePageCodes plus guide-page basic-info codes whose column 6 is not empty;
     * known codes come from the Pit/GuidePage config rows, skipping ShowGuide. Each candidate not
     * known gets flag 1, and existing flags, including 0, stay as they are.
     */
    public void clearLocalCache() {
        List allCodes = DataCache.getGuidePageCodes();
        Cursor rows = this.dataStore.queryBasicInfo("-1", "Pit/GuidePage", "-1", "1");
        if (rows != null) {
            rows.moveToFirst();
            while (!rows.isAfterLast()) {
                String code = rows.getString(1);
                String json = rows.getString(6);
                if (!StringUtils.isNullOrEmpty(json)) {
                    allCodes.add(code);
                }
                rows.moveToNext();
            }
            rows.close();
        }
        Map localCodes = DataCache.getGuidePageMap();
        Cursor rows2 = this.dataStore.queryConfigByCategory("Pit/GuidePage", null);
        if (rows2 != null) {
            rows2.moveToFirst();
            while (!rows2.isAfterLast()) {
                String code = rows2.getString(1);
                if (!"ShowGuide".equals(code)) {
                    localCodes.put(code, rows2.getString(2));
                }
                rows2.moveToNext();
            }
            rows2.close();
        }
        for (String code : (List<String>) allCodes) {
            if (!localCodes.containsKey(code)) {
                this.dataStore.putConfig("Pit/GuidePage", code, "1");
            }
        }
    }

    /**
     * Starts clearing local data. With unsynced sheet changes a warning dialog comes first and
     * leads to showClearCacheDialog; otherwise showClearCacheDialog opens at once, so a second
     * confirmation is always needed before anything is deleted.
     */
    @Override
    public void confirmClearCache(Activity activity) {
        this.activityRef = new WeakReference(activity);
        if (hasUnsyncedChanges()) {
            new AlertDialog.Builder(this.activityRef.get()).setTitle("选择")
                    .setMessage("本地有修改的数据未同步，确认清空吗?")
                    .setIcon(DisplayUtils.getDefaultIcon(this.activityRef.get())).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    LocalDataSync.this.showClearCacheDialog();
                    dlg.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    dlg.dismiss();
                }
            }).create().show();
        } else {
            showClearCacheDialog();
        }
    }

    /**
     * Starts syncLocalData, the upload of changed sheets; nothing is cleared here.
     */
    public void clearCacheWithConfirm(Activity activity) {
        syncLocalData(activity, false, false);
    }

    /**
     * Deletes every row, for all tenants, of the tables below plus the config row whose Code is
     * the current tenant ID, in one transaction that any exception rolls back entirely. File
     * clean-up follows whether or not the database part worked: user service data, the upload
     * cache, the user's cache folder, the shared_prefs folder beside the cache dir and the
     * download folder. Always returns false.
     */
    @Override
    public boolean resetSession() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from updatelist");
            db.execSQL("delete from userinfo");
            db.execSQL("delete from basicinfo");
            db.execSQL("delete from RolePermission");
            db.execSQL("delete from UserRole");
            db.execSQL("delete from DataPermission");
            db.execSQL("delete from sheetbelong");
            db.execSQL("delete from md_sheet");
            db.execSQL("delete from md_sheettree");
            db.execSQL("delete from md_sheetitem");
            db.execSQL("delete from md_sheetitemoption");
            db.execSQL("delete from md_sheetreportcolumn");
            db.execSQL("delete from msgdata");
            db.execSQL("delete from msgtpl");
            db.execSQL("delete from sheet");
            db.execSQL("delete from sheetdetail");
            db.execSQL("delete from MD_Dept");
            db.execSQL("delete from MD_Doctor");
            db.execSQL("delete from MD_Dept_Doctor");
            db.execSQL("delete from MD_Item");
            db.execSQL("delete from PatAccount");
            db.execSQL("delete from PatBind");
            db.execSQL("delete from CureInfo");
            db.execSQL("delete from CureSummary");
            db.execSQL("delete from PatDownUpdateTime");
            db.execSQL("delete from MJ_Recipe");
            db.execSQL("delete from MJ_RecipeDetail");
            db.execSQL("delete from ZY_FeeCategory");
            db.execSQL("delete from ZY_FeeDetail");
            db.execSQL("delete from TJ_Detail");
            db.execSQL("delete from Pat_Examine");
            db.execSQL("delete from Pat_Examine_LisResult");
            db.execSQL("delete from Pat_Examine_RisResult");
            db.execSQL("delete from booklist");
            db.execSQL("delete from ExamineItemSpec");
            db.execSQL("delete from ExamineOrder");
            db.execSQL("delete from ExamineOrderRAccount");
            db.execSQL("delete from ExamineOrderSub");
            db.execSQL("delete from ExamineOrderSubDetail");
            db.execSQL("delete from ExamineAccount");
            db.execSQL("delete from ExamineNotices");
            db.execSQL("delete from md_deptmapping");
            db.execSQL("delete from config WHERE Code = ? ", new String[]{DisplayUtils.tenantId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            AppLog.logDebug("clear Datas" + e.getMessage());
        } finally {
            db.endTransaction();
        }
        // Runs even after a rolled-back transaction, since the catch only logs.
        DoctorPatientGlobal.getInstance().getUserService().deleteAllLocalData();
        FileUploader.clearUploadCache(DoctorPatientGlobal.getInstance().getAccount());
        FileUtils.removeDir(new File(this.appGlobal.getCachePath() + this.appGlobal.getUserCode() + "/"));
        File cachePath = this.appGlobal.getCacheDir();
        String path = cachePath.getAbsolutePath();
        AppLog.logDebug(path + "," + path.substring(0, path.lastIndexOf("/")));
        // The shared_prefs path comes from the cache dir's parent: a cache dir of /x/app/cache
        // gives /x/app/shared_prefs.
        FileHelper.deleteFilesByPrefix(path.substring(0, path.lastIndexOf("/")) + "/shared_prefs", null, false, true);
        FileHelper.deleteFilesByPrefix(this.appGlobal.getUserSession2().getDownloadDir(), null, false, true);
        return false;
    }

    /**
     * True when any sheet or sheet-detail row of the current tenant has UpdateFlag above 0; the
     * detail table is read only when no sheet row qualifies.
     */
    @Override
    public boolean hasUnsyncedChanges() {
        boolean result = false;
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        result = this.dataStore.recordExists(db, "sheet", "TenantID = ? and UpdateFlag > 0", new String[]{DisplayUtils.tenantId});
        if (!result) {
            result = this.dataStore.recordExists(db, "sheetdetail", "TenantID = ? and UpdateFlag > 0", new String[]{DisplayUtils.tenantId});
        }
        return result;
    }

    /**
     * Writes isSaved into IsSaved of the tenant's CureInfo row with this ID.
     */
    public void updateCureInfoSaved(String patOrderID, String isSaved) {
        SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
        db.execSQL("Update CureInfo Set IsSaved = ?  Where TenantID = ? and ID = ?", new String[]{isSaved, DisplayUtils.tenantId, patOrderID});
    }

    /**
     * Writes isSaved into the Status column of the tenant's CureSummary row with this ID.
     */
    public void updateCureSummaryStatus(String patOrderID, String isSaved) {
        SQLiteDatabase db = this.dbHelper2.getWritableDatabase();
        db.execSQL("Update CureSummary Set Status = ?  Where TenantID = ? and ID = ?", new String[]{isSaved, DisplayUtils.tenantId, patOrderID});
    }

    /**
     * Deletes basic info under the current tenant; empty category or code widens the match as
     * deleteBasicInfo describes.
     */
    public void deleteBasicInfoForTenant(String category, String code) {
        deleteBasicInfo(category, code, DisplayUtils.tenantId);
    }

    /**
     * Deletes basic info stored under tenant -1, with the same widening for empty category or
     * code.
     */
    public void deleteBasicInfoForCategory(String category, String code) {
        deleteBasicInfo(category, code, "-1");
    }
}
