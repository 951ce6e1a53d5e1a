/*
 * Hosts three tabs: by name, by department and by body part. Each tab runs DiseaseListActivity
 * with the same plain intent. The tab tags NAME, DEPT and BODYPART are the only difference between
 * them, since the intents carry no extras.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.ralderel.pit.BaseTabActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.TabIndicator;

public class DiseaseLibActivity extends BaseTabActivity
{
	@Override
	protected void initTabs()
	{
		super.initTabs();
		
		titleText.setText(R.string.disease_list_title);
		// INVISIBLE rather than GONE keeps the button's space, so the title keeps its position.
		okButton.setVisibility(View.INVISIBLE);
		
		// 按名称分类的疾病库
		Intent intent1 = new Intent(this, DiseaseListActivity.class);
		TabHost.TabSpec spec1 = tabHost.newTabSpec("NAME").setIndicator(new TabIndicator(this, R.string.disease_list_tab_name)).setContent(intent1);
		tabHost.addTab(spec1);
		
		// 按专业分类的疾病库
		Intent intent2 = new Intent(this, DiseaseListActivity.class);
		TabHost.TabSpec spec2 = tabHost.newTabSpec("DEPT").setIndicator(new TabIndicator(this, R.string.disease_list_tab_dept)).setContent(intent2);
		tabHost.addTab(spec2);
		
		// 按身体部位分类的疾病库
		Intent intent3 = new Intent(this, DiseaseListActivity.class);
		TabHost.TabSpec spec3 = tabHost.newTabSpec("BODYPART").setIndicator(new TabIndicator(this, R.string.disease_list_tab_part)).setContent(intent3);
		tabHost.addTab(spec3);
		
		// With the strip hidden, only code can change tabs; TabHost shows the first tab added, the
		// by-name list, until it does.
		tabHost.getTabWidget().setVisibility(View.GONE);
	}
}
