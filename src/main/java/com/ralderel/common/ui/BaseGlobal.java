package com.ralderel.common.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TabHost;

import com.ralderel.common.ResourceIds;
import com.ralderel.common.action.ActionParser;
import com.ralderel.common.data.DataService;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.download.DownEngine;
import com.ralderel.common.helper.ActivityStack;
import com.ralderel.common.helper.ApkUpdater;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.WifiHelper;
import com.ralderel.common.message.MessageSender;
import com.ralderel.common.model.ResultItem;
import com.ralderel.common.storage.BaseDbUpdate;
import com.ralderel.common.storage.DbConfigStore;
import com.ralderel.common.storage.DefaultDbHelper;
import com.ralderel.common.storage.MessageSync;
import com.ralderel.common.storage.SchemaOpenHelper;
import com.ralderel.core.aidl.IAIDLCallBack;
import com.ralderel.core.aidl.IAIDLService;
import com.ralderel.core.util.AppTimer;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.nfc.NfcHelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.keplerproject.luajava.LuaObject;
import org.keplerproject.luajava.LuaState;
import org.keplerproject.luajava.LuaStateFactory;

public abstract class BaseGlobal extends Application {
	protected NfcHelper nfcManager;
	protected IAIDLService service;
	protected IAIDLCallBack callback = new IAIDLCallBack.Stub() {
		@Override
		public String call(String method, String p1, String p2) {
			return getHookResult(method, p1, p2);
		}
	};

	public String getHookResult(String method, String p1, String p2) {
		return null;
	}

	/** 0, 当前服务状态未知 */
	public static int STATE_NONE = 0;
	/** -1, 服务连接失败 */
	public static int STATE_FAILED = -1;
	/** 1, 创建服务连接中 */
	public static int STATE_STARTING = 1;
	/** 2, 服务连接成功 */
	public static int STATE_CONNECTED = 2;
	
	protected int state = STATE_NONE;
	protected int bindCount = 0;
	
	protected WifiHelper deviceHelper;
	protected Vibrator vibrator;
	protected Ringtone ringtone;
	protected DownEngine downEngine;
	protected DefaultDbHelper sessionManager;
	protected boolean lowMemoryRestored;
	protected int retryCount = 0;
	
	private BroadcastReceiver receiver;
	private ServiceConnection serviceConnection;
	private boolean finishing;
	protected boolean offline, exitingApp;
	private long lastSyncTime = 0;
	
	protected String deviceKey, phoneNumber, imei, simSerial, subscriberId, androidId, serialNo;
	protected PowerManager.WakeLock wakeLock = null;
	
	// abstract methods
	public abstract DbConfigStore getDatabase();
	public abstract DataService getUserSession();
	public abstract int initializeData();
	public abstract MessageSync getPreferences();
	public abstract String getAppName();
	public abstract String getAppCode();
	public abstract boolean isDebugMode();
	public abstract String getServerName();
	public abstract BaseDbUpdate getDataSync();
	public abstract SchemaOpenHelper getDatabaseHelper();
	public abstract MessageSender getMessageSender();
	
	public abstract void onInitData(String result);
	
	@Override
	public void onCreate() {
		Log.d(getAppCode(), "BaseGlobal onCreate:");
		FileUtils.checkFilePath(getCachePath());
		lowMemoryRestored = false;
		AppTimer.setAlarmReceiverApp(getAppCode());
		super.onCreate();
	}

