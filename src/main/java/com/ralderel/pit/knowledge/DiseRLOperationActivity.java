/*
 * Shows the operation records linked to one disease code as a single list that does not page. The
 * code comes from the launching intent. Setting up listeners reads the code, hides the search
 * widgets and starts a load right away through clearResults. The background ListLoadTask then
 * calls fetchData, which sends one request with the code and the current page offset. Each
 * finished result goes through onDataLoaded, which switches pull-up loading off.
 */
package com.ralderel.pit.knowledge;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;

public class DiseRLOperationActivity extends BaseDataListActivity
{
	/* 传入的参数:疾病编号 */
	private String code;

	/**
	 * 是否支持加载更多
	 */
	@Override
	protected void onDataLoaded(JSONObject json)
	{
		super.onDataLoaded(json);
		// Runs after every load, so pull-up paging stays off even if the base class enabled it
		// while handling the result.
		pullList.setSupportPullUp(false);
	}

	/**
	 *  点击查询或刷新
	 */
	@Override
	protected void clearResults(View v)
	{	
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
		super.clearResults(v);
		// The loading view is shown before the base reset and the task start, so the user sees
		// progress for the whole fetch.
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
		
		// 初始化参数
		onInitData();
		
		// 隐藏搜索区域
		filterPanel.setVisibility(View.GONE);
		spiderLeft.setVisibility(View.GONE);
		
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
		sbInput.append("\"qryMDDiseaseRListOperation\":{");
		// A missing Code extra arrives as null, and StringBuilder appends it as the text null;
		// with pageCount 0 the request reads
		// {"qryMDDiseaseRListOperation":{"Code":"null","StartPos":"0"}}.
		sbInput.append("\"Code\":\"").append(code).append("\"");
		sbInput.append(",\"StartPos\":\"").append(pageCount).append("\"}");
		sbInput.append("}");
		
		JSONObject json = new JSONObject();
		try
		{
			TransDataResult result = appGlobal.getUserSession2().request("qryMDDiseaseRListOperation", sbInput.toString());
			if (result != null)
			{
			    // A nonzero return code is handled as success, and its DiseaseRListOperation rows
			    // become the list; a zero code writes an error carrying the server message
			    // instead.
			    if(result.getRet()!=0)
					JsonResponses.writeList(json, result.getRows("DiseaseRListOperation"));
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
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		// 调用初始化
		super.init(savedInstanceState, false);
	}
	
	// 返回键不在此处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Returning false leaves the back key unconsumed by this screen rather than passing it
			// to the base handler.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
