/*
 * Lists departments related to a disease identified by the Code intent extra. onInitListeners sets
 * the title, the home button and item clicks, then calls clearResults, which resets the list and
 * starts a ListLoadTask that calls fetchData. fetchData sends a JSON request with the code and the
 * current page position through the user session. It maps the returned rows to department records
 * via settings. Pull-up loading is turned off after each load.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.find.DeptDetailActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;

//相关科室
public class DiseRCDeptActivity extends BaseDataListActivity {

	//编码或ID
	private String code;
	
	@Override
	protected void onDataLoaded(JSONObject data) {
		super.onDataLoaded(data);
		// Turned off after every load, so the list never asks for another page by pull-up.
		pullList.setSupportPullUp(false);
	}
	
	@Override
	protected void clearResults(View view) {
		//清除数据
		loadingView.setLoadingText(getString(R.string.load_loading));
		// Shows the loading state before clearing and then starts a fresh background load; the
		// first load comes from onInitListeners with a null view.
		loadingView.showLoading();
		super.clearResults(view);
		//重新加载
		new ListLoadTask().execute();
	}	

	@Override
	protected void onInitData() {
		// A missing extra leaves code null, which StringBuilder writes into the request as the
		// text null.
		code=this.getIntent().getStringExtra("Code");
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		titleText.setText(R.string.disease_intro_comment_dept);
		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(DiseRCDeptActivity.this,HospMainActivity.class);
				// CLEAR_TOP goes back to an existing home activity and closes the activities above
				// it.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		//不能左右拉动
		this.spiderLeft.setVisibility(View.GONE);
		this.spiderRight.setVisibility(View.GONE);
		//过滤面板
		filterPanel.setVisibility(View.GONE);
		//点击Item事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Reads the record from the records array by position, not from the adapter.
				JSONObject jo=records.optJSONObject(position);
				Intent intent=new Intent(DiseRCDeptActivity.this,DeptDetailActivity.class);
				intent.putExtra("DeptCode", jo.optString("Code"));
				intent.putExtra("Name", jo.optString("Name"));
				startActivity(intent);
				DiseRCDeptActivity.this.overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}			
		});
		//加载数据
		clearResults(null);
	}

	@Override
	protected JSONObject fetchData() {
		StringBuilder sb = new StringBuilder();
		// Builds, for example, {"qryMDDiseaseRListDept":{"Code":"X1","StartPos":"0"}}, with code
		// and pageCount both written as strings.
		sb.append("{");
		
		//科室列表
		sb.append("\"qryMDDiseaseRListDept\":{").append("\"Code\":\"").append(code).append("\"").append(",\"StartPos\":\"").append(pageCount).append("\"").append("}");
				
		sb.append("}");
		
		JSONObject result=new JSONObject();
		try{
			TransDataResult tdr=appGlobal.getUserSession2().queryData("qryMDDiseaseRListDept", sb.toString());
			if(tdr!=null){
				// A nonzero ret is handled as success: the returned rows are passed through
				// settings.queryDeptsByStandardCodes before being written as the list.
				if(tdr.getRet()!=0){
					JsonResponses.writeList(result, settings.queryDeptsByStandardCodes(tdr.getRows("DiseaseRListDept")));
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
}
