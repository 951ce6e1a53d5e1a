/*
 * Registers a new user in two steps through the "PersonSvr" service. After validateInput passes, a
 * "registUser" request is sent under code MSG_CHECK_ACCOUNT. When its ret is nonzero,
 * saveAccountAndRegister sends "savePatAccount" under MSG_REGISTER, and a nonzero ret for that
 * shows a success dialog leading to UserLoginActivity. DataLoader callbacks post to
 * messageHandler, whose message code (the request code, or 2 for failures) picks the step handled.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserRegisterActivity extends BaseActivity {
	/**
	 * Obtained in onInitData; it must be set before either request is sent.
	 */
	private DataLoader dataService;

	private Button registerButton;
	private EditText accountEdit;
	private EditText nickEdit;
	private EditText personIdEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	
	/**
	 * Request codes double as Handler message codes, so they must stay distinct from the failure
	 * code 2.
	 */
	protected int MSG_CHECK_ACCOUNT = 100;
	protected int MSG_REGISTER = 101;
	protected int MSG_EXTRA = 102;
	protected View.OnClickListener registerClickListener = new View.OnClickListener() {
		public void onClick(View sender) {
			submitRegistration();
		}
	};
	DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int requestCode, TransDataResult resultData) {
			// The request code becomes msg.what, which is how handleMessage tells the two steps
			// apart.
			messageHandler.obtainMessage(requestCode, resultData).sendToTarget();
		}
	};

	DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int requestCode, Exception error){
			// The request code is dropped, so failures of either step are handled the same way.
			messageHandler.obtainMessage(2, new AppException(error)).sendToTarget();
		}
	};
	
	@SuppressLint("HandlerLeak")
	protected Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Nothing is shown once the screen is finishing; otherwise the progress indicator is
			// hidden for every message type.
			if(!isFinishing()) {
				hideProgress();

				if(msg.what == MSG_CHECK_ACCOUNT) {
					TransDataResult result = (TransDataResult) msg.obj;
					// A ret of 0 for the first request shows the service message and returns focus
					// to the account field; any other ret moves on to the account-saving step.
					if(result.getRet() == 0) {
						accountEdit.requestFocus();
						MessageDialogs.createAlertDialogNoTitle(UserRegisterActivity.this, result.getMsg()).show();
					} else
						saveAccountAndRegister();
				} else if(msg.what == MSG_REGISTER) {
					TransDataResult result = (TransDataResult) msg.obj;
					if(result.getRet() != 0) {
						JSONArray listUsers = result.getRows("UserCode");
						// The user ID is taken only when exactly one "UserCode" row comes back;
						// otherwise userId stays "".
						if(listUsers != null && listUsers.length() == 1) {
							JSONObject obj = listUsers.optJSONObject(0);
							userId = obj.optString("ID");
						}
						showSuccessDialog();
					} else
						MessageDialogs.createAlertDialogNoTitle(UserRegisterActivity.this, result.getMsg()).show();
				} else if(msg.what == 2 && msg.obj != null) {
					// The exception level picks a toast, an alert or a message dialog; any other
					// level shows nothing.
					AppException appEx = (AppException)msg.obj;
					// 显示提示信息
					if(appEx.getLevel() == AppException.ErrorLevel.HINT)
						MessageDialogs.showToast(UserRegisterActivity.this, appEx.getMessage());
					else if(appEx.getLevel() == AppException.ErrorLevel.ALERT)
						MessageDialogs.createAlertDialogNoTitle(UserRegisterActivity.this, appEx.getMessage()).show();
					else if(appEx.getLevel() == AppException.ErrorLevel.PROMPT)
						MessageDialogs.createMessageDialogNoTitle(UserRegisterActivity.this, appEx.getMessage()).show();
				}
			}
		}
	};
	
	private String userId = "";
	private void showSuccessDialog() {

		MessageDialogs.showAlertDialog(
			this, 
			getString(R.string.dialog_title_info), 
			getString(R.string.dialog_msg_registsucc), 
			new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	Intent intent = new Intent(UserRegisterActivity.this, UserLoginActivity.class);
                	intent.putExtra("From", "Register");
                	intent.putExtra("UserCode", accountEdit.getText().toString());
                	// CLEAR_TOP is set, and the account text is passed as "UserCode" with "From"
                	// set to "Register".
                	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	startActivity(intent);
                }
        });
	}
	
	/**
	 * 提交注册请求
	 */
	protected void submitRegistration() {
		ActivityHelper.hideKeyboard(this);

		// An invalid form stops here after validateInput has shown its toast.
		if (!validateInput()) return;

		String account = accountEdit.getText().toString();
		String personId = personIdEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String userName = nickEdit.getText().toString();
		StringBuilder request = new StringBuilder();
		// Text fields go through JSONObject.quote for escaping, and only the StringUtils.getMD5
		// digest of the password is sent; validateInput checks trimmed values but this request
		// uses the untrimmed text.
		request.append("{\"registUser\":{")
			.append("\"UserCode\":").append(JSONObject.quote(account)).append(",")
			.append("\"PersonID\":").append(JSONObject.quote(personId)).append(",")
			.append("\"UserName\":").append(JSONObject.quote(userName)).append(",")
			.append("\"Password\":\"").append(StringUtils.getMD5(password)).append("\"")
			.append("}}");

		showProgress(R.string.userregister_i_registing);
		// The registUser request is sent under the MSG_CHECK_ACCOUNT code, so its reply is handled
		// as the first step.
		dataService.fetchData(MSG_CHECK_ACCOUNT, "PersonSvr", request.toString(), this.successCallback, this.errorCallback, false);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		dataService = DataLoader.getInstance(this.appGlobal);
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		// 填充区域
		this.addContent(this.inflater.inflate(R.layout.user_register, null));
		
		titleText.setText(R.string.userregister_title);
		okButton.setVisibility(View.INVISIBLE);
		
		accountEdit = (EditText) findViewById(R.id.reg_et_account);
		nickEdit = (EditText) findViewById(R.id.reg_et_username);
		personIdEdit = (EditText) findViewById(R.id.reg_et_personid);
		passwordEdit = (EditText) findViewById(R.id.reg_et_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.reg_et_password2);
		registerButton = (Button) findViewById(R.id.reg_btn_register);
		
		registerButton.setOnClickListener(registerClickListener);
		
		// 如果有手机号则显示
        String phone = appGlobal.getPhoneNumber();
        if(!StringUtils.isNullOrEmpty(phone)) {
            // Only the last 11 characters are kept, e.g. "0012345678901" becomes "12345678901".
            if(phone.length() > 11)
                phone = phone.substring(phone.length() - 11);
            accountEdit.setText(phone);
        }
	}
	
	protected void saveAccountAndRegister() {
		String account = accountEdit.getText().toString();
		String userName = nickEdit.getText().toString();
		String personId = personIdEdit.getText().toString();

		String phone = appGlobal.getPhoneNumber();
		// Null or empty becomes "" so the length check below cannot fail on null.
		if(StringUtils.isNullOrEmpty(phone))
			phone = "";

		if(phone.length() > 11)
			phone = phone.substring(phone.length() - 11);
		showProgress(R.string.userregister_i_addaccount);
		StringBuffer request = new StringBuffer("{");
		// Sex and Address are sent empty, and the new account is marked current with IsCurrent
		// "1".
		request.append("\"savePatAccount\":{")
			.append("\"UserCode\":").append(JSONObject.quote(account)).append(",")
			.append("\"Name\":").append(JSONObject.quote(userName)).append(",")
			.append("\"Sex\":\"").append("").append("\",")
			.append("\"Phone\":\"").append(phone).append("\",")
			.append("\"Address\":\"").append("").append("\",")
			.append("\"IsCurrent\":\"").append(1).append("\",")
			.append("\"PersonID\":").append(JSONObject.quote(personId))
			.append("}}");
		
		dataService.fetchData(MSG_REGISTER, "PersonSvr", request.toString(), this.successCallback, this.errorCallback, true);
	}

	/**
	 * 检查输入
	 */
	protected boolean validateInput() {
		// Checks run in order and only the first failing rule is reported, with a toast and focus
		// on its field.
		boolean flag = false;
		String account = accountEdit.getText().toString().trim();
		String nick = nickEdit.getText().toString().trim();
		String personId = personIdEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String password2 = confirmPasswordEdit.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(account)) {
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_account_empty));
			accountEdit.requestFocus();
		} else if (account.length() < 6 || account.length() > 12) {
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_account_length));
			accountEdit.requestFocus();
		} else if (StringUtils.isNullOrEmpty(nick)) {
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_nick_empty));
			nickEdit.requestFocus();
		} else if (StringUtils.isNullOrEmpty(personId)) {
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_personid_empty));
			personIdEdit.requestFocus();
		} else if (personId.length() != 15 && personId.length() != 18) {
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_personid_incorrect));
			personIdEdit.requestFocus();
		} else if (StringUtils.isNullOrEmpty(password)) {
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_pwd_empty));
			passwordEdit.requestFocus();
		} else if (!password.equals(password2)) {
			MessageDialogs.showToast(this, getString(R.string.userregister_i_check_pwd_notequal));
			// On a mismatch the confirm field is set to select all when it gains focus, but focus
			// is not moved to it.
			confirmPasswordEdit.setSelectAllOnFocus(true);
		} else {
			flag = true;
		}
		
		return flag;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
