/*
 * Lists the body parts read from the local MKB_BodyPart table and opens
 * SympotmBodyPartListActivity for the tapped part. onInitData fills bodyParts, and the
 * SimpleAdapter built in onInitListeners shows that same list. updateEmptyState then chooses
 * between the indicator and the list. Pull-down and pull-up are both turned off, so the list is
 * not refreshed from this screen.
 */
package com.ralderel.pit.smart;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.ralderel.pitcsfy.R;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.pit.BaseActivity;
import com.ralderel.view.LoadingIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmartListActivity extends BaseActivity{


	/**PullToFreshView排列控件*/
	protected PullToFreshLayoutList pullLayout;
	/**加载现场对象*/
	protected LoadingIndicator loadingView;
	/**listview控件*/
	protected ListView listView;
	/**适配器*/
	protected BaseAdapter adapter;	
	/**身体部位列表*/
	private List<Map<String,String>> bodyParts;	
	/**更新界面内容；显示没有记录提示*/
	protected void updateEmptyState()
	{
		// With no rows, the indicator's animation stops and the list is hidden, so the indicator
		// stays on screen; with rows, the indicator is hidden and the list is shown.
		if (bodyParts.isEmpty())
		{
			loadingView.stopAnimation();
			listView.setVisibility(View.GONE);
		}else
		{
			loadingView.hideLoading();
			listView.setVisibility(View.VISIBLE);
		}
	} 
	
	protected void overrideTransition(int anim1,int anim2)
	{
	    Activity activity=appGlobal.getCurrentActivity();
	    if (activity!=null)
	    {
		activity.overridePendingTransition(anim1, anim2);
	    }
	}	
	
	@Override
	protected void onInitData()
	{
	    bodyParts=new ArrayList<Map<String,String>>();
	    
	    // Columns are read by position, 1 as code and 2 as name, so this depends on the table's
	    // column order; column 0 is not read.
	    Cursor cursor=settings.queryAny("Select * From MKB_BodyPart", null);
	    if (cursor!=null)
	    {
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop body
		// never runs and bodyParts stays empty.
		cursor.moveToFirst();
		while (cursor.isAfterLast()==false)
		{
		    Map<String, String> item=new HashMap<String, String>();
		    String code=cursor.getString(1);
		    String name=cursor.getString(2);
		    
		    item.put("Code", code);
		    item.put("Name", name);
		    
		    bodyParts.add(item);
		    
		    cursor.moveToNext();
		}
		cursor.close();
	    }
	}
	
	@Override
	protected void onInitListeners()
	{
	    addContent(inflater.inflate(R.layout.nsdk_layout_rg_route_desc_window, null));
	    findViewById(com.ralderel.pitcsfy.R.id.datalist_pnl_qry).setVisibility(View.GONE);
	    findViewById(com.ralderel.pitcsfy.R.id.datalist_spider_1).setVisibility(View.GONE);
	    findViewById(com.ralderel.pitcsfy.R.id.datalist_spider_2).setVisibility(View.GONE);

	    loadingView=new LoadingIndicator(
			    this, 
			    findViewById(com.ralderel.pitcsfy.R.id.loadpage_ry), 
			    getString(com.ralderel.pitcsfy.R.string.load_loading), 
			    getString(com.ralderel.pitcsfy.R.string.load_empty));

	    pullLayout=(PullToFreshLayoutList)findViewById(com.ralderel.pitcsfy.R.id.datalist_list);
	    pullLayout.setSupportPullDown(false);
	    pullLayout.setSupportPullUp(false);
	    
	    listView=pullLayout.getRefreshListView();
	    
	    // Only Name is bound to the row view; Code stays in each map for the click handler to
	    // read.
	    adapter=new SimpleAdapter(
			    this,
			    bodyParts,
			    com.ralderel.pitcsfy.R.layout.smart_list,
			    new String[]{ "Name" },
			    new int[]{com.ralderel.pitcsfy.R.id.smart_list_part});

	    listView.setAdapter(adapter);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		    Intent intent=new Intent(SmartListActivity.this, SympotmBodyPartListActivity.class);
		    
		    @SuppressWarnings("unchecked")
		    Map<String,String> item=(Map<String,String>)adapter.getItem(position);
		    
		    intent.putExtra("Code", item.get("Code"));
		    intent.putExtra("Name", item.get("Name"));
		    startActivity(intent);
		    
		    overrideTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
			    R.anim.nsdk_anim_rg_menu_enter);
		}
	    });
	    
	    pullLayout.setVisibility(View.VISIBLE);
	    
	    updateEmptyState();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState,false);
	}

	@Override
	protected void onDestroy() {
		// loadingView is created in onInitListeners, so it may still be null if the screen is
		// destroyed before then.
		if(loadingView!=null)
			loadingView.hideLoading();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are not passed to the base class and are reported as unhandled.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
