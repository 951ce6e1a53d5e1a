/*
 * Builds the disease detail screen as a tabbed page. The title shows the disease name from the
 * intent, and five tabs each host a child activity covering one aspect of the disease. Every tab
 * intent carries the same Code; only the introduction tab also receives the Name. The title bar
 * button goes back to the home screen with FLAG_ACTIVITY_CLEAR_TOP, which finishes the activities
 * above an existing home instance instead of stacking a new one.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.TopTabActivity;
import com.ralderel.pitcsfy.R;

public class DiseaseDetailActivity extends TopTabActivity
{
	/**
	 * 初始化视图
	 */
	@Override
	protected void initViews()
	{
		super.initViews();
		Intent intent = getIntent();
		String name = intent.getStringExtra("Name");
		String code = intent.getStringExtra("Code");
		
		// The name extra is shown as is; a missing extra leaves the title empty.
		titleView.setText(name);
		
		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 跳转到主页
				Intent intent = new Intent(DiseaseDetailActivity.this, HospMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				// 应用动画
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
		
		Intent intent1 = new Intent(this, DiseaseIntroduceActivity.class);
		intent1.putExtra("Name", name);
		intent1.putExtra("Code", code);
		// Tabs keep the order in which they are added, so selectFirstTab below opens this
		// introduction tab.
		addTab(new TabInfo("introduce", R.string.disease_tab_introduce, intent1));
		
		Intent intent2 = new Intent(this, DiseRLSymptomActivity.class);
		intent2.putExtra("Code", code);
		addTab(new TabInfo("rlSymptom", R.string.disease_tab_symptom, intent2));
		
		Intent intent3 = new Intent(this, DiseRLOperationActivity.class);
		intent3.putExtra("Code", code);
		addTab(new TabInfo("rlOperation", R.string.disease_tab_operation, intent3));
		
		Intent intent4 = new Intent(this, DiseRLExamActivity.class);
		intent4.putExtra("Code", code);
		addTab(new TabInfo("rlExam", R.string.disease_tab_exam, intent4));
		
		Intent intent5 = new Intent(this, DiseRLDrugActivity.class);
		intent5.putExtra("Code", code);
		addTab(new TabInfo("rlDrug", R.string.disease_tab_drug, intent5));
		
		// 选中第一个
		selectFirstTab();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.initPage(savedInstanceState, true);
	}
}