	@Override
	public void onLowMemory() {
		Log.d(getAppCode(), "BaseGlobal onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		Log.d(getAppCode(), "BaseGlobal onTerminate");
		release();
		super.onTerminate();
	}
	
	public LuaState getLuaState() {
		if (luaState == null) {
			luaState = LuaStateFactory.newLuaState();
			luaState.openLibs();
			luaState.openMath();
		}
		return luaState;
	}

	public void closeLuaState() {
		if (luaState != null) {
			luaState.close();
			luaState = null;
		}
	}
	
	protected LuaState luaState;
	
	public String evalLua(String script) {
		if (script.contains("function getResult()")) {
			getLuaState().LdoString(script);
			getLuaState().getField(LuaState.LUA_GLOBALSINDEX, "getResult");
			getLuaState().call(0, 1);
			getLuaState().setField(LuaState.LUA_GLOBALSINDEX, "result");
		} else {
			getLuaState().LdoString("result = ( " + script + " )");
		}
		LuaObject luaObj = getLuaState().getLuaObject("result");
		String result = "";
		if (luaObj != null) {
			result = luaObj.getString();
			if (result == null)
				result = luaObj.toString();
		}
		return result;
	}
	
	public ActionParser getPluginManager() {
		if (pluginManager == null) {
			pluginManager = new ActionParser(this, true);
			pluginManager.setResolver(new ActionParser.ValueResolver() {
				@Override
				public String resolve(String key) {
					return resolveAtValue(key);
				}
			});
			onPluginManagerCreated(pluginManager);
		}
		return pluginManager;
	}
	
	/** 以@开头的值按变量名解析 */
	protected String resolveAtValue(String key) {
		if (key.startsWith("@")) {
			key = resolveVariable(key.substring(1));
		}
		return key;
	}

	protected ActionParser pluginManager;
	
	public String resolveVariable(String key) {
		String result = "";
		if ("UserCode".equals(key)) {
			result = getUserSession().getUserCode();
		} else if ("UserName".equals(key)) {
			result = getUserSession().getUserName();
		} else if ("UserID".equals(key)) {
			result = getUserSession().getUserId();
		} else if ("DeviceID".equals(key)) {
			result = deviceKey;
		} else if ("SvrTime".equals(key)) {
			result = "" + DisplayUtils.serverTimeMillis();
		} else if ("TenantID".equals(key)) {
			result = DisplayUtils.tenantId;
		} else if ("AppCode".equals(key)) {
			result = getAppCode();
		} else if ("CachePath".equals(key)) {
			result = getCachePath();
		}
		return result;
	}
	
	protected void onPluginManagerCreated(ActionParser mgr) {
	}
	
	public boolean isSdCardMounted() {
		String sdStatus = Environment.getExternalStorageState();
		return sdStatus.equals(Environment.MEDIA_MOUNTED);
	}
	
	public String getCachePath() {
		String result = "";
		if (isSdCardMounted()) {
			result = Environment.getExternalStorageDirectory() + "/RaldeRel/";
		} else {
			result = getUserSession().getLocalPath();
		}
		return result;
	}

	public String getSheetDocPath() {
		return DisplayUtils.tenantId + "/SheetDoc";
	}

	public boolean onKeyDown(int keyCode, KeyEvent evt) {
		return false;
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent evt) {
		return false;
	}

	public boolean onActivityKeyDown(Activity activity, final int keyCode, final KeyEvent evt) {
		return onKeyDown(keyCode, evt);
	}
	
	public boolean onActivityKeyUp(Activity activity, final int keyCode, final KeyEvent evt) {
		return onKeyUp(keyCode, evt);
	}
	
	public boolean onDialogKeyDown(Dialog dialog, final int keyCode, final KeyEvent evt) {
		return onKeyDown(keyCode, evt);
	}
	
	public boolean onDialogKeyUp(Dialog dialog, final int keyCode, final KeyEvent evt) {
		return onKeyUp(keyCode, evt);
	}
	
	public double getScreenDiagonal(Activity ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int disWidth = dm.widthPixels / dm.densityDpi;
		int disHeight = dm.heightPixels / dm.densityDpi;
		double size = Math.sqrt((disHeight * disHeight + disWidth * disWidth));
		return size;
	}

	public int[] getScreenSize(Activity ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public void setFinishing(boolean finishing) {
		this.finishing = finishing;
	}
	
	public void onActivityStart(Activity activity, String title) {
	}

	public int getScreenLayoutSize() {
		int screenSizeFlag = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSizeFlag;
	}

	public String getThemeName() {
		String theme = "";
		try {
			int id = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).applicationInfo.theme;
			if (id == 0) {
				theme = "";
			} else {
				theme = getResources().getResourceName(id);
			}
		} catch (Exception err) {
		}
		return theme;
	}

	public String getIconName() {
		String result = "";
		String sIcon = "";
		try {
			int id = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).applicationInfo.icon;
			if (id == 0) {
				result = "";
			} else {
				sIcon = getResources().getResourceName(id);
				result = sIcon;
				if (!StringUtils.isNullOrEmpty(sIcon) && sIcon.contains("/")) {
					result = sIcon.split("/")[1];
				}
			}
		} catch (Exception err) {
			result = "";
		}
		return result;
	}

