/*
 * Lists the symptoms linked to a disease code from the launching intent, and opens a symptom
 * detail screen when a row is tapped. Listener setup hides the search widgets, installs the row
 * handler and starts the first load through clearResults. clearResults shows the loading view,
 * resets the base list and runs ListLoadTask. fetchData builds the request from the code and page
 * offset, then onDataLoaded turns off pull-up paging. The code field is read by fetchData, so
 * onInitData has to have set it before that first load.
 */
package com.ralderel.pit.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;

public class DiseRLSymptomActivity extends BaseDataListActivity
{
	/* 传入的参数:疾病编号 */
	private String code;

	protected void applyActivityTransition(int enterAnim, int exitAnim)
	{
		// The animation is applied to whichever activity appGlobal reports as current, which need
		// not be this one; nothing happens when none is reported.
		Activity activity = appGlobal.getCurrentActivity();
		if(activity != null)
			activity.overridePendingTransition(enterAnim, exitAnim);
	}
	
	@Override
	protected void init(Bundle savedInstanceState, boolean hasFooter)
	{
		// Whatever hasFooter the caller passes, the base always receives false.
		super.init(savedInstanceState, false);
	}

	/**
	 * 重写是否支持加载更多
	 */
	@Override
	protected void onDataLoaded(JSONObject json)
	{
		super.onDataLoaded(json);
		pullList.setSupportPullUp(false);
	}

	/**
	 * 重写点击查询或刷新
	 */
	@Override
	protected void clearResults(View v)
	{
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
		super.clearResults(v);
		new ListLoadTask().execute();
	}

	/**
	 * 初始化参数
	 */
	@Override
	protected void onInitData()
	{
		code = getIntent().getStringExtra("Code");
	}

	/**
	 * 初始化事件
	 */
	@Override
	protected void onInitListeners()
	{
		super.onInitListeners();
		
		// 隐藏搜索区域
		filterPanel.setVisibility(View.GONE);
		spiderLeft.setVisibility(View.GONE);
		
		// 处理每个条目点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The tapped row's Code and Name become the extras of the detail screen; optString
				// gives an empty string for a key the row lacks.
				Intent intent = new Intent(DiseRLSymptomActivity.this, SymptomDetailActivity.class);
				
				// 获取数据对象
				JSONObject item = (JSONObject) listAdapter.getItem(position);
				intent.putExtra("Code", item.optString("Code"));
				intent.putExtra("Name", item.optString("Name"));
				startActivity(intent);
				
				// 应用切换效果
				applyActivityTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}
		});
		
		// 查询
		clearResults(null);
	}
	
	/**
	 * 加载数据
	 */
	@Override
	protected JSONObject fetchData()
	{
		StringBuilder sbInput = new StringBuilder();
		sbInput.append("{");
		sbInput.append("\"qryMDDiseaseRListSymptom\":{");
		sbInput.append("\"Code\":\"").append(code).append("\"");
		sbInput.append(",\"StartPos\":\"").append(pageCount).append("\"}");
		// For code A1 and pageCount 0 this builds
		// {"qryMDDiseaseRListSymptom":{"Code":"A1","StartPos":"0"}}, with both values sent as
		// quoted strings.
		sbInput.append("}");
		
		JSONObject json = new JSONObject();
		try
		{
			TransDataResult result = appGlobal.getUserSession2().request("qryMDDiseaseRListSymptom", sbInput.toString());
			if (result != null)
			{
			    // A nonzero return code counts as success and fills the list from the
			    // DiseaseRListSymptom rows; zero turns the server message into an error entry.
			    if(result.getRet()!=0)
					JsonResponses.writeList(json, result.getRows("DiseaseRListSymptom"));
				else
			    	JsonResponses.writeError(json, result.getMsg());
			}
			else
				JsonResponses.writeError(json, getString(R.string.load_empty));
		}
		catch (Exception ex)
		{
			JsonResponses.writeException(json, ex);
		}
		
		return json;
	}
	
	// 返回键不在此处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled here, so this screen does not close itself on it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
