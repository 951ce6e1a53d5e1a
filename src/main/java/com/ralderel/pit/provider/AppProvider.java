/*
 * Adapts AppGlobal to the AppEnvironment and DatabaseProvider interfaces by passing each getter on
 * to AppGlobal, its user session or a helper. getConfig, getRemoteService, getAppTheme and
 * getUserSession each build a new wrapper object on every call. getServerUrl returns the constant
 * "Patient". getAppName returns the session's user code, getVersionName returns its user name and
 * isDebug returns the login state.
 */
package com.ralderel.pit.provider;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.media.AndroidUtils;
import com.ralderel.dp.notify.SmsManager;
import com.ralderel.dp.spi.AppEnvironment;
import com.ralderel.dp.spi.DataAccess;
import com.ralderel.dp.spi.ServerApi;
import com.ralderel.drug.data.DatabaseProvider;
import com.ralderel.drug.data.RemoteService;
import com.ralderel.net.NetworkClient;
import com.ralderel.pit.AppGlobal;
import com.ralderel.media2.ThemeHelper;

public class AppProvider implements AppEnvironment, DatabaseProvider {
    private AppGlobal appGlobal;

    public AppProvider(AppGlobal appGlobal) {
        this.appGlobal = appGlobal;
    }

    @Override
    public String getAppKey() {
        return appGlobal.getAppCode();
    }

    @Override
    public int[] getThemeIds(Activity activity) {
        // Returns AppGlobal's screen-size array for the given activity.
        return appGlobal.getScreenSize(activity);
    }

    @Override
    public String getServerUrl() {
        return "Patient";
    }

    @Override
    public String getAppName() {
        return appGlobal.getUserSession2().getUserCode();
    }

    @Override
    public String getVersionName() {
        return appGlobal.getUserSession2().getUserName();
    }

    @Override
    public String getChannelId() {
        return DisplayUtils.tenantId;
    }

    @Override
    public String getDeviceId() {
        return appGlobal.getDeviceKey();
    }

    @Override
    public String getSignKey() {
        // Returns the app's storage directory for its app code.
        return AndroidUtils.getStorageDir(appGlobal, appGlobal.getAppCode());
    }

    @Override
    public ServerApi getConfig() {
        return new WebUrlProvider(appGlobal);
    }

    @Override
    public DataAccess getAppTheme() {
        return new DataStore(appGlobal);
    }

    @Override
    public Drawable getDefaultIcon() {
        return ThemeHelper.getDefaultIcon(appGlobal);
    }

    @Override
    public SQLiteOpenHelper getDatabase() {
        // The task service is the SQLiteOpenHelper handed to the data layer.
        return appGlobal.getTaskService();
    }

    @Override
    public Application getApplication() {
        return appGlobal;
    }

    @Override
    public SmsManager getUserSession() {
        // Wraps AppGlobal in a new NetworkClient on each call.
        return new NetworkClient(appGlobal);
    }

    @Override
    public boolean isDebug() {
        return appGlobal.isLoggedIn();
    }

    @Override
    public RemoteService getRemoteService() {
        return new WebUrlProvider(appGlobal);
    }
}
