/*
 * Loads one disease's introduction HTML into a WebView. When a tenant setting allows it, the
 * screen also adds footer buttons that open lists of departments and doctors to consult.
 * onInitListeners reads Name and Code from the intent, checks the setting, then calls
 * loadDiseaseDetail, which shows progress and asks dataHelper for operation 20. The loader
 * callbacks only post messages to messageHandler: results carry their opCode, errors use code 2.
 * handleMessage hides progress, then either renders the first DiseaseGet row or loads the page
 * with no introduction.
 */
package com.ralderel.pit.knowledge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.HtmlContentActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiseaseIntroduceActivity extends HtmlContentActivity
{
	/* 疾病名称 */
	private String diseaseName;
	
	/* 疾病编号 */
	private String diseaseCode;
	
	/* 疾病介绍内容 */
	private JSONObject introduceJson = null;
	
	private WebView introduceWeb;
	
	/**
	 * 处理加载消息
	 */
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// 如果页面已退出
			if (isFinishing())
				return;
			
			// 隐藏进度条，并处理结果
			hideProgress();
			switch (msg.what)
			{
			case 2:
				// The cast selects the JSONObject overload; passing null makes showIntroduce hand
				// null content to loadHtml.
				showIntroduce((JSONObject) null);
				break;
			case 20:
				if (msg.obj != null)
				{
					TransDataResult result = (TransDataResult) msg.obj;
					// Only a nonzero return code with at least one DiseaseGet row renders
					// anything; otherwise the page is left as it was, with progress already
					// hidden.
					if (result != null && result.getRet()!=0)
					{
						JSONArray ja = result.getRows("DiseaseGet");
						if (ja.length() > 0)
							showIntroduce(ja.optJSONObject(0));
					}
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取数据错误回调消息处理
	 */
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener()
	{
		@Override
		public void onError(int opCode, Exception e)
		{
			// The exception is wrapped as the message object, but case 2 in handleMessage ignores
			// it and only clears the content.
			messageHandler.obtainMessage(2, new AppException(e)).sendToTarget();
		}
	};
	
	/**
	 * 获取数据成功回调消息处理
	 */
	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener()
	{
		@Override
		public void onResult(int opCode, TransDataResult result)
		{
			// The opCode given to fetchData (20) comes back here and becomes msg.what, which is
			// how handleMessage reaches case 20.
			messageHandler.obtainMessage(opCode, result).sendToTarget();
		}
	};
	
	/**
	 * 填充内容
	 * @param json
	 */
	private void showIntroduce(JSONObject json)
	{
		introduceJson = json;
		// A null row gives null text, while a row without Introduce gives an empty string through
		// optString.
		String meetingIntroduce = introduceJson != null ? json.optString("Introduce") : null;
		loadHtml(introduceWeb, meetingIntroduce);
	}

	/**
	 * 加载咨询科室和医生的按钮
	 */
	private void addDoctorDeptButtons ()
	{
		// 清除下方所有视图
		footerLayout.removeAllViews();
		footerLayout.setVisibility(View.VISIBLE);
		
		final Button deptButton = new Button(this);
		final Button doctorButton = new Button(this);
		deptButton.setText(R.string.disease_intro_comment_dept);
		doctorButton.setText(R.string.disease_intro_comment_doctor);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons share these params, so each has weight 1 and the same margins; in a
		// horizontal footer they split the width equally.
		lp.weight = 1;
		int mar=(int) getResources().getDimension(R.dimen.margin_normal);
		lp.leftMargin = mar;
		lp.rightMargin = mar;
		lp.bottomMargin = mar;
		lp.topMargin = mar;
		lp.gravity = Gravity.CENTER_VERTICAL;

		// 添加视图
		footerLayout.addView(deptButton, lp);
		footerLayout.addView(doctorButton, lp);
		
		doctorButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳转到咨询医生列表页
				Intent intent = new Intent(DiseaseIntroduceActivity.this, DiseRCDoctorActivity.class);
				// The doctor list receives the disease name under Key, while the department list
				// below receives the code under Code.
				intent.putExtra("Key", diseaseName);
				startActivity(intent);
				
				// 应用动画
				applyActivityTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}
		});
		
		deptButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳转到咨询科室列表页
				Intent intent = new Intent(DiseaseIntroduceActivity.this, DiseRCDeptActivity.class);
				intent.putExtra("Code", diseaseCode);
				startActivity(intent);
				
				// 应用动画
				applyActivityTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}
		});
	}
	
	@Override
	protected void loadContent()
	{
		addContent(inflater.inflate(R.layout.diseasedetail_page, null));
		introduceWeb = (WebView) findViewById(R.id.diseasedetail_web_introduce);
		configureView(introduceWeb);
	}
	
	protected void applyActivityTransition(int enterAnim, int exitAnim)
	{
		Activity activity = appGlobal.getCurrentActivity();
		if(activity != null)
			activity.overridePendingTransition(enterAnim, exitAnim);
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	protected void onInitListeners()
	{
		super.onInitListeners();
		
		Intent intent = getIntent();
		diseaseName = intent.getStringExtra("Name");
		diseaseCode = intent.getStringExtra("Code");

		// Only the Val column of the first row is read. A null cursor or an empty result leaves
		// canShow empty, so the footer buttons appear only when the value is exactly "1".
		Cursor c = settings.queryAppConfigForTenant("FunctionPermission", "SmartDiag/Suggest");
		String canShow="";
		if (c != null)
		{
			c.moveToFirst();
			if (!c.isAfterLast())
				canShow = c.getString(c.getColumnIndex("Val"));
			c.close();
		}
		
		if("1".equals(canShow))
		{
			// 加载底栏
			addDoctorDeptButtons();
		}
		
		// 加载疾病详情
		loadDiseaseDetail();
	}
	
	/**
	 * 加载疾病详情
	 */
	protected void loadDiseaseDetail()
	{
		showProgress(R.string.load_loading);
		
		StringBuffer sbInput = new StringBuffer("{");
		sbInput.append("\"qryMDDiseaseDetail\":{");
		sbInput.append("\"Code\":\"").append(diseaseCode).append("\"");
		sbInput.append("}").append("}");
		
		// Opcode 20 is what resultCallback passes back as msg.what, so it must match case 20 in
		// messageHandler.
		dataHelper.fetchData(20, "qryMDDiseaseDetail", sbInput.toString(), resultCallback, errorCallback, false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		init(savedInstanceState, false);
		// getParent is non-null when this screen runs embedded inside another activity, such as
		// the detail tab page.
		activity = getParent();
	}
	
	// 返回键不在此处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is left unconsumed so this embedded page does not finish itself on it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
