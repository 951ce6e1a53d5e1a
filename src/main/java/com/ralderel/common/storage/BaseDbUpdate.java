/*
 * Keeps the app's local SQLite copies of configuration and basic-info lists in step with
 * downloaded JSON, downloads logo files and new APKs, and drives the dialogs around those steps.
 * The two save routines either replace rows one by one in the real table or, when
 * DisplayUtils.useTempTable is set, fill a temporary table and hand it to inherited SqlSyncHelper
 * routines, then record a new sync time through settingsStore. Logo downloads follow a flag
 * protocol kept in settingsStore's cached config: markLogoDownloads sets a key to 1,
 * downloadToFile moves it to 2 while running, and completion sets 0 or returns it to 1.
 * showUpdateDialog and confirmClearCache must be called with an Activity first, because they store
 * the weak reference that downloadApk, clearLocalCache and the dialog helpers later read. An inner
 * UpdateBridge forwards BaseSyncData callbacks to this class's overridable hooks and to the
 * progress dialog, whose nesting is counted in dialogDepth.
 */
package com.ralderel.common.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ralderel.common.data.BaseSyncData;
import com.ralderel.common.data.DataService;
import com.ralderel.common.data.RequestContext;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.entity.HndMsgData;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.Base64Coder;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses must supply resetSession and hasUnsyncedChanges, and may override getPrompt,
 * onTransResult, onDataResult and onMessage, which by default return an empty string or do
 * nothing.
 */
public abstract class BaseDbUpdate extends SqlSyncHelper {

    //region Fields
    protected int dialogDepth = 0;
    /**
     * Created in the constructor; its handler's looper is given to DownloadManager in
     * downloadToFile, and it routes sync callbacks back into this object.
     */
    protected UpdateBridge bridge;

    protected MessageSender msgSender;
    protected DbConfigStore settingsStore;
    /**
     * Weak so a finished Activity can be collected; null until showUpdateDialog or
     * confirmClearCache sets it, and set back to null when the update dialog is declined or
     * cancelled, so every reader goes through getCurrentActivity and checks for null.
     */
    protected WeakReference<Activity> activityRef;
    protected SchemaOpenHelper dbHelper;
    protected SheetRepository cacheHelper;
    /**
     * One shared dialog used by APK download progress and by showProgressDialog; every path that
     * dismisses it also sets it to null, so the next caller creates a fresh one.
     */
    protected ProgressDialog progressDialog;
    /**
     * When true the APK download shows no progress dialog and no failure alert.
     */
    private boolean silentDownload;
    protected BaseGlobal uiContext;
    protected DataService configStore;


    /**
     * Absolute APK address built by showUpdateDialog and read later by its button handlers when
     * they start downloadApk.
     */
    private String downloadPath;
    /**
     * Release notes with newlines converted; shown as the dialog message and also cached under the
     * build key.
     */
    private String memo;

    /**
     * Takes every collaborator from the BaseGlobal: configStore holds the user session and
     * supplies the base URL and local path, while settingsStore is the database store for cached
     * flags and sync times.
     */
    public BaseDbUpdate(BaseGlobal ctx) {
        uiContext = ctx;
        msgSender = uiContext.getMessageSender();
        configStore = uiContext.getUserSession();
        settingsStore = uiContext.getDatabase();
        cacheHelper = new SheetRepository(ctx);
        dbHelper = ctx.getDatabaseHelper();
        bridge = new UpdateBridge(ctx);
    }

    //endregion

    //region Download
    private void downloadApk(String downPath, boolean isSilent) {
        // Example: app code X gives the cache path followed by "X.apk", the one destination every
        // APK download uses.
        String appShortName = uiContext.getAppCode() + ".apk";
        String FilePath = uiContext.getCachePath() + appShortName;
        Log.d(uiContext.getAppName(), FilePath);

        // Kept in the field because the error listener reads it later, after this method has
        // returned.
        silentDownload = isSilent;
        DownloadManager downloadMgr = new DownloadManager();
        downloadMgr
                .setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {

                    @Override
                    public void onDownloadComplete(DownloadManager mgr,
                                                   Object response) {
                        // The progress dialog is closed before the install step so it does not
                        // stay over the installer screen.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        String filePath = (String) response;
                        // Makes the file readable by other users so the separate installer process
                        // can open it from app storage; a failure here is only printed and
                        // installation is still attempted.
                        String permission = "chmod 644 " + filePath;
                        try {
                            Runtime.getRuntime().exec(permission);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }


                        // Without a live Activity the file stays downloaded but no install screen
                        // is opened.
                        Activity act = getCurrentActivity();
                        if (act != null) {
                            File file = new File(filePath);
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("android.intent.action.VIEW");
                            // A VIEW intent with the APK MIME type asks the system package
                            // installer to open the file; NEW_TASK lets it start in its own task.
                            intent.setDataAndType(Uri.fromFile(file),
                                    "application/vnd.android.package-archive");
                            act.startActivityForResult(intent, 100);
                        }
                    }

                });
        downloadMgr
                .setOnDownloadUpdateListener(new DownloadManager.OnDownloadUpdateListener() {
                    @Override
                    public void onDownloadUpdate(DownloadManager mgr,
                                                 int percentage, int completeSize, int fileSize) {
                        // Only the text changes; the percentage comes straight from
                        // DownloadManager, so 42 shows the message ending in 42%.
                        if (progressDialog != null) {
                            progressDialog.setMessage("下载文件..."
                                    + percentage + "%");
                        }
                    }

                });

