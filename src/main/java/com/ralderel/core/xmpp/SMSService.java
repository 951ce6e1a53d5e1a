package com.ralderel.core.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the XmppManager for start requests: "com.ralderel.sms.action.Setting" applies host, port and
 * login, "com.ralderel.sms.action.CONNECT" and "com.ralderel.sms.action.DISCONNECT" change the state.
 * The service looper carries the manager's reconnect handler; connect and disconnect block, so they
 * run in order on a worker thread instead.
 */
public class SMSService extends Service {

    private static Looper sServiceLooper = null;
    private static XmppManager sXmppMgr = null;
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    public static Looper getServiceLooper() {
        return sServiceLooper;
    }

    public static XmppManager getXmppMgr() {
        return sXmppMgr;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The looper is made once per process, because the manager's handler stays bound to it.
        if (sServiceLooper == null) {
            HandlerThread thread = new HandlerThread("RaldeRelSMS.Service");
            thread.start();
            sServiceLooper = thread.getLooper();
        }
        sXmppMgr = XmppManager.getInstance(this, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent == null ? null : intent.getAction();
        if ("com.ralderel.sms.action.Setting".equals(action)) {
            sXmppMgr.setHostPort(intent.getStringExtra("XMPP_HOST"), intent.getIntExtra("XMPP_PORT", 5222));
            sXmppMgr.setLoginUser(intent.getStringExtra("XMPP_USERNAME"), intent.getStringExtra("XMPP_PASSWORD"),
                    intent.getStringExtra("XMPP_RESOUCE"));
            if (intent.getBooleanExtra("XMPP_AUTOLOGIN", false)) {
                sXmppMgr.setEnabledReconnect(true);
                requestState(XmppManager.CONNECTED);
            }
        } else if ("com.ralderel.sms.action.CONNECT".equals(action)) {
            requestState(XmppManager.CONNECTED);
        } else if ("com.ralderel.sms.action.DISCONNECT".equals(action)) {
            requestState(XmppManager.DISCONNECTED);
        }
        return START_NOT_STICKY;
    }

    private void requestState(final int _status) {
        sWorker.execute(new Runnable() {
            public void run() {
                sXmppMgr.xmppRequestStateChange(_status);
            }
        });
    }
}
