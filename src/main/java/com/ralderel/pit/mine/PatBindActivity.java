/*
 * Lets a logged-in user bind a patient's visit details (name, personal ID number, card number,
 * hospital number) for the module named by the "Module" intent extra. It prefills the form from
 * the local patient account and any stored bind record, checks the input, and posts a savePatBind
 * request. A successful save triggers a getPatBind request, and that reply is synced into local
 * storage. Both requests run through DataLoader, whose callbacks turn each reply into a uiHandler
 * message keyed by bindWhat, updateWhat or 2 (error). The bound flag decides whether the form is
 * locked or editable, and refreshState is what applies it to the views.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.QrScanner;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.LocalDataSync;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;

/**
 * 描述：绑定患者就诊信息界面
 */
public class PatBindActivity extends BaseActivity {
    private Button bindButton;

    private EditText nameInput;
    private EditText personIdInput;
    private EditText cardNoInput;
    private EditText hospNoInput;
    private LocalDataSync patBindStore;
    private DataLoader requestClient;

    /**
     * True when the shown data is an active bind (stored Status == 1, or a save just succeeded);
     * the inputs are then locked and bindButton offers a change instead of a bind.
     */
    private boolean bound = false;
    private View tipLayout;
    private String moduleCode;

    /**
     * Request keys passed to fetchData; resultCallback forwards the key unchanged as the message
     * what, so these must differ from each other and from the error code 2.
     */
    private int bindWhat = 100;
    private int updateWhat = 101;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (arg0 == bindButton) {
                // While bound, pressing the button sends nothing: it reloads only the account's
                // name and ID, drops the stored card and hospital numbers, and unlocks the form so
                // the user can bind again.
                if (bound == true) {
                    bound = false;
                    loadLocalPatient();
                    refreshState();
                } else {
                    submitBind();
                }
            } else if (arg0 == okButton) {
                startScan();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the user has left the screen; showing a dialog on a
            // finishing activity is avoided by returning early.
            if (PatBindActivity.this.isFinishing()) {
                return;
            }
            // Every message hides the progress, including validation errors posted before any
            // progress was shown.
            PatBindActivity.this.hideProgress();

            if (msg.what == bindWhat) {
                if (msg.obj != null) {
                    TransDataResult itemResult = (TransDataResult) msg.obj;
                    // A ret of 0 is treated as failure and the server's message is shown; any
                    // other value counts as success.
                    if (itemResult.getRet() == 0) {
                        MessageDialogs.createAlertDialogNoTitle(PatBindActivity.this, itemResult.getMsg()).show();
                    } else {
                        // The save reply is not applied directly; success starts the getPatBind
                        // pull, which then arrives under updateWhat.
                        queryPatBind();
                        // 成功后重新拉取一遍
                    }
                }
            } else if (msg.what == updateWhat) {
                if (msg.obj != null) {
                    TransDataResult itemResult = (TransDataResult) msg.obj;
                    if (itemResult.getRet() == 0) {
                        MessageDialogs.createAlertDialogNoTitle(PatBindActivity.this, getString(R.string.patbind_i_bind_error)).show();
                    } else {
                        // Stores the returned PatBind rows together with the table's LastTime
                        // attribute, and only then marks the screen as bound.
                        patBindStore.syncPatBinds(itemResult.getRows("PatBind"),
                                itemResult.getTabAttr("PatBind", "LastTime"));

                        PatBindActivity.this.onBindSuccess();
                    }
                }
            } else if (msg.what == 2) {
                if (msg.obj != null) {
                    AppException result = (AppException) msg.obj;
                    // The error level selects a blocking alert, a message dialog or a toast; a
                    // level other than these three shows nothing.
                    if (result.getLevel() == AppException.ErrorLevel.ALERT) {
                        MessageDialogs.createAlertDialogNoTitle(PatBindActivity.this, result.getMessage()).show();
                    } else if (result.getLevel() == AppException.ErrorLevel.PROMPT) {
                        MessageDialogs.createMessageDialogNoTitle(PatBindActivity.this, result.getMessage()).show();
                    } else if (result.getLevel() == AppException.ErrorLevel.HINT) {
                        MessageDialogs.showToast(PatBindActivity.this, result.getMessage());
                    }
                }
            }
        }
    };

    private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
        /**
         * 出错了执行的函数
         */
        @Override
        public void onError(int key, Exception e) {
            uiHandler.obtainMessage(2, new AppException(e)).sendToTarget();
        }
    };

    private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {
        @Override
        public void onResult(int key, TransDataResult v) {
            uiHandler.obtainMessage(key, v).sendToTarget();
        }
    };

    /**
     * Maps the module code to its display name, used in the title, the hints and the messages; an
     * unknown or null code gives "" so those texts carry no name.
     */
    private String getModuleName(String module) {
        if ("MJ".equals(module)) {
            return getString(R.string.patbind_module_name_mj);
        } else if ("ZY".equals(module)) {
            return getString(R.string.patbind_module_name_zy);
        } else if ("TJ".equals(module)) {
            return getString(R.string.patbind_module_name_tj);
        } else {
            return "";
        }
    }

    /**
     * Fills name and ID from the account first, then overwrites all four fields from the bind
     * record for this user, account and module if one exists. With no bind row, bound keeps its
     * current value.
     */
    private void loadPatient() {
        loadLocalPatient();

        Cursor c = settings.queryPatBinds(appGlobal.getUserCode(), appGlobal.getPatAccountId(), moduleCode);
        if (c != null) {
            // Only the first row is read; an empty cursor leaves the account values in place.
            c.moveToFirst();
            if (!c.isAfterLast()) {
                int status = c.getInt(c.getColumnIndex("Status"));
                bound = status == 1;

                String name = c.getString(c.getColumnIndex("Name"));
                String sfzh = c.getString(c.getColumnIndex("Sfzh"));
                String cardno = c.getString(c.getColumnIndex("CardNo"));
                String zyh = c.getString(c.getColumnIndex("Zyh"));

                nameInput.setText(name);
                cardNoInput.setText(cardno);
                hospNoInput.setText(zyh);
                personIdInput.setText(sfzh);
            }
            c.close();
        }

        refreshState();
    }

    /**
     * Applies bound to the form; it must be called after every change to bound, because setting
     * the flag alone changes nothing on screen.
     */
    private void refreshState() {
        nameInput.setEnabled(!bound);
        cardNoInput.setEnabled(!bound);
        personIdInput.setEnabled(!bound);
        hospNoInput.setEnabled(!bound);

        tipLayout.setVisibility(bound ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the scan button's space in the title bar while it is
        // hidden.
        okButton.setVisibility(bound ? View.INVISIBLE : View.VISIBLE);
        bindButton.setMinHeight((int) getResources().getDimension(R.dimen.nsdk_color_od_home_card_text));
        bindButton.setText(bound ? R.string.patbind_change : R.string.patbind_bind_info);
        bindButton.setBackgroundResource(ThemeHelper.getDrawableId(this, bound ? "bg_selector_btn_blue"
                : "bg_selector_btn_green"));

    }

    private void startScan() {
        ActivityHelper.hideKeyboard(this);
        QrScanner.startScan(this, QrScanner.qrFormats);
    }

    /**
     * Validates in a fixed order (login, name, personal ID, then card or hospital number),
     * focusing the first bad field and stopping there. Each validation error goes through the same
     * uiHandler path as server errors.
     */
    private void submitBind() {
        if (!appGlobal.isLoggedIn()) {
            MessageDialogs.showAlert(this, "请先登录后再操作！");
            return;
        }
        String name = nameInput.getText().toString().trim();
        String cardno = cardNoInput.getText().toString().trim();
        String sfzh = personIdInput.getText().toString().trim();
        String zyh = hospNoInput.getText().toString().trim();

        if (StringUtils.isNullOrEmpty(name)) {
            uiHandler.obtainMessage(2,
                    new AppException(getString(R.string.patbind_i_validate_empty_name))).sendToTarget();
            nameInput.requestFocus();
            return;
        } else if (StringUtils.isNullOrEmpty(sfzh)) {
            uiHandler.obtainMessage(2,
                    new AppException(getString(R.string.patbind_i_validate_empty_personId))).sendToTarget();
            personIdInput.requestFocus();
            return;
        } else {
            // IDs of length 15 or 18 pass unchanged. Any other value has '-', '/', '\' and '.'
            // removed and must then be exactly 8 characters, e.g. "12-34/56.78" becomes "12345678"
            // and is accepted; the stripped form is the one sent.
            if (!(sfzh.length() == 15 || sfzh.length() == 18)) {
                sfzh = sfzh.replace("-", "");
                sfzh = sfzh.replace("/", "");
                sfzh = sfzh.replace("\\", "");
                sfzh = sfzh.replace(".", "");
                if (sfzh.length() != 8) {
                    uiHandler.obtainMessage(2,
                            new AppException(getString(R.string.patbind_i_validate_error_personId)))
                            .sendToTarget();
                    personIdInput.requestFocus();
                    return;
                }
            }
        }

        // Either a card number or a hospital number is enough; only when both are empty is the
        // input rejected.
        if (StringUtils.isNullOrEmpty(zyh) && StringUtils.isNullOrEmpty(cardno)) {
            uiHandler.obtainMessage(
                    2,
                    new AppException(String.format(getString(R.string.patbind_i_validate_empty_card),
                            getModuleName(moduleCode)))).sendToTarget();
            cardNoInput.requestFocus();
            return;
        }

        StringBuilder builder = new StringBuilder("{");

        // User-typed fields go through JSONObject.quote, which adds the surrounding quotes and
        // escapes quotes and backslashes. Tenant, user, account and module are inserted between
        // literal quotes without escaping.
        builder.append("\"savePatBind\":{")
                .append("\"TenantID\":\"").append(ThemeHelper.tenantId).append("\",")
                .append("\"UserCode\":\"").append(appGlobal.getUserCode()).append("\",")
                .append("\"PatAccountID\":\"").append(appGlobal.getPatAccountId()).append("\",")
                .append("\"Module\":\"").append(moduleCode).append("\",")
                .append("\"Name\":").append(JSONObject.quote(name)).append(",")
                .append("\"CardNo\":").append(JSONObject.quote(cardno)).append(",")
                .append("\"Sfzh\":").append(JSONObject.quote(sfzh)).append(",")
                .append("\"Zyh\":").append(JSONObject.quote(zyh))
                .append("}}");

        showProgress(String.format(getString(R.string.patbind_i_bind_binding), getModuleName(moduleCode)));
        requestClient.fetchData(bindWhat, "PersonSvr", builder.toString(), resultCallback, errorCallback, true);
    }

    /**
     * Called only after the follow-up sync succeeds. RESULT_OK tells the calling screen that the
     * bind data changed.
     */
    private void onBindSuccess() {
        bound = true;

        refreshState();

        setResult(RESULT_OK);
        MessageDialogs.showToast(this,
                String.format(getString(R.string.patbind_i_bind_succ), getModuleName(moduleCode)));
    }

    /**
     * Sends the stored "lastpatbindtime" as LastTime, so the server can limit the reply to changes
     * made since that time.
     */
    private void queryPatBind() {
        String userCode = appGlobal.getUserCode();

        StringBuilder builder = new StringBuilder("{");
        builder.append("\"getPatBind\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(userCode)).append(",")
                .append("\"LastTime\":").append(ConvertUtils.Date2Json(
                        settings.getTenantTime(userCode, "lastpatbindtime").longValue()))
                .append("}}");

        showProgress(R.string.patbind_bind_update);
        requestClient.fetchData(updateWhat, "PersonSvr", builder.toString(), resultCallback, errorCallback, true);
    }

    /**
     * Clears all four inputs before reading the account, so card and hospital numbers from an
     * earlier bind never survive a reload.
     */
    protected void loadLocalPatient() {
        nameInput.setText("");
        cardNoInput.setText("");
        hospNoInput.setText("");
        personIdInput.setText("");

        Cursor c = settings.queryPatAccounts(appGlobal.getUserCode(), appGlobal.getPatAccountId(), -1, null);
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                String name = c.getString(c.getColumnIndex("Name"));
                String sfzh = c.getString(c.getColumnIndex("PersonID"));
                nameInput.setText(name);
                personIdInput.setText(sfzh);
            }
            c.close();
        }
    }

    @Override
    protected void onInitViews() {
        super.onInitViews();

        // The title includes the module name, so moduleCode must already be read from the intent
        // when this runs.
        titleText.setText(String.format(
                getString(R.string.patbind_title),
                getModuleName(moduleCode)));
        okButton.setText(R.string.patbind_sweep);
        okButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        patBindStore = appGlobal.getSyncService();
        requestClient = DataLoader.getInstance(appGlobal);
        Intent intent = getIntent();
        // The intent must carry extras; getExtras() returning null would throw here.
        moduleCode = intent.getExtras().getString("Module");
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // Views are looked up before loadPatient, because it writes to them and to the views
        // touched by refreshState; the button listener is attached after the form has been filled.
        onInitViews();
        addContent(inflater.inflate(R.layout.user_bindpage, null));
        cardNoInput = (EditText) findViewById(R.id.bind_et_cardno);
        nameInput = (EditText) findViewById(R.id.bind_et_name);
        personIdInput = (EditText) findViewById(R.id.bind_et_sfzh);
        hospNoInput = (EditText) findViewById(R.id.bind_et_zyh);
        bindButton = (Button) findViewById(R.id.bind_btn_ok);
        tipLayout = findViewById(R.id.bind_tiply);

        TextView tipTxt = (TextView) findViewById(R.id.bind_txt_zyh_name);
        tipTxt.setText(String.format(getString(R.string.patbind_bind_no), getModuleName(moduleCode)));

        loadPatient();
        bindButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes, and results without data, are ignored.
        if (requestCode == 49374
                && intent != null) {
            // The scanned text must be a JSON object. Its CardNo, PersonalID and HospNo values
            // each replace their input only when non-empty, so a partial code keeps whatever the
            // user already typed.
            String scanResult = intent.getStringExtra("SCAN_RESULT");
            if (!StringUtils.isNullOrEmpty(scanResult)) {
                try {
                    JSONObject obj = new JSONObject(scanResult);
                    String name = obj.optString("CardNo"); // 假设成为cardno
                    String sfzh = obj.optString("PersonalID");
                    String zyh = obj.optString("HospNo");

                    if (!StringUtils.isNullOrEmpty(name)) {
                        cardNoInput.setText(name);
                    }

                    if (!StringUtils.isNullOrEmpty(sfzh)) {
                        personIdInput.setText(sfzh);
                    }

                    if (!StringUtils.isNullOrEmpty(zyh)) {
                        hospNoInput.setText(zyh);
                    }
                } catch (Exception e) {
                    AppLog.logException(e);
                    uiHandler.obtainMessage(2,
                            new AppException(getString(R.string.patbind_i_qrcode_analysis_fail)))
                            .sendToTarget();
                }
            } else {
                uiHandler.obtainMessage(2, new AppException(getString(R.string.patbind_i_qrcode_invalid)))
                        .sendToTarget();
                MessageDialogs.showToast(this, getString(R.string.patbind_i_qrcode_invalid));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
