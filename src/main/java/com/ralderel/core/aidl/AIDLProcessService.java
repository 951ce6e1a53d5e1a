/*
 * Bound service that exposes an IAIDLService binder and forwards client calls to the process-wide
 * AIDLProcessUtils singleton: transData goes to its IReceiveProcess, and callback registration
 * goes to its callback list. When AIDLProcessUtils.init has not run, transData returns null and
 * registrations are ignored. The lifecycle overrides only add debug logging.
 */
package com.ralderel.core.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AIDLProcessService extends Service {

    /**
     * Subclasses can override this to supply a different utils instance.
     */
    protected AIDLProcessUtils getProcessUtils() {
        return AIDLProcessUtils.getInstance();
    }

    protected IReceiveProcess getProcess() {
        AIDLProcessUtils ipRealizeUtils = getProcessUtils();
        return ipRealizeUtils == null ? null : ipRealizeUtils.getProcess();
    }

    /**
     * One binder per service instance, returned for every bind. When called from another process
     * its methods run on binder threads, so they can run concurrently.
     */
    private final IAIDLService.Stub mStubBind = new IAIDLService.Stub() {
        @Override
        public void unRegisterCallBack(IAIDLCallBack iaidlCallBack) {
            debugText("AIDLProcessService", "unRegisterCallBack AIDLProcessService");
            AIDLProcessUtils ipRealizeUtils = getProcessUtils();
            if (ipRealizeUtils != null) {
                ipRealizeUtils.removeCallBack(iaidlCallBack);
            }
        }

        @Override
        public void registerCallBack(IAIDLCallBack iaidlCallBack) {
            debugText("AIDLProcessService", "registerCallBack AIDLProcessService");
            AIDLProcessUtils ipRealizeUtils = getProcessUtils();
            if (ipRealizeUtils != null) {
                ipRealizeUtils.addCallBack(iaidlCallBack);
            }

        }

        @Override
        public String transData(String name, String bizCode, String dataJson) {

            IReceiveProcess irpn = getProcess();
            return irpn == null ? null : irpn.process(name, bizCode, dataJson);
        }
    };

    protected void debugText(String tag, String value) {

        Log.d(tag, value);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        debugText("AIDLProcessService", "new AIDLProcessService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        debugText("AIDLProcessService", "onBind AIDLProcessService");
        return mStubBind;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returns the Service default of false, so the system does not call onRebind for later
        // binds.
        debugText("AIDLProcessService", "onUnbind AIDLProcessService");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        debugText("AIDLProcessService", "onRebind AIDLProcessService");
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        debugText("AIDLProcessService", "Destroy AIDLProcessService");

    }

}
