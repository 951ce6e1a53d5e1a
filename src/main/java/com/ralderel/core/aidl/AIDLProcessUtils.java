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
        callBacks.clear();
    }

    protected void removeCallBack(IAIDLCallBack iaidlCallBack) {
        if (iaidlCallBack == null) {
            callBacks.clear();
            return;
        }
        callBacks.remove(iaidlCallBack);
    }

    protected void addCallBack(IAIDLCallBack iaidlCallBack) {
        if (iaidlCallBack == null) {
            callBacks.clear();
            return;
        }
        if (!callBacks.contains(iaidlCallBack)) {
            callBacks.add(iaidlCallBack);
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

    public String callBackEvent(String name, String bizCode, String entityJson) throws RemoteException {
        String ret = null;
        for (IAIDLCallBack allBack : callBacks) {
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
