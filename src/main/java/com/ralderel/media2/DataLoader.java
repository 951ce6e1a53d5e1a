/*
 * Runs one server transaction per call on a new background thread and passes the outcome to
 * listener callbacks, tagged with the caller's request id. fetchData chooses the tenant or
 * platform transaction of the session held by the shared AppGlobal. Each thread stamps the result
 * with its start time and calls onResult, or wraps any exception and calls onError. Callbacks run
 * on the worker thread, not on the thread that called fetchData.
 */
package com.ralderel.media2;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.pit.AppGlobal;

import java.util.Date;

public class DataLoader {

	private final AppGlobal appGlobal;
	private volatile static DataLoader instance;
	
	private DataLoader(AppGlobal _appGlobal) {
		appGlobal = _appGlobal;
	}
	/**
	 * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
	 * other threads. Only the first call's argument is used, and later calls return that instance
	 * whatever they pass.
	 */
	public static DataLoader getInstance(AppGlobal _appGlobal) 
	{ 
	    if (instance == null) 
	    { 
	        synchronized (DataLoader.class) 
	        { 
	            if (instance == null) 
	            { 
	                instance = new DataLoader(_appGlobal); 
	            } 
	        } 
	    }
	    
	    return instance; 
	}
	
	public void fetchData(int requestId, String appId, String dataXml, ResultListener resultListener, ErrorListener errorListener, boolean isTenantApp) {
		if(!StringUtils.isNullOrEmpty(dataXml)) {
			if(isTenantApp) {
				new TenantDataThread(requestId, appId, dataXml, resultListener, errorListener).start();
			} else {
				new PlatformDataThread(requestId, appId, dataXml, resultListener, errorListener).start();
			}
		} else {
			// A null or empty dataXml is rejected on the calling thread before any thread starts,
			// and it is reported only if an error listener is set.
			if(errorListener != null) {
				Exception ex = new Exception("'SendInfo' is Null Or Empty ！");
				errorListener.onError(requestId, ex);
			}
		}
	}
	
	protected class PlatformDataThread extends Thread {
		private String sendInfo;
		private String appId;
		private int requestId;
		private ResultListener resultListener;
		private ErrorListener errorListener;
		
		public PlatformDataThread(int _requestId, String _appId, String _sendInfo, ResultListener _resultListener, ErrorListener _errorListener) {
			
			sendInfo = _sendInfo;
			appId = _appId;
			requestId = _requestId;
			resultListener = _resultListener;
			errorListener = _errorListener;
		}
		
		@Override
		public void run() {	
			try {
				// The start time in milliseconds is stored in result.obj. A null result makes that
				// assignment throw, which sends the flow to the catch below.
				long version = (new Date()).getTime();
				TransDataResult result = appGlobal.getUserSession2().transactPlatform(appId, sendInfo);
				result.obj = version;
				if(resultListener != null) {
					resultListener.onResult(requestId, result);
				}
			} catch(Exception ex) {
				if(errorListener != null) {
					// Only the message survives the rewrap, so the listener never sees the
					// original exception type or stack trace. With no message, the fixed text
					// "Load Platform Data's Error!" is used.
					ex = new Exception(ex!=null && ex.getMessage() != null? ex.getMessage() : "Load Platform Data's Error!");
					errorListener.onError(requestId, ex);
				}
			}
		}
	}
	protected class TenantDataThread extends Thread {
		private String sendInfo;
		private String tenantId;
		private int requestId;
		private ResultListener resultListener;
		private ErrorListener errorListener;
		
		public TenantDataThread(int _requestId, String _tenantId, String _sendInfo, ResultListener _resultListener, ErrorListener _errorListener) {
			sendInfo = _sendInfo;
			requestId = _requestId;
			tenantId = _tenantId;
			resultListener = _resultListener;
			errorListener = _errorListener;
		}
		
		@Override
		public void run() {
			try {
				long version = (new Date()).getTime();
				// Same flow as PlatformDataThread, but the id passed as appId to fetchData is used
				// here as the tenant id.
				TransDataResult result = appGlobal.getUserSession2().transactTenant(tenantId, sendInfo);
				result.obj = version;
				if(resultListener != null) {
					resultListener.onResult(requestId, result);
				}
			} catch(Exception ex) {
				if(errorListener != null) {
					ex = new Exception(ex != null && ex.getMessage() != null? ex.getMessage() : "Load Tenant Data's Error! ");
					errorListener.onError(requestId, ex);
				}
			}
		}
	}
	public interface ResultListener{
		public void onResult(int relatedId, TransDataResult result);
	}
	public interface ErrorListener{
		public void onError(int relatedId, Exception ex);
	}
}
