/*
 * Base tab-screen group: it sets the theme before super.onCreate, optionally goes fullscreen, gets
 * settings and session access from AppGlobal, and builds the pub_frame layout with or without a
 * title bar. It then calls initViews, initListeners and initTabs in that order, so subclasses fill
 * the frame after it exists. Tabs sit in a bottom TabHost backed by the group's local activity
 * manager. A pull-up starts a DataLoadTask, which calls loadData in the background and
 * onDataLoaded on the UI thread. While resumed, the activity registers itself with the application
 * as the current one.
 */
package com.ralderel.pit;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.ActivityHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.TitleBar;
import com.ralderel.pitcsfy.R;
import com.ralderel.service.PitTransService;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public abstract class BaseTabActivity extends ActivityGroup
{

	protected LayoutInflater inflater;

	protected PitTransService database;

	protected HospitalDataAccess settings;

	protected AppGlobal app;

	// 标题栏
	protected TitleBar titleBar;

	protected TextView titleText;

	protected Button okButton;

	protected View backButton;

	protected TabHost tabHost;

	protected FrameLayout tabContent;

	/** 标题栏 */
	protected LinearLayout topLayout;

	/** 导航 */
	protected LinearLayout footerLayout;

	/** 内容部分 */
	protected LinearLayout contentLayout;

	protected String pendingKey = "";

	/** 加载数据对话框 */
	private ProgressDialog progressDialog;

	/**
	 * Replaces a failed page with the basetab_web_msg template filled in with the
	 * basetab_web_error text.
	 */
	protected WebViewClient webClient = new WebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl)
		{
			view.loadData(
					String.format(
							getString(R.string.basetab_web_msg),
							getString(R.string.basetab_web_error)),
					"text/html",
					"utf-8");
		}
	};

	/**
	 * Each pull-up runs a new DataLoadTask; onRefresh does nothing.
	 */
	protected BasePullToFreshLayout.OnPullFreshListener pullListener = new BasePullToFreshLayout.OnPullFreshListener() {

		@Override
		public void onLoad(BasePullToFreshLayout pullToRefreshLayout) {
			// 加载界面
			DataLoadTask task = new DataLoadTask();
			task.execute();
		}

		@Override
		public void onRefresh(BasePullToFreshLayout pullToRefreshLayout) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setupPage(savedInstanceState, true);
	}

	protected void setupPage(Bundle savedInstanceState, boolean haveTitleBar)
	{
		// 设置主题，在super执行之前
		setTheme(ThemeHelper.getStyleId(this, ThemeHelper.selectedTheme));

		// The theme is set before super.onCreate so that the views created later use it.
		super.onCreate(savedInstanceState);

		// 全屏显示
		if (DisplayUtils.enabled)
		{
			// Fullscreen is applied only when DisplayUtils.enabled is set.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		inflater = LayoutInflater.from(this);

		// 加载数据库连接
		app = (AppGlobal) getApplication();
		// Settings and the user session both come from the application object, which must
		// therefore be an AppGlobal.
		settings = app.getPrefStore();
		database = app.getUserSession2();

		// 初始化组件
		if (haveTitleBar)
		{
			// With a title bar, TitleBar calls back to set pub_frame as the content, and then the
			// title, OK and back views are fetched; back runs goBack. Otherwise pub_frame is set
			// directly, so the three frame lookups below work on both paths.
			titleBar = new TitleBar(this, haveTitleBar,
					new TitleBar.ContentInitializer() {

						@Override
						public void initContent()
						{
							setContentView(R.layout.pub_frame);
						}
					});
			titleText = (TextView) titleBar.getView("TXT_TITLE");
			okButton = (Button) titleBar.getView("BTN_OK");
			backButton = titleBar.getView("BTN_BACK");
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0)
				{
					goBack();
				}
			});
		}
		else
		{
			setContentView(R.layout.pub_frame);
		}
		footerLayout = (LinearLayout) findViewById(R.id.pub_frame_footer);
		contentLayout = (LinearLayout) findViewById(R.id.pub_frame_content);
		topLayout = (LinearLayout) findViewById(R.id.pub_frame_top);

		// The subclass hooks run in a fixed order: views, then listeners, then tabs.
		initViews();
		initListeners();
		initTabs();
	}

	protected void goBack()
	{
		// Hides the keyboard for the focused view before finishing.
		ActivityHelper.setSoftInputVisible(this, getCurrentFocus(), false);
		finish();
	}

	/** 初始化组件 */
	protected void initViews()
	{
	}

	/** 初始化组件变化事件 */
	protected void initListeners()
	{
	}

	protected JSONObject loadData()
	{
		return null;
	}

	protected void onDataLoaded(JSONObject reuslt)
	{
	}

	/** 初始化标签页 */
	protected void initTabs()
	{

		inflater.inflate(R.layout.pub_tab_bottom, contentLayout);

		tabHost = (TabHost) findViewById(R.id.tabbottom_host);
		// TabHost.setup with the group's LocalActivityManager lets tabs host activities started by
		// intents.
		tabHost.setup(this.getLocalActivityManager());

		tabContent = tabHost.getTabContentView();
	}

	protected void addTabView(View v)
	{
		// Until initTabs has run, tabContent is null and the view is not added.
		if (tabContent != null)
		{
			tabContent.addView(v, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT));
		}
	}

	protected void showWebMessage(WebView v, int resId)
	{
		if (v == null)
		{
			return;
		}
		String msg = getString(resId);
		showWebMessage(v, msg);
	}

	protected void showWebMessage(WebView v, String msg)
	{
		if (v == null)
		{
			return;
		}
		// A null or empty message is replaced with web_empty, then placed in the basetab_web_msg
		// template and loaded with no base URL.
		msg = StringUtils.isNullOrEmpty(msg) ? getString(R.string.web_empty)
				: msg;
		v.loadDataWithBaseURL(null,
				String.format(getString(R.string.basetab_web_msg), msg),
				"text/html", "utf-8",
				null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key always goes through goBack and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			goBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause()
	{
		// The current-activity reference is cleared on pause and set again on resume, so it points
		// to this activity only while it is in the foreground.
		app.setCurrentActivity(null);
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		app.setCurrentActivity(this);
	}

	/**
	 * Runs loadData off the UI thread and passes the result to onDataLoaded on the UI thread; the
	 * default loadData returns null.
	 */
	public class DataLoadTask extends AsyncTask<Void, Void, JSONObject>
	{
		protected JSONObject loadInBackground(Void... params)
		{
			return loadData();
		}

		protected void onLoaded(JSONObject result)
		{
			onDataLoaded(result);
		}

		@Override
		protected JSONObject doInBackground(Void... params)
		{
			return loadInBackground(params);
		}

		@Override
		protected void onPostExecute(JSONObject result)
		{
			onLoaded(result);
			super.onPostExecute(result);
		}
	}
}
