/*
 * Shows one first-aid item's action, judgement and comment texts in three web views. onInitData
 * reads the Name and Code extras, wires the home button, and loads a map of first-aid class codes
 * to names from the local MKB_FirstAid_Class table. onInitListeners then sends qryMDFirstAidDetail
 * under request id 20 through the shared DataLoader. Both loader callbacks post to messageHandler.
 * A successful, non-empty result reaches showRows. Failures and empty results are reposted as
 * message 2, where the AppException level picks a toast, an alert or a message dialog.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class: FirstAidDetailActivity
 * Description: 急救知识详情窗口
 */
public class FirstAidDetailActivity extends HtmlContentActivity {

    // 基础数据
    private JSONObject detail;
    private String code;
    private String name;
    /**
     * Built in onInitData from the class table: column 1 is the key and column 2 is the value.
     */
    private Map<String, String> classNames;

    // 显示内容的网页视图
    private WebView actionView;
    private WebView judgementView;
    private WebView commentView;

    /**
     * Obtained in onInitData. onInitListeners calls fetchData on it, so onInitData has to run
     * first.
     */
    private DataLoader loader;

    /* (non-Javadoc)
	 * @see com.ralderel.pit.HtmlContentActivity#loadContent()
	 */
    @Override
    protected void loadContent() {
        // Only the views are built here. Their HTML is filled in by showRows once the detail
        // arrives.
        View content = inflater.inflate(R.layout.firstdetail_page, null);

        // 这里设置内容
        addContent(content);
        // 获取包含的对象
        actionView = (WebView) findViewById(R.id.firstdetail_web_action);
        judgementView = (WebView) findViewById(R.id.firstdetail_web_judgement);
        commentView = (WebView) findViewById(R.id.firstdetail_web_comment);

        // 设置参数
        configureView(actionView);
        configureView(judgementView);
        configureView(commentView);
    }

    /**
     * 显示内容
     */
    protected void showRows(JSONArray rows) {
        // 读取数据
        detail = rows.optJSONObject(0);
        // rows must be non-null and hold at least one object; the handler checks both before
        // calling. The class code is mapped through classNames, and a code missing from the table
        // yields null.
        String firstClass = detail.optString("Class");
        firstClass = classNames.get(firstClass);
        String action = detail.optString("Action");
        String judgement = detail.optString("Judgement");
        String comment = detail.optString("Comment");
        // 装入HTML窗口
        loadHtml(judgementView, judgement);
        loadHtml(actionView, action);
        loadHtml(commentView, comment);
    }

