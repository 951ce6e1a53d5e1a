/*
 * Runs the post-login data download as a chain of server requests whose replies all come back
 * through one Handler, keyed by transaction id. startSync stores the Activity and sends the
 * patient request (1001). Its reply saves user and binding rows. The examine download (1000) runs
 * next if the PhyExamine config needs it, then favorites (1002) and permissions (1003) if the
 * Asker config needs them, and the 1100 step closes the Activity with RESULT_OK. Every step shares
 * the activity, progressDialog and loginCallback fields, so startSync or ensureLoggedIn must set
 * the activity before any reply arrives.
 */
package com.ralderel.media2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.HndMsgData;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.data.LocalDataSync;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.helper.DataRequester;
import com.ralderel.dp.message.Message2;
import com.ralderel.media.LogUtils;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.mine.UserLoginActivity;

public final class DataSyncManager {
    /**
     * Single shared instance made by getInstance; the AppGlobal passed on the first call is the
     * one every later caller gets.
     */
    private static DataSyncManager instance = null;
    private AppGlobal appGlobal;
    protected DiagQADataSync repository;
    private LocalDataSync syncStore;
    private HospitalDataAccess localStore;

    /**
     * Loader for the 1000 and 1001 requests; the favorites and permission requests use a new
     * DataRequester each time instead.
     */
    private DataLoader requestClient = null;
    /**
     * Activity from the latest startSync or ensureLoggedIn call; the handler drops every message
     * while it is null or finishing, which stops the chain at that point.
     */
    private Activity activity;
    /**
     * Created lazily by showProgress and set back to null by dismissProgress, so at most one
     * dialog is held at a time.
     */
    private ProgressDialog progressDialog;
    /**
     * Stored by ensureLoggedInForResult and cleared in invokeCallback after it runs.
     */
    private LoginCallback loginCallback;

    public interface LoginCallback {
        void onLoggedIn();
    }

