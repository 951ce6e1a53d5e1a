/*
 * Shows an about screen with the app icon, build number, version name, version notes, feature
 * text, device and screen details, and the current network type. Version notes are read from a
 * preference cache keyed by build number. On a cache miss a QryInfo request is sent, and the reply
 * is shown and cached so later openings skip the request. Tapping the network line sends a
 * TestNetStatus request, and its round-trip time is shown. Network callbacks only post messages,
 * with the module id as the message code, so each request's module id must match a case in the
 * handler that updates the views.
 */
package com.ralderel.pit.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.Date;

import org.json.JSONArray;

/**
 * 关于窗口
 */
public class AboutActivity extends BaseActivity {
	/**
	 * Shared loader set in onInitData and used by both the version query and the network test.
	 */
	private DataLoader netService;
	/**
	 * 获取错误回调
	 */
	private DataLoader.ErrorListener errorListener = new DataLoader.ErrorListener() {
		@Override
        public void onError(int moduleId, Exception ex) {
			// Posts what=2 with the exception. The handler has no case for 2, so an error only
			// hides the progress indicator.
			handler.obtainMessage(2, ex).sendToTarget();
		}
	};

	/**
	 * 获取数据回调
	 */
	private DataLoader.ResultListener resultListener = new DataLoader.ResultListener() {
		@Override
        public void onResult(int moduleId, TransDataResult transdata) {
			// The module id becomes the message code: 3 for the version query, 20 for the network
			// test.
			handler.obtainMessage(moduleId, transdata).sendToTarget();
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
            // Replies that arrive after the activity starts finishing are dropped before any view
            // is touched.
            if (isFinishing()) {
                AppLog.logDebug("AboutActivity except finish");
                return;
            }

            // Runs for every message code, errors included, so the indicator shown by either
            // request is cleared.
            hideProgress();
			switch (msg.what) {
			case 20: {
				TransDataResult transdata = (TransDataResult) msg.obj;
				// Milliseconds elapsed since the Long timestamp carried in the result's obj field.
				// For example, 1250 ms is shown as 1.25 seconds.
				Long net_time = (new Date().getTime() - (Long) transdata.obj);
				TextView nettype_view = (TextView) findViewById(R.id.about_app_nettype);
				nettype_view.setText(getNetworkType().trim() + " " + String.format(getString(R.string.about_net_usetime), net_time / 1000.0 + ""));
				transdata.close(); // 关闭无用的缓冲
			}
				break;
			case 3: {
				TransDataResult transdata = (TransDataResult) msg.obj;
				String memo = "";
				// A ret of 0 shows the bundled app_ver_memo text without caching it, so the next
				// opening sends the query again.
				if (transdata.getRet() == 0) {
					memo = " "
							+ appGlobal.getString(appGlobal.getResources().getIdentifier("app_ver_memo", "string", appGlobal.getPackageName()));
					TextView vermemoView = (TextView) findViewById(R.style.AppBaseTheme);
					vermemoView.setText(memo.trim());
				} else {
					// 版本历史
					JSONArray vers = transdata.getRows("VerList");
					if (vers != null && vers.length() > 0) {
						// Only the first row's Memo is used, with its newlines converted by
						// ConvertUtils.
						memo = " " + ConvertUtils.replaceNewline(vers.optJSONObject(0).optString("Memo"));
					} else {
						memo = " "
								+ appGlobal
										.getString(appGlobal.getResources().getIdentifier("app_ver_memo", "string", appGlobal.getPackageName()));
					}
					// Cached under VerBuild plus the version code (VerBuild42 for build 42), which
					// onInitListeners checks first. An empty VerList caches the bundled text as
					// well.
					appGlobal.getPrefStore().setCachedConfig("VerBuild" + appGlobal.getVersionCode(), memo.trim());
					TextView vermemoView = (TextView) findViewById(R.style.AppBaseTheme);
					vermemoView.setText(memo.trim());
				}
				transdata.close(); // 关闭无用的缓冲
			}
				break;
			}
		}
	};
	/**
	 * 网络类型
	 * 
	 * @return
	 */
	private String getNetworkType() {
		String net_type = appGlobal.getUserSession2().getNetTypeName();
		// A null or empty type name gives the unknown text. Otherwise the name is placed into the
		// net_type format string.
		return StringUtils.isNullOrEmpty(net_type) ? getString(R.string.net_unknow) : String.format(getString(R.string.net_type), net_type);
	}