	public void applyThemeFromConfig() {
		if (!StringUtils.isNullOrEmpty(DisplayUtils.language)) {
			if (DisplayUtils.language.contains(".")) {
				applyThemeByName(DisplayUtils.language);
			} else {
				String theme = getThemeName();
				if (!StringUtils.isNullOrEmpty(theme)) {
					try {
						String s = theme.split("/")[1];
						String[] texts = s.split("_");
						String styleName = texts[0] + "_" + DisplayUtils.language;
						applyThemeByName(styleName);
					} catch(Exception err) {
						err.printStackTrace();
					}
				}
			}
		}
	}
	
	public void applyThemeFromActivity(Activity activity) {
		if (!StringUtils.isNullOrEmpty(DisplayUtils.language)) {
			if (DisplayUtils.language.contains(".")) {
				applyStyle(activity, DisplayUtils.language);
			} else {
				String theme = getActivityTheme(activity);
				if (!StringUtils.isNullOrEmpty(theme)) {
					try {
						String s = theme.split("/")[1];
						String[] texts = s.split("_");
						String styleName = texts[0] + "_" + DisplayUtils.language;
						int id = getResources().getIdentifier(styleName, "style", getPackageName());
						if (id != 0) {
							activity.setTheme(id);
						}
					} catch(Exception err) {
						err.printStackTrace();
					}
				}
			}
		}
	}
	
