package com.ralderel.dp.call;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.xmpp.NotificationIQ;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.R;
import com.ralderel.dp.helper.JsonHelper;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.dp.notify.SmsManager;
import com.ralderel.media.LogUtils;
import com.ralderel.media.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接听端: the screen CallMessageRouter opens for a CallIn command (extras CallKey, Caller,
 * CallerName, IPAddress). Accept answers the caller with this device's voice address and starts
 * the voice link (CallActivity); decline and hang up tell the caller and close the screen.
 */
public class CallInActivity extends CallActivity {

	private final static String TAG = CallInActivity.class.getSimpleName();

	private ImageView userAvatarView;

	private TextView nameText;

	private TextView timeText;

	private Button acceptButton;

	private Button declineButton;

	private Button hangUpButton;

	private DoctorPatientGlobal sessionManager;

	private SmsManager messageSender;

	private String callKey;

	/** 呼叫方Id **/
	private String callerId;

	private String callerName;

	/** 呼叫方地址 ip:port **/
	private String callerAddress;

	private StringBuilder messageBuilder = new StringBuilder();

	private View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == acceptButton) {
				accept();
			} else if (v == declineButton) {
				decline();
			} else if (v == hangUpButton) {
				hangUp();
			}
		}
	};

	private void initSession() {
		sessionManager = DoctorPatientGlobal.getInstance();
		messageSender = sessionManager.getSession();

		Intent intent = getIntent();
		if (intent != null) {
			callKey = intent.getStringExtra("CallKey");
			callerId = intent.getStringExtra("Caller");
			callerName = intent.getStringExtra("CallerName");
			callerAddress = intent.getStringExtra("IPAddress");
		}
	}

	private void bindViews() {
		userAvatarView = (ImageView) findViewById(R.id.qa_call_in_img_user);
		nameText = (TextView) findViewById(R.id.qa_call_in_tv_name);
		timeText = (TextView) findViewById(R.id.qa_call_in_tv_time);
		acceptButton = (Button) findViewById(R.id.qa_call_in_btn_accept);
		declineButton = (Button) findViewById(R.id.qa_call_in_btn_decline);
		hangUpButton = (Button) findViewById(R.id.qa_call_in_btn_handup);

		nameText.setText(callerName);
		hangUpButton.setVisibility(View.GONE);
		acceptButton.setOnClickListener(buttonListener);
		declineButton.setOnClickListener(buttonListener);
		hangUpButton.setOnClickListener(buttonListener);

		showAvatar(userAvatarView, callerId);
	}

	private void setupEventHandler() {
		eventHandler = new MessageDispatcher(this) {
			@Override
			public void onMessage(Message2 msg) {
				if (msg.what == 2) {
					timeText.setText(msg.getStringInfo());
				} else if (msg.what == 5) {
					finish();
				} else if (msg.what == 7000) {
					handleCommand(msg.getStringInfo());
				}
			}
		};
	}

	/**
	 * 按命令分发处理操作: the caller hanging up ends this call; another caller gets busy.
	 */
	private void handleCommand(String messageBody) {
		try {
			JSONObject jsonObj = new JSONObject(messageBody);
			String command = jsonObj.optString("Command");
			String phoneKey = jsonObj.optString("CallKey");

			if ("HandUp".equals(command)) {
				if (phoneKey.equals(callKey)) {
					MessageDialogs.showToast(this, "对方已挂断！");
					endCall();
				}
			} else if ("CallIn".equals(command)) {
				if (!phoneKey.equals(callKey)) {
					sendCommand("Busy", jsonObj.optString("Caller"), null);
				}
			}
		} catch (JSONException ex) {
			LogUtils.error(TAG, ex.getMessage());
		}
	}

	/**
	 * 向对方发送命令; address, when given, goes out as IPAddress.
	 */
	protected void sendCommand(String command, String receiver, String address) {
		if (JsonHelper.isEmpty(receiver))
			return;

		messageBuilder.setLength(0);
		messageBuilder.append("{")
				.append(ConvertUtils.str2Json("CallKey")).append(":")
				.append(ConvertUtils.str2Json(callKey)).append(",")
				.append(ConvertUtils.str2Json("Command")).append(":")
				.append(ConvertUtils.str2Json(command));
		if (address != null) {
			messageBuilder.append(",")
					.append(ConvertUtils.str2Json("IPAddress")).append(":")
					.append(ConvertUtils.str2Json(address));
		}
		messageBuilder.append("}");

		NotificationIQ iq = messageSender.buildNotice("MSG_CallOut",
				sessionManager.getUserName(), receiver, "",
				messageBuilder.toString());
		messageSender.sendNotice(iq);
	}

	/**
	 * 接听: the caller learns this device's address and both voice directions start.
	 */
	protected void accept() {
		allocatePort();
		if (localPort == -1 || JsonHelper.isEmpty(callerAddress) || !callerAddress.contains(":")) {
			MessageDialogs.showToast(this, "启动语音通话异常");
			decline();
			return;
		}

		sendCommand("Accept", callerId, NetworkUtils.getLocalIpAddress() + ":" + localPort);

		acceptButton.setVisibility(View.GONE);
		declineButton.setVisibility(View.GONE);
		hangUpButton.setVisibility(View.VISIBLE);

		startCall(callerAddress);
	}

	/**
	 * 拒接
	 */
	protected void decline() {
		sendCommand("Decline", callerId, null);
		endCall();
	}

	/**
	 * 挂断
	 */
	protected void hangUp() {
		MessageDialogs.showToast(this, "通话结束");
		sendCommand("HandUp", callerId, null);
		endCall();
	}

	private void endCall() {
		acceptButton.setEnabled(false);
		declineButton.setEnabled(false);
		hangUpButton.setEnabled(false);
		stopTimer();
		releaseAudio();
		eventHandler.sendEmptyMessageDelayed(5, 1500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_call_in);

		setupEventHandler();
		initSession();
		bindViews();
	}
}
