/*
 * Shows a WebView page or generated HTML, configured by intent extras or saved state. onCreate
 * reads the arguments, sets window features, sets the content view and title bar, configures the
 * WebView, then loads. Both the URL and the QR payload pass through replaceJS, which swaps @name
 * tokens for values from app.resolveVariable. Downloads start from the WebView's download listener
 * and land in a per-app, per-tenant directory. A file already present is opened directly;
 * otherwise the user confirms, and DownloadManager writes a .tmp file that is renamed on
 * completion.
 */
package com.ralderel.common.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ralderel.common.R;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;
import com.scan.encode.QRCodeUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlPluginActivity extends BaseActivity
{
	protected boolean customTitle;
	protected String downloadDir;
	
	protected BaseGlobal app;
	protected String pageHead = "";
	protected String url = "";
	protected String postData = "";
	protected String jsMethod = "";
	
	protected String title;
	protected int propType = 0;
	
	protected WebView webView;
	protected Pattern ptnJS = Pattern.compile("([\\W]+|^)(@[^;, &()+\\-*/|!<>=\"'\r]+)");
	
    @SuppressLint("SetJavaScriptEnabled")
	protected void initWebView()
    {
    	webView = (WebView)findViewById(R.id.webview);
    	
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		bindWebViewListeners();
    }	
    
    public String decodeUrl(String url)
    {
		try
		{
			// If decoding throws, the assignment never happens and the input is returned
			// unchanged.
			url = URLDecoder.decode(url, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return url;
    }
	    
	protected void bindWebViewListeners()
	{
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the WebView still handle the touch after it takes focus.
				webView.requestFocus();
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			
    		public void onPageFinished(WebView view, String url)
    		{
    			hideLoading();
    		}
    		
    		public void onPageStarted(WebView view, String url, Bitmap favicon)
    		{
    			showLoading("");
    		}

    		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    		{
    			// Any load error replaces the page with a blank white document.
    			view.loadData(emptyPage(), "text/html", "UTF-8");
    		}
    		
    		public boolean shouldOverrideUrlLoading(WebView view, String url)
    		{
    			// Every link is loaded in this same WebView instead of being handed to another
    			// app.
    			view.loadUrl(url);
    			return true;
    		}
    	});

        webView.setDownloadListener(new DownloadListener()
        {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength)
			{
				// The decoded Content-Disposition value is used as the display name of the item.
				openOrConfirmDownload(decodeFileUrl(url), decodeUrl(contentDisposition), mimetype, contentLength);
			}
        });
        
		webView.setWebChromeClient(new WebChromeClient());
	}

	public String decodeFileUrl(String url)
	{
		int i = url.lastIndexOf("/");
		if (i > 0)
		{
			try
			{
				url = url.substring(0, i + 1) + URLDecoder.decode(url.substring(i + 1), "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
		return url;
	}
    
    protected void loadUrl()
    {
		if (!StringUtils.isNullOrEmpty(url))
		{
			webView.setVisibility(View.VISIBLE);
			// A last digit of 4 selects QR mode: 4 and 104 both qualify, and only values above
			// 100, such as 104, add the app icon at the centre.
			if (propType % 10 == 4)	// show a generated QR code
			{
				String strCodeFile = app.getCachePath() + "tmpQrCode.jpg";
				if (QRCodeUtils.createQRImage(replaceJS(jsMethod), 
						getResources().getDimensionPixelSize(R.dimen.pub_qrcode_width), getResources().getDimensionPixelSize(R.dimen.pub_qrcode_width),
						propType > 100 ? DisplayUtils.drawableToBitmap(DisplayUtils.getDefaultIcon(this)) : null, strCodeFile))
				{
					// In QR mode url holds HTML, not an address. It is overwritten with the
					// substituted text, or with an error message if the image fails, and
					// onSaveInstanceState later stores that text.
					url = replaceJS(url.replace("@QRCodePath", "file://" + strCodeFile));
				}
				else
				{
					url = "生成二维码失败!";
				}
				
				webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
			}	
			else
			{
				String strUrl = replaceJS(url);
				if (TextUtils.isEmpty(postData))
					webView.loadUrl(strUrl);
				else
				{
					try
					{
						// The body is sent as UTF-8 bytes; if that encoding throws, the platform
						// default charset is used.
						webView.postUrl(strUrl, postData.getBytes("utf-8"));
					}
					catch (Exception e)
					{
						webView.postUrl(strUrl, postData.getBytes());
					}
				}
			}
		}
    }

	protected String replaceJS(String _w)
	{
		Matcher m = ptnJS.matcher(_w);
		int i = 0;
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			// Text between tokens is copied verbatim, including the delimiter matched by group 1.
			// Each token is replaced by the value for its name without the '@'.
			sb.append(_w.substring(i, m.start(2))).append(resolvePlaceholder(m.group(2).substring(1)));
			i = m.end(2);
		}
		sb.append(_w.substring(i));
		return sb.toString();
	}
	
	protected String resolvePlaceholder(String _w)
	{
		_w = app.resolveVariable(_w);
		// A variable that resolves to null or empty becomes "", so the token disappears from the
		// output.
		return (StringUtils.isNullOrEmpty(_w) ? "" : _w);
	}
	
    protected void setupWindow()
    {
		// Runs before setLayout because window features must be requested before the content view
		// is set.
		if (customTitle)
			requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		if (DisplayUtils.enabled)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    
    protected void setLayout()
    {
    	setContentView(R.layout.htmlpluginpage);
    }
    
    protected void setupTitleBar()
    {
		// Applies the custom title layout; onCreate calls this only when customTitle is set, after
		// setLayout.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar_app);
		
		TextView titleView = (TextView)findViewById(R.id.title_text);
		titleView.setText(title);
    	findViewById(R.id.title_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				closeActivity();
			}
		});
    	findViewById(R.id.title_btn_common).setVisibility(View.INVISIBLE);
    }

	protected void processMessage(Message msg)
	{
	}

	@Override
	public void handleMessage2(final Message msg)
	{
		// Messages that arrive while the activity is finishing are logged and dropped; otherwise
		// subclasses handle them in processMessage.
		if (isFinishing())
			Log.d(app.getAppCode(), "HtmlPluginActivity except finish");
		else
			processMessage(msg);
	}

	protected void readArguments(Bundle savedInstanceState)
	{
		// The source is the saved state or the intent extras, whichever onCreate found.
		// CustomTitle defaults to true, and downloadDir is recomputed rather than restored.
		customTitle = savedInstanceState.getBoolean("CustomTitle", true);
		url = savedInstanceState.getString("Url");
		postData = savedInstanceState.getString("Data");
		jsMethod = savedInstanceState.getString("JSMethod");
		
		title = savedInstanceState.getString("Title");
        propType = savedInstanceState.getInt("PropType");
        
        downloadDir = app.getCachePath() + app.getAppCode() + "/" + DisplayUtils.tenantId + "/DownFiles/";
	}
	
	protected void loadAfterSetup(Bundle savedInstanceState)
	{
		// Loads only when customTitle is set; otherwise nothing is loaded at this step.
		if (customTitle)
			loadUrl();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getHandler();
		
		app = (BaseGlobal)getApplication();
		
		// On a first launch there is no saved state, so the intent extras provide the same keys.
		if (savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();
		
		readArguments(savedInstanceState);
		
		setupWindow();
		
		setLayout();
		
		if (customTitle)
			setupTitleBar();
		
		initWebView();
		
		loadAfterSetup(savedInstanceState);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back first walks the WebView history, and reaches the activity only when there is no
		// page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
		{
			webView.goBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The keys match those read in readArguments, so a recreated activity restores the same
		// arguments.
		outState.putBoolean("CustomTitle", customTitle);
		outState.putString("Url", url);
		outState.putString("Data", postData);
		outState.putString("JSMethod", jsMethod);
		
		outState.putString("Title", title);
        outState.putInt("PropType", propType);
	}

	public static String wrapHtml(String html)
	{
		// Declares a gb2312 charset and a white background around the given HTML.
		return "<HTML><meta charset=\"gb2312\"><BODY style=\"background-color:#FFF\" >" + html + "</BODY></HTML>";
	}
	
	public static String emptyPage()
	{
		return wrapHtml("");
	}
	
	protected void openOrConfirmDownload(final String url, String itemName, final String mime, final long size)
	{
		final String dir = downloadDir;
		final String tmpFile = getFileName(url);
		final String filePath = dir + tmpFile;
		// A last URL segment of ".." would resolve to the parent of downloadDir. The request is
		// then dropped silently.
		if (!isInsideDir(dir, filePath))
			return;
		
		final String name = (TextUtils.isEmpty(itemName) ? tmpFile : itemName);
		
		// A file already downloaded is opened with the MIME type inferred from the URL's
		// extension. Otherwise a confirm dialog shows the name and size and downloads on
		// confirmation.
		if (!new File(filePath).exists())
		{
			MessageDialogs.createDialogWithButtons(this, "", "" +
					name + "" + FileUtils.convertFileSize(size) + "",
					"下载", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							startDownload(url, filePath, name, mime, size);
						}
						
					}, "取消", null).show();
		}
		else
		{
			String type = MimeTypeMap.getFileExtensionFromUrl(url);
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(type);
			
			app.viewFile(this, filePath, type);
		}
	}
	
	protected String getFileName(String path)
	{
		// With no slash, lastIndexOf gives -1, so the whole path is returned.
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}
	
	private boolean isInsideDir(String dir, String filePath)
	{
		try
		{
			// The trailing separator stops a sibling such as ".../DownFilesX/..." from passing as
			// inside ".../DownFiles". A canonicalisation failure counts as outside.
			String base = new File(dir).getCanonicalPath() + File.separator;
			return new File(filePath).getCanonicalPath().startsWith(base);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	protected void startDownload(final String url, final String filePath, final String name, final String mime, final long size)
	{
		DownloadManager download = new DownloadManager();
		
		download.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
			@Override
			public void onDownloadComplete(DownloadManager downloadManager, Object data)
			{
				hideLoading();
				// The path reported in data is renamed to the final name, so the file appears
				// under filePath only once the download has completed.
				File file = new File("" + data);
				if (file.exists())
					file.renameTo(new File(filePath));
				MessageDialogs.showToast(HtmlPluginActivity.this,
						"" + downloadManager.obj + "");
			}
		});
		download.setOnDownloadUpdateListener(new DownloadManager.OnDownloadUpdateListener() {
			@Override
			public void onDownloadUpdate(DownloadManager downloadManager, int state, int curSize, int totalSize)
			{
				// The state value is shown as a percentage next to the item name, which is carried
				// in download.obj.
				showLoading("" + downloadManager.obj + "]" + state + "%");
			}
		});
		download.setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
			@Override
			public void onDownloadError(DownloadManager downloadManager, Exception ex)
			{
				hideLoading();
				// Deletes the partial .tmp file so a later attempt does not find stale data.
				File file = new File(filePath + ".tmp");
				if (file.exists())
					file.delete();
				MessageDialogs.showLongToast(HtmlPluginActivity.this,
						"" + downloadManager.obj + "" + ex.getMessage());
			}
		});

		download.obj = name;
		showLoading("" + name + "]");
		// Writing to a .tmp path keeps the exists() check in openOrConfirmDownload false until the
		// rename.
		download.download(url, filePath + ".tmp");
	}
}
