/*
 * Base for the symptom search screens, built on SymptomListActivity's `records` JSON array and the
 * global code cache. processItem marks fetched items already in the cache as checked. Checkbox
 * clicks write "checked" into the record, and unchecking also removes it from the cache. The
 * footer OK button runs execute2, which caches every checked record and opens
 * SmartSymptomExistActivity with request code 1. Codes deleted there come back as "removes" and
 * are unchecked in `records`.
 */
package com.ralderel.pit.smart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pit.knowledge.SymptomListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 症状查询 - 基类
 * 
 */
public class SymptomQryActivity extends SymptomListActivity{
	protected String symptomName, symptomCode;
	protected Button footerButton;
	
	/**
	 * Reads the display name and code from the launching intent; subclasses use `symptomCode` as
	 * their query key.
	 */
	protected void onInitData(){
		Intent intent = this.getIntent();
		symptomName = intent.getStringExtra("Name");
		symptomCode = intent.getStringExtra("Code");
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
	}

	/**
	 * Left empty so no tag loading happens on these screens.
	 */
	@Override
	protected void loadTagIfEnabled(String first, String second){
	}
	
	@Override
	protected void processItem(JSONObject item)	{
		if (item != null)
		{
			String s = item.optString("Code");
			if (appGlobal.getCodeCache().containsKey(s))
			{
				try {
					// "1" is the checked marker; the adapter binds the "checked" field to the
					// row's checkbox.
					item.put("checked", "1");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)loadingView.getLayout().getLayoutParams();
		// Clears the loading view's top margin.
		lp.topMargin = 0;
		footer.setVisibility(View.VISIBLE);
		RelativeLayout row = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.smart_disease_footer, null);
		footer.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		footerButton = (Button)row.findViewById(R.id.smart_footer_btn);
		footerButton.setText(R.string.titlebar_ok);
		footerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SymptomQryActivity.this.execute2();
			}
		});
	}

	@Override
	protected void showList() {
		listAdapter = new CheckableSymptomAdapter(this, R.layout.nsdk_layout_rg_hud_dialog, records,
				new String[] { "Name", "Qty", "checked" },
				new int[] { R.id.comm_nbo_ward, R.id.comm_nbo_qty, R.id.comm_nbo_cbx});
		Set<String> hl = new HashSet<String>();
		hl.add("Name");
		((JsonListAdapter)listAdapter).setViewBinder(new BaseDataListActivity.HighlightFilter(hl));
		listView.setAdapter(listAdapter);
        
		// The list is revealed only when there are records; an empty result leaves its visibility
		// unchanged.
		if (records != null && records.length() > 0){
			pullList.setVisibility(View.VISIBLE);
		}		
	}
	
	class CheckableSymptomAdapter extends JsonListAdapter{
		public CheckableSymptomAdapter(Context context, int resource,
				JSONArray data, String[] from, int[] to) {
			super(context, resource, data, from, to);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View ret = super.getView(position, convertView, parent);
			if (ret != null){
				RelativeLayout row = (RelativeLayout)ret;
				int childCount = row.getChildCount();
		        for(int i=0;i<childCount;i++){        
		            View childView = row.getChildAt(i);
		            // Every child is tagged with the position so checkBoxClickListener can find
		            // its record in `records`.
		            childView.setTag(Integer.valueOf(position));
		            if(childView instanceof CheckBox){
		                childView.setVisibility(View.VISIBLE);
		                ((CheckBox)childView).setOnClickListener(checkBoxClickListener);
		            }else if (childView instanceof ImageView){
		            	// INVISIBLE hides the row icon but keeps its space, so the layout does not
		            	// shift.
		            	childView.setVisibility(View.INVISIBLE);
		            }			            
		        }
			}
			return ret;
		}
	}
	
	protected View.OnClickListener checkBoxClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckBox cb = (CheckBox)v;
			int position = (Integer)cb.getTag();
			JSONObject obj = records.optJSONObject(position);
			// An empty string marks unchecked. Checking only marks the record, and caching waits
			// for execute2; unchecking removes it from the cache at once.
			String r = "";
			if (cb.isChecked()){
				r = "1";
			}else{
				appGlobal.removeCachedCode(obj);
			}
			try {
				obj.put("checked", r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Compares each returned code against every record and clears "checked" on all matches, then
	 * redraws once. A null or empty list does nothing.
	 */
	private void uncheckSymptoms(List<String> codes){
		if (codes == null || codes.isEmpty()){
			return;
		}
		int len = records.length();
		for(String code : codes)
		{
			for(int i = 0; i < len; i++)
			{
				JSONObject item = records.optJSONObject(i);				
				if (code.equals(item.optString("Code")))
				{
					try {
						item.put("checked","");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}		
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Caches each record whose "checked" is "1" and opens the selected list if any was found. For
	 * example, with three records and only the second checked, one code is cached and the screen
	 * opens; with none checked, an alert is shown.
	 */
	protected void execute2(){
		if (records == null){
			MessageDialogs.showAlert(activity, getString(R.string.symptomqry_i_need_choice_one));
		}
		else
		{
			int len = records.length();
			JSONObject row;
			boolean noCheck = true;
			for(int i=0; i<len; i++)
			{
				row = records.optJSONObject(i);
				if("1".equals(row.optString("checked"))){
					this.appGlobal.cacheCode(row);
					noCheck = false;
				}
			}
			
			if(noCheck){
				MessageDialogs.showAlert(activity, getString(R.string.symptomqry_i_need_choice_one));
			}else{
				openExistingSymptoms();
			}
		}
	}
	
	/**
	 * 打开已选症状列表
	 */
	protected void openExistingSymptoms(){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, SmartSymptomExistActivity.class);
		// Request code 1 is what onActivityResult checks before applying "removes".
		this.startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// SmartSymptomExistActivity sets RESULT_OK only after a deletion, so a plain return leaves
		// the checks untouched.
		if (requestCode == 1 && resultCode == RESULT_OK){
			if (data != null) {
				this.uncheckSymptoms(data.getStringArrayListExtra("removes"));
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// "customerTitle" defaults to true. When it is false, the parent activity is used for
		// dialogs instead of this one.
		boolean isTab = this.getIntent().getBooleanExtra(
				"customerTitle", true);
		super.init(savedInstanceState, isTab);
		activity = this;
		if (isTab){
			titleText.setText(symptomName);
		}else{
			activity = getParent();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back always goes to exit() and sets no result.
			exit();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
