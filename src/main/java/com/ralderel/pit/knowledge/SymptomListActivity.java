/*
 * Loads and shows a paged, keyword-filtered symptom list whose query is chosen by the hosting
 * tab's intent extras. Setting the query text clears the results and starts a ListLoadTask.
 * fetchData builds the JSON request from the keyword and extras and wraps the reply using
 * JsonResponses. showList highlights matches in the Name field. Tapping a row opens
 * SymptomDetailActivity with that row's Name and Code.
 */
package com.ralderel.pit.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class SymptomListActivity extends BaseDataListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, false);
		category = "Symptom";
	}

	protected void overrideTransition(int enterAnim, int exitAnim) {
		// The animation is set on whichever activity the app records as current, and is skipped
		// when there is none.
		Activity activity = appGlobal.getCurrentActivity();
		if (activity != null) {
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	@Override
	protected void setQueryText(Object hint, View flag) {
		super.setQueryText(hint, flag);
		// 调用清空函数
		clearResults(queryButton);
	}

	/**
	 * Each call shows the loading text, folds the tag panel, clears old rows, runs the base search
	 * and starts a new ListLoadTask. Every change to the query therefore triggers a fresh load.
	 */
	@Override
	protected void clearResults(View anchor) {
		// 加载动画
		this.loadingView.setLoadingText(getString(R.string.load_loading));
		// 收缩标签集
		if (this.tagsPanel != null) {
			collapseTags();
		}
		super.clearResults(anchor);
		super.search();

		// 调用ListLoadTask
		ListLoadTask task = new ListLoadTask();
		task.execute();
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		// Gives the loading area a fixed starting height. The one-time layout listener below later
		// pushes it down by the tag handle's measured height.
		loadingView.getLayout().getLayoutParams().height = (int) getResources().getDimension(R.dimen.empty_margintoptags);
		loadTagIfEnabled("PIT/Tag", "Tag_Symptom");

		this.initTags();

		if (this.tagHandle != null) {
			this.tagHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					// 移除监听，执行一次
					tagHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					// 获取tags高度，根据高度调整加载内容的显示区域
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) loadingView.getLayout().getLayoutParams();
					// The tag handle's height is only known after layout, which is why the margin
					// is set in a layout callback rather than here.
					params.topMargin = tagHandle.getHeight();
					loadingView.getLayout().setLayoutParams(params);
				}
			});
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SymptomListActivity.this, SymptomDetailActivity.class);
				// Each adapter item is a JSONObject. optString passes an empty string when Name or
				// Code is missing.
				JSONObject jsonObject =(JSONObject) listAdapter.getItem(position);
				intent.putExtra("Name", jsonObject.optString("Name"));
				intent.putExtra("Code", jsonObject.optString("Code"));
				startActivity(intent);
				overrideTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}
		});
	}
	
	@Override
	protected void showList() {
		super.showList();
		
		// Highlighting applies to the Name column only.
		Set<String> names = new HashSet<String>();
		names.add("Name");
		((JsonListAdapter) listAdapter).setViewBinder(new HighlightFilter(names));
	}

	@Override
	protected JSONObject fetchData() {
		keyword = queryText.getText().toString();
		// the library's tab names its query, filter field and rows; by default the name query
		Intent intent = getIntent();
		String method = intent.hasExtra("method") ? intent.getStringExtra("method") : "qryMDSymptomList";
		String filterName = intent.hasExtra("filterName") ? intent.getStringExtra("filterName") : "FilterValue";
		String rowsKey = intent.hasExtra("jsonStr") ? intent.getStringExtra("jsonStr") : "SymptomList";
		// 转义关键字中的反斜杠和引号，避免破坏JSON结构
		String escapedKeyword = keyword.replace("\\", "\\\\").replace("\"", "\\\"");
		StringBuffer b = new StringBuffer();

		// For the department tab, keyword ab"c and pageCount 0, the body is
		// {"qryMDSymptomListByDept":{"Dept":"ab\"c","StartPos":"0"}}.
		b.append("{");
		b.append("\"").append(method).append("\":{\"").append(filterName).append("\":\"");
		b.append(escapedKeyword).append("\",\"StartPos\":\"").append(pageCount).append("\"").append("}");
		b.append("}");

		JSONObject list = new JSONObject();
		try {
			// The reply's result is used straight away. Any exception here is caught and written
			// into the returned object.
			TransDataResult result = appGlobal.getUserSession2().request(method, b.toString());
			if (result != null) {
				// A non-zero ret is treated as success and the tab's rows are written. A
				// zero ret writes the server message as an error.
				if (result.getRet() != 0) {
					JsonResponses.writeList(list, result.getRows(rowsKey));
				} else {
					JsonResponses.writeError(list, result.getMsg());
				}
			} else {
				// A null result is reported with the generic empty text.
				JsonResponses.writeError(list, getString(R.string.load_empty));
			}
		} catch (Exception ex) {
			JsonResponses.writeException(list, ex);
		}

		return list;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without calling super, leaving the key unhandled by this embedded
		// list.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // Back键
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
