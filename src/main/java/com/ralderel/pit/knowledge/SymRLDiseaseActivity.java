/*
 * Lists the diseases linked to one symptom Code and opens DiseaseDetailActivity for a tapped row.
 * onInitData stores the code from the intent. onInitListeners hides the filter and left panels and
 * calls clearResults, which shows the loading view and starts a ListLoadTask that runs fetchData
 * with qryMDSymptomRListDisease.
 */
package com.ralderel.pit.knowledge;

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

/**
 * Symptom-related diseases (症状相关疾病).
 */
public class SymRLDiseaseActivity extends BaseDataListActivity {

	private String code;

	@Override
	protected void onDataLoaded(JSONObject data) {
		super.onDataLoaded(data);

		// Pull-up is switched off after every load, including the first, so the list is not
		// extended by pulling up.
		pullList.setSupportPullUp(false);
	}

	@Override
	protected void clearResults(View v) {
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();

		super.clearResults(v);

		new ListLoadTask().execute();
	}

	@Override
	protected void onInitData() {
		Intent intent = getIntent();
		code = intent.getStringExtra("Code");
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		filterPanel.setVisibility(View.GONE);

		spiderLeft.setVisibility(View.GONE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SymRLDiseaseActivity.this, DiseaseDetailActivity.class);
				JSONObject record = (JSONObject) listAdapter.getItem(position);
				intent.putExtra("Code", record.optString("Code"));
				intent.putExtra("Name", record.optString("Name"));
				startActivity(intent);
				// The transition is applied through getParent(), so this activity must run inside
				// a parent activity; outside one, getParent() returns null.
				getParent().overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});

		clearResults(null);
	}

	@Override
	protected JSONObject fetchData() {
		StringBuffer parameters = new StringBuffer("{");
		// For code "S1" and pageCount 0 the body is
		// {"qryMDSymptomRListDisease":{"Code":"S1","StartPos":0}}.
		parameters.append("\"qryMDSymptomRListDisease\":{").append("\"Code\":\"").append(code).append("\",")
				.append("\"StartPos\":").append(pageCount).append("}").append("}");

		JSONObject recObj = new JSONObject();
		try {
			TransDataResult result = appGlobal.getUserSession2().request("qryMDSymptomRListDisease", parameters.toString());
			if (result != null) {
				// A non-zero ret yields the SymptomRListDisease rows; a zero ret, a null result
				// and exceptions become error entries.
				if (result.getRet() != 0) {
					JsonResponses.writeList(recObj, result.getRows("SymptomRListDisease"));
				} else {
					JsonResponses.writeError(recObj, result.getMsg());
				}
			} else {
				JsonResponses.writeError(recObj, getString(R.string.load_empty));
			}
		} catch (Exception ex) {
			JsonResponses.writeException(recObj, ex);
		}
		return recObj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves the back key unhandled here, so it skips the base class's back
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
