/*
 * Shows the introduction and the clinical significance of one examination in two web views.
 * onInitData reads the Name and Code extras. onInitListeners then sets up the home button and
 * calls loadDetail, which asks dataHelper for qryMDExamineDetail under request id 20. Both loader
 * callbacks post to messageHandler, so results are handled on the handler's thread. A good result
 * fills the views, and every failure ends as message 2, which blanks them.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class: ExamDetailActivity
 * Description: 检查详情窗口
 */
public class ExamDetailActivity extends HtmlContentActivity {

    // 基础数据
    private JSONObject detail = null;
    /**
     * Filled from the Code extra in onInitData and read by loadDetail to build the query. It
     * starts as an empty string.
     */
    private String code = "";

    // 显示内容的网页视图
    private WebView introduceView;
    private WebView significanceView;

    /* (non-Javadoc)
	 * @see com.ralderel.pit.HtmlContentActivity#loadContent()
	 */
    @Override
    protected void loadContent() {
        // loadContent only inflates and configures the views. Their text is loaded later by
        // showRows.
        View content = inflater.inflate(R.layout.examdetail_page, null);

        // 这里设置内容
        addContent(content);
        // 获取包含的对象
        introduceView = (WebView) findViewById(R.id.examdetail_web_introduce);
        significanceView = (WebView) findViewById(R.id.examdetail_web_signicance);

        // 设置参数
        configureView(introduceView);
        configureView(significanceView);
    }

    /**
     * 显示内容
     */
    protected void showRows(JSONArray rows) {
        // Both texts default to empty strings, so null or empty rows clear the two views instead
        // of leaving old text in them.
        String introduce = "";
        String significance = "";
        // 读取数据
        if (rows != null && rows.length() > 0) {
            // Only the first row is used, and any further rows are ignored.
            detail = rows.optJSONObject(0);
            introduce = detail.optString("Introduce");
            significance = detail.optString("ClinicalSignicance");
        }
        // 装入HTML窗口
        loadHtml(introduceView, introduce);
        loadHtml(significanceView, significance);
    }

    /* (non-Javadoc)
	 * @see com.ralderel.pit.HtmlContentActivity#onInitData()
	 */
    @Override
    protected void onInitData() {
        super.onInitData();
        // 读取名称和编码
        Intent intent = getIntent();
        String name = intent.getStringExtra("Name");
        // loadDetail builds its query from this value, so it gives the right request only when
        // called after this assignment.
        code = intent.getStringExtra("Code");
        titleText.setText(name);
    }

    /* (non-Javadoc)
	 * @see com.ralderel.pit.HtmlContentActivity#onInitListeners()
	 */
    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        okButton.setText(R.string.titlebar_home);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 回到主窗口
                Intent intent = new Intent(ExamDetailActivity.this, HospMainActivity.class);
                // CLEAR_TOP closes the activities above an existing main screen in the task and
                // returns to it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
                        R.anim.nsdk_anim_rg_slide_in_left);
            }
        });
        // 加载数据
        loadDetail();
    }

    /**
     * 加载数据
     */
    protected void loadDetail() {
        showProgress(R.string.load_loading);
        StringBuffer qry = new StringBuffer("{");
        // For code E01 the body is {"qryMDExamineDetail":{"Code":"E01"}}.
        qry.append("\"qryMDExamineDetail\":{")
                .append("\"Code\":\"").append(code).append("\"")
                .append("}}");
        // Request id 20 comes back as msg.what in messageHandler. That is how the detail result is
        // told apart from error message 2.
        dataHelper.fetchData(20, "qryMDExamineDetail",
                qry.toString(), resultCallback,
                errorCallback, false);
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
            // The result is forwarded as a message so the view updates run on the handler's
            // thread, not on the thread that calls back.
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
            // Messages that arrive after the screen has started finishing are dropped.
            if (isFinishing())
                return;
            hideProgress();
            // 根据不同的返回类型进行处理
            switch (msg.what) {
                case 20: {
                    String message = getString(R.string.load_empty);
                    if (msg.obj != null) {
                        TransDataResult result = (TransDataResult) msg.obj;
                        // A return code of 0 is a failure: its message replaces the default text
                        // and flow falls through to message 2. Any nonzero code shows the
                        // ExamineGet rows and stops there.
                        if (result.getRet() == 0)
                            message = result.getMsg();
                        else {
                            // 显示结果
                            JSONArray rows = result.getRows("ExamineGet");
                            showRows(rows);
                            break;
                        }
                    }
                    // A null result or a failed result is reposted as message 2, wrapping the
                    // message text in an AppException.
                    messageHandler.obtainMessage(2, new AppException(message))
                            .sendToTarget();
                    break;
                }
                case 2: {
                    // The error case clears both views. The AppException carried in msg.obj is not
                    // read here.
                    showRows(null);
                    break;
                }
            }
        }
    };
}