	private void testNetwork() {
		this.showProgress(R.string.net_check);
		// Module 20 sends the reply to the round-trip display in the handler.
		netService.fetchData(20, "TestNetStatus", "{}", resultListener, errorListener, false);
	}

	private void onViewsReady() {
	}

	@Override
	protected void onInitViews() {
		this.titleText.setText(R.string.about_title);

		// 版本历史记录
		this.okButton.setText(R.string.about_titlebar_btn_history);
		// The title-bar button is relabelled to open the version history screen.
		this.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(AboutActivity.this, VerHistoryActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		this.netService = DataLoader.getInstance(appGlobal);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		// The content layout is added before the lookups below, so findViewById searches a tree
		// that contains it.
		this.addContent(inflater.inflate(R.layout.nsdk_layout_common_dialog, null));
		
		Resources res = this.getResources();
		String packname = getApplicationContext().getPackageName();
		ImageView icon_view = (ImageView) findViewById(R.style.ListView);
		// The icon is resolved by the name from getIconName, as a drawable in this package.
		icon_view.setImageResource(res.getIdentifier(appGlobal.getIconName(), "drawable", packname));

		TextView build_view = (TextView) findViewById(R.style.ListView_defListItem);
		build_view.setText(" Build:" + appGlobal.getVersionCode());
		TextView ver_view = (TextView) findViewById(R.style.ListView_defListItemEx);
		ver_view.setText(this.getString(res.getIdentifier("app_ver", "string", packname)));
		// 版本特性
		TextView vermemo_view = (TextView) findViewById(R.style.AppBaseTheme);
		String memo = appGlobal.getPrefStore().getCachedConfig("VerBuild" + appGlobal.getVersionCode());
		// On a cache miss the server is asked for this build's notes. For build 42 the body is
		// {"getVerList":{"Build":42}}, and the reply is handled in case 3.
		if (StringUtils.isNullOrEmpty(memo)) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"getVerList\":{").append("\"Build\":").append(appGlobal.getVersionCode()).append("}");
			sb.append("}");
			this.showProgress(getString(R.string.load_loading));
			netService.fetchData(3, "QryInfo", sb.toString(), resultListener, errorListener, false);
		}

		// Shows the cached text right away. When a request was sent, handler case 3 replaces it
		// later.
		vermemo_view.setText(memo.trim());

		// APP功能
		TextView appmemo_view = (TextView) findViewById(R.style.ListView_shortcutListEx);
		appmemo_view.setText(" " + this.getString(res.getIdentifier("app_memo", "string", packname)).trim());

		// 加入设备信息
		TextView devinfo_view = (TextView) findViewById(R.id.about_app_device);
		// Device identifiers and display metrics are joined into one newline-separated block.
		StringBuilder devinfo_str = new StringBuilder();
		devinfo_str.append("DEV_ID:").append(appGlobal.getDeviceKey());
		devinfo_str.append("\nDEV_TEL:").append(appGlobal.getPhoneNumber());
		devinfo_str.append("\nDEV_IMEI:").append(appGlobal.getImei());
		devinfo_str.append("\nDEV_IMSI:").append(appGlobal.getSubscriberId());

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		devinfo_str.append("\nDEV_Height:").append(dm.heightPixels);
		devinfo_str.append("\nDEV_Width:").append(dm.widthPixels);
		devinfo_str.append("\nDEV_Density:").append(dm.density);
		devinfo_str.append("\nDEV_DensityDpi:").append(dm.densityDpi);
		devinfo_str.append("\nDEV_ScaledDensity:").append(dm.scaledDensity);
		devinfo_str.append("\nDEV_Xdpi:").append(dm.xdpi);
		devinfo_str.append("\nDEV_Ydpi:").append(dm.ydpi);
		devinfo_str.append("\nDEV_Inch:").append(appGlobal.getScreenDiagonal(AboutActivity.this));

		// The display string and pixel size are both resolved from resources for the current
		// configuration.
		devinfo_str.append("\nDEV_Display:")
				.append(res.getString(R.string.app_device_display) + "," + res.getDimensionPixelSize(R.dimen.pub_itemtext));

		devinfo_str.append("\nDEV_Layout:").append(appGlobal.getScreenLayoutSize() + "-" + appGlobal.getScreenSizeName(appGlobal.getScreenLayoutSize()));

		devinfo_view.setText(devinfo_str.toString());

		final TextView nettype_view = (TextView) findViewById(R.id.about_app_nettype);
		nettype_view.setText(getNetworkType());
		// Tapping the network line starts a timed TestNetStatus request.
		nettype_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				testNetwork();
			}
		});

		this.onViewsReady();
	}

}
