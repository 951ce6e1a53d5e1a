/*
 * Fetches one symptom's introduction from the server and renders it in a web view. onInitListeners
 * reads the code from the intent, and loadIntroduce posts a qryMDSymptomDetail request under id
 * 20. The loader's callbacks repost the result or the error onto messageHandler, which was created
 * with the activity. A reply with rows shows its first row. An empty reply becomes an id-2 error
 * message.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SymptomIntroduceActivity extends HtmlContentActivity {
	private WebView introduceWeb;
	private String symptomCode;
	
	@Override
	protected void loadContent() {
		addContent(inflater.inflate(R.layout.symptomdetail_page, null));
		introduceWeb = (WebView) findViewById(R.id.symptomdetail_web_introduce);
		configureView(introduceWeb);
	}
	
	/**
	 * Stores the object even when it is null, so the error path clears the stored introduction.
	 * Only a non-null object reaches showIntro.
	 */
	protected void showIntroduce(JSONObject object, boolean flag) {
		introduceData = object;
		if (introduceData != null) {
			this.showIntro(introduceData, flag, introduceWeb);
		}
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		
		// 本主界面传递进来的信息
		Intent intent = getIntent();
		symptomCode = intent.getStringExtra("Code");
		
		// 加载症状简介
		loadIntroduce();
	}
	
	protected void loadIntroduce() {
		showProgress(R.string.load_loading);

		StringBuffer b = new StringBuffer();
		b.append("{");
		// For code S01 the body is {"qryMDSymptomDetail":{"Code":"S01"}}.
		b.append("\"qryMDSymptomDetail\":{").append("\"Code\":\"").append(symptomCode).append("\"").append("}");
		b.append("}");
		
		// Request id 20 comes back as the message's what value, which is the case that
		// handleMessage matches.
		dataHelper.fetchData(20, "qryMDSymptomDetail", b.toString(), resultCallback, errorCallback, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		init(savedInstanceState, false);
		// Keeps the parent activity, since this page is started as tab content by
		// SymptomDetailActivity.
		activity = this.getParent();
	}

	private JSONObject introduceData = null;
	/********************************************* Handler **********************************************/
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A reply that arrives once the activity is finishing is dropped, so nothing is drawn
			// into a closing page.
			if (isFinishing()) {
				return;
			}

			hideProgress();
			switch (msg.what) {

			case 2: { // 错误处理信息！
						// 简介错误，显示空
				showIntroduce(null, false);
				break;
			}
			case 20: {
				String emptyMsg = getString(R.string.load_empty);
				
				if (msg.obj != null) {
					TransDataResult result = (TransDataResult) msg.obj;
					JSONArray chapters = result.getRows("SymptomGet");
					// Only the first SymptomGet row is used. A missing or empty array falls
					// through to the error path, carrying the server message in place of the
					// default empty text.
					if ((chapters != null) && (chapters.length() > 0)) {
						JSONObject dataObject = chapters.optJSONObject(0);
						showIntroduce(dataObject, true);
						break;
					} else {
						emptyMsg = result.getMsg();
					}
				} 
				
				// 如果没有返回值，转为错误处理
				Message message = messageHandler.obtainMessage(2, new AppException(emptyMsg));
				message.sendToTarget();
				break;
			}
			}
		}
	};

	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

		@Override
		public void onError(int code, Exception ex) {
			Message message = messageHandler.obtainMessage(2, new AppException(ex));
			message.sendToTarget();
		}
	};

	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {

		@Override
		public void onResult(int code, TransDataResult result) {
			Message message = messageHandler.obtainMessage(code, result);
			message.sendToTarget();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, so this tab page does not handle the key
		// itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back键
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
