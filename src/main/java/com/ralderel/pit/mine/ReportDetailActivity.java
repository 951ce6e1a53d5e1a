/*
 * Shows the result rows of one medical report, read from the local database by report number and
 * category. onInitListeners first calls onInitData to copy the intent extras into fields. It then
 * sets up the title bar and, for LIS reports only, row clicks. showList picks the adapter, the
 * header and the list visibility, and clearResults starts a ListLoadTask. LIS reports use a
 * five-column layout whose fifth column shows a red up or down arrow from each row's Status, and
 * other categories use a two-column layout without a header.
 */
package com.ralderel.pit.mine;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 作用：显示报告详情页面
 */
public class ReportDetailActivity extends BaseDataListActivity {
	/** 业务数据ID */
	String id;
	/** 标题 */
	String title;
	/** 报告编号 */
	String repNo;
	/** 病人ID */
	String patId;
	// LIS/RIS
	String reportCategory;
	
	/**
	 * 获取业务数据
	 * @param patId
	 * @param category
	 * @param id
	 * @param repNo
	 * @return JSONObject
	 */
	private JSONObject loadReportData(String patId, String category, String id, String repNo) {
			// A response object is returned even when the query gives no cursor; then the array
			// stays null and writeList gets null.
			JSONObject json = new JSONObject();
			JSONArray array = null;
			// 数据库操作，获取列表
			Cursor itemCur = settings.queryReportResults(repNo, category);
			if (itemCur != null) {
				String rep = "";
				array = settings.cursorToJsonArray(itemCur, rep);
				// The cursor is closed only after its rows have been copied into the JSON array.
				itemCur.close();
			}
			JsonResponses.writeList(json, array);
			return json;
	}
	
	/**
	 * 设置列表View的抬头显示
	 * @param layoutId
	 */
	private void setHeaderLayout(int layoutId) {
		header.setVisibility(View.VISIBLE);
		// Clearing first means calling this more than once leaves one header view, not a stack of
		// them.
		header.removeAllViews();
		
		View v = inflater.inflate(layoutId, null);
		header.addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onDataLoaded(JSONObject json) {
		// Base handling runs first; pull-up loading is then switched off after every load.
		super.onDataLoaded(json);
		// 不允许上拉加载
		pullList.setSupportPullUp(false);
	}

	@Override
	protected void clearResults(View filterView) {
		// The loading text is set before the base clear, and a new ListLoadTask is started after
		// it, so each clear triggers a fresh load.
		loadingView.setLoadingText(getString(R.string.load_loading));
		super.clearResults(filterView);
		// 加载数据
		new ListLoadTask().execute();
	}

	@Override
	protected void onInitData() {
		// 获取跳转该Activity传递过来的参数
		final Bundle extra = getIntent().getExtras();
		// A missing key leaves its field null; a null Category fails the "LIS" check and selects
		// the two-column layout.
		title = extra.getString("Title");
		id = extra.getString("ID");
		repNo = extra.getString("RepNo");
		patId = extra.getString("PatID");
		reportCategory = extra.getString("Category");
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		// Called here so every field is set before the title, the click handlers and showList read
		// them.
		onInitData();
		
		// 设置Title
		titleText.setText(title);
		
		// Home按钮的事件监听
		okButton.setText(R.string.titlebar_home);
		// 隐藏左侧按钮和筛选面板
		spiderLeft.setVisibility(View.GONE);
		filterPanel.setVisibility(View.GONE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到医院首页
				Intent intent = new Intent(ReportDetailActivity.this, HospMainActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, if the hospital home screen is already in the back
				// stack, the activities above it are finished instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		// 只有LIS检验清单详情可点击项目
		if("LIS".equals(reportCategory)) {
			// The header is a separate layout, not a list header view, so position indexes records
			// directly.
			listView.setOnItemClickListener((new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					JSONObject itemObj = records.optJSONObject(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// optString gives an empty string when Code or Name is absent, so the chart
					// screen still starts.
					bundle.putString("ItemCode", itemObj.optString("Code"));
					bundle.putString("ItemName", itemObj.optString("Name"));
					intent.putExtras(bundle);
					intent.setClass(ReportDetailActivity.this, PatExamineChartActivity.class);
					startActivity(intent);
				}
			}));
		}
		
		// 显示列表
		showList();
		
		// 清空数据
		clearResults(null);
	}

	@Override
	protected void showList() {
		// 根据不同的分类加载不同的预设布局的;
		if ("LIS".equals(reportCategory)) {
			// 支持箭头显示
			listAdapter = new StatusArrowAdapter(this, R.layout.report_detail_lis,
					records,
					new String[] { "Name", "Result", "Unit", "ReferData", ""},
					new int[] { R.id.report_detail_name, R.id.report_detail_value, R.id.report_detail_unit, R.id.report_detail_referdata, R.id.report_detail_status });
			// The LIS header labels the name, result, unit, reference and status columns.
			setHeaderLayout(R.layout.report_detail_lis_header);			
		} else {
			// RIS及其他医技类为两项
			listAdapter = new JsonListAdapter(this, R.layout.report_detail_ris,
					records,
					new String[] { "Name", "Result" },
					new int[] { R.id.report_detail_ris_name, R.id.report_detail_ris_value });
			header.setVisibility(View.GONE);
		}						
		
		// 外层列表显示
		if(records != null && records.length() > 0) { 
			// The list is shown only when records holds at least one row; null or empty hides it.
			pullList.setVisibility(View.VISIBLE);
		} else {
			pullList.setVisibility(View.GONE);
		}
		
		// 填充Adapter
		listView.setAdapter(listAdapter);
	}
	
	@Override
	protected JSONObject fetchData() {
		// The lookup is keyed only by report number and category.
		return loadReportData(patId, reportCategory, id, repNo);
	}
	
	// 带向上和向下的判断使用
	private class StatusArrowAdapter extends JsonListAdapter {

		public StatusArrowAdapter(Context context, int layout,
				JSONArray jsonData, String[] from, int[] to) {
			super(context, layout, jsonData, from, to);
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter stores the row's bound views as a View array in the tag; index 4 is
			// taken as the status ImageView, the fifth target id, whose source key is the empty
			// string.
			View view = super.getView(position, convertView, parent);

			View[] tempView = (View[]) view.getTag();
			ImageView statusView = (ImageView) tempView[4];

			JSONObject jo = super.getItemObject(position);
			// optInt gives 0 for a missing or non-numeric Status, which shows no arrow; -1 shows a
			// red down arrow and 1 a red up arrow.
			int status = jo.optInt("Status");
			if (status == -1) {
				statusView.setImageResource(R.drawable.pic_arrowdown);
				statusView.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
			} else if (status == 0) {
				// Resource 0 clears the image; the red color filter from an earlier use of a
				// recycled view stays set but has nothing to tint.
				statusView.setImageResource(0);
			} else if (status == 1) {
				statusView.setImageResource(R.drawable.pic_arrowup);
				statusView.setColorFilter(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
			}
			return view;
		}
	}

}
