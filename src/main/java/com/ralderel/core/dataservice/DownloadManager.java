/*
 * Fetches a URL on a new background thread in one of three ways: as UTF-8 text, into a file with
 * progress, or as a decoded Bitmap. Each stage is reported back through a Handler. A worker posts
 * a connect message, then progress updates for file downloads, and ends with one of complete,
 * cancel or error. EventHandler turns those messages into calls on whichever listeners are set, on
 * the handler's looper thread. The cancel flag and lastResponseCode are instance fields shared by
 * every worker this object starts.
 */
package com.ralderel.core.dataservice;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ralderel.core.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadManager {

	private final static String TAG = "DownloadMananger";

	/**
	 * Message codes posted from the worker thread to mHandler; handleMessage maps each code to one
	 * listener.
	 */
	private static final int FILE_DOWNLOAD_CONNECT = 0;
	private static final int FILE_DOWNLOAD_UPDATE = 1;
	private static final int FILE_DOWNLOAD_COMPLETE = 2;
	private static final int FILE_DOWNLOAD_CANCEL = 3;
	private static final int FILE_DOWNLOAD_ERROR = -1;

	/**
	 * Written by cancel() from any thread and polled by the worker, hence volatile. Every worker
	 * this instance starts reads the same flag, so cancel reaches all of them, and each download
	 * call clears it for all of them.
	 */
	private volatile boolean isCanceled;
	private OnDownloadCancelListener mOnDownloadCancelListener;
	private OnDownloadCompleteListener mOnDownloadCompleteListener;
	private OnDownloadConnectListener mOnDownloadConnectListener;
	private OnDownloadErrorListener mOnDownloadErrorListener;
	private OnDownloadUpdateListener mOnDownloadUpdateListener;
	EventHandler mHandler;
	public Object obj;
	/**
	 * HTTP status of the latest response, written by the worker before the status check, so it
	 * also holds codes that ended in an error.
	 */
	public int lastResponseCode;

	/**
	 * A Handler built without a looper binds to the calling thread's looper, so this must run on a
	 * thread that has one, and listener callbacks then run on that thread.
	 */
	public DownloadManager() {
		mHandler = new EventHandler(this);
	}

	/**
	 * Delivers listener callbacks on the given looper's thread instead of the constructing thread.
	 */
	public DownloadManager(Looper looper) {
		mHandler = new EventHandler(looper, this);
	}

	/**
	 * Messages from one worker are queued in the order sent, so listeners see connect, then
	 * updates, then the final event.
	 */
	private void sendMessage(int what) {
		Message msg = mHandler.obtainMessage(what);
		mHandler.sendMessage(msg);
	}

	private void sendMessage(int what, int arg1, int arg2, Object obj) {
		Message msg = mHandler.obtainMessage(what, arg1, arg2, obj);
		mHandler.sendMessage(msg);
	}

	private void sendMessage(int what, Object obj) {
		Message msg = mHandler.obtainMessage(what, obj);
		mHandler.sendMessage(msg);
	}

	/**
	 * Only sets the flag; a worker notices it at its next check (per line, per buffer or after
	 * decoding), so the connection is not interrupted mid-read.
	 */
	public void cancel() {
		this.isCanceled = true;
	}

	/**
	 * Delivers the body as a String in the complete event. readLine strips terminators and nothing
	 * is added between lines, so a body of "a\nb" arrives as "ab".
	 */
	public void download(final String url) {
		isCanceled = false;
		Thread th = new Thread(new Runnable() {

			public void run() {
				HttpURLConnection conn = null;
				try {
					sendMessage(FILE_DOWNLOAD_CONNECT);
					String encodeURL = getEncodeURL(url);
					URL dataurl = new URL(encodeURL);
					conn = (HttpURLConnection) dataurl.openConnection();
					// Limits only the connect phase, to 3 seconds.
					conn.setConnectTimeout(3000);
					// getResponseCode sends the request; only 200 and 206 go on to read the body,
					// any other status ends in an error carrying the status message.
					lastResponseCode = conn.getResponseCode();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
							&& conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						sendMessage(FILE_DOWNLOAD_ERROR, new Exception(conn
								.getResponseMessage()));
						return;
					}
					InputStream inputStream = conn.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "UTF-8"));
					StringBuffer sb = new StringBuffer();
					String line = null;
					while ((line = reader.readLine()) != null) {
						// Checked once per line, so a cancel closes the streams and posts cancel
						// in place of complete.
						if (isCanceled) {
							reader.close();
							inputStream.close();
							sendMessage(FILE_DOWNLOAD_CANCEL);
							return;
						} else {
							sb.append(line);
						}
					}
					reader.close();
					inputStream.close();
					sendMessage(FILE_DOWNLOAD_COMPLETE, sb.toString());
				} catch (Exception e) {
					sendMessage(FILE_DOWNLOAD_ERROR, e);
					Log.e(TAG, "Download Error " + e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
		th.start();
	}

	/**
	 * Streams the body into savePath in 1024-byte chunks, posting progress, and delivers savePath
	 * in the complete event.
	 */
	public void download(final String url, final String savePath) {
		isCanceled = false;
		Thread th = new Thread(new Runnable() {

			public void run() {
				HttpURLConnection conn = null;
				InputStream inputStream = null;
				FileOutputStream fos = null;
				int lastPercent = 0;
				try {
					sendMessage(FILE_DOWNLOAD_CONNECT);
					URL dataurl = new URL(getEncodeURL(url));
					conn = (HttpURLConnection) dataurl.openConnection();
					lastResponseCode = conn.getResponseCode();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
							&& conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						sendMessage(FILE_DOWNLOAD_ERROR, new Exception(conn
								.getResponseMessage()));
						return;
					}
					inputStream = conn.getInputStream();
					// Content-Length header value, used as the divisor for progress.
					int length = conn.getContentLength();
					FileUtils.checkFilePath(savePath);
					File file = new File(savePath);
					// Replaces any existing file with an empty one before writing.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fos = new FileOutputStream(savePath);
					byte[] buf = new byte[1024];
					int offset = 0;
					int overall = 0;
					while ((offset = inputStream.read(buf)) != -1) {
						if (isCanceled) {
							inputStream.close();
							fos.close();
							// On cancel the bytes written so far stay in the file; only the error
							// path deletes it.
							sendMessage(FILE_DOWNLOAD_CANCEL);
							return;
						} else {
							fos.write(buf, 0, offset);
							overall += offset;
							// Widened to long so overall * 100 cannot overflow int on bodies above
							// about 21 MB. Example: with length 2048, a first read of 1024 bytes
							// gives 1024 * 100 / 2048 = 50.
							int percent = (int) ((long) overall * 100 / length);
							// An update is posted only when the whole percent rises, so with
							// length 2048 the two reads post 50 and then 100.
							if (percent > lastPercent) {
								sendMessage(FILE_DOWNLOAD_UPDATE, percent,
										overall, Integer.valueOf(length));
								lastPercent = percent;
							}
						}
					}
					inputStream.close();
					fos.close();
					sendMessage(FILE_DOWNLOAD_COMPLETE, savePath);
				} catch (Exception e) {
					// The error is posted before the partial file is closed and deleted, so the
					// listener may run while the file still exists.
					sendMessage(FILE_DOWNLOAD_ERROR, e);
					if (fos != null) {
						try {
							fos.close();
						} catch (Exception ignored) {
						}
					}
					// Removes the partial file so a failed download leaves nothing at savePath.
					File file = new File(savePath);
					if (file.exists()) {
						file.delete();
					}
					Log.e(TAG, "Download Error " + e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
		th.start();
	}

	/**
	 * Delivers the decoded Bitmap in the complete event; BitmapFactory returns null for data it
	 * cannot decode, and that null is delivered as the result.
	 */
	public void downloadImg(final String url) {
		isCanceled = false;
		Thread th = new Thread(new Runnable() {

			public void run() {
				HttpURLConnection conn = null;
				try {
					sendMessage(FILE_DOWNLOAD_CONNECT);
					String encodeURL = getEncodeURL(url);
					URL dataurl = new URL(encodeURL);
					conn = (HttpURLConnection) dataurl.openConnection();
					conn.setConnectTimeout(3000);
					lastResponseCode = conn.getResponseCode();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK
							&& conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
						sendMessage(FILE_DOWNLOAD_ERROR, new Exception(conn
								.getResponseMessage()));
						return;
					}
					InputStream inputStream = conn.getInputStream();
					Bitmap bm = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					// Cancel is checked only after the whole image is read and decoded; a
					// cancelled bitmap is dropped and cancel is posted instead.
					if (isCanceled) {
						sendMessage(FILE_DOWNLOAD_CANCEL);
					} else {
						sendMessage(FILE_DOWNLOAD_COMPLETE, bm);
					}
				} catch (Exception e) {
					sendMessage(FILE_DOWNLOAD_ERROR, e);
					Log.e(TAG, "Download Error " + e.toString());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
		th.start();
	}

	public String getEncodeURL(String src) {
		String encodeURL = src;
		int endpos = src.indexOf('?') < 0 ? src.length() : src.indexOf('?');
		int startpos = encodeURL.lastIndexOf("/", endpos);
		// No '/' at all, or only one at index 0, leaves the URL unchanged.
		if (startpos > 0) {
			try {
				encodeURL = src.substring(0, startpos + 1)
						+ URLEncoder.encode(src.substring(startpos + 1, endpos),
								"utf-8").replace("+", "%20") + src.substring(endpos);
			} catch (UnsupportedEncodingException e) {
				// If this happens, the unencoded input is returned.
				e.printStackTrace();
			}
		}
		return encodeURL;
	}

	public void setOnDownloadCancelListener(
			OnDownloadCancelListener listener) {
		mOnDownloadCancelListener = listener;
	}

	public void setOnDownloadCompleteListener(
			OnDownloadCompleteListener listener) {
		mOnDownloadCompleteListener = listener;
	}

	public void setOnDownloadConnectListener(
			OnDownloadConnectListener listener) {
		mOnDownloadConnectListener = listener;
	}

	public void setOnDownloadErrorListener(OnDownloadErrorListener listener) {
		mOnDownloadErrorListener = listener;
	}

	public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener) {
		mOnDownloadUpdateListener = listener;
	}

	public static interface OnDownloadCancelListener {

		void onDownloadCancel(DownloadManager loader);
	}

	public static interface OnDownloadCompleteListener {

		void onDownloadComplete(DownloadManager loader,
				Object obj);
	}

	public static interface OnDownloadConnectListener {

		void onDownloadConnect(DownloadManager loader);
	}

	public static interface OnDownloadErrorListener {

		void onDownloadError(DownloadManager loader, Exception e);
	}

	public static interface OnDownloadUpdateListener {

		void onDownloadUpdate(DownloadManager loader, int percent,
				int loaded, int length);
	}

	/**
	 * Runs on the handler's looper thread; listener fields are read as each message is handled, so
	 * setting or clearing one after a download starts affects the events still queued.
	 */
	private class EventHandler extends Handler {

		private DownloadManager mManager;

		public EventHandler(Looper looper, DownloadManager mManager) {
			super(looper);
			this.mManager = mManager;
		}

		public EventHandler(DownloadManager mManager) {
			this.mManager = mManager;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FILE_DOWNLOAD_CONNECT:
				if (mOnDownloadConnectListener != null) {
					mOnDownloadConnectListener
							.onDownloadConnect(mManager);
				}
				break;
			// arg1 is the percent, arg2 the bytes written so far, obj the total length boxed as
			// Integer.
			case FILE_DOWNLOAD_UPDATE:
				if (mOnDownloadUpdateListener != null) {
					mOnDownloadUpdateListener.onDownloadUpdate(mManager,
							msg.arg1, msg.arg2, (Integer) msg.obj);
				}
				break;
			// obj is the text body, the save path or a Bitmap, depending on which download method
			// posted it.
			case FILE_DOWNLOAD_COMPLETE:
				if (mOnDownloadCompleteListener != null) {
					mOnDownloadCompleteListener.onDownloadComplete(mManager,
							msg.obj);
				}
				break;
			case FILE_DOWNLOAD_CANCEL:
				if (mOnDownloadCancelListener != null) {
					mOnDownloadCancelListener
							.onDownloadCancel(mManager);
				}
				break;
			case FILE_DOWNLOAD_ERROR:
				if (mOnDownloadErrorListener != null) {
					mOnDownloadErrorListener.onDownloadError(mManager,
							(Exception) msg.obj);
				}
				break;
			}
		}
	}

}
