/*
 * Contract for app-wide values: identity strings, theme ids, the default icon, the SQLite helper,
 * the Application, the server URL and sign key, and the session, data-access and server API
 * objects.
 */
package com.ralderel.dp.spi;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.ralderel.dp.notify.SmsManager;

public interface AppEnvironment {
    String getAppKey();

    int[] getThemeIds(Activity activity);

    boolean isDebug();

    String getAppName();

    String getChannelId();

    Drawable getDefaultIcon();

    String getDeviceId();

    String getVersionName();

    SQLiteOpenHelper getDatabase();

    Application getApplication();

    String getServerUrl();

    SmsManager getUserSession();

    DataAccess getAppTheme();

    ServerApi getConfig();

    String getSignKey();
}