    private DataSyncManager(AppGlobal app) {
        appGlobal = app;
        repository = DoctorPatientGlobal.getInstance().getUserService();
        localStore = appGlobal.getPrefStore();
        syncStore = appGlobal.getSyncService();

        requestClient = DataLoader.getInstance(appGlobal);
    }

    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that first calls
     * getInstance, and every step below runs there. The message what is the transaction id (1001,
     * 1000, 1002 or 1003), the internal 1100 finish step, or 4004 for failures.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Login reply: a positive ret means success; anything else stops the chain, shows the
            // server text or a default message, and marks the app as logged out.
            if (msg.what == 1001) {//用户登录
                TransDataResult result = (TransDataResult) msg.obj;
                if (result.getRet() > 0) {
                    // saveUserData fills the patient account id and name before the next request
                    // is chosen.
                    saveUserData(result);
                    continueAfterExamine();
                } else {
                    dismissProgress();
                    String err = result.getMsg();
                    err = StringUtils.isNullOrEmpty(err) ? "用户登录异常，请重新登录" : err;
                    MessageDialogs.showAlert(activity, err);
                    appGlobal.setLoggedIn(false);
                }
            } else if (msg.what == 1000) {//拉取体检信息 downExamineAll
                TransDataResult result = (TransDataResult) msg.obj;
                // saveExamineData moves on to finishOrRequestAsker itself when the result is
                // non-null.
                saveExamineData(result);
            } else if (msg.what == 1002) {//收藏信息
                // Replies 1002 and 1003 come from DataRequester, so the TransDataResult is wrapped
                // in a Message2.
                TransDataResult result = ((Message2) msg.obj).getSendData();
                repository.syncMyFavoritesResult(result);
                // Favorites are followed by the permission request, whose reply lands in the 1003
                // branch.
                requestCommonData();
            } else if (msg.what == 1003) {//用户权限菜单
                TransDataResult result = ((Message2) msg.obj).getSendData();
                repository.syncUserPermissions(result);
                // Posted rather than run directly, so the finish step passes the same activity
                // check as every other message.
                this.obtainMessage(1100).sendToTarget();
            } else if (msg.what == 1100) {
                // Finish step. dismissProgress runs before finish, because after finish
                // isFinishing is true and the dialog would not be dismissed.
                notifyExit();
                dismissProgress();
                activity.setResult(Activity.RESULT_OK);
                ActivityHelper.hideKeyboard(activity);
                activity.finish();
            } else if (msg.what == 4004) {

                // Failure path. A Message2 carries the failed transaction id in arg1; an Exception
                // comes from errorListener with the DataLoader id in msg.arg1.
                Object obj = msg.obj;
                if (obj instanceof Message2) {
                    Message2 resultData = (Message2) obj;

                    // A failed favorites download does not stop the chain; the permission request
                    // is still sent.
                    if (resultData.arg1 == 1002) {//收藏信息
                        requestCommonData();
                    } else if (resultData.arg1 == 1003) {//用户权限，菜单
                        // After a failed permission query the examine download is sent again and
                        // the finish step is queued at once, without waiting for the 1000 reply.
                        requestExamineUpdates();

                        this.obtainMessage(1100).sendToTarget();
                    } else {

                        // Any other failed DataRequester call only shows its error text, when
                        // there is one, and starts no further step.
                        AppException ex = resultData.getErrorInfo();

                        if (ex != null) {
                            String last = ex.getMessage();
                            if (!StringUtils.isNullOrEmpty(last)) {
                                MessageDialogs.showAlert(activity, last);
                            }
                        }
                    }
                } else if (obj instanceof Exception) {
                    // Only a failed examine download (id 1000) is handled: the error is shown as a
                    // toast and the chain continues as if that step had finished.
                    int op = msg.arg1;
                    if (op == 1000) {
                        MessageDialogs.showToast(activity, ((Exception) obj).getMessage());

                        finishOrRequestAsker();
                    }
                }
            }
        }
    };

    private DataLoader.ErrorListener errorListener = new DataLoader.ErrorListener() {
        @Override
        public void onError(int id, Exception e) {
            // Failures are posted as what 4004, with the request id in arg1 and the exception as
            // obj, for the Exception branch of the handler.
            handler.obtainMessage(4004, id, 0, e).sendToTarget();
        }
    };

    private DataLoader.ResultListener resultListener
            = new DataLoader.ResultListener() {
        @Override
        public void onResult(int transID, TransDataResult result) {
            // Successful replies are posted with the transaction id as what, for example 1001 for
            // the patient request, which selects the handler branch.
            handler.obtainMessage(transID, result).sendToTarget();
        }
    };

    /**
     * Creates the instance lazily without locking; the app argument is used only when the instance
     * is first built.
     */
    public static final DataSyncManager getInstance(AppGlobal app) {
        if (instance == null) {
            instance = new DataSyncManager(app);
        }
        return instance;
    }

    private void saveUserData(TransDataResult result) {
        // Each table is synced together with the LastTime attribute the server sent for that
        // table.
        syncStore.syncUserInfo(result.getRows("UserCode"), result.getTabAttr("UserCode", "LastTime"));
        syncStore.syncPatBinds(result.getRows("PatBind"), result.getTabAttr("PatBind", "LastTime"));

        // Reads the first patient account for the current token and closes the cursor whether or
        // not a row was found; with no row, patAccountId and userName keep their old values.
        Cursor cs = localStore.queryFirstPatAccount(appGlobal.getToken());

        if (cs != null) {
            cs.moveToFirst();
            if (!cs.isAfterLast()) {
                appGlobal.setPatAccountId(cs.getString(cs.getColumnIndex("ID")));
                appGlobal.setUserName(cs.getString(cs.getColumnIndex("Name")));
            }
            cs.close();
        }
    }

    private void showProgress(String msg) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // An existing dialog is reused with its text replaced, so repeated calls do not stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = MessageDialogs.createProgressDialog(activity, msg);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    //体检数据接口集合
    private void requestExamineUpdates() {//downExamineAll
        // Builds one JSON object with six download sections. Each section carries the token as
        // UserCode and the last sync time stored under its own key. The reply comes back as what
        // 1000.
        String userCode = appGlobal.getToken();
        HospitalDataAccess prefs = appGlobal.getPrefStore();

        StringBuilder sb = new StringBuilder("{");
        sb.append("\"downExamineNotice\":{")//检查通知单
                .append("\"LastTime\":").append(ConvertUtils.Date2Json(prefs.getTenantTime(userCode, "lastexaminenoticesupdate")))
                .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
                .append("}");
        sb.append(",\"downAccount\":{")
                .append("\"LastTime\":").append(ConvertUtils.Date2Json(prefs.getTenantTime(userCode, "lastexamineaccountupdate")))
                .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
                .append("}");

        sb.append(",\"downExamineOrder\":{")
                .append("\"LastTime\":").append(ConvertUtils.Date2Json(prefs.getTenantTime(userCode, "lastexamineorderupdate")))
                .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
                .append("}");
        sb.append(",\"downExamineOrderSub\":{")
                .append("\"LastTime\":").append(ConvertUtils.Date2Json(prefs.getTenantTime(userCode, "lastexamineordersubupdate")))
                .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
                .append("}");
        sb.append(",\"downExamineOrderSubDetail\":{")
                .append("\"LastTime\":").append(ConvertUtils.Date2Json(prefs.getTenantTime(userCode, "lastexamineordersubdetailupdate")))
                .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
                .append("}");
        sb.append(",\"downROrderAccount\":{")
                .append("\"LastTime\":").append(ConvertUtils.Date2Json(prefs.getTenantTime(userCode, "lastexamineorderraccountupdate")))
                .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
                .append("}");
        sb.append("}");
        requestClient.fetchData(1000,
                "TJSvr",
                sb.toString(),
                resultListener,
                errorListener,
                true);
        // toString has already copied the request text, so resetting the builder does not affect
        // the sent body.
        sb.setLength(0);
    }

    /**
     * Does nothing for a null result.
     */
    private void saveExamineData(TransDataResult result) {
        if (result != null) {
            if (result.getRet() > 0) {
                // Each table is saved in its own try block, so a failing table is only logged and
                // the other five are still saved.
                try {
                    syncStore.syncExamineNotices(result.getRows("ExamineNotice"), result.getTabAttr("ExamineNotice", "LastTime"));
                } catch (Exception e) {
                    LogUtils.logException("LoginCheck", e);
                }
                try {
                    syncStore.syncExamineOrderSubDetails(result.getRows("ExamineOrderSubDetail"), result.getTabAttr("ExamineOrderSubDetail", "LastTime"));
                } catch (Exception e) {
                    LogUtils.logException("LoginCheck", e);
                }
                try {
                    syncStore.syncExamineOrderRAccounts(result.getRows("OrderAccount"), result.getTabAttr("OrderAccount", "LastTime"));
                } catch (Exception e) {
                    LogUtils.logException("LoginCheck", e);
                }
                try {
                    syncStore.syncExamineOrderSubs(result.getRows("ExamineOrderSub"), result.getTabAttr("ExamineOrderSub", "LastTime"));
                } catch (Exception e) {
                    LogUtils.logException("LoginCheck", e);
                }
                try {
                    syncStore.syncExamineOrders(result.getRows("ExamineOrder"), result.getTabAttr("ExamineOrder", "LastTime"));
                } catch (Exception e) {
                    LogUtils.logException("LoginCheck", e);
                }
                try {
                    syncStore.syncExamineAccounts(result.getRows("Account"), result.getTabAttr("Account", "LastTime"));
                } catch (Exception e) {
                    LogUtils.logException("LoginCheck", e);
                }
            } else {
                // On a non-positive ret the server text, or a default message, is shown as a
                // toast, and the chain still continues below.
                String err = result.getMsg();
                err = StringUtils.isNullOrEmpty(err) ? "下载体检信息异常..." : err;
                MessageDialogs.showToast(activity, err);
            }

            finishOrRequestAsker();
        }
    }

    //下载用户信息与就诊人绑定
    private void requestPatientData() {
        // This dialog stays up until the 1100 step, or a failed patient-data reply, dismisses it.
        showProgress("下载业务数据...");

        // getPatAccount and getPatBind carry the token and their own last sync times, while
        // recordPatVisit carries only the token; the reply arrives as what 1001.
        String account = appGlobal.getToken();
        StringBuilder sb = new StringBuilder("{");
        sb.append("\"getPatAccount\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(account))
                .append(",\"LastTime\":").append(ConvertUtils.Date2Json(localStore.getTenantTime(account, "lastuserinfoupdate")))
                .append("}");
        sb.append(",\"getPatBind\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(account))
                .append(",\"LastTime\":").append(ConvertUtils.Date2Json(localStore.getTenantTime(account, "lastpatbindtime")))
                .append("}");
        sb.append(",\"recordPatVisit\":{")
                .append("\"UserCode\":").append(ConvertUtils.str2Json(account))
                .append("}");
        sb.append("}");

        requestClient.fetchData(1001,
                "PersonSvr",
                sb.toString(),
                resultListener,
                errorListener,
                true);
        sb.setLength(0);
    }

    //收藏信息
    private void requestBusinessData() {
        StringBuilder sb = new StringBuilder();
        // buildDownMyFavoriteJson gives the section without outer braces, so they are added here.
        // The reply's what comes from the Message2 itself and is routed through the handler.
        sb.append("{").append(repository.buildDownMyFavoriteJson()).append("}");
        new DataRequester().sendRequest(
                1002,
                "BusinessSvr",
                sb.toString(),
                new DataRequester.ResponseCallback() {
                    @Override
                    public void onResponse(Message2 msg2) {
                        handler.obtainMessage(msg2.what, msg2).sendToTarget();
                    }
                },
                true);
    }

    /**
     * Same pattern as requestBusinessData, but with id 1003, sent to CommonSvr, and false as the
     * last argument.
     */
    private void requestCommonData() {//收藏后触发 用户权限
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(repository.buildQryUserPermissionJson()).append("}");
        new DataRequester().sendRequest(
                1003,
                "CommonSvr",
                sb.toString(),
                new DataRequester.ResponseCallback() {
                    @Override
                    public void onResponse(Message2 msg2) {
                        handler.obtainMessage(msg2.what, msg2).sendToTarget();
                    }
                }, false);
    }

    /**
     * Examine data is downloaded only when the stored PhyExamine config calls for an update;
     * otherwise the chain goes straight to the Asker check.
     */
    private void continueAfterExamine() {
        if (localStore.needsPhoneConfigUpdate("PhyExamine")) {
            requestExamineUpdates();
        } else {
            finishOrRequestAsker();
        }
    }

    /**
     * Favorites and permissions are fetched only when the Asker config calls for them; otherwise
     * the finish step is queued.
     */
    private void finishOrRequestAsker() {
        if (localStore.needsPhoneConfigUpdate("Asker")) {
            requestBusinessData();
        } else {
            handler.obtainMessage(1100).sendToTarget();
        }
    }

    /**
     * Sends two HospMain_ExitApp messages to the message center and, when the Asker config needs
     * an update, starts the session with the current login info.
     */
    private void notifyExit() {
        appGlobal.getMessageCenter().sendMessage(new HndMsgData(183, "HospMain_ExitApp", ""));
        appGlobal.getMessageCenter().sendMessage(new HndMsgData(180, "HospMain_ExitApp", ""));

        if (localStore.needsPhoneConfigUpdate("Asker")) {
            DoctorPatientGlobal.getInstance().getSession().start2(appGlobal.getUserSession2().getLoginInfo());
        }
    }

    /**
     * Nulls the field even when the dialog could not be dismissed, so the next showProgress builds
     * a new dialog for the current Activity.
     */
    private void dismissProgress() {
        if (activity != null && !activity.isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Runs the stored callback at most once; after it is cleared, a second call does nothing until
     * ensureLoggedInForResult stores a new one.
     */
    public void invokeCallback() {
        if (loginCallback != null) {
            loginCallback.onLoggedIn();
        }
        loginCallback = null;
    }

    public void startSync(Activity act) {
        activity = act;
        requestPatientData();
    }

    public void ensureLoggedIn(Activity act, LoginCallback callback) {
        // Uses 1000 as the request code for the login screen.
        ensureLoggedInForResult(act, callback, 1000);
    }

    /**
     * When the user is already logged in, the callback runs at once and is cleared; otherwise it
     * stays stored while the login Activity is open, until invokeCallback is called.
     */
    public void ensureLoggedInForResult(Activity act, LoginCallback callback, int requestCode) {
        activity = act;
        loginCallback = callback;

        if (appGlobal.isLoggedIn()) {
            invokeCallback();
        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
