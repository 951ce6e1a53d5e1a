/*
 * Screen for recovering a forgotten password. onInitListeners fills the account field from the
 * "UserCode" extra, falling back to the cached "usercode" setting. resetPassword validates the
 * account, the ID number and the two password entries, then sends a forgetPassword JSON body
 * carrying StringUtils.getMD5 of the new password to "PersonSvr". The DataLoader listeners post
 * messages to the handler. That handler shows the server message on a failed reply, or shows a
 * success toast and calls exit(), and it shows errors according to their AppException level.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONObject;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

public class UserResetActivity extends BaseActivity {

    private DataLoader dataService;
    private EditText accountEdit;
    private EditText personIdEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    /**
     * This is the page's own confirm button; the title bar's okButton is hidden in
     * onInitListeners.
     */
    private Button okButton3;

    private View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            resetPassword();
        }
    };

    /**
     * 找回密码
     */
    protected void resetPassword() {
        // 获取相应控件中的数据
        String userAccount = this.accountEdit.getText().toString().trim();
        // All four inputs are trimmed, so leading or trailing spaces in a password are removed
        // before the comparison and before hashing.
        String personId = this.personIdEdit.getText().toString().trim();
        String password = this.passwordEdit.getText().toString().trim();
        String password2 = this.passwordConfirmEdit.getText().toString().trim();

        // 输入校验
        if (StringUtils.isNullOrEmpty(userAccount)) {
            MessageDialogs.showToast(this,
                    this.getString(R.string.userregister_i_check_account_empty));
            accountEdit.requestFocus();
            return;
        } else if (StringUtils.isNullOrEmpty(personId)) {
            MessageDialogs
                    .showToast(this,
                            this.getString(R.string.userregister_i_check_personid_empty));
            personIdEdit.requestFocus();
            return;
        } else if (personId.length() != 15
                && personId.length() != 18) {
            // 身份证长度为15或18位
            MessageDialogs
                    .showToast(
                            this,
                            this.getString(R.string.userregister_i_check_personid_incorrect));
            personIdEdit.requestFocus();
            return;
        } else if (StringUtils.isNullOrEmpty(password)) {
            MessageDialogs.showToast(this,
                    this.getString(R.string.userregister_i_check_pwd_empty));
            passwordEdit.requestFocus();
            return;
        } else if (!password.equals(password2)) {
            MessageDialogs.showToast(this,
                    this.getString(R.string.userregister_i_check_pwd_notequal));
            passwordConfirmEdit.requestFocus();
            return;
        }

        // 生成请求信息
        StringBuilder reqBody = new StringBuilder();
        // The account and ID are escaped with escapeJson, while NewPwd carries the getMD5 result
        // of the password rather than the password itself. The body is
        // {"forgetPassword":{"UserCode":…,"PersonID":…,"NewPwd":…}}.
        reqBody.append("{").append("\"forgetPassword\":{")
                .append("\"UserCode\":\"").append(escapeJson(userAccount)).append("\",")
                .append("\"PersonID\":\"").append(escapeJson(personId)).append("\",")
                .append("\"NewPwd\":\"").append(StringUtils.getMD5(password))
                .append("\"}").append("}");
        // 显示进度条
        showProgress(R.string.userreset_i_pwd_reseting);
        // 发起服务请求
        dataService.fetchData(requestCode,
                "PersonSvr",
                reqBody.toString(), this.successCallback, this.errorCallback,
                false);
    }

    // 对请求中的字符串值做JSON转义
    private static String escapeJson(String value) {
        // Same escaping as in the registration page: quote, then strip the outer quotes. A null
        // value becomes the text "null".
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        // The service must be set here before resetPassword can send anything.
        dataService = DataLoader.getInstance(appGlobal);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // 生成找回密码内容
        inflater.inflate(R.layout.user_resetpwd, contentLayout);
        // 设置标题
        titleText.setText(R.string.userreset_title);
        // 将标题栏中确定按钮设置为不可见
        okButton.setVisibility(View.INVISIBLE);
        // 找回密码页面中的各个控件
        accountEdit = (EditText) findViewById(R.id.reset_et_account);
        personIdEdit = (EditText) findViewById(R.id.reset_et_personid);
        passwordEdit = (EditText) findViewById(R.id.reset_et_password);
        passwordConfirmEdit = (EditText) findViewById(R.id.reset_et_password2);
        okButton3 = (Button) findViewById(R.id.reset_btn_ok);
        // 设置确定按钮的监听事件
        okButton3.setOnClickListener(this.okClickListener);
        // 取传入的用户名
        String account = "";
        Intent intent = getIntent();
        if (intent != null) {
            // A missing or empty extra falls back to the cached "usercode" setting. If the intent
            // itself is null, the field is set to "".
            account = intent.getStringExtra("UserCode");
            if (StringUtils.isNullOrEmpty(account)) {// 如果传递来的值为空，则取保存的值
                account = settings.getCachedConfig("usercode");
            }
        }
        this.accountEdit.setText(account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

        @Override
        public void onError(int reqCode, Exception exp) {
            // Errors are posted with what = 2, which is distinct from requestCode (100).
            handler.obtainMessage(2, new AppException(exp)).sendToTarget();
        }
    };

    DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {

        @Override
        public void onResult(int reqCode, TransDataResult transResult) {
            // Results are posted with the request code they arrived with, and the handler matches
            // it against requestCode.
            handler.obtainMessage(reqCode, transResult).sendToTarget();
        }
    };

    /**
     * Java allows resetPassword and the handler to use this field even though it is declared below
     * them; both depend on its value 100 staying different from the error code 2.
     */
    private int requestCode = 100;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity starts finishing are ignored, and progress
            // is not hidden for them.
            if (isFinishing()) {
                return;
            } else {
                hideProgress();
            }
            if (msg.what == requestCode) {
                // 请求返回
                TransDataResult transResult = (TransDataResult) msg.obj;
                // A Ret of 0 means the server refused, and its message is shown in a dialog. Any
                // other value shows a success toast and then calls exit().
                if (transResult.getRet() == 0) {// 提示信息
                    MessageDialogs.createAlertDialogNoTitle(
                            UserResetActivity.this, transResult.getMsg())
                            .show();
                } else {
                    MessageDialogs.showToast(
                            UserResetActivity.this,
                            getString(R.string.userreset_i_pwd_resetsucc));
                    exit();
                }
            } else if (msg.what == 2 && msg.obj != null) {
                AppException exp = (AppException) msg.obj;
                // HINT becomes a toast, ALERT an alert dialog and PROMPT a message dialog; any
                // other level shows nothing.
                if (exp.getLevel() == AppException.ErrorLevel.HINT) {// 小提示框提示
                    MessageDialogs.showToast(UserResetActivity.this, exp.getMessage());
                } else if (exp.getLevel() == AppException.ErrorLevel.ALERT) {// 对话框提示错误信息
                    MessageDialogs.createAlertDialogNoTitle(UserResetActivity.this,
                            exp.getMessage()).show();
                } else if (exp.getLevel() == AppException.ErrorLevel.PROMPT) {
                    MessageDialogs.createMessageDialogNoTitle(UserResetActivity.this,
                            exp.getMessage()).show();
                }
            }
        }
    };
}