	public void applyThemeByName(String name) {
		if (!StringUtils.isNullOrEmpty(name)) {
			try {
				int id = getResources().getIdentifier(name, "style", getPackageName());
				if (id != 0) {
					this.setTheme(id);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}
	
	public void applyStyle(Activity activity, String name) {
		if (!StringUtils.isNullOrEmpty(name)) {
			try {
				int id = getResources().getIdentifier(name, "style", getPackageName());
				if (id != 0) {
					activity.setTheme(id);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
	}

	public String getActivityTheme(Activity activity) {
		String theme = "";
		try {
			int id = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).theme;
			if (id == 0) {
				// we took the default theme
				theme = "";
			} else {
				theme = getResources().getResourceName(id);
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
		return theme;
	}
	
	public int getVersionCode() {
		int number = 0;
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			number = pkgInfo.versionCode;
		} catch (PackageManager.NameNotFoundException err) {
			err.printStackTrace();
		}
		return number;
	}
	
	public void loadDeviceInfo(Context ctx) {
		try {
			Class<?> classType = Class.forName("android.os.SystemProperties");
			Method get = classType.getMethod("get", String.class, String.class);
			serialNo = (String) get.invoke(classType, "ro.serialno", "unknown");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			phoneNumber = tm.getLine1Number();
			simSerial = tm.getSimSerialNumber();
			subscriberId = tm.getSubscriberId();
			androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			
			deviceKey = imei;
			if (StringUtils.isNullOrEmpty(deviceKey) || (deviceKey.replace("0", "").length() < 2)) {
				if (!StringUtils.isNullOrEmpty(androidId)) {
					deviceKey = androidId;
				} else if (!StringUtils.isNullOrEmpty(serialNo) && !"unknown".equals(serialNo)) {
					deviceKey = serialNo;
				}
			}
			deviceKey += "_and";
		} catch (Exception err) {
			Log.d(getAppCode(), "DeviceInfo " + err.getMessage());
		}
	}
	
	public String getSubscriberId() {
		return subscriberId;
	}
	
	private void logDebug(String msg) {
		if (DisplayUtils.flag3) {
			MessageDialogs.showLongToast(this, msg);
		}
	}
	
	public String getScreenSizeName(int size) {
		String result = "UNDEFINED";
		switch (size) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				result = "SMALL";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				result = "NORMAL";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				result = "LARGE";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				result = "XLARGE";
				break;
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				result = "UNDEFINED";
				break;
		}
		return result;
	}
	
	public void requestExit() {
		deleteLocalFile(getCachePath() + getAppCode() + "_Setting.cfg");
		setOffline(false);
		if (!exitingApp) {
			exitProcess();
		} else {
			Log.d(getAppCode(), "APP_MSG_EXITAPP");
			getMessageSender().sendMessage(6, 0, "");
		}
	}
	
	protected int checkPluginInstall(Context ctx, ResultItem item, String tag) {
		int result = 0;
		if (StringUtils.isNullOrEmpty(item.getPartOne())) {
			result = 0;
		} else {
			boolean ok = "1".equals(getDatabase().getMemoryCache(tag));
			int verCode = -1;
			if (!ok) {
				try {
					if ("*".equals(item.getPartOne())) {
						verCode = item.getIndex();
						ok = true;
					} else {
						PackageInfo pkgInfo = getPackageManager().getPackageInfo(item.getPartOne(),0);
						if (pkgInfo != null) {
							item.setOffset(pkgInfo.versionCode);
							verCode = pkgInfo.versionCode;
							ok = true;
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					ok = false;
				}
				if (ok) {
					getDatabase().setMemoryCache(tag, "1");
					if (item.getIndex() > 0 && item.getIndex() > verCode) {
						if (StringUtils.isNullOrEmpty(item.getPartFour())) {
							Dialog diag = MessageDialogs.createAlertDialogNoTitle(ctx, "未配置下载路径，不能下载插件[" + item.getKey() + "]！");
							diag.show();
							return 0;
						}
						String fileName = item.getPartFour();
						String url = getDatabase().getFileStem(fileName);
						if (!fileName.startsWith("http") && !fileName.startsWith("ftp")) {
							fileName = getUserSession().getServerUrl() + fileName;
						}
						ApkUpdater updater = new ApkUpdater(ctx);
						updater.update(url, fileName, "新版本" + item.getIndex(), "插件["
								+ item.getKey() + "]有更新，是否下载？", "提示", "插件["
								+ item.getKey() + "]是否现在更新？");
						return 1;
					}
				}
			}
			if (!ok) {
				if (StringUtils.isNullOrEmpty(item.getPartFour())) {
					Dialog diag = MessageDialogs.createAlertDialogNoTitle(ctx, "未配置下载路径，不能下载插件[" + item.getKey() + "]！");
					diag.show();
					result = 0;
				} else {
					String fileName = item.getPartFour();
					String url = getDatabase().getFileStem(fileName);
					if (!fileName.startsWith("http") && !fileName.startsWith("ftp")) {
						fileName = getUserSession().getServerUrl() + fileName;
					}
					
					ApkUpdater updater = new ApkUpdater(ctx);
					updater.update(url, fileName, "提示", "您还没有安装[" + item.getKey() + "]插件，是否下载？", "提示", "您还没有安装[" + item.getKey() + "]插件，是否现在安装？");
					result = 1;
				}
			} else {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * Opens a local file in a viewer for its type, through the app's FileProvider. A file that no
	 * viewer takes says so, as openFile does.
	 */
	public void viewFile(Activity ctx, String fileName, String type) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".files", new File(fileName)), type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			MessageDialogs.showLongToast(ctx, "查看文档失败！\n" + e.getMessage());
		}
	}

	public int openFile(Activity ctx, String fileType, String fileName) {
		int result = -1;
		if (!StringUtils.isNullOrEmpty(fileName) && !StringUtils.isNullOrEmpty(fileType)) {
			String ext = fileType.toLowerCase(Locale.getDefault());
			if ("jpg".equals(ext)) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("FileName", fileName);
				intent.putExtras(bundle);
				intent.setClass(ctx, BrowsePictureActivity.class);
				ctx.startActivity(intent);
				result = 2;
			} else {
				ResultItem item = findResultItem("OpenFileMode", ext);
				if (item != null && !StringUtils.isNullOrEmpty(item.getPartOne())) {
					item.setPartFour(item.getValue());
					String tag = "plugin-" + ext;
					
					result = checkPluginInstall(ctx, item, tag);
					if (result == 2) {
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(item.getPartOne(), item.getPartTwo()));
						intent.setAction(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						// getKey() holds the MIME type for file-open entries
						intent.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".files", new File(fileName)), item.getKey());
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						try {
							ctx.startActivityForResult(intent, -1);
						} catch (Exception e) {
							e.printStackTrace();
							getDatabase().setMemoryCache(tag, "0");
							MessageDialogs.showLongToast(ctx, "查看文档失败！\n" + e.getMessage());
						}
						result = 2;
					}
				} else {
					result = 0;
				}
			}
		}
		return result;
	}

	public int openPlugin(Activity ctx, String label, String code, TabHost.TabSpec tabSpec, ResultItem.Callback callback) {
		int result = 0;
		ResultItem item = findResultItem(label, code);
		if (item != null && !StringUtils.isNullOrEmpty(item.getPartOne())) {
			if (callback != null) {
				callback.onResult(item);
			}
			String tag = "appplugin-" + label + "-" + code;
			
			result = checkPluginInstall(ctx, item, tag);
			if (result == 2) {
				Intent intent = new Intent();
				if ("*".equals(item.getPartOne())) {
					intent.setComponent(new ComponentName(this, item.getPartTwo()));
				} else if (!StringUtils.isNullOrEmpty(item.getPartTwo())) {
					intent.setComponent(new ComponentName(item.getPartOne(), item.getPartTwo()));
				}
				
				if (!StringUtils.isNullOrEmpty(item.getPartThree())) {
					intent.setAction(item.getPartThree());
				} else {
					intent.setAction(Intent.ACTION_VIEW);
				}
				
				if (!StringUtils.isNullOrEmpty(item.getValue())) {
					String name = "";
					String obj = "";
					try {
						Bundle bundle = new Bundle();
						JSONObject json = new JSONObject(item.getValue());
						JSONArray names = json.names();
						if (names != null) {
							for (int i=0; i<names.length(); i++) {
								name = names.optString(i);
								obj = json.optString(name);
								if (obj.startsWith("@")) {
									obj = resolveVariable(obj.substring(1));
									bundle.putString(name, obj);
								} else if (obj.contains("\"@")) {
									obj = getPluginManager().evalString(null, obj);
									bundle.putString(name, obj);
								} else {  // normal
									bundle.putString(name, obj);
								}
								logDebug(name + "=" + obj);
							}
						}
						intent.putExtras(bundle);
					} catch (Exception e) {
						Log.e(getAppCode(), e.getMessage());
						MessageDialogs.showLongToast(ctx, "解析参数失败![" + name + ":" + obj + "]\n" + e.getMessage());
					}
				}
				
				try {
					if (tabSpec != null) {
						intent.putExtra("CustomTitle", false);
						tabSpec.setContent(intent);
					} else {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						
						intent.putExtra("CustomTitle", true);
						intent.putExtra("Title", item.getKey());
						ctx.startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
					getDatabase().setMemoryCache(tag, "0");
					MessageDialogs.showLongToast(ctx, "打开插件[" + item.getKey() + "]失败！\n" + e.getMessage());
				}
				
				result = 2;
			}
		}
		return result;
	}
	
	public int openPluginNoTab(Activity ctx, String label, String code) {
		return openPlugin(ctx, label, code, null, null);
	}
	
	protected ResultItem findResultItem(String label, String code) {
		ResultItem item = null;
		if (!TextUtils.isEmpty(code) && !"-1".equals(code)) {
			Cursor cur = getDatabase().queryTenantBasic(label, code, "1");
			if (cur.moveToFirst()) {
				item = new ResultItem(cur.getString(cur.getColumnIndex("Name"))
							, cur.getString(cur.getColumnIndex("Reserved2"))
							, cur.getString(cur.getColumnIndex("Reserved1"))
							, cur.getInt(cur.getColumnIndex("Ord"))
						);
				item.setLabel(label);
				item.setNote(code);
				item.setLevel(cur.getInt(cur.getColumnIndex("PropCount")));
			}
			cur.close();
		}
		return item;
	}
	
	public void onSettingsLoaded(String tagText) {
	}
	
	public NfcHelper getNfcManager() {
		if (nfcManager == null) {
			nfcManager = new NfcHelper(this);
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String tagText = getNfcManager().readTagText(intent, context);
					onSettingsLoaded(tagText);
				}
			};
			try {
				IntentFilter filter = new IntentFilter();
				filter.addAction("com.ralderel.action.nfcreceiver");
				filter.setPriority(1000);
				registerReceiver(receiver, filter);
				this.receiver = receiver;
			} catch (Exception e) {
				Log.i(getAppCode(), "register error:" + e.getMessage());
				e.printStackTrace();
			}
		}
		return nfcManager;
	}
	
	public String getStringResource(String name, String def) {
		if (!StringUtils.isNullOrEmpty(name)) {
			try {
				int id = getResources().getIdentifier(name, "string", getPackageName());
				if (id != 0) {
					def = getResources().getString(id);
				}
			} catch (Exception err) {
				err.printStackTrace();
			}
		}
		return def;
	}

	public WifiHelper getDeviceHelper() {
		if (deviceHelper == null) {
			deviceHelper = new WifiHelper(this);
		}
		return deviceHelper;
	}
	
	public void setOffline(boolean ok) {
		offline = ok;
	}
	
	public void confirmExit(Activity ctx, int position) {
		String title = "";
		if (getDataSync().hasUnsyncedChanges()) {
			title = "有修改的数据未同步,";
		}
		
		final AlertDialog diag;
		if (ctx == null) {
			diag = null;
			Log.d(getAppCode(), title + " Error ctx = null");
			requestExit();
		} else {
			diag = new AlertDialog.Builder(ctx)
			.setTitle("选择")
			.setMessage(title + "确认要退出吗?")
			.setIcon(DisplayUtils.getDefaultIcon(ctx))
			.setPositiveButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					requestExit();
					dialog.dismiss();
				}
			})
			.setNegativeButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create();// 创建
			
			diag.setCanceledOnTouchOutside(false);
			diag.show();// 显示
		}
	}

