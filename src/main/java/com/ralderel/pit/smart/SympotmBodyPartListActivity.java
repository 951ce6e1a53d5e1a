/*
 * A symptom query screen filtered by body part: the "Code" extra serves as the body part.
 * fetchData sends the body part, the page start and the search text as a
 * "qryMDSymptomListByBodyPart" request through the user session. It converts the reply into a list
 * or an error object for the base class.
 */
package com.ralderel.pit.smart;

import android.content.Intent;
import android.view.View;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;

/**
 * 症状查询 - 根据身体部位
 * 
 */
public class SympotmBodyPartListActivity extends SymptomQryActivity {

	@Override
	protected void onInitData(){
		Intent intent = this.getIntent();
		symptomName = intent.getStringExtra("Name");
		symptomCode = intent.getStringExtra("Code");
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		titleText.setText(symptomName);
		okButton.setVisibility(View.VISIBLE);
		findViewById(R.id.datalist_spider_1).setVisibility(View.GONE);
		// The OK button ends up invisible, overriding the VISIBLE set just above.
		okButton.setVisibility(View.INVISIBLE);
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
	}

	@Override
	protected void clearResults(View source) {
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
		// The loading indicator is shown before the base class clears the previous results.
		super.clearResults(source);
	}

	// 按身体部位查询症状列表
	@Override
	protected JSONObject fetchData(){
		keyword = queryText.getText().toString();
		StringBuffer buffer = new StringBuffer();
		buffer.append("{");		
		buffer.append("\"qryMDSymptomListByBodyPart\":{");
		buffer.append("\"BodyPart\":\"").append(symptomCode).append("\",");
		buffer.append("\"StartPos\":\"").append(pageCount).append("\",");
		// Only the keyword is escaped by JSONObject.quote; the body part and page are inserted
		// raw. For body part B1, page 0 and keyword abc, this gives
		// {"qryMDSymptomListByBodyPart":{"BodyPart":"B1","StartPos":"0","QryKey":"abc"}}.
		buffer.append("\"QryKey\":").append(JSONObject.quote(keyword));
		buffer.append("}");
		buffer.append("}");
		
		JSONObject ret = new JSONObject();
		try
		{
			TransDataResult result = appGlobal.getUserSession2().request("qryMDSymptomListByBodyPart", buffer.toString());
			if (result != null){
				// A non-zero ret is treated as success and its "SymptomListByBodyPart" rows are
				// written; a zero ret writes the result message as an error.
				if (result.getRet() != 0){
					JsonResponses.writeList(ret, result.getRows("SymptomListByBodyPart"));
				}else{
					JsonResponses.writeError(ret, result.getMsg());
				}
			}else{
				JsonResponses.writeError(ret, getString(R.string.load_empty));
			}
		}catch(Exception ex){
			JsonResponses.writeException(ret, ex);			
		}
		return ret;
	}

}
