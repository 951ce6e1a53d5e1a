/*
 * Runs each data request on a new background thread against the RemoteService taken from the
 * global config, choosing tenant or platform loading by a flag. The caller's request code goes
 * with the request and comes back in whichever callback fires. Both callbacks run on that worker
 * thread, so UI code must post results to its own thread. A payload that StringUtils.isNullOrEmpty
 * flags fails at once on the calling thread, and no thread is started.
 */
package com.ralderel.drug.net;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.drug.DrugGlobal;
import com.ralderel.drug.data.DatabaseProvider;
import com.ralderel.drug.data.RemoteService;

import java.util.Date;

/**
 *
 * 数据加载类，负责加载平台或租户的数据
 */

public class DataLoader {
    private DatabaseProvider dbProvider;
    private RemoteService service;

    public interface ResultCallback {
        /**
         * @param requestCode 请求编号
         * @param result      加载结果
         */
        void onResult(int requestCode, TransDataResult result);
    }

    public interface ErrorCallback {
        /**
         * @param requestCode 请求编号
         * @param exception   加载异常
         */
        void onError(int requestCode, Exception exception);
    }


    /**
     * 构造函数,初始化服务
     */
    public DataLoader() {
        // The service is fetched once here and reused by every request from this loader.
        dbProvider = DrugGlobal.getInstance().getConfig();
        service = dbProvider.getRemoteService();
    }

    /**
     * 加载数据并返回加载结果或异常
     *
     * @param requestCode    请求编号
     * @param serviceName    接口名
     * @param sendData       请求参数
     * @param resultCallback 成功处理方法
     * @param errorCallback  失败处理方法
     * @param isTenantData   true 加载租户数据，false 加载平台数据
     */
    public void request(int requestCode, String serviceName, String sendData, ResultCallback resultCallback, ErrorCallback errorCallback, boolean isTenantData) {
        // A flagged sendData goes to errorCallback synchronously, or is dropped without notice
        // when errorCallback is null.
        if (!StringUtils.isNullOrEmpty(sendData)) {
            // 判断为加载平台数据还是租户数据
            if (isTenantData)
                new TenantLoader(requestCode, serviceName, sendData, resultCallback, errorCallback).start();
            else
                new PlatformLoader(requestCode, serviceName, sendData, resultCallback, errorCallback).start();
        } else {
            if (errorCallback != null)
                errorCallback.onError(requestCode, new Exception("'SendInfo' is Null Or Empty ！"));
        }
    }

    /**
     * 平台数据加载类
     */
    protected class PlatformLoader extends Thread {
        private String payload;                 // 参数与请求体
        private String serviceName;             // 服务名称
        private int requestId;                  // 请求Id
        private ResultCallback resultCallback;  // 成功回调函数
        private ErrorCallback errorCallback;    // 失败回调函数

        /**
         * PlatformLoader的构造函数
         *
         * @param requestId 请求Id
         * @param svrName 服务名称
         * @param sendData 参数与请求体
         * @param resultCallback 成功回调函数
         * @param errorCallback 失败回调函数
         */
        public PlatformLoader(int requestId, String svrName, String sendData, ResultCallback resultCallback, ErrorCallback errorCallback) {
            this.payload = sendData;
            this.serviceName = svrName;
            this.requestId = requestId;
            this.resultCallback = resultCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void run() {
            // Any exception, including one from a null result or from the callback itself, reaches
            // errorCallback as a new Exception that carries only its message, or a fixed fallback
            // text when it has none.
            try {
                // 获取平台数据
                Date beginTime = new Date();
                // serviceName is passed as the interface id.
                TransDataResult result = service.loadPlatformData(serviceName, payload);
                // obj is overwritten with the start time in epoch milliseconds, taken before the
                // remote call.
                result.obj = beginTime.getTime();

                // onResult runs inside the try, so an exception it throws is reported through
                // errorCallback as well.
                if (resultCallback != null)
                    resultCallback.onResult(requestId, result);
            } catch (Exception e) {
                // 请求过程出现了异常
                if (errorCallback != null)
                    errorCallback.onError(requestId, new Exception((e != null && e.getMessage() != null) ? e.getMessage() : "Load Platform Data's Error!"));
            }
        }
    }

    /**
     * 租户数据加载类
     */
    protected class TenantLoader extends Thread {
        private String payload;                 // 参数与请求体
        private String serviceName;             // 请求服务名称
        private int requestId;                  // 请求ID
        private ResultCallback resultCallback;  // 成功回调函数
        private ErrorCallback errorCallback;    // 失败回调函数


        /**
         * 构造函数
         *
         * @param requestCode 请求编号
         * @param svrName 服务名称
         * @param sendData 参数与请求体
         * @param resultCallback 成功回调函数
         * @param errorCallback 失败回调函数
         */
        public TenantLoader(int requestCode, String svrName, String sendData, ResultCallback resultCallback, ErrorCallback errorCallback) {
            payload = sendData;
            requestId = requestCode;
            serviceName = svrName;
            this.resultCallback = resultCallback;
            this.errorCallback = errorCallback;
        }

        @Override
        public void run() {
            try {
                // 获取租户数据
                Date beginTime = new Date();
                // Same flow as PlatformLoader.run, but through loadTenantData and with its own
                // fallback text.
                TransDataResult result = service.loadTenantData(serviceName, payload);
                result.obj = beginTime.getTime();

                if (resultCallback != null)
                    resultCallback.onResult(requestId, result);
            } catch (Exception e) {
                if (errorCallback != null)
                    // 请求过程出现了异常
                    errorCallback.onError(requestId, new Exception((e != null && e.getMessage() != null) ? e.getMessage() : "Load Tenant Data's Error! "));
            }
        }
    }
}