    /* (non-Javadoc)
	 * @see com.ralderel.pit.HtmlContentActivity#onInitData()
	 */
    @Override
    protected void onInitData() {
        // 读取数据加载管理器
        loader = DataLoader.getInstance(appGlobal);
        // 获取传入数据
        Intent intent = getIntent();
        // Name becomes the title. Code is kept for the detail request built in onInitListeners.
        name = intent.getStringExtra("Name");
        code = intent.getStringExtra("Code");
        titleText.setText(name);
        okButton.setText(R.string.titlebar_home);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP returns to the main screen already in the task and closes everything
                // above it.
                Intent intent = new Intent(FirstAidDetailActivity.this, HospMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
                        R.anim.nsdk_anim_rg_slide_in_left);
            }
        });
        // 读取急救分类名称
        settings = appGlobal.getPrefStore();
        // The cursor is read and closed here. A null cursor leaves classNames empty.
        Cursor firstAidClassCursor = settings
                .queryAny("Select * From MKB_FirstAid_Class", null);
        classNames = new HashMap<String, String>();
        if (firstAidClassCursor != null) {
            // An empty cursor is only closed. Otherwise rows are walked from first to last, and
            // the cursor is closed afterwards.
            if (firstAidClassCursor.getCount() == 0)
                firstAidClassCursor.close();
            else {
                firstAidClassCursor.moveToFirst();
                while (!firstAidClassCursor.isAfterLast()) {
                    // When a class code appears twice, the last name read wins.
                    classNames.put(
                            firstAidClassCursor.getString(1),
                            firstAidClassCursor.getString(2));
                    firstAidClassCursor.moveToNext();
                }
                firstAidClassCursor.close();
            }
        }
    }

    /* (non-Javadoc)
	 * @see com.ralderel.pit.HtmlContentActivity#onInitListeners()
	 */
    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        // For code F01 the body is {"qryMDFirstAidDetail":{"Code":"F01"}}. This depends on code
        // having been set in onInitData.
        StringBuffer qry = new StringBuffer("{");
        qry.append("\"qryMDFirstAidDetail\":{")
                .append("\"Code\":\"").append(code).append("\"")
                .append("}}");
        // 启动加载
        showProgress(R.string.load_loading);
        // Request id 20 returns as msg.what in messageHandler, and the progress shown above is
        // hidden in that branch.
        loader.fetchData(20, "qryMDFirstAidDetail",
                qry.toString(), resultCallback, errorCallback,
                false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
    }

    /**
     * 数据提取回调
     */
    private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {
        /* (non-Javadoc)
         * @see com.ralderel.media2.DataLoader.ResultListener#onResult(int, com.ralderel.core.entity.TransDataResult)
         */
        @Override
        public void onResult(int api, TransDataResult result) {
            // The loader result is passed on as a message so that it is handled on the handler's
            // thread.
            messageHandler.obtainMessage(api, result).sendToTarget();
        }
    };

    /**
     * 错误回调
     */
    private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
        @Override
        public void onError(int api, Exception ex) {
            // 处理异常
            messageHandler.obtainMessage(2,
                    new AppException(ex)).sendToTarget();
        }
    };

    /**
     * 消息处理器
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        /* (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public void handleMessage(Message msg) {
            // Late messages for a finishing screen are ignored so that no dialogs or view updates
            // happen on it.
            if (isFinishing())
                return;
            // 根据不同的返回类型进行处理
            if (msg.what == 20) {
                // 隐藏提示框
                hideProgress();
                TransDataResult result = (TransDataResult) msg.obj;
                if (result != null) {
                    // A return code of 0 is a failure, and its message is reposted as an error.
                    // Nonzero codes go on to the FirstAidGet rows.
                    if (result.getRet() == 0)
                        messageHandler.obtainMessage(
                                2,
                                new AppException(result.getMsg())).sendToTarget();
                    else {
                        // 显示结果
                        JSONArray firstAidGet = result.getRows("FirstAidGet");
                        // A missing or empty row set is also reported as an error, so showRows
                        // never receives null or empty input.
                        if (firstAidGet != null && firstAidGet.length() > 0) {
                            showRows(firstAidGet);
                        } else {
                            messageHandler.obtainMessage(2,
                                    new AppException("加载数据为空！")).sendToTarget();
                        }
                    }
                } else
                    messageHandler.obtainMessage(2,
                            new AppException("加载数据为空！")).sendToTarget();
            } else if (msg.what == 2 && msg.obj != null) {
                // Only messages that carry an exception are shown. HINT gives a toast, ALERT an
                // alert dialog and PROMPT a message dialog; any other level shows nothing.
                AppException exception = ((AppException) msg.obj);
                if (exception.getLevel() == AppException.ErrorLevel.HINT) {
                    MessageDialogs.showToast(FirstAidDetailActivity.this, exception.getMessage());
                } else if (exception.getLevel() == AppException.ErrorLevel.ALERT) {
                    MessageDialogs.createAlertDialogNoTitle(FirstAidDetailActivity.this, exception.getMessage()).show();
                } else if (exception.getLevel() == AppException.ErrorLevel.PROMPT) {
                    MessageDialogs.createMessageDialogNoTitle(FirstAidDetailActivity.this, exception.getMessage()).show();
                }
            }
        }
    };
}
