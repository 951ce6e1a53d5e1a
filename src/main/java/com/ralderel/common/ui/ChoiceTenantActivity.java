/*
 * Lets the user pick a service endpoint and returns its name, addresses and tenant id to the
 * calling activity through the result intent. In platform mode the list comes from a local server
 * table that can be filled from a scanned QR code, a downloaded file or a config file found on
 * storage. Otherwise it shows the tenant list returned by a getSvrList server request. Loading and
 * file searching run on background threads that post message 20 or 10 to the handler, and
 * handleMessage2 then fills the list or loads the config on the UI thread. The cursor, the cached
 * result and the selected checkbox are shared across these steps.
 */
package com.ralderel.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.storage.ServerListDao;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.QrScanner;
import com.ralderel.common.helper.XmlReader;
import com.ralderel.core.dataservice.DownloadManager;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 服务机构选择页面
 */
public class ChoiceTenantActivity extends BaseActivity {
	/**
	 * Read from the "platformsvr" extra in onCreate; chooses between the local server table and
	 * the remote tenant list for loading, display and the returned values.
	 */
	private boolean platformMode = false;
	/**
	 * Copy of the refresh argument for the worker thread, sent as the Refresh field once the app
	 * is marked installed.
	 */
	private int refresh;
	/**
	 * Cached server response; getRet() of 0 is treated as failure and its message is shown, any
	 * other value means SvrList rows are available.
	 */
	private TransDataResult result = null;
	/**
	 * Owned by this activity and closed on back, on confirm and in onDestroy, so each exit path
	 * must null it after closing.
	 */
	private Cursor cursor = null;

	private EditText nameEdit = null;
	private EditText urlEdit = null;
	private EditText url2Edit = null;
	private ListView svrList = null;
	/**
	 * Manual-entry checkbox; when checked, the confirm button uses the three edit fields instead
	 * of a list row.
	 */
	private CheckedTextView inputCheck;
	/**
	 * The one checkbox currently selected, manual or list row; selectItem keeps at most one
	 * checked.
	 */
	private CheckedTextView selectedCheck;

	private Intent resultIntent = null;
	private ServerListDao serviceDb;
	private BaseGlobal app;
	/** 租户列表 */
	JSONArray tenants;
	/** 配置文件解析出的服务 */
	private JSONArray parsedRows;

	/** 获取服务列表 */
	private void loadServices(int refresh) {
		// Stored in a field because the anonymous thread below reads it after this call returns.
		this.refresh = refresh;
		// A successful cached response is shown again without a new request; the title refresh
		// button sets result to null first to force a fetch.
		if (result != null && result.getRet() != 0)
			refreshList(); // 刷新列表
		else {
			// Both branches run off the UI thread and end by posting message 20, which
			// handleMessage2 turns into refreshList and hideLoading.
			new Thread() {
				@Override
				public void run() {
					tenants = null;
					if (platformMode) {
						// 平台服务流程
						cursor = serviceDb.listServers();
						startManagingCursor(cursor);
					} else {// 平台租户流程
						// Read before the request, so on first use (flag not yet "1") Refresh is
						// sent as 2 whatever the argument was; afterwards it carries the caller's
						// value, 0 from onCreate or 1 from the refresh button.
						String installed = app.getDatabase().getCachedConfig("Sys_Installed");
						StringBuilder str = new StringBuilder("{");
						// 没有安装不能刷新
						str.append("\"getSvrList\":{");
						str.append("\"AppCode\":\"").append(app.getAppCode()).
								append("\",\"Refresh\":").append("1".equals(installed) ? ChoiceTenantActivity.this.refresh : 2).append("}}");
						// 发送数据
						result = app.getUserSession().requestData("getSvrList", str.toString());

						// 第一次获得服务列表，设置已安装标记
						if (!"1".equals(app.getDatabase().getCachedConfig("Sys_Installed")))
							app.getDatabase().setCachedConfig("Sys_Installed", "1");
					}

					// Posted in both modes so the loading indicator started below is always
					// hidden.
					getHandler().sendEmptyMessage(20);
				}
			}.start();

			showLoading("");
		}
	}

