/*
 * Hosts a tabbed screen for one doctor. initViews reads the launching intent's extras and fills in
 * a default start date from a tenant preference. It then adds introduction and schedule tabs, plus
 * a comment tab when a preference check passes, and each tab gets those extras. When a doctor id
 * is present, it asks for the doctor's online status under request 5002. It also wires the
 * title-bar button to a login-then-permission check, which either opens the Q&A screen or offers
 * to buy service. DataLoader callbacks post to the handler. Activity results with request code
 * 2000 resume the pending login callback, and other results go to the current child tab.
 */
package com.ralderel.pit.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.asker.QADetailActivity;
import com.ralderel.pit.TopTabActivity;
import com.ralderel.pit.product.ProductActivity;
import com.ralderel.pit.schedule.ScheduleActivity;
import com.ralderel.pitcsfy.R;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生详情页面
 */
public class DoctorDetailActivity extends TopTabActivity {

	protected String doctorName;
	protected String deptCode;
	protected String deptName;
	protected String doctorId;

	private DoctorPatientGlobal dbManager;
	private DoctorDetailActivity activity;
	private DataLoader requestSender;
	private AppGlobal appGlobal;
	/**
	 * Posts the reply with the request code as msg.what, so the handler can tell which request
	 * answered.
	 */
	private DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int method, TransDataResult result) {
			handler.obtainMessage(method, 0, 0, result).sendToTarget();
		}
	};

	/**
	 * Uses the same what as a success but carries the exception text as a String, so the handler
	 * tells the two apart by type.
	 */
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

		@Override
		public void onError(int method, Exception ex) {
			handler.obtainMessage(method, 0, 0, ex.toString()).sendToTarget();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Drops replies that arrive after the activity starts finishing, so a closing screen's
			// title is never rewritten.
			if (!isFinishing()) {
				if (msg.what == 5002) {
					// 请求失败时 obj 为错误信息字符串
					TransDataResult result = msg.obj instanceof TransDataResult ? (TransDataResult) msg.obj : null;
					// Only a positive getRet counts as success. An error string or a failed reply
					// still reaches showOnlineStatus(null), which shows the offline suffix.
					if(result != null && result.getRet()>0){
						showOnlineStatus(result);
					}else{
						showOnlineStatus(null);						
					}
				}

			}
		}
	};

	/**
	 * Reads Status from the first UserStatus row. Only the exact value "1" shows the online
	 * suffix. A null result, a missing array or row, an empty value or something like "0" all give
	 * the offline suffix after the doctor's name.
	 */
	private void showOnlineStatus(TransDataResult result) {
		String status="";
		if(null!=result){
			JSONArray status_array = result.getRows("UserStatus");
			if(null!=status_array){
				JSONObject status_row = status_array.optJSONObject(0);
				if(null!=status_row){
					status = status_row.optString("Status");
				}				
			}
		}

		if(!StringUtils.isNullOrEmpty(status)&&status.equals("1")){
			this.titleView.setText(doctorName+this.getString(R.string.doctor_status_online));
		}else{
			this.titleView.setText(doctorName+this.getString(R.string.doctor_status_offline));
		}
	}

	private String getPromptText(String code) {
		return dbManager
				.getListService().getAppConfig("PromptInfo", code, "no permission");// 获取提示配置信息
	}

	private void showPermissionDialog(String msg) {
		new AlertDialog.Builder(this.activity)
				.setMessage(msg)
				.setNegativeButton(R.string.buy_service_cancel,
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
					}
				})
				.setPositiveButton(R.string.buy_service_confirm,
						new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog,
							int which) {
						activity
								.startActivity(new Intent(
										activity,
										ProductActivity.class));// 查看产品服务
					}
				}).show();
	}

	/**
	 * Builds {"qryUserStatus":{"UserCode":"<doctorId>"}} by string concatenation. Request code
	 * 5002 must match the branch in handleMessage.
	 */
	private void requestDoctorStatus(){
		StringBuilder json = new StringBuilder();
		json.append("{");
		json.append("\"qryUserStatus\":{");
		json.append("\"UserCode\":\"").append(doctorId).append("\"}");
		json.append("}");
		requestSender.fetchData(5002,
				"BusinessSvr", json.toString(), successCallback,
				errorCallback, false);
	}

	// 登录后检查咨询权限
	private void checkPermission() {
		// Request code 2000 pairs with the branch in onActivityResult that calls invokeCallback
		// once the login screen returns RESULT_OK.
		DataSyncManager.getInstance(appGlobal).ensureLoggedInForResult(this,
				new DataSyncManager.LoginCallback() {

			@Override
			public void onLoggedIn() {
				Cursor permissionCursor = dbManager
						.getListService().queryUserPermissions(
								"P001");
				if (permissionCursor != null
						&& permissionCursor.moveToFirst()) {
					// InvalidDate holds epoch milliseconds as text. Any value earlier than the
					// current time shows the expired prompt, so "1000" would count as expired. A
					// missing row shows the no-permission prompt.
					if (Long.parseLong(permissionCursor
							.getString(permissionCursor
									.getColumnIndex("InvalidDate"))) < new Date()
							.getTime()) {
						showPermissionDialog(getPromptText("ExpirePermission-P001")); 
					} else {
						openQaDetail();
					}
				} else {
					showPermissionDialog(getPromptText("NoPermission-P001")); 
				}
				// The cursor is closed on every path after the permission decision, including when
				// the dialog is shown.
				if (permissionCursor != null) {
					permissionCursor.close();
				}
			}
		},
		2000);
	}
	
	private void openQaDetail()
	{
		Intent qaIntent = new Intent(this.activity,
				QADetailActivity.class);
		Bundle qaBundle = new Bundle();
		qaBundle.putString("OtherCode", this.doctorId);
		qaBundle.putString("OtherName", this.doctorName);
		qaBundle.putString("Title", doctorName);//主标题
		qaIntent.putExtras(qaBundle);
		// CLEAR_TOP reuses a QADetailActivity that is already in the task and removes the
		// activities above it, instead of stacking a second one.
		qaIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(qaIntent);
	}

	@Override
	protected void initPage(Bundle savedInstanceState, boolean fromSuper)
	{
		// Always passes true to the superclass, whatever fromSuper was.
		super.initPage(savedInstanceState, true);
		// Keeps a reference to this activity for the anonymous listeners and dialogs below.
		this.activity = this;

	}

	@Override
	protected void initViews() {
		super.initViews();
		this.dbManager = DoctorPatientGlobal.getInstance();
		this.appGlobal = ((AppGlobal) getApplication());
		requestSender = DataLoader.getInstance(appGlobal);

		this.okButton.setText(R.string.titlebar_toask);
		Bundle extras = this.getIntent().getExtras();
		int tabIndex = extras.getInt("TabIndex", 0);
		String startDate = extras.getString("StartDate");
		this.deptCode = extras.getString("DeptCode");
		this.deptName = extras.getString("DeptName");
		this.doctorId = extras.getString("DoctorId");
		this.doctorName = extras.getString("Name");

		// Without a StartDate extra, the schedule starts today when the IncludeToday tenant value
		// is "1". Any other value, including the default "0", starts it tomorrow (offset 1 day).
		if (StringUtils.isNullOrEmpty(startDate)) {
			String predaysStr = appGlobal
					.getPrefStore().getTenantValue("Regist",
							"IncludeToday", "0");
			// 预约天数，当天为0,次日为1
			int predays = 1;
			if ("1".equals(predaysStr)) {
				predays = 0;
			}
			long scheduleDate = ConvertUtils.addFieldDate(Calendar.DATE, predays);
			startDate = ConvertUtils.getDate2Str(new Date(scheduleDate));
		}

		this.titleView.setText(this.doctorName);

		Intent introIntent = new Intent(this,
				DoctorIntroduceActivity.class);
		introIntent.putExtras(extras);
		String introText = getString(R.string.doctor_detail_introduce);
		addTab(new TabInfo("introduce", introText, introIntent));

		Intent scheduleIntent = new Intent(this,
				ScheduleActivity.class);
		// Intent.putExtras copies the bundle when called, so the introduction tab does not get
		// Type or StartDate. The schedule and comment tabs do.
		extras.putString("Type", "10");
		extras.putString("StartDate", startDate);
		scheduleIntent.putExtras(extras);
		String scheduleText = getString(R.string.doctor_detail_schudule);
		addTab(new TabInfo("schedule", scheduleText, scheduleIntent));

		if (this.appGlobal.getPrefStore().needsPhoneConfigUpdate("Asker")) {
			Intent commentIntent = new Intent(this,
					DoctorCommentActivity.class);
			commentIntent.putExtras(extras);
			String commentText = getString(R.string.doctor_detail_comment);
			addTab(new TabInfo("comment", commentText, commentIntent));

		}

		// With no doctor id, the ask button is hidden but keeps its space. No status request is
		// sent, so the title stays the plain name.
		if (StringUtils.isNullOrEmpty(this.doctorId)) {
			this.okButton.setVisibility(View.INVISIBLE);
		} else {
			this.okButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					checkPermission();
				}
			});
			
			requestDoctorStatus();	
		}
		// 设置TAB页签
		setupTabs(tabIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than a successful 2000 goes to the current child, and only if that
		// child is the introduction or schedule tab. Otherwise it is dropped.
		if (resultCode == Activity.RESULT_OK && requestCode == 2000)
		{
			DataSyncManager.getInstance(appGlobal).invokeCallback();
		}
		else
		{
			// 调用当前活动的对应方法
			Activity activity = this.activityManager.getCurrentActivity();
			if (activity instanceof DoctorIntroduceActivity)
			{
				((DoctorIntroduceActivity) activity).onActivityResult(requestCode, resultCode, data);
			}
			else if (activity instanceof ScheduleActivity)
			{
				((ScheduleActivity) activity).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

}