	public void loadUserConfig() {
		DbConfigStore dbStore = getDatabase();
		DataService ds = getUserSession();
		String value = dbStore.getCachedConfig("usercode");
		if (!StringUtils.isNullOrEmpty(value)) {
			ds.setUserCode(value);
			value = dbStore.getCachedConfig("username");
			ds.setUserName(value);
		}
		
		value = dbStore.getCachedConfig("PlatformName");
		if (!StringUtils.isNullOrEmpty(value) && value.length() > 1) {
			ds.setPlatformUrls(dbStore.getCachedConfig("PlatformUrl"), dbStore.getCachedConfig("PlatformUrl2"));
		}
		
		value = dbStore.getCachedConfig("tenantaddr");
		if (!StringUtils.isNullOrEmpty(value)) {
			DisplayUtils.tenantId = dbStore.getValueOrDefault("tenantid", "0");
			DisplayUtils.channel = dbStore.getValueOrDefault("tenantname", "");
			ds.setTenantAddress(value, dbStore.getCachedConfig("tenantaddr2"));
		}
	}
	
	public void initConfig() {
		Log.d(getAppCode(), "initLoadConfig");
		loadUserConfig();
		
		Resources res = getResources();
		String tp = res.getString(ResourceIds.String.app_device_type);
		DisplayUtils.flag4 = "tablet".equals(tp);
		DisplayUtils.flag5 = false;
		
		DisplayUtils.scale = res.getDimensionPixelSize(ResourceIds.Dimen.pub_textSize_m);
		
		MessageDialogs.title = res.getString(res.getIdentifier("app_name", "string", getPackageName()));
		
		String logoUrl = getDatabase().getGlobalValue("Logo/Icon", "FileURL", "");
		if (!TextUtils.isEmpty(logoUrl)) {
			if ("RaldeRel".equalsIgnoreCase(logoUrl)) {
				DisplayUtils.setCustomIconPath("");
				DisplayUtils.iconType = 1;
			} else if ("None".equalsIgnoreCase(logoUrl)) {
				DisplayUtils.setCustomIconPath("");
				DisplayUtils.iconType = 2;
			} else if ("About".equalsIgnoreCase(logoUrl)) {
				DisplayUtils.setCustomIconPath("");
				DisplayUtils.iconType = 0;
			} else {
				logoUrl = getDatabase().getFileName(logoUrl);
				DisplayUtils.setCustomIconPath(getUserSession().getLocalPath() + logoUrl);
			}
		}
	}
	
