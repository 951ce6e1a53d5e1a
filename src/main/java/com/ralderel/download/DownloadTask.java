/*
 * Downloads a batch of resources and reports once, through CompletionCallback, after every
 * resource has loaded or failed. Pending entries map a resource id to its key, and start calls
 * downloadResource for each one. downloadResource checks a per-resource flag in the record store,
 * fetches the file named in the record when the flag is "1", and files the id into loadedItems or
 * failedItems. Each outcome posts an empty message to handler, whose handleMessage calls
 * notifyIfDone, and that method compares counts to decide completion.
 */
package com.ralderel.download;

import android.os.Handler;
import android.os.Message;

import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media.DataCache;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.FileHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.service.PitTransService;

import java.util.Map;

/**
 * 异步下载辅助类
 * 同时下载多个文件，全部结束后回调下载结果
 */
public class DownloadTask {
    private String ownerId;
    /**
     * Resource id to resource key, copied from the caller's map; the loaded and failed maps use
     * the same layout.
     */
    private Map<String, String> pendingItems = null;
    private Map<String, String> loadedItems = null;
    private Map<String, String> failedItems = null;
    private CompletionCallback callback;
    private PitTransService pathConfig;
    private HospitalDataAccess recordStore;
    private boolean encrypted;
    /**
     * Set once the callback has fired, so further messages never deliver it a second time.
     */
    private boolean finished;
    private AppGlobal appGlobal;
    /**
     * Created with the constructing thread's looper, so the task must be built on a thread that
     * has one; every completion check runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            notifyIfDone();
        }
    };

    private DownloadTask(AppGlobal appGlobal, String ownerId, Map<String, String> pendingMap, boolean encrypted) {
        this.appGlobal = appGlobal;
        this.encrypted = encrypted;
        this.ownerId = ownerId;
        this.pathConfig = appGlobal.getUserSession2();
        this.recordStore = appGlobal.getPrefStore();
        pendingItems = DataCache.newMap();
        loadedItems = DataCache.newMap();
        failedItems = DataCache.newMap();
        pendingItems.putAll(pendingMap);
    }

    public static DownloadTask create(AppGlobal appGlobal, String userToken, Map<String, String> pendingMap) {
        return DownloadTask.create(appGlobal, userToken, pendingMap, true);
    }

    public static DownloadTask create(AppGlobal appGlobal, String userToken, Map<String, String> pendingMap, boolean encrypted) {
        return new DownloadTask(appGlobal, userToken, pendingMap, encrypted);
    }

    private void downloadResource(final String resourceKey, final String resourceId) {
        // The flag defaults to "1" when absent; encrypted selects the config store, otherwise the
        // tenant store.
        String flag = encrypted ? recordStore.getConfigValue(resourceKey, resourceId, "1") : recordStore.getTenantConfigValue(resourceKey, resourceId, "1");
        // Only "1" triggers a download; any other value counts the resource as loaded without
        // fetching it.
        if ("1".equals(flag)) {
            String base = appGlobal.getUserSession2().getFileServerUrl();
            // An empty file name from the record fails the resource immediately.
            String imgName = recordStore.getBasicInfoField(resourceKey, resourceId, "Reserved2", "-1", "");
            if (!StringUtils.isNullOrEmpty(imgName)) {
                String savePath = pathConfig.getFileRootPath() + imgName;
                // The local path depends on encrypted, using keepFileName when true and
                // toHtmlDefault when false; any file already there is deleted first.
                String bPath = encrypted ? AppTextUtils.keepFileName(savePath) : AppTextUtils.toHtmlDefault(savePath);
                FileHelper.deleteFile(bPath);
                AppLog.logDebug("Download " + imgName);
                // Plain concatenation, with no separator inserted between the server URL and the
                // file name.
                String url = base + imgName;
                DownloadManager down = new DownloadManager();
                FileHelper.checkFilePath(bPath);
                down.download(url, bPath);
                down.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
                    @Override
                    public void onDownloadComplete(DownloadManager sender, Object info) {
                        // On success the resource flag becomes "0", so a later run skips it, and
                        // the owner's flag becomes "1"; the store written follows encrypted, as
                        // when reading.
                        loadedItems.put(resourceId, resourceKey);
                        if (encrypted) {
                            recordStore.putConfig(resourceKey, resourceId, "0");
                            if (!StringUtils.isNullOrEmpty(ownerId))
                                recordStore.putConfig(resourceKey, ownerId, "1");
                        } else {
                            recordStore.putTenantConfig(resourceKey, resourceId, "0");
                            if (!StringUtils.isNullOrEmpty(ownerId))
                                recordStore.putTenantConfig(resourceKey, ownerId, "1");
                        }
                        handler.sendEmptyMessage(0);
                    }
                });
                down.setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
                    @Override
                    public void onDownloadError(DownloadManager sender, Exception error) {
                        failedItems.put(resourceId, resourceKey);
                        handler.sendEmptyMessage(0);
                    }
                });
            } else {
                failedItems.put(resourceId, resourceKey);
                handler.sendEmptyMessage(0);
            }
        } else {
            loadedItems.put(resourceId, resourceKey);
            handler.sendEmptyMessage(0);
        }
    }

    private synchronized void notifyIfDone() {
        if (!finished) {
            // An empty batch completes at once with both maps empty.
            if (pendingItems == null || pendingItems.size() == 0) {
                finished = true;
                if (callback != null)
                    callback.onComplete(loadedItems, failedItems);
            } else {
                // Done when the counts meet; for example, 3 pending with 2 loaded and 1 failed
                // gives 3 == 3 and fires the callback.
                if (failedItems.size() + loadedItems.size() == pendingItems.size()) {
                    finished = true;
                    if (callback != null)
                        callback.onComplete(loadedItems, failedItems);
                }
            }
        }
    }

    /**
     * Returns this for chaining; the callback is read when notifyIfDone runs, not when start is
     * called.
     */
    public DownloadTask setCallback(CompletionCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        if (pendingItems == null || pendingItems.isEmpty()) {
            // Even an empty batch goes through the handler, so its callback arrives asynchronously
            // like that of a real batch.
            handler.sendEmptyMessage(0);
        } else {
            for (String key : pendingItems.keySet()) {
                // Passes the map value as the key and the map key as the id, matching
                // downloadResource's parameter order.
                downloadResource(pendingItems.get(key), key);
            }
        }
    }

    /**
     * Receives the task's own loaded and failed maps, keyed by resource id with the resource key
     * as value.
     */
    public interface CompletionCallback {
        void onComplete(Map<String, String> loaded, Map<String, String> failed);
    }
}
