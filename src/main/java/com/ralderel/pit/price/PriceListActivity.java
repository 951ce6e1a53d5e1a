/*
 * Queries charge items page by page from the CommonSvr service and shows them in the base data
 * list, with the Name field highlighted. clearResults starts a ListLoadTask, whose fetchData sets
 * the start offset from the rows already loaded and calls execute2. execute2 builds the request
 * JSON from the search box and writes the reply rows, an error message or an exception into one
 * JSONObject. onInitListeners sets the labels and calls clearResults once to load the first page.
 */
package com.ralderel.pit.price;

import android.os.Bundle;
import android.view.View;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 全局价格查询。直接使用了BaseDataListActivity。
 * <p>不需要检查登录状态。
 * 
 */
public class PriceListActivity extends BaseDataListActivity {

	/**
	 * 向CommonSvr发请求，获取响应 
	 * @return 响应数据的封装
	 */
	private JSONObject execute2(){
		String req;
		// Every outcome, including a thrown exception, is written into this object, so the method
		// never throws and never returns null.
		JSONObject jsonResult = new JSONObject();
		req = buildQueryJson2();
		try {
			TransDataResult result = appGlobal.getUserSession2().request("CommonSvr", req);
			if (result != null) {
				if (result.getRet() != 0) {
					JsonResponses.writeList(jsonResult, result.getRows("ChargeItem"));
				} else {
					JsonResponses.writeError(jsonResult, result.getMsg());
				}
			} else {
				// A null reply is reported with the load_empty string as its error message.
				JsonResponses.writeError(jsonResult, PriceListActivity.this.getString(R.string.load_empty));
			}
		} catch (Exception ex) {
			JsonResponses.writeException(jsonResult, ex);
		}
		return jsonResult;
	}

	/**
	 * 构造请求包。
	 * 示例：{"getChargeItem":{"FilterValue":"","StartCount":0, 
				"RetCount":20, "OrderField":"Name", "TenantID":1000}}
	 * @return Json串
	 */
	private String buildQueryJson2(){
		// The search text is read at request time, so each page is requested with the current
		// contents of queryText.
		this.keyword = queryText.getText().toString();
		StringBuilder sb = new StringBuilder("{");
		// Example: keyword "ab" with 40 rows already loaded gives
		// {"getChargeItem":{"FilterValue":"ab","StartCount":40,"RetCount":20,"OrderField":"Name","TenantID":…}},
		// with the tenant id taken from ThemeHelper.
		sb.append("\"getChargeItem\":{").append("\"FilterValue\":\"").append(this.keyword).append("\",")
			.append("\"StartCount\":").append(this.pageCount).append(",")
			.append("\"RetCount\":").append(20).append(",")
			.append("\"OrderField\":\"").append("Name").append("\",")
			.append("\"TenantID\":").append(ThemeHelper.tenantId).append("}")
			.append("}");
		return sb.toString();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, true);
	}
	
	@Override
	protected void clearResults(View view) {
		super.clearResults(view);
		new ListLoadTask().execute();
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		
		this.loadingView.setLoadingText(this.getString(R.string.load_loading));
		queryText.setHint(R.string.dept_qry_hint);
		backButton.setVisibility(View.VISIBLE);
		
		titleText.setText(R.string.price_title);
		dateText.setText(R.string.price_l_qrykey); 
		okButton.setVisibility(View.INVISIBLE);
		clearResults(null);
	}
	
	@Override
	protected void showList() {
		listAdapter = new JsonListAdapter(this, R.layout.price_list_item, 
				records, new String[]{"Name", "Spec", "Price"}, 
			    new int[]{R.id.price_list_item_name, R.id.price_list_item_spec, R.id.price_list_item_price});
		Set<String> fields = new HashSet<String>();
		fields.add("Name");
		HighlightFilter hlf = new HighlightFilter(fields);
		((JsonListAdapter)listAdapter).setViewBinder(hlf);
		listView.setAdapter(listAdapter);
		this.pullList.setVisibility(View.VISIBLE);
	}

	@Override
	protected JSONObject fetchData(){
		// With no records the request starts at 0; with 20 records already shown it starts at 20,
		// so each call asks for the next 20 rows.
		if (records == null){
			this.pageCount = 0;
		}else{
			this.pageCount = records.length();
		}
		return execute2();
	}
}
