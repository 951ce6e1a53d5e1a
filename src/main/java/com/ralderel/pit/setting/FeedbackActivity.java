/*
 * Lets the user type feedback, pick a category and submit it to the server as a saveUserFeedback
 * request. Input shorter than three characters is rejected locally, and a text watcher shows 200
 * minus the typed length as the remaining count. The loader's callbacks post messages to the
 * activity's handler: what=3 carries the reply and what=2 a wrapped error. A reply with ret 0, or
 * no reply object at all, shows an alert with its message. Any other ret shows a success dialog
 * and clears the input.
 */
package com.ralderel.pit.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

/**
 * 用户反馈
 */
public class FeedbackActivity extends BaseActivity {
	
	/** 剩余字数统计 */
	private TextView leftCountView;
	/** 输入框 */
	private EditText feedbackInput;
	// 分类
	private RadioButton bugRadio;
	private RadioButton formRadio;
	private RadioButton reqRadio;
	private RadioButton otherRadio;

	/**
	 * Set in onInitData. submitFeedback uses it to send the request.
	 */
	private DataLoader netService;

	/**
	 * 获取数据结果回调
	 */
	private DataLoader.ResultListener resultListener = new DataLoader.ResultListener() {
		@Override
        public void onResult(int moduleId, TransDataResult transdata) {
			// what equals the module id, so the submission's module 3 arrives in case 3.
			handler.obtainMessage(moduleId, transdata).sendToTarget();
		}
	};

	/**
	 * 获取错误回调
	 */
	private DataLoader.ErrorListener errorListener = new DataLoader.ErrorListener() {
		@Override
        public void onError(int moduleId, Exception ex) {
			// Errors are wrapped and posted as what=2, which the handler reports as a failed
			// submission.
			handler.obtainMessage(2, new AppException(ex)).sendToTarget();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
            // Late messages after finishing are dropped without hiding progress or showing
            // dialogs.
            if (isFinishing()) {
                AppLog.logDebug("UserFeedbackActivity except finish");
                return;
            }

            hideProgress();
			switch (msg.what) {
			case 2:
				Dialog errorDialog = MessageDialogs.createAlertDialogNoTitle(FeedbackActivity.this, getString(R.string.feedback_i_submit_error));
				errorDialog.show();
				break;
			case 3:
				TransDataResult transdata = (TransDataResult) msg.obj;
				String msg_view_str = getString(R.string.feedback_i_submit_error);
				// Starts as 0 with the generic error text, so a null result is reported as a
				// failure.
				int ret_val = 0;
				if (transdata != null) {
					ret_val = transdata.getRet();
					msg_view_str = transdata.getMsg();
				}

				if (ret_val == 0) {
					// 失败
					Dialog dialog = MessageDialogs.createAlertDialogNoTitle(FeedbackActivity.this, msg_view_str);
					dialog.show();
				} else {
					// 成功
					final Dialog dialog = MessageDialogs.createMessageDialogNoTitle(FeedbackActivity.this, getString(R.string.feedback_i_submit_succ));
					dialog.show();
					
					// Clearing the text fires the watcher, which resets the remaining count to
					// 200.
					feedbackInput.setText("");
				}

			}
		}
	};

	/**
	 * 提交反馈意见,生成反馈数据
	 */
	private void submitFeedback() {
		// 检查是否输入有效
		if (feedbackInput.getText().length() < 3) {
			Dialog dialog = MessageDialogs.createMessageDialogNoTitle(this, getString(R.string.feedback_prompt_input_less));
			dialog.show();
			// 提示反馈过短
			return;
		}
		// 类型
		String feedback_type = "BUG";
		// The type starts as BUG, so it stays BUG when no radio button is checked. The first
		// checked button in this order wins.
		if (bugRadio.isChecked()) {
			feedback_type = "BUG";
		} else if (formRadio.isChecked()) {
			feedback_type = "UI";
		} else if (reqRadio.isChecked()) {
			feedback_type = "REQ";
		} else if (otherRadio.isChecked()) {
			feedback_type = "OTHER";
		}

		// 组织参数
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"saveUserFeedback\":{");
		// DevId is always sent as an empty string.
		sb.append("\"DevId\":\"\"");
		sb.append(",\"AppCode\":\"").append(appGlobal.getAppCode()).append("\"");
		sb.append(",\"FeedbackType\":\"").append(feedback_type).append("\"");
		// The str2Json output is appended without surrounding quotes, so it must itself be a JSON
		// value.
		sb.append(",\"Feedback\":").append(ConvertUtils.str2Json(feedbackInput.getText().toString()));
		// The contact field is filled with the device phone number from appGlobal.
		String contactInfo = appGlobal.getPhoneNumber();
		sb.append(",\"ContactInfo\":\"").append(contactInfo).append("\"");
		sb.append("}}");

		// 通讯
		showProgress(R.string.feedback_i_submit_data);
		// Module 3 sends the reply to handler case 3.
		netService.fetchData(3, "saveUserFeedback", sb.toString(), resultListener, errorListener, false);

	}

	@Override
	protected void onInitViews() {
		this.titleText.setText(R.string.feedback_suggest);
		this.okButton.setText(R.string.btn_submit);
		this.okButton.setVisibility(View.VISIBLE);
		this.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedback();
			}
		});
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		this.netService = DataLoader.getInstance(appGlobal);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		// 装入用户反馈布局
		this.inflater.inflate(R.layout.feedbackpage, this.contentLayout);
		// 剩余字数，随着输入而计数
		leftCountView = (TextView) findViewById(R.id.feedback_leftcount);
		// 输入框
		feedbackInput = (EditText) findViewById(R.id.feedback_text);
		// 录入监听，显示剩余字数
		feedbackInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Counts down from 200. For example, 37 typed characters shows 163.
				leftCountView.setText(String.format(getString(R.string.feedback_hint_input), 200 - feedbackInput.getText().length()));
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// 类型
		bugRadio = (RadioButton) findViewById(R.id.feedback_rbbug);
		formRadio = (RadioButton) findViewById(R.id.feedback_rbform);
		reqRadio = (RadioButton) findViewById(R.id.feedback_rbreq);
		otherRadio = (RadioButton) findViewById(R.id.feedback_rbother);
	}
}
