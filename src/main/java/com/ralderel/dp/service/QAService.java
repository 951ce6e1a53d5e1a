/*
 * Started service that turns each start intent into a QA sync request or an outgoing-call message.
 * onStartCommand packs the msg, title and sendKey extras into a HashMap, with blanks replaced by
 * "". dispatchEvent then routes by action string to QANotifier or CallMessageRouter, both built in
 * onCreate. Binding is not supported.
 */
package com.ralderel.dp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.call.CallMessageRouter;

import java.util.HashMap;

public class QAService extends Service {

	private QANotifier notifier;
	private CallMessageRouter phoneCaller;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Comparing as constant.equals(action) means a null or unknown action is simply ignored.
	 */
	protected void dispatchEvent(String action, Object extra) {
		if ("QA_REFRESH".equals(action)) {
			notifier.requestRefresh(extra);
		} else if ("QA_CLOSE_NEWREFRESH".equals(action)) {
			notifier.requestCloseNew(extra);
		} else if ("QA_CLOSE_OLDREFRESH".equals(action)) {
			notifier.requestCloseOld(extra);
		} else if ("PHONE_CALL_OUT".equals(action)) {
			phoneCaller.onMessageReceived(extra);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DoctorPatientGlobal dpGlobal = DoctorPatientGlobal.getInstance();
		phoneCaller = new CallMessageRouter(this, dpGlobal);
		this.notifier = new QANotifier(DoctorPatientGlobal.getInstance());

	}

	@Override
	public void onDestroy() {
		// Releases the notifier's media resources before the service goes away.
		if (notifier != null) {
			notifier.stop();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system may pass a null intent when it restarts a sticky service, so that case is
		// skipped. START_STICKY asks the system to recreate the service after it is killed.
		if (intent != null) {
			String action = intent.getStringExtra("action");
			String msg = intent.getStringExtra("msg");
			String title = intent.getStringExtra("title");
			String sendKey = intent.getStringExtra("sendKey");
			HashMap<String, Object> extraObj = new HashMap<String, Object>();
			msg = JsonHelper.isEmpty(msg) ? "" : msg;
			title = JsonHelper.isEmpty(title) ? "" : title;
			sendKey = JsonHelper.isEmpty(sendKey) ? "" : sendKey;
			extraObj.put("msg", msg);
			extraObj.put("title", title);
			extraObj.put("sendKey", sendKey);
			dispatchEvent(action, extraObj);
		}
		return START_STICKY;
	}
}
