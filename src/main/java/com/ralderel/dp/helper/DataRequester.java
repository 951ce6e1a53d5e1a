/*
 * Runs one server request on a new thread and reports the outcome to a ResponseCallback as a
 * Message2. An empty request string is rejected at once, on the caller's thread, with a message of
 * kind 2. Otherwise TaskThread calls the transport's request and RequestThread calls
 * requestSecure. The asyn flag only chooses between them, because both start a thread. A positive
 * ret yields a message whose what is the caller's msgId. Any other ret, a null result or an
 * exception yields kind 2, with msgId moved into arg1.
 */
package com.ralderel.dp.helper;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.spi.AppEnvironment;
import com.ralderel.dp.spi.ServerApi;
import com.ralderel.media.StringUtils2;

public class DataRequester {
	private AppEnvironment service;
	private ServerApi transport;

	public DataRequester() {
		// The transport is taken from the global environment once, here, and is shared by every
		// thread this instance starts.
		service = DoctorPatientGlobal.getInstance().getConfig();
		transport = service.getConfig();
	}

	public void sendWithData(int msgId, String servName, Object sendData,
			String msgInfo, ResponseCallback callback, boolean asyn) {
		// A null key means the messages built for this call carry no msg key.
		dispatchWithData(null, msgId, servName, sendData, msgInfo, callback,
				asyn);
	}

	public void sendRequest(int msgId, String servName, String msgInfo,
			ResponseCallback callback, boolean asyn) {
		dispatchRequest(null, msgId, servName, msgInfo, callback, asyn);
	}

	public void dispatchWithData(String strId, int msgId, String servName,
			Object sendData, String msgInfo, ResponseCallback callback,
			boolean asyn) {
		// With no callback, the empty-input case is dropped silently; no thread is started in
		// either case.
		if (StringUtils2.isEmpty(msgInfo)) {
			if (callback != null) {

				Message2 requestError = new Message2.MessageBuilder(
						2, new AppException(
								"'SendInfo' is Null Or Empty ?"))
						.setStringInfo(msgInfo).setExtra(sendData)
						.setArg1(msgId).setMsgKey(strId).build();
				callback.onResponse(requestError);
			}
			return;

		}
		// Both branches start a thread, so for a non-empty request the callback never runs on the
		// caller's thread.
		if (asyn) {
			TaskThread thread = new TaskThread(strId, msgId, servName,
					sendData, msgInfo, callback);
			thread.start();
		} else {
			RequestThread thread = new RequestThread(strId, msgId, servName,
					sendData, msgInfo, callback);
			thread.start();
		}
	}

	public void dispatchRequest(String strId, final int msgId,
			String servName, String msgInfo, ResponseCallback callback,
			boolean asyn) {

		if (StringUtils2.isEmpty(msgInfo)) {
			if (callback != null) {

				Message2 requestError = new Message2.MessageBuilder(
						2, new AppException(
								"'SendInfo' is Null Or Empty ?"))
						.setStringInfo(msgInfo).setArg1(msgId).setMsgKey(strId)
						.build();
				callback.onResponse(requestError);
			}
			return;
		}

		if (asyn) {
			TaskThread thread = new TaskThread(strId, msgId, servName, null,
					msgInfo, callback);
			thread.start();
		} else {
			RequestThread thread = new RequestThread(strId, msgId, servName,
					null, msgInfo, callback);
			thread.start();
		}
	}

	/**
	 * Keeps one request's values so that the same tag, payload and params can be echoed back on
	 * either outcome.
	 */
	protected class TaskThread extends Thread {

		private int code;
		private String method;
		private Object payload;
		private String params;
		private String tag;
		private ResponseCallback callback;

		public TaskThread(String tag, int code, String method, Object payload,
				String params, ResponseCallback callback) {
			this.tag = tag;
			this.payload = payload;
			this.params = params;
			this.code = code;
			this.method = method;
			this.callback = callback;

		}

		@Override
		public void run() {
			AppException errorResult;
			try {

				TransDataResult initResult = transport.request(method, params);
				if (initResult != null) {
					// A ret of zero or below counts as failure, and the result's own message
					// becomes the error text.
					if (initResult.getRet() > 0) {
						if (callback != null) {

							Message2 rsp = new Message2.MessageBuilder(code,
									initResult).setStringInfo(params)
									.setExtra(payload).setMsgKey(tag).build();
							callback.onResponse(rsp);
						}
						return;
					} else {
						errorResult = new AppException(initResult.getMsg());
					}
				} else {
					errorResult = new AppException(
							"TransDataResult is null...");
				}
			} catch (Exception ex) {
				errorResult = new AppException(ex);
			}
			if (callback != null) {

				// Failure uses what 2 and puts the request code in arg1, so a receiver tells
				// success from failure by what and finds the request code in arg1.
				Message2 failResult = new Message2.MessageBuilder(
						2, errorResult)
						.setArg1(code).setExtra(payload).setStringInfo(params)
						.setMsgKey(tag).build();
				callback.onResponse(failResult);
			}
		}
	}

	/**
	 * Same flow as TaskThread, except that the call goes through requestSecure.
	 */
	protected class RequestThread extends Thread {
		private int code;
		private String method;
		private String params;
		private String tag;
		private Object payload;
		private ResponseCallback callback;

		public RequestThread(String tag, int code, String method,
				Object payload, String params, ResponseCallback callback) {
			this.tag = tag;
			this.payload = payload;
			this.params = params;
			this.method = method;
			this.code = code;
			this.callback = callback;
		}

		@Override
		public void run() {
			AppException errorResult;
			try {

				TransDataResult initResult = transport.requestSecure(method,
						params);
				if (initResult != null) {
					if (initResult.getRet() > 0) {
						if (callback != null) {

							Message2 rsp = new Message2.MessageBuilder(code,
									initResult).setStringInfo(params)
									.setExtra(payload).setMsgKey(tag).build();

							callback.onResponse(rsp);
						}
						return;
					} else {
						errorResult = new AppException(initResult.getMsg());
					}
				} else {
					errorResult = new AppException(
							"TransDataResult is null ...");
				}
			} catch (Exception ex) {
				errorResult = new AppException(ex);
			}
			if (callback != null) {

				Message2 failResult = new Message2.MessageBuilder(
						2, errorResult)
						.setArg1(code).setExtra(payload).setStringInfo(params)
						.setMsgKey(tag).build();

				callback.onResponse(failResult);
			}
		}
	}

	/**
	 * Called for both success and failure, on the worker thread except for the empty-input error.
	 */
	public interface ResponseCallback {
		public void onResponse(Message2 msg);
	}

}
