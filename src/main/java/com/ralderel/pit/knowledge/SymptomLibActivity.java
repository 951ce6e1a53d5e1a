/*
 * Builds the symptom library screen as three tabs, and every tab hosts SymptomListActivity. The
 * tabs differ only in the extras that name the server method, the row key in the reply and the
 * filter field sent with the keyword: by name, by department and by body part. The tab strip is
 * hidden once the tabs are added.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import com.ralderel.pit.BaseTabActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.TabIndicator;

public class SymptomLibActivity extends BaseTabActivity {

	@Override
	protected void initTabs() {
		super.initTabs();
		
		titleText.setText(R.string.symptom_title);
		okButton.setVisibility(View.INVISIBLE);
		
		Intent intent = null;
		TabHost.TabSpec spec = null;
		
		// Tab按名称查询
		intent = new Intent(this, SymptomListActivity.class);
		// SymptomListActivity.fetchData reads these three extras. When an extra is absent it falls
		// back to these same name-query values.
		intent.putExtra("method", "qryMDSymptomList");
		intent.putExtra("jsonStr", "SymptomList");
		intent.putExtra("filterName", "FilterValue");
		spec = tabHost.newTabSpec("KEY").setIndicator(new TabIndicator(this, R.string.symptom_tab_name)).setContent(intent);
		tabHost.addTab(spec);
					
		// Tab按部门查询
		intent = new Intent(this, SymptomListActivity.class);
		intent.putExtra("method", "qryMDSymptomListByDept");
		intent.putExtra("jsonStr", "SymptomListByDept");
		intent.putExtra("filterName", "Dept");
		spec = tabHost.newTabSpec("DEPT").setIndicator(new TabIndicator(this, R.string.symptom_tab_dept)).setContent(intent);
		tabHost.addTab(spec);
		
		// Tab按部位查询
		intent = new Intent(this, SymptomListActivity.class);
		intent.putExtra("method", "qryMDSymptomListByBodyPart");
		intent.putExtra("jsonStr", "SymptomListByBodyPart");
		intent.putExtra("filterName", "BodyPart");
				
		spec = tabHost.newTabSpec("BODYPART").setIndicator(new TabIndicator(this, R.string.symptom_tab_part)).setContent(intent);
		tabHost.addTab(spec);
				
		// GONE removes the tab strip from layout entirely, so no indicator takes up space.
		tabHost.getTabWidget().setVisibility(View.GONE);
}
}
