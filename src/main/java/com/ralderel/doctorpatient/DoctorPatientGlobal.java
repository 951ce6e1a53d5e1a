/*
 * Process-wide holder built once from an AppEnvironment by init and read through getInstance,
 * which throws until init has run. Service objects are created on first request, each given this
 * holder, and then reused; the session is taken from the config once. Each string getter forwards
 * to one config accessor, several of which have names unlike the getter's.
 */
package com.ralderel.doctorpatient;

import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.drawable.Drawable;

import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.FilePaths;
import com.ralderel.dp.diagqa.QaRepository;
import com.ralderel.dp.diagqa.SyncQueries;
import com.ralderel.dp.notify.SmsManager;
import com.ralderel.dp.spi.AppEnvironment;

/**
 * APP Global Data Object
 */
public class DoctorPatientGlobal {
    private static DoctorPatientGlobal instance = null;

    public static DoctorPatientGlobal getInstance() {
        // Throws rather than returning null, so callers can count on a non-null result.
        if (instance == null)
            throw new ExceptionInInitializerError("DPGlobal not init");
        return instance;
    }

    /**
     * Only the first call takes effect and later configs are ignored; the second null check inside
     * the lock stops two threads that both saw null from each building an instance.
     */
    public static void init(AppEnvironment config) {
        if (instance == null) {
            synchronized (DoctorPatientGlobal.class) {
                if (instance == null) {
                    instance = new DoctorPatientGlobal(config);
                }
            }
        }
    }

    private SmsManager session;
    private AppEnvironment config;
    private SyncQueries helper;
    protected FilePaths mainService;
    protected DiagQADataSync userService;
    protected QaRepository listService;

    public FilePaths getMainService() {
        // Created with this holder on first use and cached; the other service getters and
        // getHelper follow the same pattern.
        if (mainService == null) {
            mainService = new FilePaths(this);
        }
        return mainService;
    }

    public DiagQADataSync getUserService() {
        if (userService == null) {
            userService = new DiagQADataSync(this);
        }
        return userService;
    }

    public QaRepository getListService() {
        if (listService == null) {
            listService = new QaRepository(this);
        }
        return listService;
    }

    private DoctorPatientGlobal(AppEnvironment config) {
        this.config = config;
    }

    public AppEnvironment getConfig() {
        return config;
    }

    public SmsManager getSession() {
        if (session == null) {
            // Taken from the config once; later calls return the cached object even if the config
            // would now give a different one.
            session = config.getUserSession();
        }
        return session;
    }

    public SyncQueries getHelper() {
        if (helper == null) {
            helper = new SyncQueries(this);
        }
        return helper;
    }

    public Drawable getDefaultIcon() {
        return config.getDefaultIcon();
    }

    public String getBasePath() {
        // Returns the same config value as getSessionKey.
        return config.getDeviceId();
    }

    public String getRole() {
        return getConfig().getServerUrl();
    }

    public String getOppositeRole() {
        // Exactly "Doctor" maps to "Patient"; any other value, null included, maps to "Doctor".
        return "Doctor".equals(getRole()) ? "Patient" : "Doctor";
    }

    public String getUserName() {
        return getConfig().getAppName();
    }

    public String getUserCode() {
        return getConfig().getVersionName();
    }

    public String getAccount() {
        return getConfig().getSignKey();
    }

    public SQLiteOpenHelper getDatabaseHelper() {
        return getConfig().getDatabase();
    }

    public String getDeviceId() {
        return getConfig().getChannelId();
    }

    public String getToken() {
        return getConfig().getAppKey();
    }

    public String getSessionKey() {
        return getConfig().getDeviceId();
    }

    public boolean isLoggedIn() {
        // Reads the config's debug flag.
        return getConfig().isDebug();
    }
}
