/*
 * Runs the outgoing side of a voice call. onCreate sets up the handler, reads the receiver from
 * the intent, binds views, allocates a local port, sends a CallIn notice with a fresh call key and
 * this device's "ip:port", then queries the receiver's online status. Replies come back as what
 * 7000 messages and are dispatched by Command. Accept and HandUp act only when their CallKey
 * matches the current call. Each ending path sends message 3 or 4, and both of those schedule
 * message 5, which finishes the screen 1.5 s later.
 */
package com.ralderel.dp.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.RoundImageView;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.xmpp.NotificationIQ;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.dp.notify.SmsManager;
import com.ralderel.media.LogUtils;
import com.ralderel.media.NetworkUtils;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼叫端
 */
public class CallOutActivity extends CallActivity {

	/**
	 * Tag
	 */
	private final static String TAG = CallOutActivity.class.getSimpleName();

	private RoundImageView userAvatarView;

	private TextView nameText;

	private TextView statusText;

	private Button hangUpButton;

	private LinearLayout connectLayout;

	private DoctorPatientGlobal sessionManager;

	/** 接收方Id **/
	private String receiverId;

	/** 接收方名称 **/
	private String receiverName;

	private SmsManager messageSender;

	private String callKey;

	private boolean callAccepted;

	private ConnectingAnimator connectingAnimator;

	private StringBuilder messageBuilder;


	/**
	 * 挂断监听
	 */
	private View.OnClickListener hangUpListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			stopConnectingAnimation();

			MessageDialogs.showToast(CallOutActivity.this, "通话结束");
			// Disabling the button stops a second hang-up notice from being sent during the 1.5 s
			// before the screen closes.
			v.setEnabled(false);
			v.setClickable(false);
			v.setFocusable(false);

