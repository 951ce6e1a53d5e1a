/*
 * Shows one hospital's home page: a banner, fixed shortcut buttons and a grid of menu entries,
 * partly built in and partly defined by rows synced from the server. On start, onInitData builds
 * the built-in entries, sends an incremental sync request as call 20 and draws the menu from
 * cached rows at once. DataLoader results come back through resultCallback, which stores the
 * synced tables and hands each result to uiHandler under its call id. uiHandler then reloads the
 * menu (message 5), drives the push and polling of new messages (180, 183, 11, 12), posts
 * notifications (181) and refreshes the unread badge (182). The broadcast receiver and the
 * message-center handler are registered in onResume and removed in onPause and onDestroy, so those
 * calls must stay paired.
 */
package com.ralderel.pit;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.helper.TextDrawableUtils;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.core.entity.HndMsgData;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.webservice.HttpPostBase;
import com.ralderel.core.webservice.WebCallResult;
import com.ralderel.data.LocalDataSync;
import com.ralderel.data.MsgDataUpdater;
import com.ralderel.dp.broadcast.BroadcastMessageReceiver;
import com.ralderel.dp.error.AppException;
import com.ralderel.media.LogUtils;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.FileHelper;
import com.ralderel.media2.NotificationHelper;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.MsgItem;
import com.ralderel.model.TitleBar;
import com.ralderel.pit.bbs.BBSListActivity;
import com.ralderel.pit.find.DeptListActivity;
import com.ralderel.pit.find.DoctorListActivity;
import com.ralderel.pit.hospital.HospInfoActivity;
import com.ralderel.pit.knowledge.LibMainActivity;
import com.ralderel.pit.mine.PersonActivity;
import com.ralderel.pit.mine.UserAccountListActivity;
import com.ralderel.pit.mine.UserCenterActivity;
import com.ralderel.pit.msg.MsgDetailActivity;
import com.ralderel.pit.msg.MsgListActivity;
import com.ralderel.pit.price.PriceListActivity;
import com.ralderel.pit.schedule.ScheduleMainActivity;
import com.ralderel.pit.setting.PITHtmlPluginActivity;
import com.ralderel.pit.setting.SettingActivity;
import com.ralderel.pit.sheet.DocSheetListActivity;
import com.ralderel.pit.smart.SmartMainActivity;
import com.ralderel.pit.smart.SmartSymptomExistActivity;
import com.ralderel.pit.tj.PkgCategoryListActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.CompositeScrollView;
import com.ralderel.view.ReflectedImageView;
import com.ralderel.dp.view.SlideGridView;
import com.ralderel.view.banner.BannerView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单个组织的主页面
 */

