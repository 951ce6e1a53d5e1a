/*
 * Base activity for screens that show an introduction as HTML in a WebView. showIntro builds an
 * image plus the "Introduce" text from a JSON object and renders it through loadHtml.
 * resolveImagePath maps the JSON "ImagePath" to a file cached under imageDir and links it only if
 * that file exists. When the file is missing and downloading is allowed, downloadImage fetches it
 * and calls showIntro again once the download completes. onInitListeners calls the subclass's
 * loadContent before dataHelper and imageDir are assigned, so loadContent cannot rely on either.
 */
package com.ralderel.pit;

import android.app.AlertDialog;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pitcsfy.R;

import java.io.File;

import org.json.JSONObject;

public abstract class HtmlContentActivity extends BaseActivity {
	protected AlertDialog loadingDialog;
	protected DataLoader dataHelper;
	protected String imageDir;

	/**
	 * Any load error in a WebView using this client replaces its page with the error HTML from
	 * AppTextUtils.
	 */
	protected WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			view.loadData(AppTextUtils.getLoadErrorHtml(), "text/html", "utf-8");
		}
	};

	protected boolean loaded = true;

	protected abstract void loadContent();

	protected void configureView(WebView webView) {
		WebSettings setting = webView.getSettings();
		setting.setTextSize(WebSettings.TextSize.NORMAL);
	}

	/**
	 * A null WebView is ignored; otherwise the text is converted by toHtmlText, wrapped by
	 * wrapHtml and loaded with a null base URL.
	 */
	protected void loadHtml(WebView webView, String html) {
		if (webView != null) {
			webView.loadDataWithBaseURL(null, AppTextUtils.wrapHtml(AppTextUtils.toHtmlText(html, false)), "text/html", "utf-8", null);
		}
	}

	/**
	 * The intro falls back to the web_empty string when json is null or its "Introduce" value is
	 * null or empty.
	 */
	protected void showIntro(JSONObject json, boolean bDown, WebView webView) {
		String intro = this.getString(R.string.web_empty);
		
		if(json!=null)
		{
			intro = json.optString("Introduce");
			if (AppTextUtils.isNullOrEmpty(intro)) {
				intro = this.getString(R.string.web_empty);
			}
		}

		// imageUrl is "" whenever the image is not cached yet, so the IMG tag then has an empty
		// src.
		String imageUrl = resolveImagePath(json, bDown, webView);
		StringBuffer html = new StringBuffer();

		html.append("<IMG src=\"").append(imageUrl)
				.append("\" width=\"100\" height=\"100\" style=\"float:left;margin-right:5px;\"/>")
				.append("<SPAN style=\"margin-left:30px;\">").append(intro).append("</SPAN>");

		this.loadHtml(webView, html.toString());
	}

	private String resolveImagePath(JSONObject json, boolean bDown, WebView webView) {
		String url = "";
		String path = json == null ? "" : json.optString("ImagePath");

		if (!AppTextUtils.isNullOrEmpty(path)) {
			int index = path.lastIndexOf("/");
			String filePath = imageDir + path.substring(index + 1, path.length());
			File file = new File(filePath);
			if (file.exists()) {
				url = "file://" + filePath;
			} else {
				if (bDown) {
					// The current render still goes ahead with an empty url; the listener set in
					// downloadImage renders again when the download finishes.
					downloadImage(json, webView);
				}
			}
		}

		return url;
	}

	private void downloadImage(JSONObject json, WebView webView) {
		final String pathString = json.optString("ImagePath");
		if (!AppTextUtils.isNullOrEmpty(pathString)) {
			int index = pathString.lastIndexOf("/");
			String filePath = imageDir + pathString.substring(index + 1, pathString.length());
			File file = new File(filePath);
			if (!file.exists()) {
				String sourcePath = pathString.substring(index + 1, pathString.length());
				DownloadManager downLoadManager = new DownloadManager();
				downLoadManager.obj = new Object[] { json, sourcePath };
				String uriPath = "";
				// The check ignores case; a relative path gets the session base URL in front,
				// while a full http or https URL is used as is.
				if (!pathString.toLowerCase().startsWith("http://") && !pathString.toLowerCase().startsWith("https://")) {
					uriPath = this.appGlobal.getUserSession2().getBaseUrl() + pathString;
				} else {
					uriPath = pathString;
				}
				final WebView vw = webView;
				final JSONObject jo = json;
				downLoadManager.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
					@Override
					public void onDownloadComplete(DownloadManager downloadManager, Object obj) {
						vw.clearView();
						// Passing false means that a file still missing after this download does
						// not start another one.
						showIntro(jo, false, vw);
					}
				});
				downLoadManager.download(uriPath, imageDir + sourcePath);
			}
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		// loadContent runs before imageDir is set; showIntro needs imageDir, so it must not be
		// reached from loadContent.
		this.loadContent();
		this.dataHelper = DataLoader.getInstance(appGlobal);
		this.imageDir = appGlobal.getCachePath() + DisplayUtils.tenantId + "/SymptomImages/";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// The loading dialog is dismissed whenever the activity stops, so it does not stay up over
		// another screen.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onStop();
	}	
}
