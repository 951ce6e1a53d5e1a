/*
 * Shows one bulletin entry, passed in as the Title and Content intent extras, as HTML in a
 * WebView, and handles the downloads the page starts. A download request from the WebView passes
 * through decodeFileName and decodeUrl to openOrDownloadFile. That method opens a copy already
 * cached under downloadDir, or asks the user before calling downloadFile. downloadFile saves to a
 * ".tmp" sibling and renames it when the transfer completes, so the file takes its final name only
 * after it has finished. downloadDir is built in onInitData and is needed by every later download
 * request.
 */
package com.ralderel.pit.bbs;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.dp.helper.FileUploader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.media2.AppTextUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class BBSDetailActivity extends BaseActivity {
    private WebView webView;
    private String title, content;
    /**
     * Directory path that ends in a slash; local file paths are built by appending a file name
     * straight onto it.
     */
    private String downloadDir;

    /**
     * Keeps link navigation inside this WebView and shows the activity's progress indicator from
     * the start of each page load to its finish.
     */
    protected WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true after loading the URL here makes followed links open in this WebView
            // instead of being handed to another app.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Replaces the failing page with the app's load-error HTML.
            view.loadData(AppTextUtils.getLoadErrorHtml(), "text/html", "UTF-8");
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress(getString(R.string.load_loading));
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideProgress();
        }
    };

    private String getFileName(String realFileName) {
        int startIndex = realFileName.lastIndexOf("/") + 1;
        int stopIndex = realFileName.length();
        String fileName = realFileName.substring(startIndex, stopIndex);
        return fileName;
    }

    /**
     * The local path always comes from the URL's last segment, while fileName only sets the name
     * shown to the user; an empty fileName falls back to that segment.
     */
    protected void openOrDownloadFile(final String downloadFileUrl, String fileName, String mimeType, long totalSize) {
        String realFileName = getFileName(downloadFileUrl);
        final String localFileName = downloadDir + realFileName;
        if (TextUtils.isEmpty(fileName)) {
            fileName = realFileName;
        }
        final String displayName = fileName;
        // An existing local file counts as already downloaded and is opened directly. Otherwise a
        // confirmation dialog is shown; its second button has no listener, so it only dismisses
        // the dialog.
        if (!new File(localFileName).exists()) {
            MessageDialogs.createDialogWithButtons(this,
                    "提示",
                    "是否下载文件：" + displayName + "（" + FileUploader.formatFileSize(totalSize) + "）？",
                    "下载",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            File file = new File(localFileName);
                            // Clears any file at the target path before the download starts.
                            if (file.exists()) {
                                file.delete();
                            }
                            downloadFile(downloadFileUrl, localFileName, displayName, mimeType, totalSize);
                        }
                    },
                    "取消",
                    null)
                    .show();
        } else {
            // The MIME type used for viewing comes from the URL's extension through MimeTypeMap,
            // not from the mimeType argument; an unknown extension gives a null type.
            String extension = MimeTypeMap.getFileExtensionFromUrl(downloadFileUrl);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            appGlobal.viewFile(this, localFileName, type);
        }
    }

    /**
     * Downloads imageUrl to localFileName plus ".tmp" with a new DownloadManager and shows
     * progress while it runs. The display name is stored in dm.obj so each listener can include it
     * in its messages.
     */
    protected void downloadFile(final String imageUrl, final String localFileName, String displayName, final String mimeType, long totalSize) {
        DownloadManager dm = new DownloadManager();
        dm.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {

            @Override
            public void onDownloadComplete(DownloadManager sender,
                                           Object obj) {
                hideProgress();
                // The completed file's path is taken from obj. Renaming it to localFileName makes
                // it the cached copy that openOrDownloadFile opens the next time.
                File file = new File("" + obj);
                if (file.exists()) {
                    file.renameTo(new File(localFileName));
                }
                MessageDialogs.showToast(BBSDetailActivity.this, "" + sender.obj + "");
            }
        });
        dm.setOnDownloadUpdateListener(new DownloadManager.OnDownloadUpdateListener() {
            @Override
            public void onDownloadUpdate(DownloadManager sender,
                                         int progress, int totalSize, int downloadSize) {
                // The progress text is the display name, a bracket and the percentage, e.g.
                // "a.pdf]42%".
                showProgress("" + sender.obj + "]" + progress + "%");
            }
        });
        dm.setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
            @Override
            public void onDownloadError(DownloadManager sender, Exception e) {
                hideProgress();
                // Deletes the partial ".tmp" file, so a failed transfer leaves nothing at the
                // temporary path.
                File file = new File(localFileName + ".tmp");
                if (file.exists()) {
                    file.delete();
                }
                MessageDialogs.createAlertDialogNoTitle(BBSDetailActivity.this, "文件" + sender.obj + "下载失败：" + e.getMessage()).show();

            }
        });
        // Set before the download starts, because the listeners read sender.obj.
        dm.obj = displayName;
        showProgress("" + displayName + "]");
        dm.download(imageUrl, localFileName + ".tmp");
    }

    /**
     * Decodes percent-encoding as UTF-8; if UnsupportedEncodingException is thrown, the text is
     * returned unchanged.
     */
    public String decodeUrl(String text) {
        try {
            text = URLDecoder.decode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }

    public String decodeFileName(String url) {
        int index = url.lastIndexOf("/");
        if (index > 0) {
            try {
                String nurl = url.substring(0, index + 1);
                nurl += URLDecoder.decode(url.substring(index + 1), "utf-8");
                return nurl;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    @Override
    protected void onInitData() {
        super.onInitData();
        Intent intent = getIntent();
        title = intent.getStringExtra("Title");
        content = intent.getStringExtra("Content");
        // The cache path, app code and tenant id keep downloads apart for each app and tenant; the
        // trailing slash is needed because file names are appended directly.
        downloadDir = appGlobal.getCachePath() + appGlobal.getAppCode() + "/" + DisplayUtils.tenantId + "/DownFiles/";
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();
        addContent(inflater.inflate(R.layout.health_guidedetail, null));
        titleText.setText(title);
        okButton.setVisibility(View.INVISIBLE);
        webView = (WebView) findViewById(R.id.health_guidedetail_web);
        // Empty content is replaced with a placeholder resource string before it is turned into
        // HTML.
        if (AppTextUtils.isNullOrEmpty(content)) {
            content = getString(R.string.web_empty);
        }
        content = AppTextUtils.toHtmlText(content, false);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setDefaultTextEncodingName("");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        // Page downloads decode the URL's last segment and the suggested file name before choosing
        // between opening and downloading, so cached files are stored under decoded names.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String arg1,
                                        String fileName, String mimeType, long totalSize) {
                openOrDownloadFile(decodeFileName(url), decodeUrl(fileName), mimeType, totalSize);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.init(savedInstanceState, true);
    }
}
