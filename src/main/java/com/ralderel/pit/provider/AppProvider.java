package com.ralderel.pit.provider;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.ralderel.dp.helper.EmotionHelper;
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
        return appGlobal.getThemeIds(activity);
    }

    @Override
    public String getServerUrl() {
        return "Patient";
    }

    @Override
    public String getAppName() {
        return appGlobal.getTransService().getTag();
    }

    @Override
    public String getVersionName() {
        return appGlobal.getTransService().getVersionName();
    }

    @Override
    public String getChannelId() {
        return ThemeHelper.channelId;
    }

    @Override
    public String getDeviceId() {
        return appGlobal.getDeviceId();
    }

    @Override
    public String getSignKey() {
        return EmotionHelper.buildSignKey(appGlobal, appGlobal.getAppCode());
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
        return appGlobal.getDbHelper();
    }

    @Override
    public Application getApplication() {
        return appGlobal;
    }

    @Override
    public SmsManager getUserSession() {
        return new NetworkClient(appGlobal);
    }

    @Override
    public boolean isDebug() {
        return appGlobal.isDebug();
    }

    @Override
    public RemoteService getRemoteService() {
        return new WebUrlProvider(appGlobal);
    }
}