	/** 隐藏、显示软键盘 */
	public static void toggleSoftInput(Activity activity, View view, boolean visible) {
		// A null activity or focused view, for example no focus when hideSoftInput is called,
		// makes this a no-op.
		if (view == null || activity == null) return;

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible)
			imm.showSoftInput(view, 0);
		else
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 选择项 */
	private void selectItem(CheckedTextView view) {
		// Unchecks the previous selection before remembering the new one; clicking the same box
		// again only toggles it, so confirm must still check isChecked.
		if (selectedCheck != null && selectedCheck != view)
			selectedCheck.setChecked(false);
		selectedCheck = view;
	}

	/** 隐藏软键盘 */
	public static void hideSoftInput(Activity activity) {
		// 隐藏软键盘
		toggleSoftInput(activity, activity.getCurrentFocus(), false);
	}

	/** 刷新列表框 */
	private void refreshList() {
		// Platform mode binds the cursor from serviceDb; tenant mode binds the SvrList rows from
		// result, and nothing changes if result is null or has no rows.
		if (platformMode) {
			ServiceCursorAdapter adapter = new ServiceCursorAdapter(this,
					ResourceIds.Layout.choicesvritem, cursor,
					new String[]{"Name", "URL", "URL2"},
					new int[]{ResourceIds.Id.listsvritem_svrname,
							ResourceIds.Id.listsvritem_svrurl,
							ResourceIds.Id.listsvritem_svrurl2});
			svrList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			svrList.setAdapter(adapter);
		} else if (result != null) {
			if (result.getRet() == 0)
				MessageDialogs.showAlert(this, result.getMsg());
			else {
				tenants = result.getRows("SvrList");
				if (tenants != null) {
					TenantListAdapter adapter = new TenantListAdapter(this,
							ResourceIds.Layout.choicesvritem, tenants,
							new String[]{"TenantName", "ServiceURL", "ServiceURL2"},
							new int[]{ResourceIds.Id.listsvritem_svrname,
									ResourceIds.Id.listsvritem_svrurl,
									ResourceIds.Id.listsvritem_svrurl2});
					svrList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					svrList.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * Returns the index of field, else of fallback, else -1 when the cursor has neither column.
	 */
	protected int getColumnIndexOrFallback(Cursor c, String field, String fallback) {
		int i = c.getColumnIndex(field);
		if (i < 0) i = c.getColumnIndex(fallback);
		return i;
	}

	/**
	 * 在SD卡中搜索配置文件路径
	 *
	 * @param path 起始目录
	 * @param fileName 文件名
	 * @param level 目录递归的层数，从0开始
	 * @return 文件全名，不存在返回空字符串
	 */
	protected String findFile(String path, String fileName, int level) {
		// Depth-first search: every readable file in this directory is checked before any
		// subdirectory. A match is any name ending with fileName, so "xRaldeRel.cfg" also matches.
		// Returns "" when nothing is found or the directory cannot be listed.
		String result = "";
		File[] files = new File(path).listFiles();
		if (files == null || files.length == 0) return result;

		level++;
		// 文件
		for (File f : files) {
			if (!f.isFile() || !f.canRead()) continue;
			if (f.getName().endsWith(fileName)) {
				result = f.getAbsolutePath();
				break;
			}
		}

		// 路径
		if (TextUtils.isEmpty(result)) {
			for (File f : files) {
				if (!f.isDirectory() || !f.canRead()) continue;
				// 查找子目录
				result = findFile(f.getAbsolutePath(), fileName, level);
				if (!TextUtils.isEmpty(result))
					break;
			}
		}

		return result;
	}

	/**
	 * Offers the two ways to add servers in platform mode: a QR scan, whose result arrives in
	 * onActivityResult, or readConfig.
	 */
	protected void showConfigDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle("")
				.setIcon(DisplayUtils.getDefaultIcon(this))
				.setMessage("")
				.setPositiveButton("扫描二维码", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						QrScanner.startScan(ChoiceTenantActivity.this, QrScanner.qrFormats);
						dialog.dismiss();
					}
				})
				.setNeutralButton("读取配置文件", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 读取配置文件
						readConfig();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show(); // 显示对话框
	}

	@Override
	public void handleMessage2(Message msg) {
		// Worker threads may post after the activity has started finishing; such messages are
		// dropped so no dialog or list is touched then.
		if (isFinishing()) {
			android.util.Log.d(app.getAppCode(), "ChoiceTenant except finish");
			return;
		}

		if (msg.what == 20) {
			refreshList();
			hideLoading();
		} else if (msg.what == 10) {
			hideLoading();
			// Message 10 carries the path from searchConfigOnSdCard; true makes an empty path show
			// a toast, unlike the direct readConfig path.
			loadConfigFile((String) msg.obj, true);
		} else {
			super.handleMessage2(msg);
		}
	}

	/**
	 * 下载配置文件
	 *
	 * @param url 配置文件的URL
	 * @param localPath 下载到本地的文件全名（含路径）
	 */
	protected void downloadConfig(String url, final String localPath) {
		// The file is downloaded to localPath + ".tmp" and moved onto localPath only on
		// completion, so a failed download leaves any existing config in place.
		showLoading("");
		DownloadManager downloader = new DownloadManager();
		downloader.setOnDownloadCompleteListener(new DownloadManager.OnDownloadCompleteListener() {
			public void onDownloadComplete(DownloadManager downloader, Object result) {
				hideLoading();
				// The completion result is taken as the path of the downloaded file; if that file
				// does not exist, nothing is loaded and no message is shown.
				String temp = (String) result;
				File file = new File(temp);
				if (file.exists()) {
					File lf = new File(localPath);
					// 存在，删除
					if (lf.exists()) lf.delete();
					// 改名
					file.renameTo(new File(localPath));
					// 读取配置文件
					loadConfigFile(localPath, false);
				}
			}
		});
		downloader.setOnDownloadErrorListener(new DownloadManager.OnDownloadErrorListener() {
			public void onDownloadError(DownloadManager downloader, Exception error) {
				hideLoading();
				MessageDialogs.showAlert(ChoiceTenantActivity.this, "下载配置文件信息失败！");
			}
		});
		downloader.download(url, localPath + ".tmp");
	}

	/**
	 * 读取配置文件
	 *
	 * @param filePath 配置文件全名
	 * @param showHint 文件不存在是否提示
	 */
	protected void loadConfigFile(String filePath, boolean showHint) {
		if (TextUtils.isEmpty(filePath)) {
			android.util.Log.d(app.getAppCode(), "RaldeRel config is not found.");
			if (showHint) Toast.makeText(this, "未能找到配置文件！",
					Toast.LENGTH_SHORT).show();
		} else {
			android.util.Log.d(app.getAppCode(), "RaldeRel config:" + filePath);
			File file = new File(filePath);
			// The buffer is sized to the file length and the bytes are decoded with the default
			// charset before parseConfig.
			byte[] buffer = new byte[(int) file.length()];
			try {
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(filePath));
				in.read(buffer);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				android.util.Log.d(app.getAppCode(), "load RaldeRel.config error." + e.getMessage());
				// On a read error the config is only logged and left unparsed; the list is not
				// refreshed.
				return;
			}
			parseConfig(new String(buffer));
		}
	}

	protected void searchConfigOnSdCard() {
		// 查找配置文件
		showLoading("正在搜索配置文件，请稍候。。。");

		new Thread() {
			@Override
			public void run() {
				// Runs the recursive findFile over all of external storage off the UI thread; the
				// result, possibly "", goes back as message 10.
				String filePath = findFile(Environment.getExternalStorageDirectory() + "",
						"RaldeRel.cfg", 0);
				getHandler().sendMessage(getHandler().obtainMessage(10, filePath));
			}
		}.start();
	}

	public String findConfigPath() {
		// Checks four fixed locations in order: cache .config, cache .cfg, external storage
		// .config, external storage .cfg. The first existing one wins, and null means none exists.
		String filePath = app.getCachePath() + "RaldeRel.config";

		if (!new File(filePath).exists()) {
			filePath = app.getCachePath() + "RaldeRel.cfg";
			// 获取缓存目录下是否存在HOSmart.cfg
			if (!new File(filePath).exists()) {
				filePath = Environment.getExternalStorageDirectory() + "/RaldeRel.config";
				// 获取存储卡下是否存在HOSmart.config文件，若存在就读取这个文件
				if (!new File(filePath).exists()) {
					filePath = Environment.getExternalStorageDirectory() + "/RaldeRel.cfg";
					if (!new File(filePath).exists()) {
						android.util.Log.d(app.getAppCode(), "RaldeRel.config not exit");
						filePath = null;
					}
				}
			}
		}
		return filePath;
	}

	/**
	 * Tries the fixed locations first and falls back to a full storage search only when none
	 * exists; nothing happens without mounted storage.
	 */
	public void readConfig() {
		android.util.Log.d(app.getAppCode(), "start readConfig");

		// SD卡不存在
		if (!app.isSdCardMounted()) {
			android.util.Log.d(app.getAppCode(), "sdCard not exit");
			return;
		}

		// 在指定目录找
		String filePath = findConfigPath();
		if (TextUtils.isEmpty(filePath))
			searchConfigOnSdCard();
		else
			loadConfigFile(filePath, false);
	}

	protected void parseConfig(String xml) {
		if (StringUtils.isNullOrEmpty(xml)) return;

		xml = xml.trim();
		// Adds an XML declaration when the text lacks one, since scanned QR text may be a bare
		// Platform fragment.
		if (!xml.startsWith("<?xml"))
			xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + xml;
		// Reset on each parse, so only servers from this document are saved.
		parsedRows = new JSONArray();

		XmlReader reader = new XmlReader("", new XmlReader.XmlParseCallback() {
			@Override
			public Object onRootStart(XmlPullParser p, String upath) {
				// Each onRootStart call opens a new row; child callbacks return the same parent,
				// so text from nested elements lands in that row keyed by upath.
				JSONObject svr = new JSONObject();
				parsedRows.put(svr);
				return svr;
			}

			@Override
			public Object onChildStart(XmlPullParser p, Object parent, String upath) {
				return parent;
			}

			@Override
			public void onText(XmlPullParser p, Object parent, String upath, String text) {
				if (parent == null) return;

				JSONObject svr = (JSONObject) parent;
				try {
					svr.putOpt(upath, text);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public Object onChildEnd(XmlPullParser p, Object parent, String upath) {
				return parent;
			}

			@Override
			public void onDocumentStart(XmlPullParser p) {
				android.util.Log.d(app.getAppCode(), "start parse xml");
			}

			@Override
			public void onDocumentEnd(XmlPullParser p) {
				// Saving runs from the document end callback, which is reached only when the parse
				// gets through the whole text.
				saveServices();
			}
		});

		try {
			android.util.Log.d(app.getAppCode(), "parse xml");
			reader.parse(xml);
		} catch (Exception e) {
			android.util.Log.d(app.getAppCode(), "parse xml error." + e.getMessage());
			Toast.makeText(ChoiceTenantActivity.this, "",
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void saveServices() {
		android.util.Log.d(app.getAppCode(), parsedRows.length() + "");
		String name, url, url2;

		ServerListDao dao = new ServerListDao(app);
		JSONObject svr;
		for (int i = 0; i < parsedRows.length(); i++) {
			// 获取第i个服务
			svr = parsedRows.optJSONObject(i);
			// Rows are keyed by Name, Url1 and Url2; rows without a name or first URL are skipped.
			name = StringUtils.emptyIfNull(svr.optString("Name")).trim();
			url = StringUtils.emptyIfNull(svr.optString("Url1")).trim();
			url2 = StringUtils.emptyIfNull(svr.optString("Url2")).trim();
			if (StringUtils.isNullOrEmpty(name) ||
					StringUtils.isNullOrEmpty(url))
				continue;

			// 删除同一个名字或链接的服务
			dao.removeServer(name, url);
			dao.addServer(name, url, url2);
		}
		// 刷新列表
		loadServices(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results with request code 49374 are handled here.
		if (resultCode != RESULT_OK || requestCode != 49374)
			return;

		// 处理扫描结果
		String result = data.getStringExtra("SCAN_RESULT");
		if (!StringUtils.isNullOrEmpty(result)) {
			// A URL is fetched into the cache as RaldeRel.cfg; text holding a Platform element is
			// parsed directly.
			if (result.startsWith("http"))
				// 下载云端设置
				downloadConfig(result, app.getCachePath() + "RaldeRel.cfg");
			else if (result.contains("<Platform>"))
				// 解析配置信息
				parseConfig(result);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(ResourceIds.Layout.choicesvrpage);
		// Called before loadServices so the handler exists before the worker thread posts to it.
		getHandler();// 初始化handler
		app = (BaseGlobal) getApplication();

		serviceDb = new ServerListDao(app);
		svrList = (ListView) findViewById(ResourceIds.Id.svrlist_listSvr);

		Bundle bundle = getIntent().getExtras();
		// getExtras() is used without a null check, so the caller must always pass extras.
		this.platformMode = "1".equals(bundle.getString("platformsvr"));
		// 调用加载服务
		loadServices(0);

		//绑定标题栏
		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, ResourceIds.Layout.titlebar_app);
		if (DisplayUtils.enabled)
			window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		svrList.setClickable(true);
		TextView titleView = (TextView) findViewById(ResourceIds.Id.title_text);
		View refreshView = findViewById(ResourceIds.Id.title_btn_refresh);
		// In platform mode the title button opens the config dialog; in tenant mode it clears the
		// cached result and reloads with Refresh 1.
		if (platformMode) {
			titleView.setText("");
			setTitleText(refreshView, "");

			refreshView.setVisibility(View.VISIBLE);
			refreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConfigDialog();
				}
			});
		} else {
			refreshView.setVisibility(View.VISIBLE);
			refreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					result = null;
					// 刷新列表
					loadServices(1);
				}
			});
			titleView.setText("请选择应用服务");
		}

		nameEdit = (EditText) findViewById(ResourceIds.Id.svrlist_edtName);
		urlEdit = (EditText) findViewById(ResourceIds.Id.svrlist_edtUrl);
		url2Edit = (EditText) findViewById(ResourceIds.Id.svrlist_edtUrl2);
		nameEdit.setText("");
		urlEdit.setText("");
		url2Edit.setText("");

		resultIntent = getIntent();
		findViewById(ResourceIds.Id.title_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				hideSoftInput(ChoiceTenantActivity.this);
				finish();
			}
		});

