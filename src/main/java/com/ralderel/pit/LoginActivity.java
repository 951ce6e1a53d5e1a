/*
 * Start-up login screen that seeds server and tenant settings from market string resources, but
 * only while no server is saved yet.
 */
package com.ralderel.pit;

import android.content.Intent;

import com.ralderel.media2.AppTextUtils;
import com.ralderel.pitcsfy.R;

/**
 * Login screen that fills empty app config from market string resources, then opens the guide
 * (GuideActivity, which picks the main screen) once Wi-Fi connects.
 */
public class LoginActivity extends WifiAutoConnectActivity {

	@Override
	protected void initAppConfig() {
		super.initAppConfig();
		
		// Seeding stops if a server is already configured or the app has no platform name.
		if(!this.settings.isSvrListEmpty()){
			return;
		}
			
		String platformName = this.appGlobal.getPlatformName();
		if(AppTextUtils.isNullOrEmpty(platformName)){
			return;
		}
		
		// 重置App配置
		String platformUrl = this.getResources().getString( R.string.market_platform);
		// Values beginning with "$", and "undefined", are skipped. Format "url1;url2": for example
		// "a;b" gives url1 a and url2 b, while a single value gives url2 "".
		if(!AppTextUtils.isNullOrEmpty(platformUrl) && !platformUrl.startsWith("$") && !platformUrl.equals("undefined")){
			String[] platformUrls = platformUrl.trim().split(";");
			String url1 = platformUrls[0];
			String url2 = platformUrls.length > 1 ? platformUrls[1] : "";
			if(!AppTextUtils.isNullOrEmpty(url1)){		
				// 保存平台配置
				this.appGlobal.getSyncService().saveServer(platformName, url1, url2);
				
				this.settings.setCachedConfig("PlatformName", platformName);
				this.settings.setCachedConfig("PlatformUrl", url1);
				this.settings.setCachedConfig("PlatformUrl2", url2);
			}
		}
		
		// 重置App租户地址
		String tenantAddr = this.getResources().getString( R.string.market_tenantaddr);
		// Format "id;url1;url2". The id must be numeric and url1 non-empty. These keys are what
		// GuideActivity checks to choose the hospital main screen.
		if(!AppTextUtils.isNullOrEmpty(tenantAddr) && !tenantAddr.startsWith("$") && !tenantAddr.equals("undefined")){
			String[] tenantAddrs = tenantAddr.trim().split(";");
			String tenantId = tenantAddrs[0];
			String tenantUrl1 = tenantAddrs.length > 1 ? tenantAddrs[1] : "";
			String tenantUrl2 = tenantAddrs.length > 2 ? tenantAddrs[2] : "";
			
			if(AppTextUtils.isNumber(tenantId) && !AppTextUtils.isNullOrEmpty(tenantUrl1)){		
				this.settings.setCachedConfig("tenantid", tenantId);
				this.settings.setCachedConfig("tenantname", platformName);
				this.settings.setCachedConfig("tenantaddr", tenantUrl1);
				this.settings.setCachedConfig("tenantaddr2", tenantUrl2);
			}
		}			
	}

	@Override
	public void onWifiConnected() {
		super.onWifiConnected();
		Intent intent = new Intent();
		intent.setClass(this, GuideActivity.class);
		this.startActivity(intent);
		// Slide transition; finish() drops this screen from the back stack.
		this.overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
		this.finish();
	}
	
	
}