			sendHangUp(sessionManager.getUserName(), receiverId);
			releaseAudio();
			// 3 closes without changing the status text; 4 first shows "呼叫停止". Both then close
			// after 1.5 s.
			eventHandler.sendEmptyMessage(callAccepted ? 3 : 4);
		}
	};

	/**
	 * 按命令分发处理操作
	 * 
	 * @param messageBody
	 */
	private void handleCommand(String messageBody) {
		try {
			JSONObject jsonObj = new JSONObject(messageBody);
			String command = jsonObj.optString("Command");

			// "HandUp" matches the command that sendHangUp sends. A CallIn that reaches this
			// screen is answered with Busy, because a call is already in progress.
			if ("Decline".equals(command)) {
				onDeclined();
			} else if ("Accept".equals(command)) {
				onAccept(jsonObj);
			} else if ("Busy".equals(command)) {
				onBusy();
			} else if ("HandUp".equals(command)) {
				onHangUp(jsonObj);
			} else if ("CallIn".equals(command)) {
				// 忙碌
				sendBusy(jsonObj);
			}
		} catch (JSONException ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	private void initSession() {
		messageBuilder = new StringBuilder();
		sessionManager = DoctorPatientGlobal.getInstance();
		messageSender = sessionManager.getSession();

		Intent intent = getIntent();
		if (intent != null) {
			// If the extras are missing, the IDs stay null and sendCallIn stops at its empty-ID
			// toast.
			this.receiverId = intent.getStringExtra("Receiver");
			this.receiverName = intent.getStringExtra("ReceiverName");
		}
	}

	private void bindViews() {
		userAvatarView = (RoundImageView) findViewById(R.id.qa_call_out_img_user);
		nameText = (TextView) findViewById(R.id.qa_call_out_tv_name);
		statusText = (TextView) findViewById(R.id.qa_call_out_tv_status);
		hangUpButton = (Button) findViewById(R.id.qa_call_out_btn_handup);
		connectLayout = (LinearLayout) findViewById(R.id.qa_call_out_ly_connect);

		nameText.setText(receiverName);

		hangUpButton.setOnClickListener(hangUpListener);

		showAvatar(userAvatarView, receiverId);
	}

	private void setupEventHandler() {
		eventHandler = new MessageDispatcher(this) {
			@Override
			public void onMessage(Message2 msg) {
				// 连接状态
				if (msg.what == 1) {
					// The status is the animator's index: child i is shown when status > i. For
					// example, status 2 shows children 0 and 1 and hides 2 and 3. Status 0 hides
					// all four, and status 4 shows all four.
					Integer status = (Integer) msg.getSendExtra();
					for (int i = 0; i < 4; i++) {
						connectLayout.getChildAt(i).setVisibility(
								status > i ? View.VISIBLE : View.INVISIBLE);
					}
				} else if (msg.what == 4) {
					statusText.setText("呼叫停止");
					this.sendEmptyMessageDelayed(5, 1500);
				} else if (msg.what == 3) {
					this.sendEmptyMessageDelayed(5, 1500);
				} else if (msg.what == 5) {
					finish();
				} else if (msg.what == 2 && msg.getErrorInfo() == null) {
					statusText.setText(msg.getStringInfo());
				} else if (msg.what == 7000) {
					handleCommand(msg.getStringInfo());
				} else if (msg.what == 6) {
					// This branch handles the reply to the status query. Status "1" means the
					// receiver is online, and the call keeps ringing. Any other status fails the
					// call with "对方不在线！". With no rows, msgTip stays empty, so onCallFailed shows
					// its generic network message instead.
					String msgTip = "";
					JSONArray statusListArray = msg.getSendData()
							.getRows("UserStatus");
					if (statusListArray != null) {
						JSONObject jsonObj = statusListArray.optJSONObject(0);
						if (jsonObj != null) {
							// 对方在线时直接返回
							String isOnlineStr = jsonObj.optString("Status");
							if ("1".equals(isOnlineStr)) {
								return;
							}
							msgTip = "对方不在线！";
						}
					}
					onCallFailed(msgTip);
				} else if (msg.what == 2) {
					onCallFailed(msg.getErrorInfo().getMessage());
				}
			}
		};
	}

	/**
	 * 关闭动画
	 */
	private void stopConnectingAnimation() {
		if (connectingAnimator != null) {
			// Removing the pending repost stops the animation loop. Clearing the field lets a
			// later sendCallIn create a fresh animator.
			eventHandler.removeCallbacks(connectingAnimator);
			connectLayout.setVisibility(View.GONE);
			connectingAnimator = null;
		}
	}

	/**
	 * 发送挂机提示
	 * 
	 * @param receiver
	 */
	protected void sendHangUp(String sender, String receiver) {
		// If either ID is empty, no notice is sent.
		if (JsonHelper.isEmpty(sender) || JsonHelper.isEmpty(receiver))
			return;

		// messageBuilder is one shared buffer used by every sender method, so it is cleared before
		// each payload is built.
		messageBuilder.setLength(0);

		// The CallKey lets the peer match this hang-up to the call it belongs to.
		messageBuilder.append("{")
				.append(ConvertUtils.str2Json("CallKey"))
				.append(":")
				.append(ConvertUtils.str2Json(callKey))
				.append(",")
				.append(ConvertUtils.str2Json("Content"))
				.append(":")
				.append(ConvertUtils.str2Json(sessionManager.getUserCode()
						+ " 来电")).append(",")
				.append(ConvertUtils.str2Json("Command")).append(":")
				.append(ConvertUtils.str2Json("HandUp"))
				.append("}");

		NotificationIQ iq = messageSender.buildNotice(
				"MSG_CallOut", sender, receiver, "",
				messageBuilder.toString());
		messageSender.sendNotice(iq);
	}

	/**
	 * 发送呼叫信息
	 * 
	 * @param callerId
	 * @param receiverId
	 * @param callerName
	 * @param content
	 *            描述
	 */
	protected void sendCallIn(String callerId, String receiverId,
			String callerName, String content) {
		// A localPort of -1 is treated as failure to get a port. The hang-up button is disabled
		// and the screen closes after 1.5 s without calling out.
		if (localPort == -1) {
			MessageDialogs.showToast(this, "启动语音通话异常");
			hangUpButton.setEnabled(false);
			hangUpButton.setClickable(false);
			hangUpButton.setFocusable(false);

			eventHandler.sendEmptyMessageDelayed(5, 1500);
			return;
		}

		String localHostIP = NetworkUtils.getLocalIpAddress();

		// The toast names whichever ID is empty, or both. Nothing is sent and no animation starts.
		if (JsonHelper.isEmpty(callerId) || JsonHelper.isEmpty(receiverId)) {
			MessageDialogs.showToast(
					this,
					(JsonHelper.isEmpty(callerId) && JsonHelper.isEmpty(receiverId)) ? "发送方ID和接收方ID为空！"
							: (JsonHelper.isEmpty(callerId) ? "发送方ID为空！" : "接收方ID为空！"));
			return;
		}

		// Each call gets a fresh key. Later Accept and HandUp replies are acted on only when they
		// carry this key.
		callKey = JsonHelper.randomUuid();
		messageBuilder.setLength(0);

		messageBuilder.append("{")
				.append(ConvertUtils.str2Json("CallKey"))
				.append(":")
				.append(ConvertUtils.str2Json(callKey))
				.append(",")
				.append(ConvertUtils.str2Json("Command"))
				.append(":")
				.append(ConvertUtils.str2Json("CallIn"))
				.append(",")
				.append(ConvertUtils.str2Json("Caller"))
				.append(":")
				.append(ConvertUtils.str2Json(callerId))
				.append(",")
				.append(ConvertUtils.str2Json("CallerName"))
				.append(":")
				.append(ConvertUtils.str2Json(callerName))
				.append(",")
				.append(ConvertUtils.str2Json("IPAddress"))
				.append(":")
				.append(ConvertUtils.str2Json(localHostIP + ":" + localPort))
				.append("}");

		// The content argument is replaced by the caller name plus a voice-call label, which
		// becomes the notice text.
		content = callerName + "：语音呼叫";

		NotificationIQ iq = messageSender.buildNotice(
				"MSG_CallOut", callerId, receiverId,
				content, messageBuilder.toString());
		messageSender.sendNotice(iq);

		// An existing animator is reused. post() shows the first frame at once.
		if (connectingAnimator == null) {
			connectingAnimator = new ConnectingAnimator();
		}
		eventHandler.post(connectingAnimator);
	}

	/**
	 * 忙碌
	 * 
	 * @param jsonObj
	 */
	protected void sendBusy(JSONObject jsonObj) {
		// Busy goes from the current user back to the Caller named in the unexpected CallIn.
		String sender = jsonObj.optString("Caller");

		messageBuilder.setLength(0);

		messageBuilder.append("{").append(ConvertUtils.str2Json("Command"))
				.append(":")
				.append(ConvertUtils.str2Json("Busy"))
				.append("}");

		NotificationIQ iq = messageSender.buildNotice(
				"MSG_CallOut", sessionManager.getUserName(),
				sender, "", messageBuilder.toString());
		messageSender.sendNotice(iq);
	}

	protected void onCallFailed(String errorCodeStr) {
		stopConnectingAnimation();
		MessageDialogs.showToast(this,
				JsonHelper.isEmpty(errorCodeStr) ? "网络连接发生异常，请重试！" : errorCodeStr);
		statusText.setText("呼叫失败");
		connectLayout.setVisibility(View.INVISIBLE);
		eventHandler.sendEmptyMessage(3);
	}

	/**
	 * 对方挂断
	 * 
	 * @param jsonObj
	 */
	protected void onHangUp(JSONObject jsonObj) {
		String phoneKey = jsonObj.optString("CallKey");
		// A HandUp carrying this call's key is handled the same way as a decline.
		if (callKey.equals(phoneKey)) {
			onDeclined();
		}
	}

	/**
	 * 接受对方通话开始监听
	 * 
	 * @param jsonObj
	 */
	protected void onAccept(JSONObject jsonObj) {
		String address = jsonObj.optString("IPAddress");
		String phoneKey = jsonObj.optString("CallKey");

		// Marking the call accepted makes a later local hang-up send message 3 instead of 4.
		// startCall gets the address the peer sent.
		if (callKey.equals(phoneKey)) {
			callAccepted = true;
			stopConnectingAnimation();
			startCall(address);
		}
	}

	protected void queryUserStatus() {
		// 直接获取用户状态

		messageBuilder.setLength(0);

		messageBuilder.append("{")
				.append(ConvertUtils.str2Json("qryUserStatus"))
				.append(":")
				.append("{")
				.append(ConvertUtils.str2Json("UserCode"))
				.append(":")
				.append(ConvertUtils.str2Json(receiverId))
				.append("}").append("}");

		DataRequester requestHelper = new DataRequester();
		// Request id 6 matches the handler's status branch. The callback forwards the reply to
		// eventHandler, where that branch processes it.
		requestHelper.sendRequest(6,
				"BusinessSvr",
				messageBuilder.toString(), new DataRequester.ResponseCallback() {
					@Override
					public void onResponse(Message2 msg) {
						eventHandler.obtainMessage(msg).sendToTarget();
					}
				}, false);
	}

	protected void onDeclined() {
		stopConnectingAnimation();
		// The timer and audio are stopped here because the peer may hang up after accepting.
		stopTimer();
		releaseAudio();

		MessageDialogs.showToast(this, "对方已挂断！");
		eventHandler.sendEmptyMessage(3);
	}

	protected void onBusy() {
		stopConnectingAnimation();
		MessageDialogs.showToast(this, "对方线路忙");
		eventHandler.sendEmptyMessage(3);
	}

	private class ConnectingAnimator implements Runnable {

		private int Index = 0;

		@Override
		public void run() {
			// Indexes run 0,1,2,3,4 and then wrap to 0, giving five frames.
			Index = Index > 4 ? 0 : Index;
			eventHandler.obtainMessage(1, Index).sendToTarget();
			// The animator re-posts itself every 100 ms until stopConnectingAnimation removes it.
			eventHandler.postDelayed(this, 100);
			Index++;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_call_out);

		// The handler must exist before anything posts to it. initSession must run before
		// bindViews, which reads receiverName and receiverId.
		setupEventHandler();
		initSession();
		bindViews();

		// The port must be allocated before sendCallIn, which checks localPort.
		allocatePort();
		sendCallIn(sessionManager.getUserName(), receiverId,
				sessionManager.getUserCode(), receiverName);
		
		// The status query runs while the call rings. An offline reply ends the call.
		queryUserStatus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the animator here prevents it from re-posting after the activity is destroyed.
		stopConnectingAnimation();
	}
}
