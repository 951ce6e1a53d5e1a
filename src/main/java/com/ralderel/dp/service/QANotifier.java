/*
 * Sends question-and-answer sync requests to "BusinessSvr" through a DataRequester and turns each
 * reply into broadcasts limited to this app's package. Each request method joins JSON fragments
 * from dataStore into one body and tags it with a code: 1050 for refresh, 1051 for close-new and
 * 1052 for close-old. The shared responseListener posts every reply to handler, which picks the
 * matching handle method by that code. Those methods write the reply into dataStore and then call
 * handleResponse, which broadcasts and may play an alert sound. Replies with code 2 are failures
 * and go out through broadcastData.
 */
package com.ralderel.dp.service;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.media.MediaManager;

import java.util.HashMap;

public class QANotifier {

	protected MediaManager taskRunner;
	protected Application application;
	protected DoctorPatientGlobal dpContext;
	protected DiagQADataSync dataStore;
	protected DataRequester requester;

	/**
	 * Hands each reply to handler with what 0, so that reply processing runs on the handler's
	 * looper thread rather than on whatever thread DataRequester calls back on.
	 */
	private final DataRequester.ResponseCallback responseListener = new DataRequester.ResponseCallback() {

		@Override
		public void onResponse(Message2 msg) {
			handler.obtainMessage(0, msg).sendToTarget();
		}
	};

	public QANotifier(DoctorPatientGlobal context) {
		this.dpContext = context;
		this.dataStore = context.getUserService();
		this.requester = new DataRequester();
		this.taskRunner = new MediaManager();
		this.application = context.getConfig().getApplication();
	}

	/**
	 * Returns the "empty" text for request codes 1050, 1051 and 1052. Any other code keeps id 0
	 * and returns "" without a resource lookup. This is the fallback text for a failure reply that
	 * carries no AppException.
	 */
	protected String emptyTextFor(int msgWhat) {
		String emptyText = "";
		int id = 0;
		if (msgWhat == 1050) {
			id = ResourceIds.StringIds.dp__qa_txt_empty;
		} else if (msgWhat == 1051) {
			id = ResourceIds.StringIds.dp__qa_closenew_txt_empty;
		} else if (msgWhat == 1052) {
			id = ResourceIds.StringIds.dp__qa_closeold_txt_empty;
		}
		if (id != 0) {
			emptyText = this.application.getString(id);
		}
		return emptyText;
	}

	/**
	 * Releases the media resources
	 */
	public void stop() {
		this.taskRunner.release();
	}