public class HospMainActivity extends BaseActivity {
	/**
	 * True until showUnreadCount first finds unread messages; after that the page never opens the
	 * message list by itself again during this activity's life.
	 */
	private boolean unreadChecked = true;
	/**
	 * Group 2 is a placeholder: an '@' and the run of characters after it, up to a delimiter such
	 * as ';', ',', space, '&', a bracket, an operator or a quote. Group 1 requires a non-word
	 * character or the start of the text before it, so an '@' inside a word is not taken.
	 */
	protected Pattern placeholderPattern = Pattern.compile("([\\W]+|^)(@[^;, &()+\\-*/|!<>=\"'\r]+)");
	private AlertDialog pwdDialog;
	private EditText pwdInput;
	private Button loginButton;
	private GridView menuGrid;
	private TextView emptyView;
	private BannerView bannerView;
	/**
	 * The same list object is handed to MenuAdapter, so loadMenuItems clears and refills it and
	 * never replaces it.
	 */
	private List<Map<String, Object>> menuItems;
	/**
	 * Keyed by menu code; holds the built-in entries and, once synced, codes from the server that
	 * have no plugin properties, which is how the Booking button learns it is enabled.
	 */
	private Map<String, Map<String, Object>> menuMap;
	private LocalDataSync dataStore;
	private MsgDataUpdater msgStore;
	private NotificationHelper notifyHelper;
	private DataLoader requestManager;
	private BroadcastMessageReceiver qaReceiver;
	/**
	 * Category under which the menu rows are queried and plugins and HTML pages are opened.
	 */
	private String menuCategory = "MenuPIT/Phone";
	/**
	 * Decoded in onInitListeners as the banner's default image and recycled in onDestroy.
	 */
	private Bitmap homeBitmap;
	/**
	 * Message from the last sync reply with no data; shown in place of the default text when the
	 * menu comes out empty.
	 */
	private String hospMsg;
	/**
	 * 菜单项的监听
	 */
	private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
		// Entries with PropType above 0 come from the server and go to openMenuItem; the rest
		// carry a prepared Intent.
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
								long arg3) {
			Map<String, Object> val = menuItems.get(arg2);
			int propTy = 0;
			if (val.containsKey("PropType")) {
				propTy = (Integer) val.get("PropType");
			}
			if (propTy > 0) {
				openMenuItem((String) val.get("tag"), val);
			}
			else {
				final Object ent = val.get("intent");
				Object obj = val.get("tag");
				if (ent != null) {
					// These three entries need a signed-in user; the Intent starts only from the
					// login callback, and only after the password prompt when password protection
					// is set to "1".
					if ("MyInfo".equals(obj) || "Rating".equals(obj) || "Asker".equals(obj)) {
						DataSyncManager.getInstance(appGlobal).ensureLoggedIn(HospMainActivity.this,
								new DataSyncManager.LoginCallback() {
									@Override
									public void onLoggedIn() {
										final String infoPwd = settings.getCachedConfig("user_protectpwd");
										if ("1".equals(infoPwd)) {
											//有密码保护，则先获得密码
											startWithPasswordCheck((Intent) ent);
										} else {
											startActivity((Intent) ent);
										}
									}
								});
					} else if ("SmartDiag".equals(obj)) {
						//自助问诊按钮
						Intent intent=null;
						// With no cached codes the entry's own SmartMainActivity Intent is used;
						// otherwise the user goes to SmartSymptomExistActivity.
						if (appGlobal.getCodeCache().isEmpty()) {
							intent=(Intent) ent;
						}
						else {
							intent=new Intent(HospMainActivity.this,SmartSymptomExistActivity.class);
						}
						startActivity(intent);
					} else {
						startActivity((Intent) ent);
					}
				// Runs only for entries that carry an Intent.
				overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
				}
			}
		}

	};
	/**
	 * Every background result and push event is funneled here by message id, so UI work happens on
	 * the handler's thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops any message that arrives after the activity started finishing.
			if (isFinishing()) {
				return;
			}
			// Leaves for SmartPitMainActivity, clearing activities above it, then calls
			// appGlobal.release().
			if (msg.what == 6) {
				finish();
				Intent intent = new Intent(HospMainActivity.this, SmartPitMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				appGlobal.release();
			} else if (msg.what == 2) {
				// A failed request: the progress is closed and the exception's text, if any,
				// replaces the default error message.
				appGlobal.setFinishing(false);
				hideProgress();
				String s = getString(R.string.main_msg_error_update);
				if (msg.obj != null) {
					s = ((AppException) msg.obj).getMessage();
				}

				MessageDialogs.showToast(HospMainActivity.this, s);
			} else if (msg.what == 1) {
				// The text of a service call from openMenuItem; arg1 is 1 on HTTP 200, but both
				// cases are shown the same way.
				MessageDialogs.showMessage(HospMainActivity.this, msg.obj + "");
			} else if (msg.what == 5) {
				// 下载完成
				appGlobal.setFinishing(false);
				// A sync or download has finished, so the menu and banner are rebuilt from the
				// stored data.
				reloadMenu();
				hideProgress();
			} else if (msg.what == 8) {
				if (msg.obj != null) {
					HndMsgData evt = (HndMsgData) msg.obj;
					// Only the event about the home-page pictures triggers a menu reload.
					if ("Down/Picture/HomePage".equals(evt.msg)) {
						uiHandler.sendEmptyMessage(5);
					}
				}
			} else if (msg.what == 180) {
				//显示当前账户的消息数量
				String u = "";
				// Not signed in, the push service is started with an empty user code; the
				// MsgSwitch setting counts as on when unset.
				if (appGlobal.isLoggedIn()) {
					u = appGlobal.getUserCode();
				}
				if ("1".equals(settings.getValueOrDefault("MsgSwitch", "1"))) {
					appGlobal.getPushService().start2(u);
				}
			} else if (msg.what == 183) {
				if ("1".equals(settings.getValueOrDefault("MsgSwitch", "1"))) {
					requestNewMessages();
				}
			} else if (msg.what == 12) {
				if (msg.obj != null) {
					requestNewMessages();
				}
			} else if (msg.what == 11) {
				//显示连接的运行状况
				if (msg.obj != null) {
					HndMsgData evt = (HndMsgData) msg.obj;
					// A connection report lights the badge; an event value of "1" means new
					// messages are waiting, anything else just restarts push for the current
					// account.
					setUnreadHighlight(true);
					if("1".equals(evt.msg)) {
						//有新消息则获取新消息
						requestNewMessages();
					}
					else {//刷新消息数量
						uiHandler.sendEmptyMessage(180);
					}

				}

			} else if (msg.what == 13) {
				setUnreadHighlight(false);
			} else if (msg.what == 181) {
				if (msg.obj != null) {
					// The reply to requestNewMessages; errors for this id are not passed on by
					// errorCallback.
					TransDataResult ret = (TransDataResult)msg.obj;
					notifyNewMessages(ret);
				}
			} else if (msg.what == 182) {
				showUnreadCount();
			}
			else if (msg.what == 20) {
				// Reply to the sync sent by loadHospInfo; by now resultCallback has stored the
				// tables when the result code was 1.
				appGlobal.setFinishing(true);
				if(msg.obj!=null) {
					TransDataResult ret = (TransDataResult) msg.obj;
					if (ret != null) {
						// A non-zero code passes the synced Config rows on with the home-page
						// picture key; code 0 keeps the server's message and reloads the menu from
						// what is already stored.
						if (ret.getRet() != 0) {
							dataStore.onTenantConfigChanged(ret.getRows("Config"), "Down/Picture/HomePage");
						}  else {
							hospMsg = ret.getMsg();
							// nothing to download: the menu shows what is here, or the failure
							uiHandler.sendEmptyMessage(5);
						}
					}
				}
			}
			else if (msg.what == 184) {
				// Runs the whole sync again.
				loadHospInfo();
			}

		}

	};
	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (arg0 == loginButton) {
				// The login button opens the account list after sign-in, the inherited back button
				// asks about leaving, and the ok button switches to the smart monitoring side.
				openAccountList();
			} else if (arg0 == backButton) {
				openLogin();
			}
			else if(arg0==okButton) {
				switchToSmartMain();
			}

		}

	};
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

		@Override
		public void onError(int msgId, Exception exp) {
			AppLog.logException(exp);
			// Background polling of new messages (181) fails silently; every other failure is
			// shown as a toast through message 2.
			if(msgId!=181) {
				uiHandler.obtainMessage(2, new AppException(exp)).sendToTarget();
			}

		}

	};
	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {

		@Override
		public void onResult(int msgId, TransDataResult ret) {
			// Tables are saved only for call 20 with result code 1; every result, even null, is
			// still handed to uiHandler under its own call id.
			if (ret != null) {
				if (ret.getRet() == 1) {
					// 响应数据
					if (msgId == 20) {
						saveHospData(ret);
					}
				}
			}

			uiHandler.obtainMessage(msgId, ret).sendToTarget();

		}
	};

	/**
	 * The EditText and the dialog are made on the first call and reused; the input is cleared
	 * before each show. The entered text is compared with the stored user_infopwd value, and the
	 * dialog is cancelled after either outcome.
	 */
	private void startWithPasswordCheck(final Intent ent) {
		if (pwdInput == null) {
			pwdInput = new EditText(HospMainActivity.this);
		} 
		pwdInput.setText("");
		if (pwdDialog == null) {
			pwdDialog = new AlertDialog.Builder(HospMainActivity.this)
					.setIcon(ThemeHelper.getDefaultIcon(this))
					.setTitle(getString(R.string.main_dialog_input_pwd))
					.setPositiveButton(getString(R.string.dialog_btn_positive), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							final String val = settings.getCachedConfig("user_infopwd");
							if (!val.equals(pwdInput.getText().toString())) {
								MessageDialogs.showAlert(HospMainActivity.this,
										getString(R.string.main_dialog_pwd_error));
							} else {
								// 开始启动界面
								startActivity(ent);
							}
							dialog.cancel();
						}
					}).setNegativeButton(getString(R.string.dialog_btn_negative), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.cancel();
						}
					}).create();
			pwdDialog.setView(pwdInput);
		}

		pwdDialog.show();
	}

	/**
	 * The badge TextView is kept as the tag of the title bar's TXT_BAG view; red marks activity,
	 * gray is the idle state.
	 */
	private void setUnreadHighlight(boolean highlight) {
		TextView pwdTxt = (TextView)titleBar.getView("TXT_BAG").getTag();
		if(highlight) {
			pwdTxt.setTextColor(0xFFFF0000);
		}
		else {
			pwdTxt.setTextColor(0xFF888888);
		}
	}

	/**
	 * 保存医院的信息
	 */
	private void saveHospData(TransDataResult ret) {
		// Stores each table of the sync reply, passing along its LastTime attribute and, where
		// present, its EmptyData flag, so the next request only asks for newer changes.
		TransDataResult hospData = ret;
		boolean hasBasic = false;
		//基本数据表
		SheetRepository repos = dataStore.getCacheHelper();

		JSONArray cfg = hospData.getRows("Config");
		JSONArray basic = hospData.getRows("BasicInfo");
		// Notes whether config or basic-info rows arrived, which decides below whether the menu
		// must be rebuilt.
		if ((cfg != null && cfg.length() > 0) || (basic != null && basic.length() > 0)) {
			hasBasic = true;
		}

		// The department, doctor and mapping writes sit outside any try block, so an exception
		// here stops every later step, including the menu reload and loadPaymentState.
		dataStore.syncDepartments(hospData.getRows("DeptList"), hospData.getTabAttr("DeptList", "LastTime"));
		dataStore.syncDoctors(hospData.getRows("DoctorList"), hospData.getTabAttr("DoctorList", "LastTime"));
		dataStore.syncDeptMappings(hospData.getRows("MDRDeptMapping"),
				hospData.getTabAttr("MDRDeptMapping", "LastTime"),
				hospData.getTabAttrAsInt("MDRDeptMapping", "EmptyData"));
		
		dataStore.updateSyncTime("lastmsgtime", hospData.getTabAttr("MsgList", "LastTime"));
		// Each later group has its own try block, so one table failing to save is logged and does
		// not stop the rest.
		try
		{
			//保存配置信息
			dataStore.updateAppConfigRemote(cfg, hospData.getTabAttr("Config", "LastTime"), 0);
			dataStore.syncDoctorDepts(hospData.getRows("DeptDoctor"), hospData.getTabAttr("DeptDoctor", "LastTime"));
		}
		catch (Exception ex){
			AppLog.logException(ex);
		}
		
		try
		{
			//保存基础数据
			dataStore.syncCategoryDeletes(basic, DisplayUtils.tenantId, DisplayUtils.tenantId);
			dataStore.updateBasicInfoRemote(basic, hospData.getTabAttr("BasicInfo", "LastTime"), hospData.getTabAttrAsInt("BasicInfo", "EmptyData"));
		}
		catch (Exception ex){
			AppLog.logException(ex);
		}
		
		//保存动态页面定义基础数据
		try
		{
			repos.updateBasicSheet(hospData.getRows("MDSheet"), hospData.getTabAttr("MDSheet", "LastTime"), hospData.getTabAttrAsInt("MDSheet", "EmptyData"));
		}
		catch (Exception ex){
			AppLog.logException(ex);
		}
		
		try
		{
			repos.updateBasicSheetTree(hospData.getRows("MDSheetTree"), hospData.getTabAttr("MDSheetTree", "LastTime"), hospData.getTabAttrAsInt("MDSheetTree", "EmptyData"));
		}
		catch (Exception ex){
			AppLog.logException(ex);
		}
		
		try
		{
			repos.updateBasicSheetItem(hospData.getRows("MDSheetItem"), hospData.getTabAttr("MDSheetItem", "LastTime"), hospData.getTabAttrAsInt("MDSheetItem", "EmptyData"));
		}
		catch (Exception ex){
			AppLog.logException(ex);
		}
		
		try
		{
			repos.updateBasicSheetOption(hospData.getRows("MDSheetItemOption"), hospData.getTabAttr("MDSheetItemOption", "LastTime"), hospData.getTabAttrAsInt("MDSheetItemOption", "EmptyData"));
		}
		catch (Exception ex){
			AppLog.logException(ex);
		}

		try
		{
			//保存报表列定义表
			repos.updateBasicSheetReportColumn(hospData.getRows("MDSheetReportColumn"), hospData.getTabAttr("MDSheetReportColumn", "LastTime"), hospData.getTabAttrAsInt("MDSheetReportColumn", "EmptyData"));
		}
		catch (Exception ex){
			AppLog.logException(ex);
		}

		// Rebuilds the menu unless the home-page picture flag is "1" and no config or basic rows
		// arrived; in that case the later picture event (message 8) does the reload.
		if (!"1".equals(settings.getCachedConfig("Down/Picture/HomePage")) || hasBasic) {
			uiHandler.obtainMessage(5).sendToTarget();
		}
		loadPaymentState();
	}

	/**
	 * 装载主页面数据
	 */
	private void reloadMenu() {
		// Menu first, then banner, then message 180 to restart push for the current account.
		loadMenuItems();
		loadBanner();

		uiHandler.sendEmptyMessage(180);
	}

	/**
	 * 装入菜单参数
	 */
	private void loadMenuItems() {
		// For each row of the menu category: a known code keeps its built-in entry and takes the
		// row's name as title; an unknown code with PropCount above 0 becomes a plugin entry whose
		// Cmd and Params come from Reserved2 and Reserved1; any other unknown code is only stored
		// in menuMap as enabled and is not shown.
		Map<String, Object> val;
		menuItems.clear();
		Cursor mdrs = settings.queryBasicInfo(DisplayUtils.tenantId, menuCategory, "-1", "1");

		if (mdrs != null) {
			mdrs.moveToFirst();
			while (!mdrs.isAfterLast()) {
				String ns = mdrs.getString(mdrs.getColumnIndex("Code"));
				String title = mdrs.getString(mdrs.getColumnIndex("Name"));

				val = menuMap.get(ns);
				if (val != null) {
					// 非按钮显示菜单，无法响应事件，故不显示
					if (!AppTextUtils.isNullOrEmpty("" + val.get("tag"))) {
						// 如果有指定的文字
						if (!AppTextUtils.isNullOrEmpty(title)) {
							val.put("title", title);
						}
						val.put("IsEnabled", "1");
						menuItems.add(val);
					}
				} else {
					// 来自服务器的数据
					val = new HashMap<String, Object>();
					val.put("IsEnabled", "1");
					int propCount = mdrs.getInt(mdrs
							.getColumnIndex("PropCount"));
					if (propCount > 0) {
						val.put("resId",
								ThemeHelper.getDrawableId(this, "pic_menu_plugin"));
						val.put("title", title);
						val.put("tag", ns);

						val.put("Cmd", mdrs.getString(mdrs
								.getColumnIndex("Reserved2")));// 命令
						val.put("Params", mdrs.getString(mdrs
								.getColumnIndex("Reserved1")));// 参数
						val.put("PropType", propCount);
						menuItems.add(val);
					} else {
						menuMap.put(ns, val);
					}
				}

				mdrs.moveToNext();
			}
			mdrs.close();
		}

		// menuGrid is null until onInitListeners has run, and then this only fills the list.
		if (menuGrid != null) {
			menuGrid.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			((BaseAdapter) menuGrid.getAdapter()).notifyDataSetChanged();
			// An empty menu hides the grid and shows the server's message from the last sync, or
			// the default download error.
			if (menuItems.isEmpty()) {
				menuGrid.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				String s = getString(R.string.main_msg_error_down);
				if (!AppTextUtils.isNullOrEmpty(hospMsg)) {
					s = hospMsg;
				}
				emptyView.setText(s);
			}
			else {
				//滚动会顶部
				menuGrid.post(new Runnable() {
					@Override
					public void run() {
						CompositeScrollView scroll = (CompositeScrollView) findViewById(R.id.main_page_scrollview);
						scroll.scrollTo(0, 0);
					}
				});
			}
		}
	}

	/**
	 * 更新按钮
	 */
	private void updateLoginButton() {
		if (appGlobal.isLoggedIn()) {
			loginButton.setText(getString(R.string.main_account));
		} else {
			loginButton.setText(getString(R.string.main_account_login));
		}
	}

	private void loadBanner() {
		if (bannerView != null) {
			// The stored value is a path relative to the download directory; the banner shows
			// every file in that path's parent folder. Example: "pic/home/a.jpg" lists all files
			// of "<download>/pic/home/". Nothing changes when no value is stored or the folder is
			// empty.
			String bn = settings.getTenantValue("PIT/Picture", "HomePage", "");
			if (!AppTextUtils.isNullOrEmpty(bn)) {
				String root = appGlobal.getUserSession2().getDownloadDir();
				root = AppTextUtils.toHtmlDefault(root + bn);
				String dir = root.substring(0, root.lastIndexOf("/")) + File.separator;
				ArrayList<String> arr = FileHelper.listFilePaths(dir);
				if (!arr.isEmpty()) {
					bannerView.setImages(arr.toArray(new Object[arr.size()]), dir);
					bannerView.start();
				}
			}
		}
	}

	private void switchToSmartMain() {
		//切换到智能监测端
		appGlobal.setLoggedIn(false);
		appGlobal.getPushService().disconnect();
		Intent intent=new Intent(HospMainActivity.this,SmartPitMainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void openLogin() {
		appGlobal.confirmExit(this, 0);
	}

	private void openAccountList() {
		DataSyncManager.getInstance(appGlobal).ensureLoggedIn(this,
				new DataSyncManager.LoginCallback() {
					@Override
					public void onLoggedIn() {
						Intent intent = new Intent(HospMainActivity.this, UserAccountListActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
					}
				});
	}

	/**
	 * Resets the shared ThemeHelper state from the tenant's MenuPIT/Phone config: the Payment
	 * row's fourth column becomes themeIndex (0 when the row is absent or unreadable), and PayTJ
	 * is added to themeNames only when its fourth column is "true".
	 */
	private void loadPaymentState() {
		ThemeHelper.themeNames.clear();

		Cursor mdrs = settings.queryAppConfigForTenant("MenuPIT/Phone", "Payment");
		int idx = 0;
		if (mdrs != null) {
			if (mdrs.moveToFirst()) {
				try {
					idx = mdrs.getInt(3);
				} catch (Exception ex) {
					LogUtils.logException("HospMainActivity", ex);
				}
			}
			mdrs.close();
		}

		ThemeHelper.themeIndex = idx;

		mdrs = settings.queryAppConfigForTenant("MenuPIT/Phone", "PayTJ");
		if (mdrs != null) {
			if (mdrs.moveToFirst()) {
				if ("true".equals(mdrs.getString(3))) {
					ThemeHelper.themeNames.add("PayTJ");
				}
			}
			mdrs.close();
		}
	}



	/**
	 * Broadcasts with this action are passed to uiHandler; the receiver is made anew on each
	 * resume and removed in onPause.
	 */
	private void registerQaReceiver() {
		String intentName = "com.ralderel.dp.qa.main";
		IntentFilter intentFilter = new IntentFilter(intentName);
		qaReceiver = new BroadcastMessageReceiver();
		qaReceiver.setHandler(uiHandler);
		registerReceiver(qaReceiver, intentFilter);
	}

	/**
	 * 构建同步请求，
	 */
	private String buildSyncRequest() {
		// Builds one JSON object with a query per table; each sends the LastTime stored by the
		// previous save, so the server returns only rows changed since then.
		StringBuffer util = new StringBuffer("{");
		util.append("\"getDeptList\":{").append("\"TenantID\":\"").append(DisplayUtils.tenantId).append("\",")
				.append("\"LastTime\":").append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastdeptupdate")))
				.append("}");
		util.append(",\"getDoctorList\":{").append("\"TenantID\":\"").append(DisplayUtils.tenantId).append("\",")
				.append("\"LastTime\":").append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastdoctorupdate")))
				.append("}");
		util.append(",\"getMDDeptMapping\":{").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastmddeptmapping"))).append("}");
		util.append(",\"getBasicInfo\":{").append("\"AppCode\":\"").append("").append("\",").append("\"TenantID\":")
				.append(DisplayUtils.tenantId).append(",").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastbasictime"))).append("}");
		util.append(",\"getAppConfig\":{").append("\"AppCode\":\"").append("").append("\",").append("\"TenantID\":")
				.append(DisplayUtils.tenantId).append(",").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastconfigtime"))).append("}");

		util.append(",\"getMsgInfo\":{").append("\"TenantID\":").append(DisplayUtils.tenantId).append(",")
				.append("\"LastTime\":").append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastmsgtime"))).append("}");

		//增量更新动态页面定义数据
		util.append(",\"getMDSheet\":{").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastmdsheet"))).append("}");
		util.append(",\"getMDSheetItem\":{").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastmdsheetitem"))).append("}");
		util.append(",\"getMDSheetTree\":{").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastmdsheettree"))).append("}");
		util.append(",\"getMDSheetItemOption\":{").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastmdsheetitemoption"))).append("}");
		util.append(",\"getMDSheetReportColumn\":{").append("\"LastTime\":")
				.append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastmdsheetreportcolumn"))).append("}");
		//增量更新科室与医生对应数据
		util.append(",\"getMDDeptDoctor\":{").append("\"LastTime\":").append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll("lastdeptdoctorupdate"))).append("}");
		util.append("}");
		return util.toString();
	}

	/**
	 * Counts unread messages of the signed-in user, or with an empty user code when nobody is
	 * signed in, and always makes the badge visible.
	 */
	private void showUnreadCount() {
		String u = "";
		if (appGlobal.isLoggedIn()) {
			u = appGlobal.getUserCode();
		}
		int oldCnt = 0;
		//刷新标题
		oldCnt = settings.countUnreadMessages(u);

		View prompt = titleBar.getView("TXT_BAG");
		prompt.setVisibility(View.VISIBLE);

		((TextView) prompt.getTag()).setText("" + oldCnt);
		// The first time unread messages are found, the message list opens by itself if the
		// tenant's ShowUnreadMsg setting is "true".
		if (oldCnt > 0 && unreadChecked) {
			unreadChecked = false;
			String mc = settings.getTenantValue("MenuPIT/Phone", "ShowUnreadMsg", "false");
			if ("true".equals(mc)) {
				Intent intent = new Intent(HospMainActivity.this, MsgListActivity.class);
				intent.putExtra("Invoke", "NewMsg");
				startActivity(intent);
			}
		}
	}

	// 读取医院基本信息
	protected void loadHospInfo() {
		// Without theme settings the page cannot work, so it returns to SmartPitMainActivity.
		if (!ThemeHelper.isSet()) {
			Intent intent = new Intent(HospMainActivity.this, SmartPitMainActivity.class);
			startActivity(intent);
			finish();
			return;
		}

		String reqs;
		// A config time not past maxDate means no sync has been saved yet, so the basic version is
		// reset to force a full download.
		if (settings.getTenantBasicTimeAll("lastconfigtime") <= DisplayUtils.maxDate) {
			// 第一次使用，必须更新所有速查信息表
			settings.setCachedConfig("Down/Basic/Ver", "-1");
			settings.setCachedConfig("", "-1");
		}
		reqs = buildSyncRequest();
		showProgress(getString(R.string.load_hospinfo));
		// The reply arrives as call 20 through resultCallback and then uiHandler.
		requestManager.fetchData(20, "CommonSvr", reqs, resultCallback, errorCallback,true);

	}

	/**
	 * 显示最新接收到的消息到通知栏
	 */
	protected void notifyNewMessages(TransDataResult ret) {
		if (ret == null) {
			return;
		}

		// The messages are stored, with their LastTime, even when none arrived.
		String ts = ret.getTabAttr("MsgGet", "LastTime");
		JSONArray logs = ret.getRows("MsgGet");
		msgStore.updateMsgData(logs, ts);

		// 通知新消息用户
		if (logs != null && logs.length() > 0) {
			int count = logs.length();
			ArrayList<MsgItem> itms = new ArrayList<MsgItem>();
			for (int i = 0; i < count; i++) {
				JSONObject itm = logs.optJSONObject(i);
				MsgItem msgItem = new MsgItem(itm);
				itms.add(msgItem);
			}
			// A single message gets its own notification that opens its detail page; several get
			// one summary that opens the list.
			if (count == 1) {
				//只有一条直接提示给出提示
				for (int i = 0; i < itms.size(); i++) {
					final MsgItem msgItem = itms.get(i);
					Intent intent = new Intent(HospMainActivity.this, MsgDetailActivity.class);
					intent.putExtra("Title", msgItem.getMsg());
					intent.putExtra("Content", msgItem.getDescribe());
					intent.putExtra("Sender", msgItem.getOpUpdate());
					intent.putExtra("TS_Create", msgItem.getCreateTimeStr());
					intent.putExtra("Status", "0");
					intent.putExtra("From", "Notify");
					intent.putExtra("ID", msgItem.getId());
					// The notification carries the message's title, text, creation time and the
					// detail Intent built above.
					Notification notification = notifyHelper.createNotification(
							ThemeHelper.getAppIconResId(this),
							msgItem.getMsg(),
							msgItem.getDescribe(),
							msgItem.getDescribe(),
							msgItem.getCreateTs(),
							// one request code a message, so that each notification opens its own
							PendingIntent.getActivity(this, msgItem.getId().hashCode(), intent,
									PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
					);
					notifyHelper.show(notification);
				}

			} else {
				//多条显示数量标识
				MsgItem msg = itms.get(0);
				Intent intent = new Intent(HospMainActivity.this, MsgListActivity.class);
				// The count is passed twice to the format string.
				String msgTitle = String.format(getString(R.string.main_notify_msg), count, count);
				Notification notification = notifyHelper.buildLegacyNotification(
						ThemeHelper.getAppIconResId(this),
						DisplayUtils.channel,
						msgTitle,
						msg.getCreateTs(),
						PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
				);
				notifyHelper.show(notification);
			}

			//明确消息状态为已读
			syncMsgReadState();
			uiHandler.sendEmptyMessage(182);
		}

	}



	protected void openMenuItem(final String tag, final Map<String, Object> val) {
		final String mc = (String) val.get("title");
		// Only the last decimal digit of PropType picks the action, so 12 behaves like 2: 1 opens
		// a plugin, 2 an HTML page, 5 calls a web service; other digits do nothing.
		int propTy =  ((Integer) val.get("PropType")) % 10;
		if (propTy == 1) {
			appGlobal.openPluginNoTab(this, menuCategory, tag);
		} else if (propTy == 2) {
			// 打开预留的网页功能
			Intent intent = new Intent().setClass(this, PITHtmlPluginActivity.class);
			intent.putExtra("CustomTitle", true);
			intent.putExtra("Url", (String) val.get("Cmd"));
			intent.putExtra("JSMethod", (String) val.get("Params"));
			intent.putExtra("PropType", (Integer) val.get("PropType"));
			intent.putExtra("Category", menuCategory);
			intent.putExtra("Code", tag);
			intent.putExtra("Title", mc);
			// Opened for a result with request code 1, which onActivityResult does not handle
			// specially.
			startActivityForResult(intent, 1);
		} else if (propTy == 5) {
			HashMap<String, String> par = new HashMap<String, String>();
			String cmd = (String) val.get("Params");
			// Params is expanded and wrapped in braces when needed before parsing. Example:
			// "id":"@UserCode" becomes {"id":"<resolved UserCode>"}, giving a one-key parameter
			// map.
			cmd = resolvePlaceholders(cmd);
			if (!cmd.startsWith("{")) {
				cmd = "{" + cmd + "}";
			}
			// 开始调用对应的服务
			JSONObject obj;
			Iterator<?> it;
			try {
				obj = new JSONObject(cmd);
				it = obj.keys();
				while (it.hasNext()) {
					String key = (String) it.next();
					par.put(key, obj.optString(key));
				}
			} catch (Exception e) {
				// Unparsable parameters stop the call with an alert.
				MessageDialogs.createAlertDialogNoTitle(HospMainActivity.this, "调用参数不正确！").show();
				return;
			}

			// Cmd, with placeholders expanded, is the address posted to on a worker thread; the
			// entry's title is passed along as the fallback text.
			WorkThread runnable = new WorkThread(resolvePlaceholders((String) val.get("Cmd")), 0, 0, par,
					mc) {

				@Override
				public void run() {
					WebCallResult ret = new HttpPostBase().CallPost(name, "UTF-8", (HashMap<String, String>) payload);
					// On HTTP 200 the server's message is shown, or the menu title when the
					// message is empty; on any other status the server's message is shown.
					if (ret.StatusCode == 200) {
						uiHandler.obtainMessage(1, 1, 0,
								AppTextUtils.isNullOrEmpty(ret.Msg) ? extra + "" : ret.Msg).sendToTarget();
					} else
						uiHandler.obtainMessage(1, 0, 0, ret.Msg).sendToTarget();
				}
			};
			runnable.start();
		}
	}


	@Override
	protected TitleBar createTitleBar() {
		// The title bar uses the pub_frame content layout and the app's main title-bar layout.
		return new TitleBar(this, true, new TitleBar.ContentInitializer() {
			@Override
			public void initContent() {
				setContentView(R.layout.pub_frame);
			}
		}, null, true, R.layout.titlebar_app_main);
	}

	protected String resolvePlaceholders(final String cmd) {
		Matcher mc = placeholderPattern.matcher(cmd);
		int lastEnd = 0;
		StringBuffer buf = new StringBuffer();
		while (mc.find()) {
			buf.append(cmd.substring(lastEnd, mc.start(2))).append(appGlobal.resolveVariable(mc.group(2).substring(1)));
			lastEnd = mc.end(2);
		}
		buf.append(cmd.substring(lastEnd));
		return buf.toString();
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		okButton.setOnClickListener(buttonClickListener);

		titleText.setText(DisplayUtils.channel);

		// The badge starts gray until a connection event marks it.
		setUnreadHighlight(false);

	}

	@Override
	protected void onInitData() {
		super.onInitData();

		// menuItems must exist before onInitListeners binds it to the adapter.
		requestManager = DataLoader.getInstance(appGlobal);

		menuItems = new ArrayList<Map<String, Object>>();

		notifyHelper = NotificationHelper.getInstance(HospMainActivity.this);
		msgStore = appGlobal.getDataService();
		dataStore = appGlobal.getSyncService();

		menuMap = new HashMap<String, Map<String, Object>>();
		// Each built-in entry has an icon, a title, an Intent and a tag equal to its key;
		// loadMenuItems shows only those the server's menu rows name.
		Map<String, Object> amap = null;
		Intent intent = new Intent(HospMainActivity.this, SmartMainActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconfind"));
		amap.put("title", getString(R.string.main_menu_smart));
		amap.put("intent", intent);
		amap.put("tag", "SmartDiag");
		menuMap.put("SmartDiag", amap);

		intent = new Intent(HospMainActivity.this, DeptListActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_icondept"));
		amap.put("title", getString(R.string.main_menu_dept));
		amap.put("intent", intent);
		amap.put("tag", "Dept");
		menuMap.put("Dept", amap);

		intent = new Intent(HospMainActivity.this, DoctorListActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_icondoc"));
		amap.put("title", getString(R.string.main_menu_doctor));
		amap.put("intent", intent);
		amap.put("tag", "Doctor");
		menuMap.put("Doctor", amap);

		intent = new Intent(HospMainActivity.this, PersonActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconmy"));
		amap.put("title", getString(R.string.main_menu_mine));
		amap.put("intent", intent);
		amap.put("tag", "MyInfo");
		menuMap.put("MyInfo", amap);

		intent = new Intent(HospMainActivity.this, UserCenterActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconcenter"));
		amap.put("title", getString(R.string.main_menu_center));
		amap.put("intent", intent);
		amap.put("tag", "Asker");
		menuMap.put("Asker", amap);

		intent = new Intent(HospMainActivity.this, LibMainActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconlib"));
		amap.put("title", getString(R.string.main_menu_lib));
		amap.put("intent", intent);
		amap.put("tag", "Lib");
		menuMap.put("Lib", amap);

		intent = new Intent(HospMainActivity.this, DocSheetListActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconsheet"));
		amap.put("title", getString(R.string.main_menu_rating));
		amap.put("intent", intent);
		amap.put("tag", "Rating");
		menuMap.put("Rating", amap);

		intent = new Intent(HospMainActivity.this, BBSListActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconbbs"));
		amap.put("title", getString(R.string.main_menu_bbs));
		amap.put("intent", intent);
		amap.put("tag", "BBS");
		menuMap.put("BBS", amap);

		intent = new Intent(HospMainActivity.this, PriceListActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconprice"));
		amap.put("title", getString(R.string.main_menu_price));
		amap.put("intent", intent);
		amap.put("tag", "Price");
		menuMap.put("Price", amap);
		
		intent = new Intent(HospMainActivity.this, PkgCategoryListActivity.class);
		amap = new HashMap<String, Object>();
		amap.put("resId", ThemeHelper.getDrawableId(this, "pic_iconexamine"));
		amap.put("title", getString(R.string.main_menu_phyexamine));
		amap.put("intent", intent);
		amap.put("tag", "PhyExamine");
		menuMap.put("PhyExamine", amap);


		// The sync starts first and the cached menu is drawn while it runs, so the page is not
		// empty on start.
		loadHospInfo();
		// 加载主页面
		reloadMenu();

		// The home-page picture flag is cleared and the config change is announced with no rows
		// under that key.
		settings.setCachedConfig("Down/Picture/HomePage", "");
		dataStore.onTenantConfigChanged(null, "Down/Picture/HomePage");
		
		// Message 180, queued by reloadMenu, runs only after this method returns, so this
		// disconnect comes before push is started again.
		appGlobal.getPushService().disconnect();
	}

	@Override
	protected void onInitListeners() {
		addContent(inflater.inflate(R.layout.main_page, null));

		Button btn;

		// A theme-specific home image is used when one exists; otherwise the default is.
		int imgId = ThemeHelper.getDrawableId(this, "pic_homepage_"+appGlobal.getThemeName());
		if(imgId==0) {
			imgId = R.drawable.pic_homepage;
		}

		LinearLayout.LayoutParams linearParams = null;
		LinearLayout mainPageTop = (LinearLayout) findViewById(R.id.main_page_top);
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.hospmain_top_pager));

		homeBitmap = BitmapFactory.decodeResource(getResources(), imgId);
		bannerView = new BannerView(this);
		bannerView.setDefBitmap(homeBitmap);
		bannerView.setLayoutParams(linearParams);
		mainPageTop.addView(bannerView);

		int imgLen = getResources().getDimensionPixelSize(R.dimen.main_menu_topsize);
		Button hospInfo = (Button) findViewById(R.id.main_page_hospinfo);
		Drawable locImg = getResources().getDrawable(
				ThemeHelper.getDrawableId(this, "pic_iconhosp"));
		// Sizes the icon-over-text buttons: space left = bar height − vertical padding − text
		// height − icon size + 5 dip, and a negative padding of that size pulls text and icon
		// together. Example: bar 80, padding 10, text 20, icon 40, 1 dip = 2 px: cx = 70 − 20 − 40
		// + 10 = 20, padding −20.
		int cx = (hospInfo.getPaddingTop() + hospInfo.getPaddingBottom());
		int top = getResources().getDimensionPixelSize(R.dimen.top_menu_height);
		int availHeight =  top - cx;
		Rect reg = new Rect();
		hospInfo.getPaint().getTextBounds(hospInfo.getText().toString(), 0, hospInfo.getText().length(), reg);

		cx = availHeight - reg.height()  - imgLen + 5*getResources().getDimensionPixelSize(R.dimen.onedip);
		locImg.setBounds(0, 0, imgLen, imgLen);
		hospInfo.setCompoundDrawables(null, locImg, null, null);
		hospInfo.setCompoundDrawablePadding(-cx);

		hospInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without theme settings both shortcut buttons only offer the switch to
				// SmartPitMainActivity.
				if (!ThemeHelper.isSet()) {
					MessageDialogs.showAlertDialog(HospMainActivity.this, "",
							"", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									switchToSmartMain();
								}
							});
				} else {
					Intent intent = new Intent(HospMainActivity.this, HospInfoActivity.class);
					startActivity(intent);
				}

			}

		});

		locImg = getResources().getDrawable(
				ThemeHelper.getDrawableId(this, "pic_iconbook"));
		btn = (Button) findViewById(R.id.main_page_regbooking);
		locImg.setBounds(0, 0, imgLen, imgLen);
		btn.setCompoundDrawables(null, locImg, null, null);
		btn.setCompoundDrawablePadding(-cx);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ThemeHelper.isSet()) {
					MessageDialogs.showAlertDialog(HospMainActivity.this, "",
							"", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									switchToSmartMain();
								}
							});
				} else {
					// Booking is not built in; it is enabled only after a synced menu row with
					// that code and no plugin properties put it into menuMap.
					Map<String, Object> val = menuMap.get("Booking");
					if (val != null && "1".equals(val.get("IsEnabled"))) {
						Intent intent = new Intent(HospMainActivity.this, ScheduleMainActivity.class);
						startActivity(intent);
					} else {
						MessageDialogs.showAlert(HospMainActivity.this, "当前功能尚未开放。");
					}
				}
			}

		});

		loginButton = (Button) findViewById(R.id.main_page_login);
		menuGrid = ((SlideGridView) findViewById(R.id.main_page_slideview));
		emptyView = (TextView) findViewById(R.id.main_page_empty);

		MenuAdapter listItemAdapter = new MenuAdapter(this, menuItems,
				R.layout.main_grid_item,
				new String[] { "resId", "title", "msg" }, new int[] {
				R.id.main_grid_item_icon, R.id.main_grid_item_lbl,
				R.id.main_grid_item_msg });
		menuGrid.setAdapter(listItemAdapter);
		menuGrid.setOnItemClickListener(menuItemClickListener);
		// A transparent selector, so a pressed grid item shows no highlight.
		menuGrid.setSelector(new ColorDrawable(0)); // 按下颜色透明

		int modimgId = ThemeHelper.getDrawableId(this, "pic_iconaccount");
		int modimg = getResources().getDimensionPixelSize(R.dimen.btn_img_size);
		int marg = getResources()
				.getDimensionPixelSize(R.dimen.btn_img_spacing);

		loginButton.setOnClickListener(buttonClickListener);
		TextDrawableUtils.centerDrawableWithText(HospMainActivity.this,
				loginButton, modimgId, modimg, modimg, marg);

		Button more = (Button) findViewById(R.id.main_page_more);
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(HospMainActivity.this, SettingActivity.class);
				startActivity(intent);
			}

		});

		TextDrawableUtils.centerDrawableWithText(HospMainActivity.this, more,
				ThemeHelper.getDrawableId(this, "pic_iconset"), modimg, modimg,
				marg);

		// Fills in the badge as soon as the views exist.
		uiHandler.sendEmptyMessage(182);
	}

	@Override
	protected void exit() {
		// Leaving the page asks through confirmExit instead of closing at once.
		openLogin();
	}

	/**
	 * 客户端主动请求获得服务器最新消息，后台进行获取新消息，但本方法本身较快成功而返回
	 * 如果有新消息进行通知
	 */
	protected void requestNewMessages() {
		// Asks for public and private messages newer than the stored times; with nobody signed in
		// the receiver is empty and the private time is the minimum date. The reply comes back as
		// call 181.
		String userCode = "";
		String tenantCode = DisplayUtils.tenantId;
		if (appGlobal.isLoggedIn()) {
			userCode = appGlobal.getUserCode();
		}
		//公告消息更新时间
		long pubUpdate,userUpdate;
		pubUpdate = settings.getTenantBasicTimeAll("lastnotifypubupdate");
		userUpdate = ConvertUtils.minDateTime;
		if (appGlobal.isLoggedIn()) {
			userUpdate = settings.getTenantBasicTimeAll(userCode + "-lastnotifypriupdate");
		}
		StringBuffer util = new StringBuffer("{");
		util.append("\"getNewMessage\":{").append("\"Receiver\":\"").append(userCode).append("\",")
				.append("\"Category\":\"").append(tenantCode).append("\",\"PubUpdate\":")
				.append(ConvertUtils.Date2Json(pubUpdate)).append(",\"PriUpdate\":")
				.append(ConvertUtils.Date2Json(userUpdate)).append("}");
		util.append("}");
		requestManager.fetchData(181, "CommonSvr", util.toString(), resultCallback, errorCallback,true);
	}

	/**
	 * 设置所有消息已读状态
	 */
	protected void syncMsgReadState() {
		// Only for a signed-in user: the call marks messages as read from the stored private time
		// and uses id 0 with no listeners, so its reply is not handled.
		if (appGlobal.isLoggedIn()) {
			String user = appGlobal.getUserCode();
			StringBuilder util = new StringBuilder("{");
			util.append("\"setUserMsgState\":{").append("\"UserCode\":").append(ConvertUtils.str2Json(user)).append(
					",").append("\"FromTime\":").append(ConvertUtils.Date2Json(settings.getTenantBasicTimeAll(user + "-lastnotifypriupdate")))
					.append("}");
			util.append("}");

			requestManager.fetchData(0, "CommonSvr", util.toString(), null, null,true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Result code 1000 lets DataSyncManager run its stored callback.
				case 1000: {
					// 启动登录延迟处理机制
					DataSyncManager syncMgr = DataSyncManager.getInstance(appGlobal);
					syncMgr.invokeCallback();
				}
				break;
				default:
					break;
			}
		}
	}



	/**
	 * Binds the resId of each entry to the ReflectedImageView and leaves the other fields to
	 * SimpleAdapter's default binding.
	 */
	class MenuAdapter extends SimpleAdapter {

		public MenuAdapter(Context context,
						   List<? extends Map<String, ?>> data, int resource,
						   String[] from, int[] to) {
			super(context, data, resource, from, to);
			setViewBinder(new ViewBinder() {

				@Override
				public boolean setViewValue(View view, Object data,
											String textRepresentation) {
					if (view instanceof ReflectedImageView) {
						// A value that does not parse as an int leaves the id at -1.
						int imgId = -1;
						try {
							imgId = Integer.parseInt(textRepresentation);
						} catch (Exception ex) {

						}
						// The image view is clickable only when there is no image id.
						view.setClickable(imgId == -1);
						((ReflectedImageView) view).setBitmap(imgId); // 圖片
						// Returning true skips the default binding for this view.
						return true;
					}
					return false;
				}

			});
		}

	}

	@Override
	protected void onDestroy() {
		// Frees the banner's default image; bannerView is stopped after that and the exit handler
		// registered in onResume is removed.
		if(homeBitmap!=null && !homeBitmap.isRecycled()) {
			homeBitmap.recycle();
		}
		if(bannerView!=null) {
			bannerView.stop();
		}
		appGlobal.getMessageCenter().unregister("HospMain_ExitApp");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(bannerView!=null){
			bannerView.pause();
		}
		// Pairs with registerQaReceiver in onResume; each pause removes the receiver that resume
		// added.
		unregisterReceiver(qaReceiver);


	}

	@Override
	protected void onResume() {
		super.onResume();
		if(bannerView!=null) {
			bannerView.start();
		}

		// Registers uiHandler for the exit event each time the page comes back; it is removed in
		// onDestroy.
		appGlobal.getMessageCenter().register("HospMain_ExitApp", uiHandler);

		// The login button text may change after a sign-in made on another page.
		updateLoginButton();

		registerQaReceiver();
	}

}
