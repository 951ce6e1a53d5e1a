/*
 * Shows a department's description and location as HTML in two web views inside a tab. onInitData
 * reads the cached row for the department code; if its DownDetail flag is "1" the cached text is
 * shown directly, otherwise the detail is requested from "CommonSvr". The listeners post the reply
 * or the error to the handler on the main thread, which stores any returned rows and then shows
 * whatever the local store holds.
 */
package com.ralderel.pit.find;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralderel.common.helper.TextDrawableUtils;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

/**
 * 科室简介
 */
public class DeptIntroduceActivity extends HtmlContentActivity {

    private String deptCode, describe, place, downloaded;
    private WebView introWebView, addressWebView;

    /**
     * Any loader error is posted with code 2, so the handler falls back to the cached text.
     */
    protected DataLoader.ErrorListener errorListener = new DataLoader.ErrorListener() {
        @Override
        public void onError(int offset, Exception e) {
            handler.obtainMessage(2, new AppException(e)).sendToTarget();
        }
    };

    /**
     * The offset given to fetchData is passed on as the message code, which the handler tests.
     */
    protected DataLoader.ResultListener resultListener = new DataLoader.ResultListener() {
        @Override
        public void onResult(int offset, TransDataResult output) {
            handler.obtainMessage(offset, output).sendToTarget();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the activity has begun finishing are dropped before they
            // touch the views.
            if (isFinishing()) {
                return;
            }
            hideProgress();
            // 20: 科室详情返回, 2: 请求出错
            if (msg.what == 20) {
                TransDataResult result = (TransDataResult) msg.obj;
                // Rows are stored only when getRet is non-zero; in every case the views are then
                // refreshed from the store.
                if (result != null && result.getRet() != 0) {
                    appGlobal.getSyncService().updateDeptPlace(deptCode, result.getRows("DeptDetail"));
                }
                showCachedIntro();
            } else if(msg.what == 2) {
                showCachedIntro();
            }
        }
    };

    /**
     * Reads Describe and Place from the first matching row; with no cursor, no rows or a missing
     * column, the matching view gets an empty string.
     */
    private void showCachedIntro() {
        String introText = "";
        String placeText = "";
        Cursor cursor = appGlobal.getPrefStore().queryDeptByCode(deptCode);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex("Describe");
                if (idx != -1) {
                    introText = cursor.getString(idx);
                }
                idx = cursor.getColumnIndex("Place");
                if (idx != -1) {
                    placeText = cursor.getString(idx);
                }
            }
            cursor.close();
        }
        loadHtml(introWebView, introText);
        loadHtml(addressWebView, placeText);
    }

    private void loadIntro() {
        // downloaded stays null unless onInitData found exactly one row, so any other case takes
        // the network path.
        if ("1".equals(downloaded)) {
            loadHtml(introWebView, describe);
            loadHtml(addressWebView, place);
        } else {
            showProgress(getString(R.string.dept_data_loading));
            // Uses code 20 so that the reply reaches the handler's 20 branch through
            // resultListener.
            dataHelper.fetchData(20, "CommonSvr", buildIntroRequest(), resultListener, errorListener, true);
        }
    }

    /**
     * Builds {"getDeptDetail":{"Code":"<deptCode>"}}, with the code inserted as given.
     */
    private String buildIntroRequest() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"getDeptDetail\":{");
        builder.append("\"Code\":\"").append(deptCode).append("\"");
        builder.append("}}");
        return builder.toString();
    }

    @Override
    protected void loadContent() {
        View v = inflater.inflate(R.layout.nsdk_layout_rg_ui_layout, null);
        addContent(v);

        addressWebView = (WebView) findViewById(R.id.deptdetail_web_address);
        introWebView = (WebView) findViewById(R.id.deptdetail_web_introduce);
        configureView(addressWebView);
        configureView(introWebView);
    }

    @Override
    protected void onInitData() {
        Bundle bundle = getIntent().getExtras();
        deptCode = bundle.getString("DeptCode");
        Cursor cursor = appGlobal.getPrefStore().queryDeptByCode(deptCode);
        if (cursor != null) {
            // Fields are read only when exactly one row matches; zero or several rows leave
            // describe, place and downloaded null.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                describe = cursor.getString(cursor.getColumnIndex("Describe"));
                place = cursor.getString(cursor.getColumnIndex("Place"));
                downloaded = cursor.getString(cursor.getColumnIndex("DownDetail"));
            }
            cursor.close();
        }
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        int size = getResources().getDimensionPixelSize(R.dimen.btn_img_size);
        TextView place_lbl = (TextView) findViewById(R.id.lbl_dept_place);
        TextDrawableUtils.setCompoundDrawableBounds(this, place_lbl, size, size);
        TextView intro_lbl = (TextView) findViewById(R.id.lbl_dept_intro);
        TextDrawableUtils.setCompoundDrawableBounds(this, intro_lbl, size, size);
        // Loading starts here, after loadContent has created the web views that loadIntro fills.
        loadIntro();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, false);
        // activity is set to the hosting parent, such as DeptDetailActivity, whose tab starts this
        // one.
        activity = getParent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is reported as unhandled and super.onKeyDown is not called for it.
            case KeyEvent.KEYCODE_BACK:
                return false;
            default: return super.onKeyDown(keyCode, event);
        }
    }

}