	/*---------------------问答刷新--------------------------*/

	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				Message2 msg2 = (Message2) msg.obj;
				if (msg2.what == 1050) { // 刷新问答数据
					handleRefresh(msg2);
				} else if (msg2.what == 1052) {
					handleCloseOld(msg2);
				} else if (msg2.what == 1051) {
					handleCloseNew(msg2);
				} else if (msg2.what == 2) {
					AppException ae = msg2.getErrorInfo();
					if (ae != null) {
						broadcastData(msg2.getMsgKey(), msg2.arg1,
								2,
								ae.getMessage());
					} else {
						broadcastData(msg2.getMsgKey(), msg2.arg1,
								2,
								emptyTextFor(msg2.arg1));
					}
				}
			}
		}
	};

	public void requestRefresh(Object extra) {
		// The body is "{" plus the QA, detail and score fragments separated by commas plus "}".
		// For example, the fragments "a":1, "b":2 and "c":3 give {"a":1,"b":2,"c":3}.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(this.dataStore.buildDownQAJson()).append(",")
				.append(this.dataStore.buildDownQADetailJson()).append(",")
				.append(this.dataStore.buildDownScoreJson()).append("}");
		this.requester.sendWithData(1050,
				"BusinessSvr", extra,
				sb.toString(), responseListener, true);
	}

	/**
	 * Always targets the main action with whatType 1053. setPackage keeps delivery inside this
	 * app.
	 */
	protected void broadcastMain(String sendKey, String data) {
		Intent intent = new Intent("com.ralderel.dp.qa.main");
		intent.putExtra("data", data);
		intent.putExtra("sendKey", sendKey);
		intent.putExtra("whatType",
				1053);
		intent.setPackage(this.application.getPackageName());
		this.application.sendBroadcast(intent);
	}

	protected void broadcast(String sendKey, String actionName, String data,
			int whatType) {
		Intent intent = new Intent(actionName);
		intent.putExtra("data", data);
		intent.putExtra("sendKey", sendKey);
		intent.putExtra("whatType", whatType);
		intent.setPackage(this.application.getPackageName());
		this.application.sendBroadcast(intent);
	}

	/**
	 * A non-null extra is cast unchecked to a HashMap whose title, msg and sendKey values must be
	 * Strings, otherwise a ClassCastException is thrown. With a null extra all three stay "". msg
	 * goes to actionName and title goes to the main action. The sound plays only when title is
	 * non-empty, newMsg is true and AppConfig.enabled is set.
	 */
	protected void handleResponse(String actionName, int whatType,
			Object extra, boolean newMsg) {
		String newtext = "";
		String msg = "";
		String sendKey = "";
		if (extra != null) {
			HashMap<String, Object> msgs = (HashMap<String, Object>) extra;
			newtext = (String) msgs.get("title");
			msg = (String) msgs.get("msg");
			sendKey = (String) msgs.get("sendKey");
		}
		broadcast(sendKey, actionName, msg, whatType);
		broadcastMain(sendKey, newtext);// 多一步问答回复广播
		if (!JsonHelper.isEmpty(newtext) && newMsg && AppConfig.enabled) {// 是新消息,则开始提醒
			taskRunner.loadSound(application,ResourceIds.RawIds.beer);
		}

	}

	/**
	 * The whatType extra is fixed at 2 to mark an error, and the caller's whatType travels as
	 * msgType. The action comes from getActionName.
	 */
	protected void broadcastData(String sendKey, int msgWhat, int whatType,
			String data) {
		Intent intent = new Intent(getActionName(msgWhat));
		intent.putExtra("data", data);
		intent.putExtra("sendKey", sendKey);
		intent.putExtra("whatType",
				2);
		intent.putExtra("msgType", whatType);
		intent.setPackage(this.application.getPackageName());
		this.application.sendBroadcast(intent);
	}

	/**
	 * Codes other than 1050, 1051 and 1052 fall back to the main action.
	 */
	protected String getActionName(int msgWhat) {
		String action = "com.ralderel.dp.qa.main";
		switch (msgWhat) {
		case 1050:
			action = "com.ralderel.dp.qa";
			break;
		case 1051:
			action = "com.ralderel.dp.qa.close.new";
			break;
		case 1052:
			action = "com.ralderel.dp.qa.close.old";
			break;
		}
		return action;
	}

	/**
	 * Syncs QA rows, then detail rows, then scores. Only the detail count decides newMsg, so a
	 * reply with 3 new details and a title triggers the sound.
	 */
	protected void handleRefresh(Message2 msg) {
		TransDataResult result = msg.getSendData();
		this.dataStore.syncDiagQAResult(result);
		int qaidetailcount = this.dataStore.syncDiagQADetailResult(result);
		this.dataStore.syncScoreResult(result);
		handleResponse("com.ralderel.dp.qa", 1050,
				msg.getSendExtra(), qaidetailcount > 0);
	}

	/*---------------------问答关闭上次诊疗--------------------------*/

	public void requestCloseOld(Object extra) {// 关闭上次诊疗
		// The body holds only the close fragment and the previous-score fragment.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(this.dataStore.buildDownQACloseJson()).append(",")
				.append(this.dataStore.buildDownScorePreJson()).append("}");
		this.requester.sendWithData(1052,
				"BusinessSvr", extra,
				sb.toString(), responseListener, true);
	}

	/**
	 * Always passes newMsg false, so a close-old reply never plays the sound.
	 */
	protected void handleCloseOld(Message2 msg) {
		TransDataResult result = msg.getSendData();
		this.dataStore.syncDiagQACloseResult(result);
		this.dataStore.syncScorePreResult(result);
		handleResponse("com.ralderel.dp.qa.close.old",
				1052, msg.getSendExtra(), false);
	}

	/*---------------------关闭新诊疗,将问答刷新一下,后续代码同问答刷新一致--------------------------*/
	public void requestCloseNew(Object extra) {
		// Builds the same body as requestRefresh, but code 1051 routes the reply to
		// handleCloseNew.
		StringBuilder sb = new StringBuilder();
		sb.append("{").append(this.dataStore.buildDownQAJson()).append(",")
				.append(this.dataStore.buildDownQADetailJson()).append(",")
				.append(this.dataStore.buildDownScoreJson()).append("}");
		this.requester.sendWithData(1051,
				"BusinessSvr", extra,
				sb.toString(), responseListener, true);
	}

	/**
	 * Unlike handleRefresh, the QA row count, not the detail count, decides whether the sound
	 * plays.
	 */
	protected void handleCloseNew(Message2 msg) {
		TransDataResult result = msg.getSendData();
		int qaicount = this.dataStore.syncDiagQAResult(result);
		this.dataStore.syncDiagQADetailResult(result);
		this.dataStore.syncScoreResult(result);
		handleResponse("com.ralderel.dp.qa.close.new",
				1051, msg.getSendExtra(),
				qaicount > 0);
	}

}