		findViewById(ResourceIds.Id.title_btn_common).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0" stays the tenant id for manual entries, which carry no tenant.
				String tenantId = "0";
				String name, addr, addr2;

				hideSoftInput(ChoiceTenantActivity.this);
				// 处理手工输入的服务
				if (inputCheck.isChecked()) {
					name = nameEdit.getText().toString();
					addr = urlEdit.getText().toString();
					addr2 = url2Edit.getText().toString();

					// Manual entry needs a name of at least two characters and a non-empty first
					// address; a one-character name fails the second check.
					if (name.length() == 0) {
						MessageDialogs.showToast(ChoiceTenantActivity.this, "");
						return;
					}
					if (name.length() < 2) {
						MessageDialogs.showToast(ChoiceTenantActivity.this, "");
						return;
					}
					if (addr.length() == 0) {
						MessageDialogs.showToast(ChoiceTenantActivity.this, "");
						return;
					}

					// 平台模式保存服务地址
					if (platformMode) {
						// 删除同一个名字或链接的服务
						serviceDb.removeServer(name, addr);
						// 保存服务
						serviceDb.addServer(name, addr.replace("：", ":"),
								addr2.replace("：", ":"));
					}
				} else {
					// 处理选中项
					if (selectedCheck == null ||
							!selectedCheck.isChecked()) {
						MessageDialogs.showToast(ChoiceTenantActivity.this,
								"");
						return;
					}
					// Row checkboxes carry their list position as a string tag, set each time the
					// adapter binds the row.
					int pos = Integer.parseInt(selectedCheck.getTag().toString());

					if (platformMode) {
						Cursor c = (Cursor) svrList.getItemAtPosition(pos);
						name = c.getString(getColumnIndexOrFallback(c, "NAME", "Name"));
						addr = c.getString(c.getColumnIndex("URL"));
						addr2 = c.getString(c.getColumnIndex("URL2"));
						tenantId = c.getString(c.getColumnIndex("TenantID"));
					} else {
						if (tenants == null) return;

						JSONObject jo = tenants.optJSONObject(pos);
						if (jo == null) return;
						// 处理租户流程
						tenantId = jo.optString("TenantID");
						name = jo.optString("TenantName");
						addr = jo.optString("ServiceURL");
						addr2 = jo.optString("ServiceURL2");
					}
				}