	public void disconnectService() {
		if (state == STATE_CONNECTED && serviceConnection != null) {
			try {
				if (service != null)
					service.unRegisterCallBack(callback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			unbindService(serviceConnection);
		}
		state = STATE_NONE;
		bindCount = 0;
	}
	
	public void deleteLocalFile(String settingpath) {
		String openSetting = getDatabase().getGlobalValue("Phone/Backup", "Setting", "false");
		if ("true".equals(openSetting)) {
			getDataSync().exportSettingsToFile();
		} else {
			File file = new File(settingpath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	public String getDeviceKey() {
		return deviceKey;
	}
	
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	public String getImei() {
		return imei;
	}
	
	public void setExitingApp(boolean closing) {
		this.exitingApp = closing;
		if (exitingApp) {
			retryCount = 5;
			int count = getPreferences().countUnread(getUserSession().getUserCode());
			getMessageSender().updateUnreadCount(count, true);
		}
	}
	
	public void checkLowMemoryRestore() {
		if (!lowMemoryRestored) {
			lowMemoryRestored = true; // avoid twice call of restore method
			String flag = getDatabase().getGlobalValue("Phone/LowMemory", "Restore", "true");
			if ("true".equals(flag)) {
				initConfig();
			}
		}
	}
	
	public void updateSyncTime() {
		lastSyncTime = DisplayUtils.currentTickCount();
	}
	
	public void exitProcess() {
		Log.d(getAppCode(), "exitApp");
		release();
		ActivityStack.getInstance().finishAll();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	public void release() {
		closeLuaState();
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
		
		if (downEngine != null) {
			downEngine.stopPolling();
			downEngine = null;
		}
		if (sessionManager != null) {
			sessionManager.close();
			sessionManager = null;
		}
		if (ringtone != null) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
			ringtone = null;
		}
		disconnectService();
		getDatabaseHelper().close();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (nfcManager != null) {
			nfcManager.reset();
			nfcManager = null;
		}
		if (deviceHelper != null) {
			deviceHelper.stop();
			deviceHelper = null;
		}
		if (pluginManager != null) {
			pluginManager.release();
			pluginManager = null;
		}
		Log.d(getAppCode(), "onAppClose End");
	}
	
	public void tickKeepAlive() {
		if (getUserSession().isOnline()) {
			getPreferences().requestMessageSync(false);
		} else if (retryCount > 0) {
			--retryCount;
			if (retryCount < 3) {
				new Thread() {
					@Override
					public void run() {
						initializeData();
					}
				}.start();
			}
		}
	}
	
	public void syncData(Activity activity) {
		getDataSync().onActivityFinishing(activity);
	}
	
	public void copyDatabase(String dbName) throws IOException {
		if (StringUtils.isNullOrEmpty(dbName)) {
			dbName = getAppCode().toLowerCase(Locale.getDefault()) + ".db";
		}
		String path = getFilesDir().getParentFile().getAbsoluteFile() + "/databases/" + dbName;
		FileUtils.copyFile(path, getCachePath() + dbName);
	}
	
	public DownEngine getCacheHelper() {
		if (downEngine == null) {
			downEngine = new DownEngine(this);
		}
		return downEngine;
	}
	
	public DefaultDbHelper getSessionManager() {
		if (sessionManager == null) {
			sessionManager = new DefaultDbHelper(this);
		}
		return sessionManager;
	}
	
}
