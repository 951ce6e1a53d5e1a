package com.ralderel.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.ralderel.common.R;
import com.ralderel.common.helper.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class HtmlPluginActivityTest {

	/**
	 * Each @name in the URL is replaced by the app's value of that variable, an unknown one by
	 * nothing; an @ inside a word (x@y) is left alone.
	 */
	@Test
	public void replacesVariablesInTheUrl() {
		DisplayUtils.tenantId = "1001";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlPluginActivity.class);
		intent.putExtra("Title", "检查报告");
		intent.putExtra("Url", "http://127.0.0.1:18080/report.aspx?app=@AppCode&tenant=@TenantID&mail=x@y&none=@NoSuchName");
		ActivityController<HtmlPluginActivity> controller = Robolectric.buildActivity(HtmlPluginActivity.class, intent);
		controller.get().setTheme(android.R.style.Theme_Light);
		HtmlPluginActivity activity = controller.setup().get();

		WebView webView = (WebView) activity.findViewById(R.id.webview);
		assertEquals("http://127.0.0.1:18080/report.aspx?app=MobPIT&tenant=1001&mail=x@y&none=",
				shadowOf(webView).getLastLoadedUrl());
	}
}
