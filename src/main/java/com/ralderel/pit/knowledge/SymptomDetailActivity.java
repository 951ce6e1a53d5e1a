/*
 * Shows one symptom's detail screen as a title bar plus two tabs, an introduction and a list of
 * related diseases. Both tabs get the same Name and Code extras taken from the launching intent.
 * onCreate hands off to initPage. initViews sets the title to the name, turns the title bar's
 * right button into a home button and registers the tabs before selecting one.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.TopTabActivity;
import com.ralderel.pitcsfy.R;

public class SymptomDetailActivity extends TopTabActivity {
	@Override
	protected void initViews() {
		super.initViews();

		Intent intent = getIntent();
		String name = intent.getStringExtra("Name");
		String code = intent.getStringExtra("Code");
		
		// 设置标题
		titleView.setText(name);
		okButton.setText(R.string.titlebar_home);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 首页 			
				Intent intent = new Intent(SymptomDetailActivity.this, HospMainActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP 		如果构建的Activity实例存在于任务栈中，那么连同它之上的Activity都会被清除，然后重新创建Activity的新实例；
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// The custom transition is set right after startActivity so that it applies to
				// this switch to the main screen.
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
			
		});
		
		// 构造简介页面Intent
		Intent introduceIntent = new Intent(this, SymptomIntroduceActivity.class);
		introduceIntent.putExtra("Name", name);
		introduceIntent.putExtra("Code", code);
		
		// 添加到Tab集合
		addTab(new TabInfo("introduce", getString(R.string.symptom_detail_tab_introduce), introduceIntent));
		
		// 构造相关疾病页面Intent
		Intent rlDiseaseIntent = new Intent(this, SymRLDiseaseActivity.class);
		rlDiseaseIntent.putExtra("Name", name);
		rlDiseaseIntent.putExtra("Code", code);
		
		// 添加到Tab集合
		addTab(new TabInfo("rlDisease", getString(R.string.symptom_detail_tab_disease), rlDiseaseIntent));
		
		// Runs after both addTab calls, so the introduction tab, which was added first, is the one
		// shown.
		selectFirstTab();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initPage(savedInstanceState, true);
		
	}

}
