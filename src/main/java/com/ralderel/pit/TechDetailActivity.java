/*
 * Shows a detail page titled from the "Name" extra. It builds a getTechDetail request from the ID
 * and ItemType extras and sends it to "CommonSvr" through the user session on a new thread, with a
 * progress dialog shown meanwhile. The worker posts the result under code 20; the handler cancels
 * the dialog and, when ret is 0, shows the message in an alert with no title.
 */
package com.ralderel.pit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.pitcsfy.R;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.AppLog;
import com.ralderel.model.TitleBar;

import org.json.JSONArray;

/**
 * 项目详细介绍
 * 
 */
public class TechDetailActivity extends Activity {

	/**
	 * Created on the first request and reused after that.
	 */
	ProgressDialog loadingDialog;

	private AppGlobal app;

	/** 自定义标题栏辅助类 */
	private TitleBar viewHelper;
	
	/** 交易请求的消息体 */
	private String requestBody;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				AppLog.logDebug("TechDetailActivity except finish");
				return;
			}
			// Code 20 is the only code the worker thread posts.
			if (msg.what == 20) {
				loadingDialog.cancel();
				TransDataResult result = (TransDataResult) msg.obj;
				if (result != null) {
					// A ret of 0 is handled as a failure here, and its message is shown to the
					// user.
					if (result.getRet() == 0) {
						MessageDialogs.createAlertDialogNoTitle(TechDetailActivity.this, result.getMsg())
							.show();
					} else {
						JSONArray rows = result.getRows("TechDetail");
						if (rows != null && rows.length() == 0) {
							
						}
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (AppGlobal) getApplication();
		// 绑定自定义标题栏
		viewHelper = new TitleBar(this, true, 
				new TitleBar.ContentInitializer() {
			@Override
			public void initContent() {
				setContentView(R.layout.nsdk_layout_rg_ui_layout);
			}
		});

		final TextView titleView = (TextView) viewHelper.getView("TXT_TITLE");
		titleView.setTextSize(16);
		Button okBtn = (Button) viewHelper.getView("BTN_OK");
		viewHelper.getView("BTN_BACK").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TechDetailActivity.this.finish();
			}
		});
		okBtn.setText("首页");
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TechDetailActivity.this, HospMainActivity.class);
				// CLEAR_TOP removes the activities above an existing HospMainActivity instead of
				// stacking a new copy above this page.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		Bundle b = getIntent().getExtras();
		// The extras must be present, since the title and the request both read from them.
		titleView.setText(b.getString("Name"));
		
		requestTechDetail(b.getString("ID"), b.getString("ItemType"));
	}
	
	private void requestTechDetail(String itemid, final String itemtype) {
		// Example: ID "7" and ItemType "A" give {"getTechDetail":{"ID":"7","ItemType":"A"}}.
		StringBuilder body = new StringBuilder("{");
		body.append("\"getTechDetail\":{\"ID\":\"").append(itemid).append("\",")
				.append("\"ItemType\":\"").append(itemtype).append("\"").append("}")
				.append("}");
		// Kept in a field so the worker thread can read it.
		requestBody = body.toString();
		
		if (loadingDialog == null) {
			loadingDialog = MessageDialogs.createProgressDialog(
					this, "获取数据...");
		} else {
			loadingDialog.setMessage("获取数据...");
		}
		// transactTenant runs on a worker thread, and its result is handed to the main thread through
		// the handler.
		new Thread() {
			@Override
			public void run() {
				TransDataResult result = app
						.getUserSession2().transactTenant("CommonSvr", requestBody);
				handler.sendMessage(handler.obtainMessage(
						20, result));
			}
		}.start();
		// The handler runs on this main thread, so the result cannot be handled before show
		// returns; cancel always comes after show.
		loadingDialog.show();
	}
}
