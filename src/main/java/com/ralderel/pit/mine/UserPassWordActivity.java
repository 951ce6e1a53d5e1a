/*
 * Lets a logged-in user change their password, reusing the reset-password layout with only the
 * old-password panel visible. The confirm button validates the three fields, then sends the global
 * user code and MD5 hashes of the old and new passwords under request code 100 while showing
 * progress. The listener fields post the reply or error to the handler, which reports it and
 * closes the screen on success. onInitData must run before a click, since it creates the
 * DataLoader the request uses.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

public class UserPassWordActivity extends BaseActivity {
	private DataLoader userService;
	private EditText oldPwdInput, newPwdInput, confirmPwdInput;
	private Button okButton2;

	/**
	 * The handler matches replies against this code; errors arrive under code 2 instead.
	 */
	private int modifyRequestCode = 100;

	private View.OnClickListener okClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			attemptChangePassword();
		}
	};

	DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

		@Override
		public void onError(int reqCode, Exception ex) {
			// 2 is the error message code
			handler.obtainMessage(2, new AppException(ex)).sendToTarget();
		}
	};

	DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {

		@Override
		public void onResult(int reqCode, TransDataResult result) {
			handler.obtainMessage(reqCode, result).sendToTarget();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}

			// Progress is hidden only on this path, not on the error path.
			if (msg.what == modifyRequestCode) {

				hideProgress();

				TransDataResult result = (TransDataResult) msg.obj;

				// A ret of 0 means the server refused and its msg is shown; any other value toasts
				// success and closes the screen.
				if (result.getRet() == 0) {
					MessageDialogs.createAlertDialogNoTitle(UserPassWordActivity.this, result.getMsg()).show();
				} else {
					MessageDialogs.showToast((Context) UserPassWordActivity.this,
							getString(R.string.userpwd_i_pwd_modifysucc));
					exit();
				}
			} else if (msg.what == 2) {
				if (msg.obj == null) {
					return;
				}

				// The error level picks a toast, an alert or a message dialog; any other level
				// shows nothing.
				AppException appErr = (AppException) msg.obj;

				if (appErr.getLevel() == AppException.ErrorLevel.HINT) {
					MessageDialogs.showToast((Context) UserPassWordActivity.this, (CharSequence) appErr.getMessage());
				} else if (appErr.getLevel() == AppException.ErrorLevel.ALERT) {
					MessageDialogs.createAlertDialogNoTitle(UserPassWordActivity.this, appErr.getMessage()).show();
				} else if (appErr.getLevel() == AppException.ErrorLevel.PROMPT) {
					MessageDialogs.createMessageDialogNoTitle(UserPassWordActivity.this, appErr.getMessage()).show();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void attemptChangePassword() {
		String oldPwd = oldPwdInput.getText().toString();
		String newPwd = newPwdInput.getText().toString();
		String confirmPwd = confirmPwdInput.getText().toString();

		if (StringUtils.isNullOrEmpty(oldPwd)) {
			MessageDialogs.showToast(this, getString(R.string.userpwd_i_check_oldpwd));
			oldPwdInput.requestFocus();
			return;
		}

		if (StringUtils.isNullOrEmpty(newPwd)) {
			MessageDialogs.showToast(this, getString(R.string.userpwd_i_check_pwdempty));
			newPwdInput.requestFocus();
			return;
		}

		// Because newPwd is already non-empty, this check also catches an empty confirm field.
		if (!newPwd.equals(confirmPwd)) {
			MessageDialogs.showToast(this, getString(R.string.userpwd_i_check_pwdnotequal));
			confirmPwdInput.requestFocus();
			return;
		}

		// Builds {"changePassword":{"UserCode":"u1","OldPassword":"<md5>","Password":"<md5>"}},
		// with each value placed between literal quotes.
		StringBuilder innerSql = new StringBuilder("{");

		innerSql.append("\"changePassword\":{");
		innerSql.append("\"UserCode\":\"").append(appGlobal.getUserCode()).append("\"");
		innerSql.append(",\"OldPassword\":\"").append(StringUtils.getMD5(oldPwd)).append("\"");
		innerSql.append(",\"Password\":\"").append(StringUtils.getMD5(newPwd)).append("\"");
		innerSql.append("}").append("}");
		
		showProgress(R.string.userpwd_i_pwd_modifiing);
		userService.fetchData(modifyRequestCode, "PersonSvr", innerSql.toString(), successCallback, errorCallback, false);
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
		userService = DataLoader.getInstance(appGlobal);
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		
		inflater.inflate(R.layout.user_resetpwd, contentLayout);

		titleText.setText(R.string.userpwd_title);
		// The base OK button is hidden; the layout's own reset button, relabelled below, submits
		// the change.
		okButton.setVisibility(View.INVISIBLE);

		// 重置密码控件
		findViewById(R.id.reset_pnl_account).setVisibility(View.GONE);
		findViewById(R.id.reset_pnl_personid).setVisibility(View.GONE);
		findViewById(R.id.reset_pnl_oldpwd).setVisibility(View.VISIBLE);

		oldPwdInput = (EditText) findViewById(R.id.reset_et_olpwd);
		newPwdInput = (EditText) findViewById(R.id.reset_et_password);
		confirmPwdInput = (EditText) findViewById(R.id.reset_et_password2);

		okButton2 = (Button) findViewById(R.id.reset_btn_ok);
		okButton2.setOnClickListener(okClickListener);
		okButton2.setText(R.string.dialog_btn_modify);
	}
}
