/*
 * Shows one special examination item chosen by the ItemCode extra, reading its title and content
 * from the local store. onInitData decides whether the content is a web address or HTML text and
 * fills contentUrl; onInitListeners then loads it into the WebView, and Back walks the web history
 * before leaving.
 */
package com.ralderel.pit.tj;

import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media.AndroidUtils;
import com.ralderel.media.StringUtils2;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

//特色项目详情界面
public class ItemSpecDetailActivity extends BaseActivity {

	private AppGlobal app;
	private HospitalDataAccess database;
	private WebView webView; //内容
	private Button addButton; //添加按钮
	private String contentUrl = "";// 网页URL或者内容正文
	private boolean isUrl = false;//是否显示网页
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
	}

	@Override
	protected void onInitData() {
		app = (AppGlobal) getApplication();
		database = app.getPrefStore();
		
		String itemCode = (String) getIntent().getStringExtra("ItemCode");//获取项目编码
		String title = "特色项目";
		
		// Without an item code, the default title stays and the page remains empty.
		if (!StringUtils2.isEmpty(itemCode)) {
			Cursor cursor = database.queryExamineItems(itemCode);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					title = cursor.getString(1);
					// Column 1 holds the title and column 4 holds the content.
					String content = cursor.getString(4);
					if (!StringUtils2.isEmpty(content)) {
						if (content.trim().toLowerCase().startsWith("http")){
							contentUrl = content.trim(); //网页URL
							isUrl = true;
						} else if (content.trim().toLowerCase().startsWith("www.")){
							contentUrl = "http://" + content.trim(); //网页URL
							isUrl = true;
						} else {
							contentUrl = StringUtils2.readStream(AndroidUtils.openAsset(this, "index.html"), "utf-8") + content;
							contentUrl += "</body></html>";
						}
					}
				}
				cursor.close();
		    }
		}
		titleText.setText(title);
		okButton.setVisibility(View.INVISIBLE); //不显示右边按钮
	}

	@Override
	protected void onInitListeners() {
		inflater.inflate(R.layout.phyexamine_itemspecdetail, contentLayout);
		webView = (WebView) findViewById(R.id.phyexamine_itemspecdetail_webview);
		addButton = (Button) findViewById(R.id.phyexamine_itemspecdetail_btn_add);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");//设置默认为utf-8
		
		// In URL mode, link clicks are loaded into this same WebView, and returning true stops
		// another app from handling them.
		if (isUrl) {
			webView.loadUrl(contentUrl);
			webView.setWebViewClient(new WebViewClient(){
				@Override
	             public boolean shouldOverrideUrlLoading(WebView view, String url) {//点击网页上的链接，使用当前WebView加载    
					view.loadUrl(url);    
					return true;    
				}});
		} else {
			// HTML mode passes the text directly with a null base URL.
			webView.loadDataWithBaseURL(null, contentUrl, "text/html", "utf-8", null);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes one page back in the web history while there is one, and otherwise falls
		// through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
