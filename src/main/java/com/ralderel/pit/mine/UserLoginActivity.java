/*
 * Runs the login screen: it fills the account and password fields from cached settings or from a
 * registration hand-off, keeps an MD5 hash of whatever is typed as the password, and sends login
 * or password-reset requests through a shared DataLoader. Both requests report back through the
 * two listener fields, which post to the handler so replies are handled on the activity's thread,
 * keyed by request code (1000 login, 6002 reset, 2 errors). A successful login stores the session
 * and remember-password settings, then starts data sync. onInitData must run before
 * onInitListeners, because the latter reads fromSource and the cached hash.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.TextDrawableUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.message.Message2;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserLoginActivity extends BaseActivity {
	private EditText accountInput, passwordInput;
	private CheckBox savePwdCheck;
	private String fromSource = "";
	private String userCode;
	/**
	 * Holds the MD5 of the typed password, or the cached hash when one was saved; this, not the
	 * field text, is what the login request sends, and empty means no password.
	 */
	private String passwordHash = "";
	private int resetPwdRequestCode = 6002;
	private DataLoader requestService;

	private DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int reqCode, TransDataResult result) {
			handler.obtainMessage(reqCode, result).sendToTarget();
		}
	};

	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

		@Override
		public void onError(int reqCode, Exception ex) {
			// 2 is the error message code
			handler.obtainMessage(2, new Message2.MessageBuilder(2,
					new AppException(ex)).setArg1(reqCode)).sendToTarget();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive while the screen is closing are dropped, so no dialog is shown
			// on a finishing activity.
			if (isFinishing()) {
				return;
			}
			hideProgress();
			// 1000 is the login request code
			if (msg.what == 1000) {
				TransDataResult result = (TransDataResult) msg.obj;
				// A ret of 0 means the server rejected the login and its msg is shown; any other
				// value counts as success.
				if (result.getRet() == 0) {
					MessageDialogs.showAlert(UserLoginActivity.this, result.getMsg());
				} else {
					if (TextUtils.isEmpty(userCode)) {
						MessageDialogs.showAlert(UserLoginActivity.this, "账号信息异常，请重新输入后登录！");
						accountInput.setFocusable(true);
						return;
					}

					// When this settings check is true, the reply must carry a UserInfo row whose
					// first Id becomes the user id; with no rows, login stops before any state is
					// saved.
					if (settings.needsPhoneConfigUpdate("Asker")) {
						JSONArray rows = result.getRows("UserInfo");
						if (rows != null && rows.length() > 0) {
							JSONObject user = rows.optJSONObject(0);
							dataManager.setUserId(user.optString("Id"));
						} else {
							MessageDialogs.showAlert(UserLoginActivity.this,
									getResources().getString(R.string.userlogin_i_appnotmatch));
							return;
						}
					}

					// Session state is saved only after every check above passes, then sync
					// starts.
					saveLoginState();

					DataSyncManager manager = DataSyncManager.getInstance(appGlobal);
					manager.startSync(UserLoginActivity.this);
				}
			} else if (msg.what == resetPwdRequestCode) {
				TransDataResult result = (TransDataResult) msg.obj;
				// Here ret 0 shows the server's message, and any other value shows the
				// reset-success text.
				MessageDialogs.showAlert(UserLoginActivity.this,
						result.getRet() == 0 ? result.getMsg() : getString(R.string.userreset_i_pwd_resetsucc));
			} else if (msg.what == 2) {
				// Only a Message2 payload is shown; any other error payload is ignored silently.
				if (msg.obj != null && msg.obj instanceof Message2) {
					Message2 errMsg = (Message2) msg.obj;
					String message = errMsg.getErrorInfo().getMessage();
					MessageDialogs.showAlert(UserLoginActivity.this, message);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, true);
	}

	private void attemptLogin() {
		// Stored in the field so the handler can check it again when the reply arrives.
		userCode = accountInput.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(userCode)) {
			MessageDialogs.showToast(this, getString(R.string.userlogin_empty_account));
			accountInput.requestFocus();
			return;
		}

		// The typed text is checked only for emptiness; the request sends passwordHash, so typing
		// "a1" sends MD5("a1").
		String oriPwd = passwordInput.getText().toString().trim();

		if (StringUtils.isNullOrEmpty(oriPwd)) {
			MessageDialogs.showToast(this, getString(R.string.userlogin_empty_pwd));
			passwordInput.requestFocus();
			return;
		}

		showProgress(R.string.userlogin_i_logining);

		// Builds {"loginUser":{"UserCode":...,"Password":...}}, with both values passed through
		// str2Json.
		StringBuilder innerSql = new StringBuilder("{");

		innerSql.append("\"loginUser\":{");
		innerSql.append("\"UserCode\":").append(ConvertUtils.str2Json(userCode));
		innerSql.append(",\"Password\":").append(ConvertUtils.str2Json(passwordHash));
		innerSql.append("}}");

		requestService.fetchData(1000, "CommonSvr", innerSql.toString(), successCallback, errorCallback, false);
	}

	private void openRegister() {
		Intent intent = new Intent(this, UserRegisterActivity.class);

		startActivityForResult(intent, 0);
	}

	private void openResetPassword() {

		// An empty account asks for one; without phone validation the reset screen opens; with it,
		// a resetPassword request goes straight to the server.
		if (StringUtils.isNullOrEmpty(accountInput.getText().toString())) {
			MessageDialogs.showToast(this, getString(R.string.userlogin_i_resetpwd));
			accountInput.requestFocus();
		} else if (!"true".equals(settings.getTenantValue("PIT/User", "ValidPhone", ""))) {
			Intent intent = new Intent(this, UserResetActivity.class);
			intent.putExtra("From", "IsPatResetPwd");
			intent.putExtra("UserCode", accountInput.getText().toString());
			// The session is marked logged out before handing off to the reset screen.
			appGlobal.setLoggedIn(false);
			UserLoginActivity.this.startActivity(intent);
		} else {

			StringBuilder innerSql = new StringBuilder("{");

			innerSql.append("\"resetPassword\":{");

			innerSql.append("\"UserCode\":").append(ConvertUtils.str2Json(accountInput.getText().toString()));
			innerSql.append("}}");

			requestService.fetchData(resetPwdRequestCode, "CommonSvr", innerSql.toString(), successCallback,
					errorCallback, false);
		}
	}

	private void saveLoginState() {
		// 保存用户账号信息到到全局
		appGlobal.setLoggedIn(true);
		appGlobal.setUserCode(userCode);

		// 保存用户信息到配置参数
		settings.setCachedConfig("userpwd", savePwdCheck.isChecked() ? passwordHash : "");
		// With the line above, the hash is cached only when remember is checked; otherwise an
		// empty value replaces any earlier saved hash.
		settings.setCachedConfig("user_savepwd", savePwdCheck.isChecked() ? "true" : "false");
		// Login time is stored as epoch milliseconds in text form.
		settings.setCachedConfig("user_logintime", new Date().getTime() + "");

		// 保存公共配置信息
		settings.setCachedConfig("lastloginuser", userCode);
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		requestService = DataLoader.getInstance(appGlobal);

		Intent intent = this.getIntent();
		fromSource = intent.getStringExtra("From");

		// A registration hand-off supplies only the account; otherwise both the user code and the
		// saved hash come from the cache.
		if ("Register".equals(fromSource)) {
			userCode = intent.getStringExtra("UserCode");
		} else {
			userCode = settings.getCachedConfig("usercode");
			passwordHash = settings.getCachedConfig("userpwd");
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		inflater.inflate(R.layout.user_loginpage, contentLayout);

		titleText.setText(R.string.userlogin_title);
		okButton.setVisibility(View.INVISIBLE);

		int imageSize = getResources().getDimensionPixelSize(R.dimen.btn_img_size);

		accountInput = (EditText) findViewById(R.id.login_txtUserId);
		TextDrawableUtils.setCompoundDrawableBounds(this, accountInput, imageSize, imageSize);

		passwordInput = (EditText) findViewById(R.id.login_txtPwd);
		TextDrawableUtils.setCompoundDrawableBounds(this, passwordInput, imageSize, imageSize);

		savePwdCheck = (CheckBox) findViewById(R.id.ckbSavePwd);

		// Coming from registration clears the remembered hash; otherwise remember defaults to
		// checked when no setting exists.
		if ("Register".equals(fromSource)) {
			savePwdCheck.setChecked(false);
			passwordHash = "";
		} else {
			savePwdCheck.setChecked("true".equals(settings.getValueOrDefault("user_savepwd", "true")));
		}

		// placeholder text shown when a saved password hash exists
		if (!StringUtils.isNullOrEmpty(passwordHash)) {
			passwordInput.setText("~!@#$%^");
		}

		// With remember unchecked, the field is cleared so the user must retype.
		if (!savePwdCheck.isChecked()) {
			passwordInput.setText("");
		}

		accountInput.setText(userCode);

		// The watcher is added after the placeholder is set, so the placeholder does not overwrite
		// the cached hash with its own MD5.
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String password = s.toString();

				// Clearing the field empties the hash rather than hashing an empty string.
				if (StringUtils.isNullOrEmpty(password)) {
					passwordHash = "";
				} else {
					passwordHash = StringUtils.getMD5(password);
				}
			}
		});

		Button button = (Button) findViewById(R.id.login_btnLogin);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				attemptLogin();
			}
		});

		button = (Button) findViewById(R.id.login_btnRegist);
		button.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				openRegister();
			}
		});

		TextView textLink = (TextView) findViewById(R.id.login_lblResetPwd);

		textLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openResetPassword();
			}
		});
	}
}
