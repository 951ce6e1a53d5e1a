/*
 * Shows hospital information in four tabs: introduction, traffic, a heat-map activity and a map
 * activity. initTabs inflates the info page and adds each tab with a themed, square icon. Only
 * after all tabs exist does it fill the intro, traffic and logo views from the HospInfo rows read
 * through settings. The introduction is rendered as HTML in a WebView, the traffic text as plain
 * text, and the logo goes through the app's sync service.
 */
package com.ralderel.pit.hospital;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.data.LocalDataSync;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseTabActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.TabIndicator;

public class HospInfoActivity extends BaseTabActivity {
	/**
	 * Set in initTabs before loadHospInfo, which needs it for the logo.
	 */
	private LocalDataSync imageLoader;
	
	/**
	 * Resolves a themed drawable by resource name and sizes it to width by height. Any failure in
	 * the lookup gives null, which is passed on as is to the tab indicator.
	 */
	private Drawable loadTabIcon(String resName, int width, int height) {
        Drawable drawable;
        try {
        	drawable = getResources().getDrawable(ThemeHelper.getDrawableId(this, resName));
            drawable.setBounds(0, 0, width, height);
        } catch (Exception e) { 
        	drawable = null;
        }
        return drawable;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadHospInfo() {
		WebView hospIntro = (WebView)findViewById(R.id.hosp_intro_desc);
		TextView hospTraffic = (TextView)findViewById(R.id.hosp_traffic_desc);
		ImageView hospLogon = (ImageView)findViewById(R.id.hosp_intro_logon);
		
		// Cleared first, so it stays empty when no Traffic row exists.
		hospTraffic.setText("");
		
		// Column 0 holds the info type and column 3 its value. Types other than Intro, Traffic and
		// LogoPath, including MapPath, change nothing. On an empty cursor isAfterLast is already
		// true, so the loop does not run.
		Cursor cursor = settings.queryBasicInfos("HospInfo");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String stype = cursor.getString(0);
			if ("Intro".equals(stype)) {
				hospIntro.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				hospIntro.getSettings().setJavaScriptEnabled(true);
				// The stored text is converted to HTML and wrapped in a page, then loaded as UTF-8
				// with a null base URL.
				hospIntro.loadDataWithBaseURL(null, AppTextUtils.wrapHtml(AppTextUtils.toHtmlText(cursor.getString(3), false)), "text/html", "utf-8", null);
			} else if ("Traffic".equals(stype)) {
				hospTraffic.setText(ConvertUtils.replaceNewline(cursor.getString(3)));
			} else if ("LogoPath".equals(stype)) {
				// The logo path from column 3 is passed together with the tenant id to the image
				// loader.
				imageLoader.loadImage(hospLogon, ThemeHelper.tenantId, cursor.getString(3), true);
			} else if ("MapPath".equals(stype)) {
			}
			cursor.moveToNext();
		}
		cursor.close();
	}
	@Override
	protected void initViews() {
		titleText.setText(R.string.hosp_title);
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override  
	protected void initTabs() {  
	      super.initTabs();
	      // Fetched here, because loadHospInfo at the end of this method uses it.
	      imageLoader = app.getSyncService();
	      // The page holding hosp_intro and hosp_traffic is added before the tab specs that refer
	      // to those ids.
	      addTabView(inflater.inflate(R.layout.hospinfopage, null));
	      
	      // One pixel size from the tab_img_size dimension is used for both the width and the
	      // height of every icon.
	      int normTabIconSize = getResources().getDimensionPixelSize(R.dimen.tab_img_size);
	      Drawable icon = loadTabIcon("bg_selector_img_intro", normTabIconSize, normTabIconSize);
	      TabHost.TabSpec spec = tabHost.newTabSpec("Intro")
				.setIndicator(new TabIndicator(this, getString(R.string.hosp_tab_introduce), icon, R.layout.tab_layout_h))
                .setContent(R.id.hosp_intro);
	      tabHost.addTab(spec);
	      
	      icon = loadTabIcon("bg_selector_img_traffic", normTabIconSize, normTabIconSize);
	      spec = tabHost.newTabSpec("Traffic")
				.setIndicator(new TabIndicator(this, getString(R.string.hosp_tab_traffic), icon, R.layout.tab_layout_h))
                .setContent(R.id.hosp_traffic);
	      tabHost.addTab(spec);
	      
	      icon = loadTabIcon("bg_selector_img_nav", normTabIconSize, normTabIconSize);
		  // The heat-map and map tabs host whole activities through intents instead of views from
		  // the info page.
		  Intent myIntent = new Intent(this, HotMapActivity.class);
	      spec = tabHost.newTabSpec("HotMap")
				.setIndicator(new TabIndicator(this, getString(R.string.hosp_tab_hotmap), icon, R.layout.tab_layout_h))
                .setContent(myIntent);
	      tabHost.addTab(spec);
	      
	      icon = loadTabIcon("bg_selector_img_map", normTabIconSize, normTabIconSize);
		  Intent myIntent2 = new Intent(this, MapMainActivity.class);
	      spec = tabHost.newTabSpec("Map")
				.setIndicator(new TabIndicator(this, getString(R.string.hosp_tab_map), icon, R.layout.tab_layout_h))
                .setContent(myIntent2);
	      tabHost.addTab(spec);
	      ///////// 加载完所有tab后在显示相应内容 /////////
	      loadHospInfo();	  
	 }
}