        downloadMgr
                .setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
                    @Override
                    public void onDownloadError(DownloadManager mgr,
                                                Exception ex) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // Alerts only for interactive downloads and only while an Activity is
                        // reachable; a silent failure is dropped after the dialog cleanup.
                        if (silentDownload == false) {
                            Activity act = getCurrentActivity();
                            if (act == null) {
                                return;
                            }
                            MessageDialogs.showAlert(act, "下载文件失败!"
                                    + "\n" + ex.getMessage());
                        }
                        // 清空资源
                        activityRef.clear();
                    }

                });

        // Interactive downloads reuse an open dialog or create one; if no Activity is available
        // the method returns before the transfer starts, so nothing is fetched.
        if (silentDownload == false) {
            if (progressDialog == null) {
                Activity act = getCurrentActivity();
                if (act == null) {
                    return;
                }
                progressDialog = MessageDialogs.createProgressDialog(
                        act, "下载文件...");
            }

            if (progressDialog != null)
                progressDialog.show();
        }

        // Starts the transfer; results arrive only through the three listeners registered above.
        downloadMgr.download(downPath, FilePath);
    }
    //endregion

    //region Config And UI
    private void saveAppConfig(JSONArray dataList, String downPath, boolean isGlobalData, int reloadFlag) {
        // A null or empty list returns before any sync time is read, so the stored time stays as
        // it was.
        if (dataList == null || dataList.length() == 0)
            return;

        int size = dataList.length();
        Log.d(uiContext.getAppName(), "updateConfig:" + size);
        // Only batches of two or more rows get an explicit transaction; a single row is written by
        // statements that each commit on their own.
        boolean hasTransaction = (size > 1);
        SQLiteStatement deleteStmt = null;
        SQLiteStatement insertStmt = null;

        // Global data is written under tenant -1 with its time read through the tenant-level
        // getter; per-tenant data uses DisplayUtils.tenantId.
        String tenantID = DisplayUtils.tenantId;
        Long newTime;
        if (isGlobalData) {
            // The new time is read before writing and saved only after the whole loop succeeds, so
            // a failed batch leaves the older time in place.
            newTime = settingsStore.getTenantBasicTime("lastconfigtime", downPath);
            tenantID = "-1";
        } else {
            newTime = settingsStore.getBasicTime("lastconfigtime", downPath);
        }
        //得到一个可写的数据库
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        if (hasTransaction){
            beginTransaction(db);
        }

        String tableName = "appconfig";
        // In temp-table mode rows land in a temporary table named by tmpTableName for this tenant
        // and are merged at the end instead of being replaced row by row.
        boolean isSyncData = DisplayUtils.useTempTable;
        if (isSyncData){
            tableName = tmpTableName(tableName, tenantID);
        }
        try {
            if (isSyncData){
                // Dropping first removes any table of the same name left behind on this connection
                // by an earlier run.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                String createTabSql = "CREATE TEMP TABLE " + tableName
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, TenantID INTEGER, Category VARCHAR, Code VARCHAR, Val VARCHAR, Desc VARCHAR)";
                db.execSQL(createTabSql);
            }
            // Both statements are compiled once and rebound per row; the delete always targets the
            // real appconfig table and is only executed in plain mode.
            deleteStmt = db.compileStatement("delete from appconfig Where TenantID = ? and Category=? and Code=?");
            insertStmt = db.compileStatement("insert into " + tableName + " (TenantID, Category, Code, Val, Desc) values (?, ?, ?, ?, ?)");
            // Reload flag 1 clears every row of this tenant first, which is why the per-row delete
            // below is skipped in that case.
            if (reloadFlag == 1){
                db.delete("appconfig", "TenantID = ?", new String[]{tenantID});
            }
            for (int i = 0; i < size; i++) {
                JSONObject data = dataList.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than aborting the batch.
                if (data == null) {
                    continue;
                }
                String category = data.optString("Category");
                String code = data.optString("Code");
                // Plain mode works as an upsert: delete the row with the same tenant, Category and
                // Code, then insert. Example: an incoming row with Category A and Code B replaces
                // that tenant's existing A/B row.
                if (!isSyncData && reloadFlag != 1){
                    deleteStmt.clearBindings();
                    deleteStmt.bindString(1, tenantID);
                    deleteStmt.bindString(2, category);
                    deleteStmt.bindString(3, code);
                    deleteStmt.execute();
                }
                insertStmt.clearBindings();
                String bindTenantID = tenantID;
                // In temp mode a row flagged IsDeleted=1 is stored with TenantID -99; the copy
                // step below filters with TenantID != -99, so that row never reaches appconfig
                // while its key is still in the temporary table for the step before it.
                if (isSyncData && data.optInt("IsDeleted") == 1){
                    bindTenantID = "-99";
                }
                insertStmt.bindString(1, bindTenantID);
                insertStmt.bindString(2, category);
                insertStmt.bindString(3, code);
                // optString yields an empty string for a missing key, so absent values are stored
                // as empty text, not NULL.
                insertStmt.bindString(4, data.optString("Val"));
                insertStmt.bindString(5, data.optString("Desc"));
                insertStmt.execute();
            }
            if (isSyncData){
                // Passes Category,Code as key columns with the tenant filter, then copies the
                // shared columns except _id while leaving out the -99 rows; both helpers come from
                // SqlSyncHelper.
                deleteByKeyJoin(db, tableName, "appconfig", "Category,Code", "TenantID = ?", new String[] { tenantID });
                copyCommonColumns(db, tableName, "appconfig", "_id", "TenantID != -99", null);
            }

            // Inside the try, so the time only advances when every row was written without an
            // exception.
            if (isGlobalData)
                settingsStore.saveGlobalBasicTime("lastconfigtime", newTime);
            else
                settingsStore.saveBasicTime("lastconfigtime", newTime);

            if (hasTransaction){
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            // Errors are logged and reported, not rethrown; setTransactionSuccessful is then
            // skipped, so a multi-row batch is not marked successful.
            Log.d(uiContext.getAppName(), "updateConfig " + e.getMessage());
            reportError("appconfig", downPath, e);
        } finally {
            // Cleanup always runs: end the transaction, close both statements, then drop the
            // temporary table.
            if (hasTransaction){
                endTransaction(db);
            }
            if (deleteStmt != null) {
                deleteStmt.close();
            }
            if (insertStmt != null) {
                insertStmt.close();
            }
            if (isSyncData){
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }

            // Per-tenant config refreshes DisplayUtils.idSeed from settingsStore after every call,
            // failed ones included.
            if (!isGlobalData)
                DisplayUtils.idSeed = settingsStore.getIdType();

        }
    }

    /**
     * Global variant: rows go under tenant -1 and the tenant-level time is updated.
     */
    public void updateAppConfigLocal(JSONArray dataList, String downPath, int reloadFlag) {
        saveAppConfig(dataList, downPath, true, reloadFlag);
    }

    /**
     * Per-tenant variant: rows go under DisplayUtils.tenantId and the per-user time is updated.
     */
    public void updateAppConfigRemote(JSONArray dataList, String downPath, int reloadFlag) {
        saveAppConfig(dataList, downPath, false, reloadFlag);
    }
    //endregion

    //region Basic Info
    private void markLogoDownloads(JSONArray dataList) {
        // Each logo whose Category and FileURL code appear in the batch is marked as pending by
        // setting its cached flag to 1.
        if (dataList != null && dataList.length() > 0) {
            for (int i = 0; i < dataList.length(); i++) {

                JSONObject jsonObj = dataList.optJSONObject(i);
                if (jsonObj == null) {
                    break;
                }
                if ("Logo/Developer".equals(jsonObj
                        .optString("Category"))
                        && "FileURL".equals(jsonObj.optString("Code"))) {
                    settingsStore.setCachedConfig("Down/Logo/Developer", "1");
                } else if ("Logo/Partner".equals(jsonObj
                        .optString("Category"))
                        && "FileURL".equals(jsonObj.optString("Code"))) {
                    settingsStore.setCachedConfig("Down/Logo/Partner", "1");
                } else if ("Logo/Icon".equals(jsonObj.optString("Category"))
                        && "FileURL".equals(jsonObj.optString("Code"))) {
                    settingsStore.setCachedConfig("Down/Logo/Icon", "1");
                }
            }
        }
        // Runs for all three logos even when the list is empty, so flags left at 1 by an earlier
        // failed download are retried here.
        downloadLogoIfNeeded("Down/Logo/Developer", "Logo/Developer", "FileURL");
        downloadLogoIfNeeded("Down/Logo/Partner", "Logo/Partner", "FileURL");
        downloadLogoIfNeeded("Down/Logo/Icon", "Logo/Icon", "FileURL");
    }

    /**
     * Public entry used after a config batch to start any logo downloads it requires.
     */
    public void updateLogos(JSONArray dataList) {
        markLogoDownloads(dataList);
    }

    private void saveBasicInfo(JSONArray dataList, String fileUrl,
                               boolean isGlobalData, int reloadFlag) {
        if (dataList == null || dataList.length() == 0)
            return;

        int size = dataList.length();
        Log.d(uiContext.getAppName(), "updateBasicInfo:" + size);
        // As in saveAppConfig, only batches of two or more rows run inside an explicit
        // transaction.
        boolean hasTransaction = (size > 1);

        SQLiteStatement deleteStmt = null;// 预编译语句
        SQLiteStatement insertStmt = null;
        String tenantID = DisplayUtils.tenantId;
        Long newTime;
        if (isGlobalData) {
            // Global basic info uses tenant -1 and the tenant-level time; the time is saved only
            // once every row is written.
            newTime = settingsStore.getTenantBasicTime("lastbasictime", fileUrl);
            tenantID = "-1";
        } else {
            newTime = settingsStore.getBasicTime("lastbasictime", fileUrl);
        }

        //得到一个可写的数据库
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (hasTransaction){
            beginTransaction(db);
        }

        String tableName = "basicinfo";
        // Same two modes as saveAppConfig: a temporary table merged at the end, or
        // delete-then-insert per row.
        boolean isSyncData = DisplayUtils.useTempTable;
        if (isSyncData){
            tableName = tmpTableName(tableName, tenantID);
        }
        try {
            if (isSyncData){
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                String createTabSql = "CREATE TEMP TABLE " + tableName
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
                        + "TenantID INTEGER, "
                        + "Enabled INTEGER, "
                        + "Category VARCHAR, "
                        + "Code VARCHAR, "
                        + "Name VARCHAR, "
                        + "SearchCode VARCHAR, "
                        + "Ord VARCHAR, "
                        + "Reserved1 VARCHAR, "
                        + "Reserved2 VARCHAR, "
                        + "PropCount INTEGER)";
                db.execSQL(createTabSql);
            }
            deleteStmt = db.compileStatement("delete from basicinfo Where TenantID = ? and Category=? and Code = ?");
            insertStmt = db.compileStatement("insert into " + tableName
                    + " (TenantID, Enabled, Category, Code, Name, Ord,"
                    + " Reserved1, Reserved2, PropCount, SearchCode) "
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // Reload flag 1 empties this tenant's basicinfo rows up front, so no per-row delete is
            // needed.
            if (reloadFlag == 1){
                db.delete("basicinfo", "TenantID = ?", new String[]{tenantID});
            }
            for (int i = 0; i < size; i++) {
                JSONObject data = dataList.optJSONObject(i);
                if (data == null) {
                    continue;
                }
                String code = data.optString("Code");
                String category = data.optString("Category");
                // Plain mode replaces the existing row with the same tenant, Category and Code.
                if (!isSyncData && reloadFlag != 1){
                    deleteStmt.clearBindings();
                    deleteStmt.bindString(1, tenantID);
                    deleteStmt.bindString(2, category);
                    deleteStmt.bindString(3, code);
                    deleteStmt.execute();
                }
                insertStmt.clearBindings();
                String bindTenantID = tenantID;
                // Rows flagged IsDeleted=1 get TenantID -99 so the final copy filter excludes
                // them.
                if (isSyncData && data.optInt("IsDeleted") == 1){
                    bindTenantID = "-99";
                }


                insertStmt.bindString(1, bindTenantID);
                // Enabled and PropCount are bound as integers; optInt gives 0 when the key is
                // absent.
                insertStmt.bindLong(2, data.optInt("Enabled"));
                insertStmt.bindString(3, category);
                insertStmt.bindString(4, code);
                insertStmt.bindString(5, data.optString("Name"));
                insertStmt.bindString(6, data.optString("Ord"));
                insertStmt.bindString(7, data.optString("Reserved1"));
                insertStmt.bindString(8, data.optString("Reserved2"));
                insertStmt.bindLong(9, data.optInt("PropCount"));

                // A missing SearchCode is derived from Name with ConvertUtils.getSPM, so every row
                // carries a search value.
                String searchCode = data.optString("SearchCode");
                if (StringUtils.isNullOrEmpty(searchCode)) {
                    searchCode = ConvertUtils.getSPM(data.optString("Name"));
                }
                insertStmt.bindString(10, searchCode);

                insertStmt.execute();
            }

            if (isSyncData){
                // Merge keyed on Category,Code for this tenant, then copy every shared column but
                // _id, skipping the -99 rows.
                deleteByKeyJoin(db, tableName, "basicinfo", "Category,Code", "TenantID = ?", new String[] { tenantID });
                copyCommonColumns(db, tableName, "basicinfo", "_id", "TenantID != -99", null);
            }

            // Reached only when every row was inserted, so the stored time never moves past a
            // failed batch.
            if (isGlobalData) {

                settingsStore.saveGlobalBasicTime("lastbasictime", newTime);
            } else {

                settingsStore.saveBasicTime("lastbasictime", newTime);
            }

            if (hasTransaction){
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.d(uiContext.getAppName(), "updateBasicInfo " + e.getMessage());
            reportError("basicinfo", fileUrl, e);
        } finally {
            // Same cleanup order as saveAppConfig; unlike it, idSeed is not refreshed here.
            if (hasTransaction){
                endTransaction(db);
            }
            if (deleteStmt != null) {
                deleteStmt.close();
            }
            if (insertStmt != null) {
                insertStmt.close();
            }
            if (isSyncData){
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
            }
        }
    }

    /**
     * Global variant writing under tenant -1.
     */
    public void updateBasicInfoLocal(JSONArray dataList, String downPath, int reloadFlag) {
        saveBasicInfo(dataList, downPath, true, reloadFlag);
    }

    /**
     * Per-tenant variant writing under DisplayUtils.tenantId.
     */
    public void updateBasicInfoRemote(JSONArray dataList, String downPath, int reloadFlag) {
        saveBasicInfo(dataList, downPath, false, reloadFlag);
    }
    //endregion

    //region Apk Updates
    private boolean isUrl(String url) {
        if (TextUtils.isEmpty(url) == false) {
            String path = url.toLowerCase(Locale.getDefault());
            return path.startsWith("http://") || path.startsWith("https://");
        }
        // an empty address is treated as already complete
        return true;
    }

    /**
     * 通讯包里有Logo下载地址的话,处理下,看是够要 重下!
     */
    private void downloadLogoIfNeeded(String key, String category, String location) {

        // Acts only when the flag is 1; 2 means a download is already running and 0 means nothing
        // is pending, so repeated calls don't start duplicate downloads.
        String diffFlag = settingsStore.getCachedConfig(key);
        if (!"1".equals(diffFlag)) {
            return;
        }
        String fileUrl = settingsStore
                .getGlobalValue(category, location, "");
        Log.d(uiContext.getAppName(), "Download " + fileUrl);
        // A value without a dot is not treated as a file address, for example a keyword that
        // applyLogoSetting recognises; the flag is reset to 0 and, for the icon, the setting is
        // applied at once.
        if (!TextUtils.isEmpty(fileUrl) && (fileUrl.indexOf(".") != -1)) {

            // Relative addresses are prefixed with the session's base URL before downloading.
            String downPath = resolveUrl(fileUrl);
            downloadConfigFile(key, downPath);
        } else {
            settingsStore.setCachedConfig(key, "0");
            if (key.equals("Down/Logo/Icon")) {
                applyLogoSetting();
            }
        }
    }

    /**
     * Returns a running download (2) to pending (1) so a later downloadLogoIfNeeded retries it;
     * any other value is left alone.
     */
    private void markDownloadFailed(String key) {
        if ("2".equals(settingsStore.getCachedConfig(key))) {
            settingsStore.setCachedConfig(key, "1");
        }
    }

    /**
     * Saves under the session's local path with the file name settingsStore derives from the
     * address; applyLogoSetting builds the same path, which is how the icon is found later.
     */
    public void downloadConfigFile(String key, String downPath) {
        String fileName = settingsStore.getFileName(downPath);
        downloadToFile(downPath, key, configStore.getLocalPath() + fileName);
    }

    public void downloadToFile(String downPath, final String key,
                               final String saveFile) {
        // Moves a pending flag to running before the transfer starts; a flag at 0 stays 0.
        if ("1".equals(settingsStore.getCachedConfig(key))) {
            settingsStore.setCachedConfig(key, "2");
        }
        // Built on the bridge handler's looper, so the listeners below are delivered on that
        // looper.
        DownloadManager downloadMgr = new DownloadManager(bridge.getHandler().getLooper());
        downloadMgr
                .setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {

                    @Override
                    public void onDownloadComplete(DownloadManager mgr,
                                                   Object response) {
                        final String localPath = (String) response;
                        File localFile = new File(localPath);
                        // No file at the reported path counts as a failure and returns the flag to
                        // pending.
                        if (!localFile.exists()) {
                            markDownloadFailed(key);
                            return;
                        }

                        File destFile = new File(saveFile);
                        // The existing target is removed first because File.renameTo may fail when
                        // the destination already exists.
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                        // Only a successful rename clears the flag to 0 and fires
                        // onLogoDownloaded; a failed rename leaves it for retry.
                        if (localFile.renameTo(new File(saveFile))) {
                            settingsStore.setCachedConfig(key, "0");
                            onLogoDownloaded(key,
                                    saveFile);
                        } else
                            markDownloadFailed(key);
                    }

                });

        downloadMgr
                .setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
                    @Override
                    public void onDownloadError(DownloadManager mgr,
                                                Exception ex) {
                        // A 404 or a FileNotFoundException means the file is absent on the server,
                        // so the flag goes to 0 and no retry happens; any other error returns it
                        // to 1 for a later attempt.
                        if (mgr.lastResponseCode == 404
                                || (ex != null && ex.toString().contains(
                                "FileNotFoundException")))
                            settingsStore.setCachedConfig(key, "0");
                        else
                            markDownloadFailed(key);
                    }

                });
        // Writing to a .tmp sibling keeps a partial download away from the final name until the
        // rename in the completion listener.
        downloadMgr.download(downPath, saveFile + ".tmp");
    }

    /**
     * An empty setting leaves the current icon configuration untouched.
     */
    public void applyLogoSetting() {
        String fileUrl = settingsStore
                .getGlobalValue("Logo/Icon", "FileURL", "");
        if (!TextUtils.isEmpty(fileUrl)) {
            // Each keyword, compared case-insensitively, clears the custom icon path and picks a
            // fixed iconType.
            if ("RaldeRel".equalsIgnoreCase(fileUrl)) {
                DisplayUtils.setCustomIconPath("");
                DisplayUtils.iconType = 1;
            } else if ("None".equalsIgnoreCase(fileUrl)) {
                DisplayUtils.setCustomIconPath("");
                DisplayUtils.iconType = 2;
            } else if ("About".equalsIgnoreCase(fileUrl)) {
                DisplayUtils.setCustomIconPath("");
                DisplayUtils.iconType = 0;
            } else {
                // Any other value is taken as a file address and mapped to the local copy saved by
                // downloadConfigFile.
                String fileName = settingsStore.getFileName(fileUrl);
                DisplayUtils.setCustomIconPath(configStore.getLocalPath() + fileName);
            }
        }
    }
    //endregion

    //region Events

    public String resolveUrl(String url) {
        // Example: with base URL B, "img/logo.png" becomes B followed by "img/logo.png"; an empty
        // string passes isUrl and comes back unchanged.
        if (isUrl(url)) {
            return url;
        }
        return configStore.getBaseUrl() + url;
    }

    /**
     * Adapter that lets the shared BaseSyncData sync logic use this object's progress dialog,
     * Activity and overridable hooks.
     */
    protected class UpdateBridge extends BaseSyncData {
        public UpdateBridge(BaseGlobal ctx) {
            super(ctx);
        }

        /**
         * 显示等待中的对话框
         **/
        @Override
        protected void showToast(String msg) {
            // Opens the shared progress dialog rather than a toast, adding one level to
            // dialogDepth.
            showProgressDialog(getCurrentActivity(), msg);
        }

        @Override
        protected boolean shouldLogSummary() {
            // True only when no progress dialog level is open and the parent's pendingCount is
            // below one.
            return dialogDepth < 1 && pendingCount < 1;
        }

        /**
         * 隐藏已显示的等待窗口
         **/
        @Override
        protected void hideLoading() {
            // Removes one dialog level; the dialog closes only when the count drops below one.
            hideProgress();
        }

        @Override
        protected void showError(String msg) {
            showMessage(getCurrentActivity(), msg);
        }

        @Override
        protected Activity getActivity() {
            return getCurrentActivity();

        }


        @Override
        protected String getPartLabel(int ctx) {
            return BaseDbUpdate.this.getPrompt(ctx);
        }

        /**
         * These forwarding overrides call the outer hooks, which do nothing unless a subclass
         * overrides them.
         */
        @Override
        protected void onRequestDone(int result, int transID, String message, RequestContext ctx) {
            BaseDbUpdate.this.onTransResult(result, transID, message, ctx);
        }

        @Override
        protected void onPartUpdated(int pID, TransDataResult response) {
            BaseDbUpdate.this.onDataResult(pID, response);
        }

        @Override
        protected void onPartRetry(int msgType, String message, RequestContext ctx) {
            BaseDbUpdate.this.onMessage(msgType, message, ctx);
        }

        @Override
        protected void showProgress(String message) {
            // Changes only the text of an already open dialog; with no dialog nothing is shown.
            BaseDbUpdate.this.updateProgressMessage(message);
        }
    }

    /**
     * Default label is empty; subclasses return text for the given id.
     */
    protected String getPrompt(int id) {
        return "";
    }

    protected void onTransResult(int result, int transId, String message,
                                 RequestContext ctx) {

    }

    protected void onDataResult(int pID, TransDataResult response) {

    }

    protected void onMessage(int msgType, String message, RequestContext ctx) {
    }

    /**
     * Null when the reference was never set, was cleared, or its Activity has been collected.
     */
    protected Activity getCurrentActivity() {
        if (activityRef != null)
            return activityRef.get();
        return null;
    }

    /**
     * Reacts only when the finishing Activity is the stored one; any other Activity finishing is
     * ignored.
     */
    public void onActivityFinishing(Activity activity) {
        if (getCurrentActivity() != activity)
            return;
        // The count is reset so later shows and hides start from zero after the screen goes away.
        dialogDepth = 0;
        activityRef.clear();
        if (progressDialog != null
                && activity == progressDialog.getContext()) {
            Log.d("BaseDbUpdate", "checkCtxFinishing curActivity");
            progressDialog.setOnDismissListener(null);
            progressDialog.dismiss();
            progressDialog = null;
        } else {
            Log.d("BaseDbUpdate", "checkCtxFinishing");
        }
    }

    /**
     * With a null Activity the message is silently dropped.
     */
    protected void showMessage(Activity act, String message) {
        if (act != null) {
            MessageDialogs.showAlert(act, message);
        }
    }

    /**
     * Only the icon key re-applies the icon setting; other logos just remain at their saved path.
     */
    public void onLogoDownloaded(String key, String fileName) {
        if (key.equals("Down/Logo/Icon")) {
            applyLogoSetting();
        }
    }

    /**
     * 应用升级
     *
     * @param hndMsgData 更新提示的内容
     **/
    public void showUpdateDialog(Activity act, JSONArray hndMsgData, boolean isSilent) {
        // Only the first entry of the array is used as the version record.
        if (hndMsgData == null || hndMsgData.length() == 0)
            return;
        JSONObject verData = hndMsgData.optJSONObject(0);
        // A relative DownloadPath is completed with the session's base URL.
        downloadPath = verData.optString("DownloadPath");
        if (!isUrl(downloadPath))
            downloadPath = configStore.getBaseUrl() + downloadPath;
        // Stored before the dialog so downloadApk, started from a button, can find the Activity
        // for its progress dialog.
        activityRef = new WeakReference<Activity>(act);
        memo = ConvertUtils.replaceNewline(verData.optString("Memo"));

        String title = "发现新版本" + verData.optString("Version") + "."
                + verData.optString("Build") + ",是否更新?";
        silentDownload = isSilent;
        final boolean forceUpdate = "1".equals(verData
                .optString("ForceUpdate"));
        // Release notes are cached under VerBuild plus the build number, so build 120 gives the
        // key VerBuild120.
        settingsStore.setCachedConfig("VerBuild" + verData.optString("Build"), memo);
        if (forceUpdate) {
            title = "发现新版本" + verData.optString("Version") + "."
                    + verData.optString("Build") + ",更新后才能使用！";
        }
        // A forced update offers only the update button and its cancel sends the message with text
        // "exit"; the optional dialog sends an empty text on decline or cancel.
        if (forceUpdate) {
            AlertDialog dialog = new AlertDialog.Builder(act).setTitle(title)
                    .setMessage(memo)
                    .setIcon(DisplayUtils.getDefaultIcon(act))
                    .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Records when the update was accepted before starting the download.
                            settingsStore.saveGlobalTime("Basic", "lastapptime", DisplayUtils.currentTimeMillis());
                            downloadApk(downloadPath, silentDownload);
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Dropping the reference here means later dialog helpers find no
                            // Activity until one is stored again.
                            activityRef = null;
                            HndMsgData message = new HndMsgData(28, "LoginUpdate", "exit");//退出程序
                            msgSender.send(message);
                            dialogInterface.dismiss();
                        }
                    }).create();
            dialog.show();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(act).setTitle(title)
                    .setMessage(memo)
                    .setIcon(DisplayUtils.getDefaultIcon(act))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {

                            settingsStore.saveGlobalTime("Basic", "lastapptime", DisplayUtils.currentTimeMillis());

                            downloadApk(downloadPath, silentDownload);
                            dialog.dismiss();
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            activityRef = null;
                            HndMsgData message = new HndMsgData(28, "LoginUpdate", "");
                            msgSender.send(message);
                            dialog.dismiss();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            activityRef = null;
                            HndMsgData message = new HndMsgData(28, "LoginUpdate", "");
                            msgSender.send(message);
                            dialogInterface.dismiss();
                        }
                    }).create();
            dialog.show();
        }
    }
    //endregion

    //region Data Cleanup
    private void clearLocalCache() {
        // Relies on the Activity stored by confirmClearCache; without one no dialog appears and
        // nothing is cleared.
        final Activity act = getCurrentActivity();
        if (act == null)
            return;
        //region 重新登录重新下载
        AlertDialog dialog = new AlertDialog.Builder(act).setTitle("选择")
                .setMessage("清空本地缓存,下次登录重新下载.是否确定?")
                .setIcon(DisplayUtils.getDefaultIcon(act))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Clears through the subclass's resetSession, reindexes the writable
                        // database, then asks the user to restart; confirming that prompt ends the
                        // process.
                        resetSession();
                        dbHelper
                                .reIndex(dbHelper
                                        .getWritableDatabase());
                        MessageDialogs.showPrompt(act,
                                "提示",
                                "数据已清空,请先退出程序重新进入!",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        uiContext.exitProcess();
                                        dialog.dismiss();
                                    }
                                });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
        //endregion
    }

    /**
     * Subclass step that wipes the locally stored session data; its result is not checked by
     * clearLocalCache.
     */
    public abstract boolean resetSession();

    /**
     * Subclass check used to demand an extra confirmation before wiping data.
     */
    public abstract boolean hasUnsyncedChanges();

    public void confirmClearCache(Activity act) {
        // Must be stored before clearLocalCache runs, since that method reads the Activity from
        // this reference.
        activityRef = new WeakReference<Activity>(act);
        // With unsynced changes the user confirms twice: once here and once in clearLocalCache.
        if (hasUnsyncedChanges()){
            AlertDialog dialog = new AlertDialog.Builder(act).setTitle("选择")
                    .setMessage("本地有修改的数据未同步，确认清空吗?")
                    .setIcon(DisplayUtils.getDefaultIcon(act))
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            clearLocalCache();
                            dialog.dismiss();
                        }

                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        }
        else
            clearLocalCache();
    }
    //endregion

    //region Progress UI
    protected void showProgressDialog(Activity act, String message) {
        // A null Activity shows nothing and leaves dialogDepth unchanged.
        if (act != null) {
            // Each call counts one level and replaces any open dialog with a new one carrying the
            // latest message.
            dialogDepth++;
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (act == null)
                return;
            progressDialog = MessageDialogs.createProgressDialog(act, message);
            if (progressDialog != null)
                progressDialog.show();
        }
    }

    protected void hideProgress() {
        // Example: two shows then one hide leave the count at 1 and the dialog open; the second
        // hide reaches 0 and closes it, and the count is pinned to 0.
        dialogDepth--;
        if (progressDialog != null && dialogDepth < 1) {
            progressDialog.dismiss();
            progressDialog = null;
            dialogDepth = 0;
        }
    }

    public SheetRepository getCacheHelper() {
        return cacheHelper;

    }

    protected void updateProgressMessage(String message) {
        // Does nothing when no dialog is open.
        if (progressDialog != null) {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }
    //endregion

    //region Others
    /**
     * 更新下载任务
     */
    public void updateDownloadTask(String taskID, int status, long fileSize,
                                   long completeSize, String errMsg) {
        // All values are bound as strings and the update is limited to the current tenant's row
        // with the given ID; a missing row changes nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(
                "update FileDownTask Set Status = ?, FileSize = ?, CompleteSize=?, ErrMsg=?  Where TenantID = ? and ID = ?",
                new String[]{Integer.toString(status),
                        Long.toString(fileSize), Long.toString(completeSize),
                        errMsg, DisplayUtils.tenantId, taskID});
    }

    /**
     * 更新下载任务的已完成大小
     */
    public void updateCompleteSize(String taskID, long completeSize) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Updates progress only, leaving Status, FileSize and ErrMsg as they were.
        db.execSQL(
                "update FileDownTask Set CompleteSize=?  Where TenantID = ? and ID = ?",
                new String[]{Long.toString(completeSize),
                        DisplayUtils.tenantId, taskID});
    }

    public void saveServer(String name, String url, String url2) {
        // Deletes by Name across all tenants, then inserts the entry as global with TenantID -1,
        // so each name ends up with exactly one row.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from svrlist Where Name = ? ", new String[]{name});
        db.execSQL("insert into svrlist(TenantID, Name, URL, URL2) values(-1,?,?,?)",
                new String[]{name, url, url2});
    }

    public void exportSettingsToFile() {
        // The export file sits in the cache path, named after the app code, and any previous copy
        // is deleted first.
        String cfgName = uiContext.getCachePath() + uiContext.getAppCode() + "_Setting.cfg";
        File cfgFile = new File(cfgName);
        if (cfgFile.exists()) {
            cfgFile.delete();
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        StringBuilder sb = new StringBuilder();
        sb.append("{\"Setting\":[");
        String sep = "";
        // Rows whose first column is empty are skipped; every other row becomes one JSON object
        // keyed by column name with values passed through ConvertUtils.str2Json.
        Cursor cursor = db.rawQuery("SELECT * FROM config", null);
        String[] colNames = cursor.getColumnNames();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String value = cursor.getString(0);
            if (TextUtils.isEmpty(value)) {
                cursor.moveToNext();
                continue;
            }
            // sep starts empty and becomes a comma after the first object, so two rows give
            // {"Setting":[{...},{...}] with no trailing comma.
            sb.append(sep).append("{");
            for (int i = 0; i < colNames.length; i++) {
                sb.append((i == 0 ? "" : ",")).append("\"").append(colNames[i]).append("\":").append(ConvertUtils.str2Json(cursor.getString(i)));
            }
            sb.append("}");
            sep = ",";
            //将游标移动到下一行
            cursor.moveToNext();
        }
        cursor.close();

        sb.append("]");

        // Server rows are exported the same way but without the empty-first-column skip.
        sb.append(",\"SvrList\":[");
        sep = "";
        Cursor cursor2 = db.rawQuery("SELECT * FROM svrlist", null);
        String[] colNames2 = cursor2.getColumnNames();
        cursor2.moveToFirst();
        while (!cursor2.isAfterLast()) {
            sb.append(sep).append("{");
            for (int i = 0; i < colNames2.length; i++) {
                sb.append((i == 0 ? "" : ",")).append("\"").append(colNames2[i]).append("\":").append(ConvertUtils.str2Json(cursor2.getString(i)));
            }
            sb.append("}");
            sep = ",";
            //将游标移动到下一行
            cursor2.moveToNext();
        }


        cursor2.close();

        // Closes the array and the outer object, giving {"Setting":[...],"SvrList":[...]}.
        sb.append("]").append("}");

        try {
            FileOutputStream fout = new FileOutputStream(new File(cfgName));
            // The whole JSON text is Base64-encoded before writing, so the .cfg file does not hold
            // plain JSON.
            byte[] bytes = Base64Coder.encodeString(sb.toString()).getBytes();
            fout.write(bytes);
            fout.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    //endregion

}