				// 关闭数据游标
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}

				// The caller's extras are copied, updated with mode, tenant id, name and
				// addresses, then written back onto the original intent as the result.
				Bundle bundle1 = resultIntent.getExtras();
				if (platformMode)
					bundle1.putString("platformsvr", "1");
				else
					bundle1.putString("platformsvr", "0");

				// 设置服务名、地址
				bundle1.putString("tenantid", tenantId);
				bundle1.putString("svrname", name);
				bundle1.putString("svraddr", addr);
				bundle1.putString("svraddr2", addr2);

				resultIntent.putExtras(bundle1);
				setResult(Activity.RESULT_OK, resultIntent);
				finish();
			}
		});

		inputCheck = (CheckedTextView) findViewById(ResourceIds.Id.svrlist_rbtnInput);
		inputCheck.setTag("");
		if (inputCheck != null) {
			inputCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					inputCheck.toggle();
					selectItem(inputCheck);
				}
			});
		}

		if (!platformMode) {
			// 非平台模式
			RelativeLayout layout = (RelativeLayout) findViewById(ResourceIds.Id.svrlist_pnl_input);
			layout.setVisibility(RelativeLayout.INVISIBLE);
			// Besides being invisible, the manual-input panel shrinks to one pixel high so it
			// takes almost no space in tenant mode.
			layout.getLayoutParams().height = 1;
		}
	}

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}

		super.onDestroy();
	}

	/**
	 * Shared by every row checkbox: it toggles the clicked box and makes it the single selection.
	 */
	private View.OnClickListener toggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CheckedTextView view = (CheckedTextView) v;
			view.toggle();
			selectItem(view);
		}
	};

	private class TenantListAdapter extends JsonListAdapter {
		/**
		 * Read once per adapter; when false, both URL views of each row are hidden.
		 */
		private boolean showUrls = DisplayUtils.showServerUrl;

		public TenantListAdapter(Context context, int layout, JSONArray rows,
				String[] fields, int[] viewIds) {
			super(context, layout, rows, fields, viewIds);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			if (!showUrls) {
				// 隐藏URL和URL2
				TextView tv = (TextView) view.findViewById(ResourceIds.Id.listsvritem_svrurl);
				tv.setVisibility(View.GONE);
				tv = (TextView) view.findViewById(ResourceIds.Id.listsvritem_svrurl2);
				tv.setVisibility(View.GONE);
			}

			// The keyed tag records that this row view has been wired, so the click listener is
			// attached once per view and recycled views only get a new position.
			if (view.getTag(ResourceIds.Id.listsvritem_rbtnInput) == null) {
				view.setTag(ResourceIds.Id.listsvritem_rbtnInput,
						view.findViewById(ResourceIds.Id.listsvritem_rbtnInput));

				CheckedTextView rbtn = (CheckedTextView)
						view.findViewById(ResourceIds.Id.listsvritem_rbtnInput);
				// Recycled row views must always get the current position and be unchecked, or
				// confirm would read a stale index.
				rbtn.setTag(position + "");
				rbtn.setChecked(false);
				rbtn.setOnClickListener(toggleListener);
			} else {
				CheckedTextView rbtn = (CheckedTextView)
						view.findViewById(ResourceIds.Id.listsvritem_rbtnInput);
				rbtn.setTag(position + "");
				rbtn.setChecked(false);
			}

			return view;
		}
	}

	private class ServiceCursorAdapter extends SimpleCursorAdapter {
		public ServiceCursorAdapter(Context context, int layout, Cursor c,
				String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// Sets the position tag and listener only when the row view has no plain tag; later
			// binds keep the tag first given.
			if (view.getTag() == null) {
				view.setTag(ResourceIds.Id.listsvritem_rbtnInput,
						view.findViewById(ResourceIds.Id.listsvritem_rbtnInput));

				CheckedTextView rbtn = (CheckedTextView)
						view.findViewById(ResourceIds.Id.listsvritem_rbtnInput);
				rbtn.setTag(position + "");
				rbtn.setOnClickListener(toggleListener);
			}

			return view;
		}
	}
}
