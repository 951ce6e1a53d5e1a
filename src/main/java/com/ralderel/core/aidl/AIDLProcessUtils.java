/*
 * Process-wide singleton holding the IReceiveProcess that answers incoming requests, plus the list
 * of client callbacks. init must run with a non-null process before getInstance returns anything
 * but null, and later init calls keep the first process. The callback list is guarded by its own
 * monitor, and callBackEvent invokes the callbacks on a snapshot, outside that lock.
 */
package com.ralderel.core.aidl;

import android.os.RemoteException;

import java.util.ArrayList;

public class AIDLProcessUtils {
    private IReceiveProcess mProcess;
    private ArrayList<IAIDLCallBack> callBacks = new ArrayList<>();
    private static AIDLProcessUtils mProcessUtils;

    public static AIDLProcessUtils getInstance() {
        return mProcessUtils;
    }

    public void reset() {
        synchronized (callBacks) {
            callBacks.clear();
        }
    }

    protected void removeCallBack(IAIDLCallBack iaidlCallBack) {
        synchronized (callBacks) {
            // A null callback clears every registration; addCallBack does the same.
            if (iaidlCallBack == null) {
                callBacks.clear();
                return;
            }
            // Matches by binder rather than by object, and walks backwards so each removal does
            // not shift entries not yet visited.
            for (int i = callBacks.size() - 1; i >= 0; i--) {
                if (callBacks.get(i).asBinder().equals(iaidlCallBack.asBinder())) {
                    callBacks.remove(i);
                }
            }
        }
    }

    protected void addCallBack(IAIDLCallBack iaidlCallBack) {
        synchronized (callBacks) {
            if (iaidlCallBack == null) {
                callBacks.clear();
                return;
            }
            if (!callBacks.contains(iaidlCallBack)) {
                callBacks.add(iaidlCallBack);
            }
        }
    }

    private AIDLProcessUtils(IReceiveProcess callBack) {
        mProcess = callBack;
    }

    public static void init(IReceiveProcess process) {
        if (process == null) {
            throw new RuntimeException("'interprocess' is null...");
        }
        if (mProcessUtils == null) {
            synchronized (AIDLProcessUtils.class) {
                if (mProcessUtils == null) {
                    mProcessUtils = new AIDLProcessUtils(process);
                }
            }
        }
    }

    /**
     * Calls each callback in registration order and returns the last result, or null when none is
     * registered; a RemoteException from one callback stops the rest and propagates.
     */
    public String callBackEvent(String name, String bizCode, String entityJson) throws RemoteException {
        String ret = null;
        ArrayList<IAIDLCallBack> snapshot;
        synchronized (callBacks) {
            snapshot = new ArrayList<>(callBacks);
        }
        for (IAIDLCallBack allBack : snapshot) {
            ret = allBack.call(name, bizCode, entityJson);
        }
        return ret;
    }

    public IReceiveProcess getProcess() {
        if (mProcessUtils == null) {
            return null;
        }
        return mProcess;
    }
}
