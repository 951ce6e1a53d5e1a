/*
 * A tabbed screen with a body-image tab and a body-part list tab, each hosting one of the
 * activities above through an Intent. The right title button opens SmartSymptomExistActivity.
 */
package com.ralderel.pit.smart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralderel.pit.TopTabActivity;
import com.ralderel.pitcsfy.R;

public class SmartMainActivity extends TopTabActivity{

	
	@Override
	protected void initViews() {
		super.initViews();
		
		okButton.setText(R.string.titlebar_already_add);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				Intent intent=new Intent();  
				//切换到其他所有Activity置顶
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				intent.setClass(SmartMainActivity.this, SmartSymptomExistActivity.class);  
				startActivity(intent);    
				overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
							       R.anim.nsdk_anim_rg_menu_enter);

			}
		});
		backButton.setVisibility(View.VISIBLE);
		okButton.setVisibility(View.VISIBLE);
		
		titleView.setText(R.string.smartmain_title);
		//增加body和list两个tab活动
		addTab(new TabInfo("body", R.string.smartmain_tab_body,  new Intent(SmartMainActivity.this, SmartBodyActivity.class)));
		addTab(new TabInfo("list", R.string.smartmain_tab_list,  new Intent(SmartMainActivity.this, SmartListActivity.class)));
		
		selectFirstTab();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initPage(savedInstanceState,true);
	}

}
