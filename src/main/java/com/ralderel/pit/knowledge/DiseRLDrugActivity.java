/*
 * Lists drugs related to a disease code, loading them through the user session query
 * qryMDDiseaseRListDrug. onCreate hands setup to the base init with false. onInitListeners reads
 * the code again, hides the filter panel and the left spider view, wires item clicks to the drug
 * detail page and starts the first load through clearResults. Transitions are applied to whichever
 * activity appGlobal reports as current. The back key bypasses the base key handling.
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

//相关药品
public class DiseRLDrugActivity extends BaseDataListActivity {
	
	private String code;
    
	/**
	 * Animates whichever activity appGlobal reports as current, which may not be this one; nothing
	 * happens when none is reported.
	 */
	protected void overrideTransition(int enter,int exit){
		Activity a=appGlobal.getCurrentActivity();
		if(a!=null){
			a.overridePendingTransition(enter, exit);
		}
	}   
	
	@Override
	protected void onDataLoaded(JSONObject data) {
		super.onDataLoaded(data);
		// Turned off after every load, so pull-up never requests another page.
		pullList.setSupportPullUp(false);
	}
	
	@Override
	protected void clearResults(View view){
		//清除数据
		loadingView.setLoadingText("药品加载中");
		// Shows the loading state, clears the list and starts a new background load.
		loadingView.showLoading();
		super.clearResults(view);
		//重新加载
		new ListLoadTask().execute();
	}	
	
	@Override
	protected void onInitData(){
		code=this.getIntent().getStringExtra("Code");
	}	
	
	@Override
	protected void onInitListeners(){
		super.onInitListeners();
		// Reads Code again right before the first load, so code is set before fetchData runs.
		onInitData();
		filterPanel.setVisibility(View.GONE);
		this.spiderLeft.setVisibility(View.GONE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				Intent intent=new Intent(DiseRLDrugActivity.this,DrugDetailActivity.class);
				// The record comes from the adapter at the tapped position.
				JSONObject jo=(JSONObject)listAdapter.getItem(position);
				intent.putExtra("Code", jo.optString("Code"));
				intent.putExtra("Name", jo.optString("Name"));
				startActivity(intent);
				DiseRLDrugActivity.this.overrideTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}		
		});
		//加载数据
		clearResults(null);
	}
	
	@Override
	protected JSONObject fetchData() {
		StringBuilder sb = new StringBuilder();
		// Builds, for example, {"qryMDDiseaseRListDrug":{"Code":"X1","StartPos":"0"}}, with code
		// and pageCount written as strings.
		sb.append("{");
		
		//药品列表
		sb.append("\"qryMDDiseaseRListDrug\":{").append("\"Code\":\"").append(code).append("\"").append(",\"StartPos\":\"").append(pageCount).append("\"").append("}");
		
		sb.append("}");
		
		JSONObject result=new JSONObject();
		try{
			TransDataResult tdr=appGlobal.getUserSession2().queryData("qryMDDiseaseRListDrug", sb.toString());
			if(tdr!=null){
				// A nonzero ret is handled as success, and the rows are written straight into the
				// list without mapping.
				if(tdr.getRet()!=0){
					JsonResponses.writeList(result, tdr.getRows("DiseaseRListDrug"));
				}
				else{
					JsonResponses.writeError(result, tdr.getMsg());
				}
			}else{
				// A null result becomes an error entry carrying the empty-load text.
				JsonResponses.writeError(result, getString(R.string.load_empty));
			}			
		}
		catch(Exception ex){
			//异常
			JsonResponses.writeException(result, ex);
		}
		
		return result;
	}
	    
    @Override
	protected void onCreate(Bundle bundle) {
		// Setup runs through the base class init with a false flag.
		super.init(bundle, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for back without calling super, so the base key handling never sees this
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
