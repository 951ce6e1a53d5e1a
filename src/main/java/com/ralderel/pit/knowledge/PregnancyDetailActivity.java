/*
 * Shows pregnancy care notes for one code. onInitData reads the title and Code from the intent,
 * and onInitListeners sets up the home button and calls requestDetail. The asynchronous
 * qryMDPregnancyDetail result comes back through the listeners to the handler, which fills the
 * period label and web view in showDetail. Loader id 20 carries results and 2 carries failures.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 孕期注意事项。
 */
public class PregnancyDetailActivity extends HtmlContentActivity {

	private WebView webView;

	private JSONObject pageData = null;
	private String code = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			hideProgress();
			switch (msg.what) {
			case 2:
				// A failure clears the page to the load_empty label and blank HTML.
				showDetail(null);
				break;
			case 20:
				String errorMsg = getString(R.string.load_empty);
				if (msg.obj != null) {
					TransDataResult result = (TransDataResult) msg.obj;
					// A non-zero ret means rows are present under PregnancyGet; otherwise the
					// server message is posted as an error.
					if (result.getRet() != 0) {
						JSONArray data = result.getRows("PregnancyGet");
						showDetail(data);
						return;
					}
					errorMsg = result.getMsg();
				}
				// //To show the error message
				handler.obtainMessage(2, new AppException(errorMsg)).sendToTarget();
				break;
			}
		}
	};

	private DataLoader.ResultListener responseListener = new DataLoader.ResultListener() {
		@Override
		public void onResult(int loaderId, TransDataResult result) {
			// Forwarding loaderId as msg.what routes the id-20 request to case 20.
			handler.obtainMessage(loaderId, result).sendToTarget();
		}
	};

	private DataLoader.ErrorListener errorListener = new DataLoader.ErrorListener() {
		@Override
		public void onError(int loaderId, Exception ex) {
			handler.obtainMessage(2, new AppException(ex)).sendToTarget();
		}
	};

	@Override
	protected void loadContent() {
		View contentLayout = inflater.inflate(R.layout.pregnancydetail_page, null);
		addContent(contentLayout);

		webView = (WebView) findViewById(R.id.pregnancy_web_introduce);
		configureView(webView);
	}

	protected void showDetail(JSONArray data) {
		String html = "";
		String pregText = "";
		if (data != null && data.length() > 0) {
			pageData = data.optJSONObject(0);
			// Comment is passed to loadHtml as is, and Period feeds the label; only the first row
			// is used.
			html = pageData.optString("Comment");
			pregText = pageData.optString("Period");
		}

		TextView pregLabel = (TextView) findViewById(R.id.pregnancy_tv_peroid);
		pregLabel.setText(AppTextUtils.isNullOrEmpty(pregText) ? getString(R.string.load_empty) : pregText);

		loadHtml(webView, html);
	}

	@Override
	protected void onInitData() {
		super.onInitData();

		Intent intent = getIntent();
		String name = intent.getStringExtra("Name");
		// code is kept for requestDetail, which reads it when onInitListeners runs.
		code = intent.getStringExtra("Code");

		titleText.setText(name);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PregnancyDetailActivity.this, HospMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
						R.anim.nsdk_anim_rg_slide_in_left);
			}
		});

		requestDetail();
	}

	protected void requestDetail() {
		showProgress(R.string.load_loading);

		StringBuffer parameters = new StringBuffer("{");
		// For code "A1" the body is {"qryMDPregnancyDetail":{"Code":"A1"}}.
		parameters.append("\"qryMDPregnancyDetail\":{").append("\"Code\":\"").append(code).append("\"").append("}}");

		dataHelper.fetchData(20, "qryMDPregnancyDetail", parameters.toString(), responseListener, errorListener, false);
	}
}
