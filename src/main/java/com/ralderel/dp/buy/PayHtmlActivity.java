/*
 * Shows a payment page in the WebView inherited from HtmlPluginActivity and reports the outcome to
 * the activity that started it. Reaching a URL that starts with the PaySuccUrl argument finishes
 * with RESULT_OK and pay_result "success". Backing out past the first page, or calling
 * closeActivity, finishes with RESULT_CANCELED and pay_result "fail". The loading indicator
 * follows page start and finish, and a load error replaces the page with emptyPage().
 */
package com.ralderel.dp.buy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralderel.common.ui.HtmlPluginActivity;

public class PayHtmlActivity extends HtmlPluginActivity {
	protected String successUrl;
	
	@Override
	protected void readArguments(Bundle b) {
		super.readArguments(b);
		// successUrl is the prefix that every navigation is checked against in
		// shouldOverrideUrlLoading.
		this.successUrl = b.getString("PaySuccUrl");
	}
	
	@Override
	protected void bindWebViewListeners() {
		WebSettings ws = this.webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setAllowContentAccess(true);
		ws.setAppCacheEnabled(false);
		ws.setBuiltInZoomControls(false);
		ws.setUseWideViewPort(true);		
        ws.setLoadWithOverviewMode(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				hideLoading();
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showLoading("正在加载中...");
			}			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page in the same view instead of leaving the WebView's own
				// error page showing.
				view.loadData(emptyPage(), "text/html", "UTF-8");
			}			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This is a prefix match, so the success URL followed by a query string such as
				// ?order=1 still counts as success. Every other URL loads in this same WebView,
				// and returning true suppresses default handling in both branches.
				if (url.startsWith(successUrl)) {
					Intent intent = new Intent();			
					Bundle b = new Bundle();
					b.putString("pay_result", "success");
					b.putString("pay_msg", "账单已支付成功！");
					intent.putExtras(b);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					view.loadUrl(url);
				}
				return true;
			}			
		});
		this.webView.setWebChromeClient(new WebChromeClient());
	}
	
	@Override
	public void closeActivity() {
		Intent intent = new Intent();			
		Bundle b = new Bundle();
		b.putString("pay_result", "fail");
		b.putString("pay_msg", "支付取消！");
		intent.putExtras(b);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first. Only on the first page does it cancel the payment
		// through closeActivity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.webView.canGoBack())
				this.webView.goBack();
			else
				closeActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
