/*
 * After registration this activity shows a profile form and saves it. The form is prefilled from
 * the launching intent and the stored login, and saveAccount validates it and posts a
 * savePatAccount JSON body to the "PersonSvr" service through DataLoader. The two DataLoader
 * listeners do not touch the UI themselves; they post messages to the handler, using the request
 * code for a result and 2 for an error. The skip button, the back key and the OK of the success
 * dialog all go through goToLogin.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

/**
 * 注册成功页面
 */
public class UserRegisterSuccess extends BaseActivity {

    protected EditText nameEdit;
    protected EditText personIdEdit;
    protected EditText phoneEdit;
    protected EditText addressEdit;
    protected RadioGroup sexGroup;
    protected RadioButton maleButton;
    protected RadioButton femaleButton;
    protected Button skipButton;
    protected Button saveButton;
    protected String name;
    protected String personId;
    protected String phone;
    protected String address;
    protected String sex;
    /**
     * Set only from the "UserCode" extra; saveAccount refuses to send without it, and goToLogin
     * hands it back to the login page.
     */
    protected String userCode;

    /**
     * Assigned in onInitData and used by saveAccount to send the save request.
     */
    protected DataLoader dataService;
    // 服务请求的标识
    protected int requestCode = 100;
    // 初始获取的PatAccountID
    protected String patAccountId = "";

    /**
     * Shared by the skip and save buttons and dispatched by comparing view identity, so each
     * button must be registered with this same listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == skipButton) {// 点击跳过按钮
                goToLogin();
            } else if (v == saveButton) {// 保存个人信息
                saveAccount();
            }
        }

    };

    /**
     * 跳转到登录页面
     */
    protected void goToLogin() {
        // Besides clearing the stack, the intent carries the marker "From"="Register" and the user
        // code, so the login page receives the account that was just registered.
        Intent intent = new Intent(UserRegisterSuccess.this,
                UserLoginActivity.class);
        // 清除登录页面之上的所有Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("From", "Register");
        intent.putExtra("UserCode", userCode);
        startActivity(intent);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        dataService = DataLoader.getInstance(appGlobal);
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // 注册信息内容
        View container = inflater.inflate(R.layout.user_registersuccess, null);
        // The view lookups below use the activity's findViewById, so they only find these widgets
        // after addContent has attached the inflated container.
        addContent(container);
        // 设置标题等信息
        titleText.setText(R.string.registsucc_title);
        // 各个输入框
        nameEdit = (EditText) findViewById(R.id.accountinfo_et_name);
        personIdEdit = (EditText) findViewById(R.id.accountinfo_et_personid);
        phoneEdit = (EditText) findViewById(R.id.accountinfo_et_phone);
        addressEdit = (EditText) findViewById(R.id.accountinfo_et_address);
        // 性别选择组件
        sexGroup = (RadioGroup) findViewById(R.id.accountinfo_rgp_sex);
        femaleButton = (RadioButton) findViewById(R.id.accountinfo_rb_fmale);
        maleButton = (RadioButton) findViewById(R.id.accountinfo_rb_male);
        // 跳过按钮
        skipButton = (Button) findViewById(R.id.reginfo_btn_skip);
        // 信息保存按钮
        saveButton = (Button) findViewById(R.id.reginfo_btn_save);
        // 将标题栏中"确定"按钮设置成不可见
        okButton.setVisibility(View.INVISIBLE);

        // 设置说明信息
        TextView infoTxt = (TextView) findViewById(R.id.reg_txt_tip);
        // The tip string resource holds markup, which Html.fromHtml turns into styled text.
        infoTxt.setText(Html.fromHtml(getString(R.string.registsucc_l_info)));
        // 设置监听
        skipButton.setOnClickListener(this.clickListener);
        saveButton.setOnClickListener(this.clickListener);

        // 将传递过来的信息赋值
        Intent intent = getIntent();
        this.patAccountId = intent.getStringExtra("PatAccountID");
        // A missing extra is normalised to "", because escapeJson maps null to the text "null".
        // Without this step the request would send "PatAccountID":"null" instead of an empty
        // value.
        this.patAccountId = StringUtils.isNullOrEmpty(patAccountId) ? ""
                : patAccountId;

        this.userCode = intent.getStringExtra("UserCode");
        String phone = intent.getStringExtra("Phone");
        // 如果无信息传入，则取登录信息
        if (StringUtils.isNullOrEmpty(phone)) {
            phone = appGlobal.getUserCode();
            // Keeps only the last 11 characters of a longer stored user code. For example,
            // "AB12345678901" (13 characters) becomes substring(2) = "12345678901".
            if (!StringUtils.isNullOrEmpty(phone) && phone.length() > 11) {
                phone = phone.substring(phone.length() - 11);
            }
        }
        // The name and ID fields are filled from the "PatName" and "PersonID" extras, while the
        // phone field uses the value resolved above.
        nameEdit.setText(intent.getStringExtra("PatName"));
        phoneEdit.setText(phone);
        personIdEdit.setText(intent.getStringExtra("PersonID"));
    }

