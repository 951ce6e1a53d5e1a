/*
 * Builds the vaccine library screen: a title with the right button hidden, a notices view added
 * through addTabView, and three tabs. Two tabs host the by-date and by-name query activities. The
 * third shows a web view filled from a string resource and set to plain vertical display.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TabHost;

import com.ralderel.pit.BaseTabActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.TabIndicator;

public class VaccinationLibActivity extends BaseTabActivity {
	
	@Override
	protected void initViews() {
		super.initViews();
		
		titleText.setText(R.string.vaccination_title);
		okButton.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void initTabs() {
		super.initTabs();
		
		TabHost.TabSpec spec = null;
		Intent intent = null;
		
		this.addTabView(inflater.inflate(R.layout.vaccinationdetail_notices, null));
		
		// Tab 按日期查询Activity
		intent = new Intent(this, VaccinationLibDateActivity.class);
		spec = tabHost.newTabSpec("DATE").setIndicator(new TabIndicator(this, R.string.vaccination_tab_date)).setContent(intent);
		tabHost.addTab(spec);
				
		// Tab 按名称查询Activity
		intent = new Intent(this, VaccinationLibKeyActivity.class);
		spec = tabHost.newTabSpec("NAME").setIndicator(new TabIndicator(this, R.string.vaccination_tab_name)).setContent(intent);
		tabHost.addTab(spec);
				
		// Tab 疫苗简介
		spec = tabHost.newTabSpec("INTRODUCE").setIndicator(new TabIndicator(this, R.string.vaccination_tab_introduce)).setContent(R.id.vaccinationdetail_introduce_web);
		tabHost.addTab(spec);
		
		WebView webView = (WebView) findViewById(R.id.vaccinationdetail_introduce_web);
		showWebMessage(webView, R.string.vaccination_introduce);
		// Turns off the scrollbar and fading edge and fixes the text size at NORMAL once the
		// message is loaded.
		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		
		WebSettings settings = webView.getSettings();
		settings.setTextSize(WebSettings.TextSize.NORMAL);
	}

}
