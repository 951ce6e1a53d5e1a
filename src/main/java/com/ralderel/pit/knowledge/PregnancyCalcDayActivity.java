/*
 * Shows one day's or one week's pregnancy information. The caller's extras give the title, the day
 * or week number and the query type. requestDayInfo sends an asynchronous qryMDPregnancyDayInfo
 * request, and the result listeners post the reply to the handler, which fills the period label
 * and web view through showPregnancyDay. Loader id 20 carries results and 2 carries failures, so
 * the listeners and the handler must agree on these numbers.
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

public class PregnancyCalcDayActivity extends HtmlContentActivity {

	private WebView webView;

	private JSONObject pageData = null;
	private String code = "";
	private String type = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			hideProgress();
			switch (msg.what) {
			case 2:
				// A failure shows the load_empty label and a blank page.
				showPregnancyDay(null);
				break;
			case 20:
				String errorMsg = getString(R.string.load_empty);
				if (msg.obj != null) {
					TransDataResult result = (TransDataResult) msg.obj;
					// A non-zero ret is taken as success. Otherwise the server message becomes the
					// error text, and a missing result keeps the load_empty text.
					if (result.getRet() != 0) {
						JSONArray data = result.getRows("PregnancyDayInfo");
						showPregnancyDay(data);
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
			// The loader id becomes msg.what, so a request made with id 20 lands in case 20.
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
		View contentLayout = inflater.inflate(R.layout.pregnancycalc_day_page, null);
		addContent(contentLayout);

		webView = (WebView) findViewById(R.id.pregnancy_web_introduce);
		configureView(webView);
	}

	@Override
	protected void loadHtml(WebView webView, String html) {
		if (webView != null) {
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	protected void showPregnancyDay(JSONArray data) {
		String html = "";
		String pregText = "";
		if (data != null && data.length() > 0) {
			pageData = data.optJSONObject(0);
			// Image sources that start with @WebRoot/ are rewritten to the session's server URL so
			// the page can load them; pageData keeps only the first row.
			html = pageData.optString("Memo").replace("src=\"@WebRoot/", "src=\"" + appGlobal.getUserSession2().getServerUrl());
			pregText = pageData.optString("Week");
		}

		TextView pregLabel = (TextView) findViewById(R.id.pregnancy_tv_peroid);
		// An empty or missing Week value shows load_empty instead.
		pregLabel.setText(AppTextUtils.isNullOrEmpty(pregText) ? getString(R.string.load_empty) : pregText);

		loadHtml(webView, html);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		Intent intent = getIntent();
		String name = intent.getStringExtra("Name");
		// Code and Type go unchanged into the request. PregnancyCalcMonthActivity sends the day
		// count with Type "0" or the week number with Type "1".
		code = intent.getStringExtra("Code");
		type = intent.getStringExtra("Type");

		titleText.setText(name);

		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PregnancyCalcDayActivity.this, HospMainActivity.class);
				// CLEAR_TOP returns to an existing home activity and closes the activities above
				// it in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
						R.anim.nsdk_anim_rg_slide_in_left);
			}
		});

		requestDayInfo();
	}

	protected void requestDayInfo() {
		showProgress(R.string.load_loading);

		// For type "1" and code "12" this builds
		// {"qryMDPregnancyDayInfo":{"QryType":"1","DayNum":"12"}}.
		StringBuffer parameters = new StringBuffer("{");
		parameters.append("\"qryMDPregnancyDayInfo\":{").append("\"QryType\":\"").append(type).append("\"")
				.append(",\"DayNum\":\"").append(code).append("\"").append("}}");

		dataHelper.fetchData(20, "qryMDPregnancyDayInfo", parameters.toString(), responseListener, errorListener, false);
	}
}