    /**
     * 保存个人信息
     */
    protected void saveAccount() {
        // 获取各个文本框输入的数据
        this.name = nameEdit.getText().toString();
        // The fields are overwritten on every save attempt, before any validation runs.
        this.personId = personIdEdit.getText().toString();
        this.phone = phoneEdit.getText().toString();
        this.address = addressEdit.getText().toString();
        //  根据用户选择的单选按钮获取相应的数据值
        switch (sexGroup.getCheckedRadioButtonId()) {
            case R.id.accountinfo_rb_male:
                this.sex = this.getString(R.string.c_boy);
                break;
            case R.id.accountinfo_rb_fmale:
                this.sex = this.getString(R.string.c_girl);
                break;
        }

        // 输入校验
        if (StringUtils.isNullOrEmpty(userCode)) {
            MessageDialogs.showToast(this,
                    this.getString(R.string.registsucc_i_error));
            return;
        } else if (StringUtils.isNullOrEmpty(this.name)) {
            MessageDialogs.showToast(this,
                    this.getString(R.string.registsucc_i_check_name_empty));
            nameEdit.requestFocus();
            return;
        } else if (StringUtils.isNullOrEmpty(this.sex)) {
            MessageDialogs.showToast(this,
                    this.getString(R.string.registsucc_i_check_choice_sex));
            sexGroup.requestFocus();
            return;
        } else if (StringUtils.isNullOrEmpty(this.personId)) {
            MessageDialogs
                    .showToast(this,
                            this.getString(R.string.userregister_i_check_personid_empty));
            personIdEdit.requestFocus();
            return;
        } else if (this.personId.trim().length() != 15
                && this.personId.trim().length() != 18) {
            // 身份证长度为15或18位
            MessageDialogs
                    .showToast(
                            this,
                            this.getString(R.string.userregister_i_check_personid_incorrect));
            personIdEdit.requestFocus();
            return;
        } else if (StringUtils.isNullOrEmpty(this.phone)) {
            MessageDialogs
                    .showToast(this,
                            this.getString(R.string.registsucc_i_check_phone_empty));
            phoneEdit.requestFocus();
            return;
        } else if (StringUtils.isNullOrEmpty(this.address)) {
            // 地址为空时只做提示，仍继续保存
            MessageDialogs
                    .showToast(this,
                            this.getString(R.string.registsucc_i_check_address_empty));
            // There is no return here, so an empty address only produces a warning and focus move,
            // and the request is still sent with "Address":"".
            addressEdit.requestFocus();
        }
        // 保存个人信息
        showProgress(R.string.account_i_account_save);

        // 生成请求信息
        StringBuffer sbBody = new StringBuffer("{");
        // Builds
        // {"savePatAccount":{"UserCode":…,"Name":…,"Sex":…,"Phone":…,"Address":…,"PersonID":…,"PatAccountID":…}},
        // escaping every value. It is then sent to "PersonSvr" under requestCode, so the reply
        // comes back to the handler with that code.
        sbBody.append("\"savePatAccount\":{")
                .append("\"UserCode\":\"").append(escapeJson(this.userCode)).append("\",")
                .append("\"Name\":\"").append(escapeJson(this.name)).append("\",")
                .append("\"Sex\":\"").append(escapeJson(this.sex)).append("\",")
                .append("\"Phone\":\"").append(escapeJson(this.phone)).append("\",")
                .append("\"Address\":\"").append(escapeJson(this.address)).append("\",")
                .append("\"PersonID\":\"").append(escapeJson(this.personId)).append("\",")
                .append("\"PatAccountID\":\"").append(escapeJson(this.patAccountId))
                .append("\"}}");
        // 调用服务
        dataService.fetchData(requestCode,
                "PersonSvr", sbBody.toString(),
                this.successCallback, this.errorCallback, true);
    }

    // 对请求中的字符串值做JSON转义
    private static String escapeJson(String value) {
        // JSONObject.quote escapes the string and wraps it in quotes, and the substring drops
        // those outer quotes because the caller writes its own. For example, a"b is quoted to
        // "a\"b", and this method returns a\"b.
        String quoted = JSONObject.quote(String.valueOf(value));
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * 显示添加个人信息成功后的信息
     */
    protected void showSuccessDialog() {
        // Confirming the dialog leads to the login page, so a successful save ends in the same
        // place as skipping.
        MessageDialogs.createAlertOkDialog(this,
                this.getString(R.string.dialog_title_info),
                this.getString(R.string.dialog_msg_addaccountsucc),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToLogin();
                    }
                }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, and the app goes to login instead of
        // returning to the previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToLogin();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

        @Override
        public void onError(int reqCode, Exception exp) {
            // Errors are wrapped in an AppException and posted with what = 2. This value does not
            // collide with requestCode (100).
            handler.obtainMessage(2, new AppException(exp)).sendToTarget();
        }
    };

    DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
        @Override
        public void onResult(int reqCode, TransDataResult transResult) {
            // The result is posted with its own request code as what, and handleMessage compares
            // that code with requestCode.
            handler.obtainMessage(reqCode, transResult).sendToTarget();
        }
    };

    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the activity is finishing, the message is dropped and no UI is touched. Otherwise
            // the progress shown by saveAccount is hidden for every message.
            if (isFinishing()) {
                return;
            } else {
                hideProgress();
            }
            if (msg.what == requestCode) {// 保存请求返回
                TransDataResult transResult = (TransDataResult) msg.obj;
                if (transResult != null) {
                    // A Ret of 0 marks failure and shows the server message; any other value is
                    // treated as success. A null result only hides the progress.
                    if (transResult.getRet() == 0) {// 保存失败
                        MessageDialogs.createAlertDialogNoTitle(
                                UserRegisterSuccess.this,
                                transResult.getMsg()).show();
                    } else {// 保存成功
                        showSuccessDialog();
                    }
                }

            } else if (msg.what == 2) {// 请求出错
                // Only the error listener posts with what = 2, so obj is always the AppException
                // it created.
                AppException exp = (AppException) msg.obj;
                MessageDialogs.showToast(UserRegisterSuccess.this,
                        exp.getMessage());
            }
        }
    };

}
