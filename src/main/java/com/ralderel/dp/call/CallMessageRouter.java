/*
 * Routes call-signalling messages that arrive as a map holding a JSON string under "msg". A
 * "CallIn" command opens CallInActivity, with the caller fields as extras, unless CallInActivity
 * or CallOutActivity is already on top. Every other command, and a CallIn that arrives while one
 * of those screens is on top, is rebroadcast inside the app so the open call screen can handle it.
 * Empty or malformed messages are dropped; parse errors are logged.
 */
package com.ralderel.dp.call;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.media.AndroidUtils;
import com.ralderel.media.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 迎接电话
 */
public class CallMessageRouter {

	private static final String TAG = CallMessageRouter.class.getSimpleName();

	private DoctorPatientGlobal sessionManager;

	private Service service;

	private Application appCtx;

	public CallMessageRouter(Service _service, DoctorPatientGlobal appContext) {
		sessionManager = appContext;

		service = _service;
		// The application taken from the config is used both for the top-activity checks and for
		// sending broadcasts.
		appCtx = sessionManager.getConfig().getApplication();
	}

	private void broadcastMessage(String messageStr) {
		Intent iBroadcast = new Intent("com.ralderel.dp.phone");
		// Restricting the intent to this app's package keeps other apps from receiving the call
		// payload.
		iBroadcast.setPackage(appCtx.getPackageName());
		iBroadcast.putExtra("data", messageStr);
		iBroadcast.putExtra("sendKey", "");
		// 7000 is the same what code that CallOutActivity's handler routes to handleCommand.
		iBroadcast.putExtra("whatType", 7000);

		appCtx.sendBroadcast(iBroadcast);
	}

	private void startIncomingCallActivity(JSONObject jsonObject) {
		String callKey = jsonObject.optString("CallKey");
		String caller = jsonObject.optString("Caller");
		String callerName = jsonObject.optString("CallerName");
		String ipAddress = jsonObject.optString("IPAddress");

		Intent intent = new Intent(service.getBaseContext(),
				CallInActivity.class);
		intent.putExtra("CallKey", callKey);
		intent.putExtra("Caller", caller);
		intent.putExtra("CallerName", callerName);
		intent.putExtra("IPAddress", ipAddress);
		// NEW_TASK is needed because the activity is started from the Application rather than from
		// an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		service.getApplication().startActivity(intent);
	}

	public void onMessageReceived(Object object) {
		// Null or non-map input is ignored, and the map's values are assumed to be strings.
		if (object != null && object instanceof HashMap<?, ?>) {
			@SuppressWarnings("unchecked")
			HashMap<String, String> messageMap = (HashMap<String, String>) object;

			String messageStr = messageMap.get("msg");
			if (JsonHelper.isEmpty(messageStr))
				return;

			try {
				JSONObject jsonObj = new JSONObject(messageStr);
				String command = jsonObj.optString("Command");

				if ("CallIn".equals(command)) {
					if (!AndroidUtils.isActivityOnTop(appCtx,
							CallInActivity.class.getName())
							&& !AndroidUtils.isActivityOnTop(appCtx,
									CallOutActivity.class.getName())) {
						startIncomingCallActivity(jsonObj);
					} else {// 分发至当前呼叫界面处理操作
						broadcastMessage(messageStr);
					}
				} else {
					// 非呼入消息广播发送
					broadcastMessage(messageStr);
				}
			} catch (JSONException ex) {
				LogUtils.error(TAG, ex.getMessage());
			}

		}
	}
}
