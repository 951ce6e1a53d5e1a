/*
 * Starts an upload on a new background thread and relays its stages to listeners through a
 * Handler. Code on the worker side posts message codes, and EventHandler calls the matching
 * listener on the handler's looper thread. upload records the file name and path for the getters,
 * then runs an UploadTask built from its arguments on a fresh thread. The sendMessage methods are
 * package-private, so events are posted from elsewhere in the package; this class posts none
 * itself.
 */
package com.ralderel.core.dataservice;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class UploadManager {

	private final static String TAG = "UploadManager";

	private static final int FILE_UPLOAD_CONNECT = 0;
	private static final int FILE_UPLOAD_UPDATE = 1;
	private static final int FILE_UPLOAD_COMPLETE = 2;
	/**
	 * Serves as the cancel code for uploads; its value 3 keeps it distinct from the other codes.
	 */
	private static final int FILE_DOWNLOAD_CANCEL = 3;
	private static final int FILE_UPLOAD_ERROR = -1;
	/**
	 * 20480 * 10 = 204800; static and not final, so code in this package can read or change it.
	 */
	static long MAX_UPLOADSIZE = 20480 * 10;

	private OnUploadCancelListener mOnUploadCancelListener;
	private OnUploadCompleteListener mOnUploadCompleteListener;
	private OnUploadConnectListener mOnUploadConnectListener;
	private OnUploadErrorListener mOnUploadErrorListener;
	private OnUploadUpdateListener mOnUploadUpdateListener;
	EventHandler mHandler;
	public Object obj;
	private String mUploadName;
	String mUploadPath;

	/**
	 * Binds to the calling thread's looper, which must exist; listener callbacks then run on that
	 * thread.
	 */
	public UploadManager() {
		mHandler = new EventHandler(this);
	}

	public UploadManager(Looper looper) {
		mHandler = new EventHandler(looper, this);
	}

	final void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}

	final void sendMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
		mHandler.sendMessage(msg);
	}

	final void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}

	public String getUploadName() {
		return mUploadName;
	}

	/**
	 * Appends a trailing '/' to the stored path and keeps it, so "/sdcard/up" becomes
	 * "/sdcard/up/" and later calls return the same value. Needs upload to have set the path
	 * first.
	 */
	public String getUploadPath() {
		if (!mUploadPath.endsWith("/")) {
			mUploadPath = mUploadPath + "/";
		}
		return mUploadPath;
	}

	public void setOnUploadCancelListener(
			OnUploadCancelListener listener) {
		mOnUploadCancelListener = listener;
	}

	public void setOnUploadCompleteListener(
			OnUploadCompleteListener listener) {
		mOnUploadCompleteListener = listener;
	}

	public void setOnUploadConnectListener(
			OnUploadConnectListener listener) {
		mOnUploadConnectListener = listener;
	}

	public void setOnUploadErrorListener(OnUploadErrorListener listener) {
		mOnUploadErrorListener = listener;
	}

	public void setOnUploadUpdateListener(OnUploadUpdateListener listener) {
		mOnUploadUpdateListener = listener;
	}

	/**
	 * Name and path are stored before the thread starts, so the getters reflect this upload at
	 * once; a later call overwrites them.
	 */
	public void upload(String url, String fileName, String filePath,
			String formName) {
		mUploadName = fileName;
		mUploadPath = filePath;
		UploadTask upload = new UploadTask(this, fileName, filePath, formName,
				url);
		new Thread(upload).start();
	}

	public static interface OnUploadCancelListener {

		void onUploadCancel(UploadManager loader);
	}

	public static interface OnUploadCompleteListener {
		
		void onUploadComplete(UploadManager loader, int code, Object data);
	}

	public static interface OnUploadConnectListener {
		
		void onUploadConnect(UploadManager loader);
	}

	public static interface OnUploadErrorListener {
		
		void onUploadError(UploadManager loader, Exception e);
	}

	public static interface OnUploadUpdateListener {
		
		void onUploadUpdate(UploadManager loader, int percent);
	}

	/**
	 * Listener fields are read as each message is handled, so a listener set after upload starts
	 * still gets the events queued after that.
	 */
	private class EventHandler extends Handler {

		private UploadManager mManager;

		public EventHandler(Looper looper, UploadManager manager) {
			super(looper);
			this.mManager = manager;
		}

		public EventHandler(UploadManager manager) {
			this.mManager = manager;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILE_UPLOAD_CONNECT:
				if (mOnUploadConnectListener != null) {
					mOnUploadConnectListener
							.onUploadConnect(mManager);
				}
				break;
			// Only arg1, the percent, is passed on.
			case FILE_UPLOAD_UPDATE:
				if (mOnUploadUpdateListener != null) {
					mOnUploadUpdateListener.onUploadUpdate(mManager,
							msg.arg1);
				}
				break;
			// arg1 is passed as the code and obj as the data.
			case FILE_UPLOAD_COMPLETE:
				if (mOnUploadCompleteListener != null) {
					mOnUploadCompleteListener.onUploadComplete(mManager,
							msg.arg1, msg.obj);
				}
				break;
			case FILE_DOWNLOAD_CANCEL:
				if (mOnUploadCancelListener != null) {
					mOnUploadCancelListener
							.onUploadCancel(mManager);
				}
				break;
			case FILE_UPLOAD_ERROR:
				if (mOnUploadErrorListener != null) {
					mOnUploadErrorListener.onUploadError(mManager,
							(Exception) msg.obj);
				}
				break;
			}
		}

	}

}
