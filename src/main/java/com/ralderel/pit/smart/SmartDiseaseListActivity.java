/*
 * Lists diseases that match up to three symptom codes from the launching intent. onInitData reads
 * the codes and joins the symptom names into keyword. onInitListeners sets up the screen and
 * starts the first load through clearResults, which runs a ListLoadTask that calls fetchData.
 * fetchData sends the body built by execute2 to qryMDDiseaseListBySymptoms and wraps the rows, or
 * the exception, in a JSON object. Tapping a row opens the disease detail, and the title button
 * returns to the home screen.
 */
package com.ralderel.pit.smart;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.knowledge.DiseaseDetailActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartDiseaseListActivity extends BaseDataListActivity{

	private String symptomCode1,symptomCode2,symptomCode3;

	@Override
	protected JSONObject fetchData()
	{
		JSONObject result=new JSONObject();
		
		String sql=execute2();
		try
		{
			TransDataResult rs= appGlobal.getUserSession2().query(
					"qryMDDiseaseListBySymptoms", sql);
	
			JSONArray array=null;
			// A null result or a Ret of 0 leaves array null, and it is still written as the list;
			// only an exception thrown by the query is written through writeException.
			if(rs!=null && rs.getRet()!=0){
					array=rs.getRows("DiseaseListBySymptoms");
			}
			JsonResponses.writeList(result, array);
		}catch(Exception e)
		{
			JsonResponses.writeException(result, e);
		}
		
		return result;
	}
	
	private String execute2()
	{
		// StartPos comes from pageCount, and a missing symptom extra is appended as the text null,
		// giving for example "Symptom3":"null".
		StringBuffer jsonObject = new StringBuffer("{");
		jsonObject.append("\"qryMDDiseaseListBySymptoms\":{")
		   .append("\"StartPos\":").append(pageCount).append(",")
		   .append("\"Symptom1\":\"").append(symptomCode1).append("\",")
		   .append("\"Symptom2\":\"").append(symptomCode2).append("\",")
		   .append("\"Symptom3\":\"").append(symptomCode3).append("\"")
		   .append("}").append("}")
		   ;
		return jsonObject.toString();
	}

	@Override
	protected void clearResults(View view) {
		//使用正在加载
		loadingView.setLoadingText(getString(R.string.load_loading));

		super.clearResults(view);
		new ListLoadTask().execute();
	}	
	
	@Override
	protected void onInitData() {
		
		Intent intent=getIntent();
		symptomCode1=intent.getStringExtra("SymptomCode1");
		symptomCode2=intent.getStringExtra("SymptomCode2");
		symptomCode3=intent.getStringExtra("SymptomCode3");
				
		String title1=intent.getStringExtra("SymptomName1");
		String title2=intent.getStringExtra("SymptomName2");
		String title3=intent.getStringExtra("SymptomName3");
		
		// Each non-empty name is followed by a comma, and one trailing comma is then removed:
		// "Fever", "", "Cough" gives "Fever,Cough", and "Fever", "Cough", "" gives "Fever,Cough,"
		// which becomes "Fever,Cough".
		keyword = (StringUtils.isNullOrEmpty(title1) ? "" : title1 + ",");
		keyword += (StringUtils.isNullOrEmpty(title2) ? "" : title2 + ",");
		keyword += (StringUtils.isNullOrEmpty(title3) ? "" : title3);
		
		if (StringUtils.isNullOrEmpty(keyword)==false)
		{
		    if (keyword.charAt(keyword.length()-1)==',')
		    {
		    	keyword=keyword.substring(0, keyword.length()-1);
		    }
		}
		
	}


	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		
		titleText.setText(R.string.smartbody_title);
		filterPanel.setVisibility(View.GONE);
		findViewById(R.id.datalist_spider_1).setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		
		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(SmartDiseaseListActivity.this, HospMainActivity.class);  
				//切换到其他所有Activity置顶
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				startActivity(intent);    
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
						R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(SmartDiseaseListActivity.this,
						DiseaseDetailActivity.class);  

				// Adapter items are JSONObjects, and optString yields an empty string when Name or
				// Code is missing.
				JSONObject item=(JSONObject)listAdapter.getItem(position);
				
				intent.putExtra("Name", item.optString("Name"));
				intent.putExtra("Code",item.optString("Code"));
		
			    startActivity(intent);
			    
			    overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
                        R.anim.nsdk_anim_rg_menu_enter);

			}
		});
		
		//第一次加载
	    clearResults(null);

	}

	

}
