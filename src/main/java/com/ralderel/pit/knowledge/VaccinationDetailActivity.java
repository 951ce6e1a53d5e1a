/*
 * Shows one vaccine's details: its name in the title bar, text fields for diseases, body part,
 * method, times and dosage, two web views for the Reaction and Taboo texts, and a list of process
 * rows. onInitData reads Name and Code from the intent. onInitListeners binds the views and calls
 * loadData, which posts one body carrying two queries under request id 20. The loader callbacks
 * repost onto messageHandler. There, case 20 fills the page from the VaccinationGet and
 * VaccinationRListProcess rows, and case 2 shows an AppException according to its level. Back
 * finishes the activity with a slide animation, whether it comes from the key or from the title
 * button.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.error.AppException.ErrorLevel;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VaccinationDetailActivity extends HtmlContentActivity {
	/**
	 * These views are assigned in onInitListeners before loadData is called, so the reply handlers
	 * find them bound.
	 */
	private WebView reactionWeb, tabooWeb;
	private LinearLayout progressContainer;

	private String vaccinationName, vaccinationCode;
	private TextView timesText, doseText, methodText, partText, diseaseText;

	/**
	 * Holds the first VaccinationGet row once it is shown, and is null until then.
	 */
	private JSONObject detailData;
	
	/**
	 * Appends to progressContainer without clearing it. It adds one inflated row per array entry,
	 * or a single dark grey empty text when the array is null or empty.
	 */
	private void showProcess(JSONArray array) {
		if ((array == null) || (array.length() == 0)) {
			TextView emptyView = new TextView(this);
			emptyView.setText(R.string.load_empty);
			emptyView.setTextColor(Color.DKGRAY);
			progressContainer.addView(emptyView);
			return;
		}

		String name, dateText, comment;
		int length = array.length();
		LayoutInflater inflater = LayoutInflater.from(this);
		JSONObject dataObject;
		for (int i = 0; i < length; i++) {
			dataObject = array.optJSONObject(i);

			View row = inflater.inflate(R.layout.vaccination_item_process, null);

			TextView nameView = (TextView) row.findViewById(R.id.vaccination_process_name);
			TextView dateView = (TextView) row.findViewById(R.id.vaccination_process_date);
			TextView commentView = (TextView) row.findViewById(R.id.vaccination_process_comment);

			// optString gives empty text for any field the row lacks.
			name = dataObject.optString("ProcessName");
			dateText = dataObject.optString("Date");
			comment = dataObject.optString("Comment");
			
			nameView.setText(name);
			dateView.setText(dateText);
			commentView.setText(comment);
			
			progressContainer.addView(row);
		}
	}

	private void showDetail(JSONArray array) {
		// Only the first row is used. A null or empty array leaves the fields unchanged.
		if ((array != null) && (array.length() > 0)) {
			JSONObject dataObject = array.optJSONObject(0);
			detailData = dataObject;
			String desease = dataObject.optString("Diseases");
			String part = dataObject.optString("BodyPart");
			String method = dataObject.optString("Method");
			String times = dataObject.optString("Times");
			String dose = dataObject.optString("Dosage");
			String reaction =dataObject.optString("Reaction");
			String taboo = dataObject.optString("Taboo");
			
			// Html格式化
			String reactionWebText = ConvertUtils.replaceNewline(reaction);
			String tabooWebText = ConvertUtils.replaceNewline(taboo);
			
			diseaseText.setText(desease);
			partText.setText(part);
			methodText.setText(method);
			timesText.setText(times);
			doseText.setText(dose);

			// Both web views were set up by configureView in onInitListeners, before the request
			// was sent.
			loadHtml(reactionWeb, reactionWebText);
			loadHtml(tabooWeb, tabooWebText);
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}

			// Progress is hidden for every message, including the error message that case 20 posts
			// back to this handler.
			hideProgress();
			switch (msg.what) {
			case 2: {
				if (msg.obj != null) {
					AppException ex = (AppException) msg.obj;
					// A null obj, or a level other than HINT, ALERT or PROMPT, displays nothing.
					if (ex.getLevel() == ErrorLevel.HINT) {
						MessageDialogs.showToast(VaccinationDetailActivity.this, ex.getMessage());
					} else if (ex.getLevel() == ErrorLevel.ALERT) {
						Dialog dialog = MessageDialogs.createAlertDialogNoTitle(VaccinationDetailActivity.this, ex.getMessage());
						dialog.show();
					} else if (ex.getLevel() == ErrorLevel.PROMPT) {
						Dialog dialog = MessageDialogs.createMessageDialogNoTitle(VaccinationDetailActivity.this, ex.getMessage());
						dialog.show();
					}
				}
				break;
			}
			case 20: {
				TransDataResult result = (TransDataResult) msg.obj;
				// A null result or a ret of 0 leaves the page unchanged and posts no error.
				if (result != null && result.getRet() != 0) {
					JSONArray chapters = result.getRows("VaccinationGet");
					JSONArray processArray = result.getRows("VaccinationRListProcess");
					
					String emptyMsg = "";
					if ((chapters != null) && (chapters.length() > 0)) {
						showDetail(chapters);
					} else {
						emptyMsg = getString(R.string.vaccination_i_detail_empty);
					}
					
					if((processArray != null) && (processArray.length() > 0)) {
						showProcess(processArray);
					} else {
						emptyMsg = getString(R.string.vaccination_i_process_empty);
					}
					
					// With only the detail empty, its message is shown while the process rows
					// still render. With both empty, the process message was assigned last, so it
					// is the one shown.
					if(!StringUtils.isNullOrEmpty(emptyMsg)) {
						Message message = messageHandler.obtainMessage(2, new AppException(emptyMsg));
						message.sendToTarget();
					}
				}
				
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
	protected void loadContent() {
		addContent(inflater.inflate(R.layout.vaccinationdetail_page, null));
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		// Title bar views are looked up by string key, and BTN_OK is turned into a home button
		// here.
		Button btnOK = (Button) titleBar.getView("BTN_OK");
		btnOK.setText(R.string.titlebar_home);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(VaccinationDetailActivity.this, HospMainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP 		如果构建的Activity实例存在于任务栈中，那么连同它之上的Activity都会被清除，然后重新创建Activity的新实例；
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
		// 返回键监听
		View btnBack = titleBar.getView("BTN_BACK");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The title back button and the Back key both go through exit, so both use the
				// same close animation.
				exit();
			}
		});
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		// 本主界面传递进来的信息
		Intent intent = getIntent();
		vaccinationName = intent.getStringExtra("Name");
		vaccinationCode = intent.getStringExtra("Code");

		TextView txtTitle = (TextView) titleBar.getView("TXT_TITLE");
		// The title comes from the intent's Name extra.
		txtTitle.setText(vaccinationName);
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		timesText = (TextView) this.findViewById(R.id.vaccinationdetail_txt_times);
		doseText = (TextView) this.findViewById(R.id.vaccinationdetail_txt_dose);
		methodText = (TextView) this.findViewById(R.id.vaccinationdetail_txt_method);
		partText = (TextView) this.findViewById(R.id.vaccinationdetail_txt_part);
		diseaseText = (TextView) this.findViewById(R.id.vaccinationdetail_txt_disease);
		reactionWeb = (WebView) this.findViewById(R.id.vaccinationdetail_reaction);
		tabooWeb = (WebView) this.findViewById(R.id.vaccinationdetail_taboo);
		progressContainer = (LinearLayout) this.findViewById(R.id.vaccinationdetail_progress);

		this.configureView(reactionWeb);
		this.configureView(tabooWeb);

		loadData();
	}

	@Override
	protected void exit() {
		finish();
		overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
	}

	protected void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("Code", vaccinationCode);

		showProgress(R.string.load_loading);
		
		String postData = buildQuery();
		
		// Id 20 is the case that handleMessage fills the page from.
		dataHelper.fetchData(20, "qryMDVaccinationGet", postData, resultCallback, errorCallback, false);
	}
	
	private String buildQuery() {
		StringBuilder sb = new StringBuilder("{");
		// For code V01 the body is
		// {"qryMDVaccinationGet":{"Code":"V01"},"qryMDVaccinationRListProcess":{"Code":"V01"}}, so
		// both queries travel in one request.
		sb.append("\"qryMDVaccinationGet\":{").append("\"Code\":\"").append(vaccinationCode).append("\"").append("}");
		sb.append(",\"qryMDVaccinationRListProcess\":{").append("\"Code\":\"").append(vaccinationCode).append("\"").append("}");
		sb.append("}");
		
		return sb.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();

			// Returning true consumes the key, so the default Back handling does not also run
			// after exit.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
