/*
 * Lists doctors matching the keyword in the Key intent extra, using the base list activity's load
 * cycle. clearResults resets the list and starts a ListLoadTask that ends in fetchData. fetchData
 * searches local settings by the Name field with the same fixed arguments on every call. Tapping
 * an item opens the doctor detail page with the codes and names from that record.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ralderel.media2.JsonResponses;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.find.DoctorDetailActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;

//相关专家
public class DiseRCDoctorActivity extends BaseDataListActivity {
	
	//搜索关键字
	private String keyword;
	
	@Override
	protected void clearResults(View view) {
		//清除数据
		loadingView.setLoadingText(getString(R.string.load_loading));
		// Shows the loading state, clears the list and starts a new background load;
		// onInitListeners triggers the first one with a null view.
		loadingView.showLoading();
		super.clearResults(view);
		//重新加载
		new ListLoadTask().execute();
	}	

	@Override
	protected void onInitData() {
		keyword=this.getIntent().getStringExtra("Key");
	}	

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		filterPanel.setVisibility(View.GONE);
		titleText.setText(R.string.disease_intro_comment_doctor);
		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent(DiseRCDoctorActivity.this,HospMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// The transition is applied to the home activity that was just started.
				DiseRCDoctorActivity.this.overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {
				// Reads the record from the adapter and sends its codes and names in one Bundle to
				// the detail page.
				JSONObject jo = (JSONObject) listAdapter.getItem(pos);
				//打开页面
				Intent intent=new Intent(DiseRCDoctorActivity.this,DoctorDetailActivity.class);
				Bundle b=new Bundle();
				b.putString("DoctorCode", jo.optString("Code"));
				b.putString("DoctorId", jo.optString("UserCode"));
				b.putString("DeptCode", jo.optString("DeptCode"));
				b.putString("Name", jo.optString("Name"));
				b.putString("DeptName", jo.optString("DeptName"));
				intent.putExtras(b);
				startActivity(intent);
				DiseRCDoctorActivity.this.overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}
			
		});
		//加载数据
		clearResults(null);
	}

	@Override
	protected JSONObject fetchData() {
		// The search goes to local settings with no session call, so this method has no error
		// branch and only writes the list.
		JSONObject result=new JSONObject();
	
		//专家
		JsonResponses.writeList(result, this.settings.searchDoctors(DisplayUtils.tenantId, "Name", this.keyword, null, 0, 20));
		
		return result;
	}
}
