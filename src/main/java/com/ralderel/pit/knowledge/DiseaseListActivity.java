/*
 * A searchable, paged list of diseases with an optional tag panel; tapping a row opens
 * DiseaseDetailActivity. Each query text change goes through setQueryText to clearResults.
 * clearResults collapses the tags, shows loading, resets the base list, calls search and starts
 * ListLoadTask. That task calls fetchData, which sends the current keyword and page offset. After
 * the list is shown, a highlight binder marks matches in the Name field.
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

public class DiseaseListActivity extends BaseDataListActivity
{
	protected void applyActivityTransition(int enterAnim, int exitAnim)
	{
		Activity activity = appGlobal.getCurrentActivity();
		if(activity != null)
			activity.overridePendingTransition(enterAnim, exitAnim);
	}

	/**
	 * 每次输入，全部重新查询
	 */
	@Override
	protected void setQueryText(Object content, final View filterButton)
	{
		super.setQueryText(content, filterButton);
		// Every text change restarts the whole query instead of filtering rows already loaded.
		clearResults(queryButton);
	}
	
	/**
	 *  点击查询或刷新
	 */
	@Override
	protected void clearResults(View v)
	{
		if(tagsPanel!=null)
			collapseTags();
		
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
		super.clearResults(v);
		
		search();
		new ListLoadTask().execute();
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	protected void onInitListeners()
	{
		super.onInitListeners();

		// Gives the loading view a fixed height from empty_margintoptags; the layout listener
		// below sets its top margin later.
		loadingView.getLayout().getLayoutParams().height = (int)getResources().getDimension(R.dimen.empty_margintoptags);

		loadTagIfEnabled("PIT/Tag", "Tag_Disease");
		
		initTags();
		
		// 标签栏布局完成后，按其高度调整加载提示的上边距
		if(tagHandle!=null)
		{
			tagHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					// The listener removes itself first so it runs once, on the first layout pass,
					// when tagHandle has a measured height; before layout, getHeight returns 0.
					tagHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int marginTop = tagHandle.getHeight();
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) loadingView.getLayout().getLayoutParams();
					lp.topMargin = marginTop;
				}
			});
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(appGlobal, DiseaseDetailActivity.class);
				
				// 获取数据对象
				JSONObject item = (JSONObject) listAdapter.getItem(position);
				intent.putExtra("Name", item.optString("Name"));
				// The row's Name and Code become the extras DiseaseDetailActivity reads for its
				// title and its tabs.
				intent.putExtra("Code", item.optString("Code"));
				startActivity(intent);
				
				// 应用切换效果
				applyActivityTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
			}
		});
	}
	
	@Override
	protected void showList()
	{
		super.showList();

		// 初始化搜索过滤器
		Set<String> fields = new HashSet<String>();
		// Only the Name field is highlighted; the cast expects listAdapter to be a
		// JsonListAdapter.
		fields.add("Name");
		((JsonListAdapter)listAdapter).setViewBinder(new HighlightFilter(fields));
	}
	
	/**
	 * 加载数据
	 */
	@Override
	protected JSONObject fetchData()
	{
		// 获取查询条件
		keyword = queryText.getText().toString();
		
		StringBuilder sbInput = new StringBuilder();
		sbInput.append("{");
		sbInput.append("\"qryMDDiseaseList\":{");
		// JSONObject.quote escapes the keyword and adds its quotes, so typing a"b sends "a\"b";
		// StartPos goes as a bare number, unlike the quoted StartPos of the related-list screens.
		sbInput.append("\"FilterValue\":").append(JSONObject.quote(keyword));
		sbInput.append(",\"StartPos\":").append(pageCount).append("}");
		sbInput.append("}");
		
		JSONObject json = new JSONObject();
		try
		{
			TransDataResult result = appGlobal.getUserSession2().request("qryMDDiseaseList", sbInput.toString());
			if (result != null)
			{
			    // A nonzero return code is read as success and fills the list from DiseaseList
			    // rows; zero yields an error with the server message.
			    if(result.getRet()!=0)
					JsonResponses.writeList(json, result.getRows("DiseaseList"));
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
		// category is assigned after base init returns, so init itself runs before it is set.
		category="Disease";
	}
	
	// 返回键不在此处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
