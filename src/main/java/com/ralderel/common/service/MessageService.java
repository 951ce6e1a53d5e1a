/*
 * A background service that starts a repeating AppTimer, chosen by the "Invoke" extra. With
 * AppStart it starts the timer at once. With BootStart it first runs the application's data
 * initialization in an AsyncTask, and starts the timer only if that returns 1. Each tick sends a
 * keep-alive through the application object while a user is logged in. onDestroy cancels the
 * timer.
 */
package com.ralderel.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.util.AppTimer;

public class MessageService extends Service {

    private AppTimer msgTimer = null;

    private BaseGlobal app = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application object must be a BaseGlobal, or this cast throws.
        app = (BaseGlobal) this.getApplication();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(app.getAppCode(), "cancelMsgSvr");
        if (msgTimer != null)
            msgTimer.cancel();
        msgTimer = null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // If the extra is missing, mode stays empty, but onInitData is still called.
        String mode = "";
        if (intent != null) {
            if (intent.hasExtra("Invoke")) {
                mode = intent.getStringExtra("Invoke");
            }
            app.onInitData(mode);

            // With the preference set to "1", a started sync keeps the service running; a failed one
            // stops it.
            if ("BootStart".equals(mode)) {
                // A boot sync starts only when the cached preference is exactly "1" and
                // triggerSync succeeds.
                if ("1".equals(app.getDatabase().getCachedConfig("boot_start_msgsvr"))) {
                    if (this.triggerSync(true))
                        return;
                    stopSelf();
                    return;
                }
            } else if ("AppStart".equals(mode)) {
                // AppStart returns in both cases, leaving the service running.
                if (this.triggerSync(false))
                    return;
                return;
            }
        }

        // Reached when the intent is null, the mode is unknown, or BootStart runs without the
        // preference set to "1".
        stopSelf();
    }

    /**
     * 开始启动Timer
     */
    private void startTimer() {
        Log.d(app.getAppCode(), "startMsgSvr");
        // This flag is cleared again by MessageSyncTask when initialization does not return 1.
        app.setExitingApp(true);

        String intervalString = app.getDatabase().getValueOrDefault("down_msg_interval", "30");
        // The value is in minutes, with a floor of 5. For example, "30" becomes 1,800,000 ms
        // below. Text that is not a number throws NumberFormatException. Values above 35791
        // overflow the int product.
        int interval = Math.max(5, Integer.parseInt(intervalString));

        // The old timer is cancelled so that only one timer runs.
        if (msgTimer != null) {
            msgTimer.cancel();
            msgTimer = null;
        }

        msgTimer = new AppTimer(interval * 60 * 1000, 60000L, AppTimer.CATEGORY_ALARMWAKEUP, this, "msgsvr" + app.getAppCode()) {
            @Override
            public void onTick() {
                if (app.getUserSession().getUser() != null) {
                    app.tickKeepAlive();
                }
            }
        };
        msgTimer.start();
    }

    /**
     * @param bootSync        是否启动同步
     * @return true:启动任务完成;false:任务启动失败
     */
    private boolean triggerSync(boolean bootSync) {
        boolean retVal = false;
        // The timer is cancelled on both paths. A boot sync outside debug mode leaves no timer and
        // returns false.
        if (msgTimer != null)
            msgTimer.cancel();

        if (bootSync) {
            if (app.isDebugMode()) {
                new MessageSyncTask().execute(0);
                retVal = true;
            }
        } else {
            startTimer();
            retVal = true;
        }

        return retVal;
    }

    private class MessageSyncTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            return app.initializeData();
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The Integer is unboxed; only a result of 1 starts the timer.
            if (result == 1) {
                startTimer();
            } else {
                app.setExitingApp(false); // 无法启动同步服务
            }
        }

    }
}
