/*
 * Builds a settings screen with three parts: panels that open other screens or change app state,
 * four combo boxes (theme, text size, message switch, poll interval), and a list of plugin entries
 * read from the preference store. onInitListeners inflates the page, then initViews wires the
 * panels and combos and restores their selections from cached config, and loadPluginItems fills
 * the list. Theme and text-size changes are written to cached config, and the activity restarts
 * itself with CLEAR_TOP, carrying the theme it began with under "CurTheme" so exit can compare it.
 * Plugin rows are dispatched by the last digit of PropCount. Action-5 rows post a request on a
 * WorkThread, whose result returns through messageHandler as a toast.
 */
package com.ralderel.pit.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.ui.HtmlPluginActivity;
import com.ralderel.common.view.ComboBox;
import com.ralderel.core.entity.HndMsgData;
import com.ralderel.core.util.FileUtils;
import com.ralderel.core.webservice.HttpPostBase;
import com.ralderel.core.webservice.WebCallResult;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.mine.UserPassWordActivity;
import com.ralderel.pit.product.ProductActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	/**
	 * Theme in effect when this chain of self-restarts began; it is passed on through the
	 * "CurTheme" extra and compared with ThemeHelper.selectedTheme in exit.
	 */
	private String currentTheme;
	/**
	 * Rows in the same order as the list positions, so a clicked position indexes straight into
	 * this array.
	 */
	private JSONArray propArray;
	private ListView listView;

	/**
	 * Used both as the store query category and as the category passed to every plugin launch.
	 */
	private String category = "PITThirdApp"; 
	
	/**
	 * Row backgrounds by slot: 0 top, 1 middle, 2 bottom, 3 single row; filled in onInitData and
	 * read by SettingAdapter when rows are drawn.
	 */
	private Drawable[] backgroundDrawables = new Drawable[4];

    /**
     * Created without a Looper, so it runs on the thread that builds the activity; worker threads
     * post what == 1 with the text in obj. arg1 is 1 on success and 0 otherwise, but only obj is
     * shown, and nothing is shown once the activity is finishing.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isFinishing()){
            	if (msg.what == 1){
    				MessageDialogs.showToast(SettingActivity.this, msg.obj + "");
            	}
            }
        }
    };
    
	/**
	 * Resolves srcAttrId in the current theme to a style resource, then reads targetAttrId from
	 * that style; for example, bg_top yields the android:background drawable of the style it
	 * points to. The TypedArray is recycled before returning.
	 */
	private Drawable loadThemeDrawable(int srcAttrId, int targetAttrId){
		TypedValue typedValue = new TypedValue();
		getTheme().resolveAttribute(srcAttrId, typedValue, true);
		int[] idAttrs = new int[] { targetAttrId };
		TypedArray sourceTypedValue = obtainStyledAttributes(typedValue.resourceId, idAttrs);
		Drawable drawable = sourceTypedValue.getDrawable(0);
		sourceTypedValue.recycle();
		return drawable;
	}
	
	private void updateItemList() {
		
		// An empty or absent array hides the list instead of showing an empty adapter.
		if (propArray == null || propArray.length() == 0) {
			listView.setVisibility(android.view.View.GONE);
			return;
		}

		listAdapter = new SettingAdapter(this, R.layout.plugin_item_page, propArray,
				new String[] { "Name" }, new int[] { R.id.item_name });
		
		listView.setAdapter(listAdapter);
		// Replaces the SINGLE choice mode set in initViews, so tapped rows stay unchecked.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		listView.setVisibility(android.view.View.VISIBLE);
		
		// Gives the list a fixed height that fits every row at the minimum item height, plus 8 px
		// and one divider between each pair of rows. For example, 48 px rows and 3 items give
		// 48*3+8 = 152 plus two divider heights.
		int mHeight = getResources().getDimensionPixelSize(R.dimen.listitem_minheight) * propArray.length() + 8;
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = mHeight + listView.getDividerHeight() * (propArray.length() - 1);
		listView.setLayoutParams(params);
	}
	
	private void initViews(){

		listView = (ListView) findViewById(R.id.datalist_list);
		listView.setClickable(true);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Valid because the adapter was built from this same propArray.
				openPluginItem(propArray.optJSONObject(position));
			}
		});
		
		RelativeLayout pnl = (RelativeLayout) findViewById(R.id.set_pnl_account);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_password);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showChangePassword();
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_about);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_product);
		// The product panel is hidden unless needsPhoneConfigUpdate("Asker") returns true; its
		// listener is attached either way.
		if (!appGlobal.getPrefStore().needsPhoneConfigUpdate("Asker")) 
			pnl.setVisibility(android.view.View.GONE);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, ProductActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_declaration);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, DeclarationActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_share);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, ShareActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_update);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, UpgradeActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_checknet);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, NetCheckActivity.class);
				startActivity(intent);
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_feedback);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SettingActivity.this, FeedbackActivity.class);
				startActivity(intent);
				overridePendingTransition(
						R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});

		pnl = (RelativeLayout) findViewById(R.id.set_pnl_cleardb);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The sync service shows its own confirmation before clearing anything.
				appGlobal.getSyncService().confirmClearCache(SettingActivity.this);
			}
		});		
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_exit);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Marks the user logged out, then brings HospMainActivity forward. If it is
				// already in the task, CLEAR_TOP finishes the activities above it, this one
				// included.
				appGlobal.setLoggedIn(false);
				
				Intent i = new Intent(SettingActivity.this, HospMainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
		
		pnl = (RelativeLayout) findViewById(R.id.set_pnl_exportdb);
		// The export panel is visible only when ThemeHelper.debugMode is set.
		pnl.setVisibility(ThemeHelper.debugMode ? android.view.View.VISIBLE: android.view.View.GONE);
		pnl.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Copies the app's private database file into appGlobal's data directory. Any
				// exception is reported in an alert dialog together with its message.
				String path1 = getFilesDir().getParentFile().getAbsoluteFile()+"/databases/mobpit.db";
				String path2 = appGlobal.getDataDir() + "mobpit.db";
		        try {
		        	FileUtils.copyFile(path1, path2);
		        	MessageDialogs.createMessageDialogNoTitle(SettingActivity.this, getString(R.string.setting_l_data_export_succ)).show();
		        }catch (Exception ex) {
		        	MessageDialogs.createAlertDialogNoTitle(SettingActivity.this, getString(R.string.setting_l_data_export_fail) + ex.getMessage()).show();
		            ex.printStackTrace();
		        }
			}
		});		
		
		// Order matters: the option arrays must be filled before initComboBoxes hands them to the
		// combos, and the combos must exist before restoreSelections sets their indices.
		initOptionArrays();
		initComboBoxes();
		restoreSelections();
	}

	@Override
	protected void exit(){
		// If the selected theme differs from the one this instance chain started with,
		// HospMainActivity is brought to the top with CLEAR_TOP before this activity finishes.
		if (!currentTheme.equals(ThemeHelper.selectedTheme)){
			Intent i = new Intent(this, HospMainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		
		finish();
		overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
				R.anim.nsdk_anim_rg_slide_in_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1000 with RESULT_OK fires the sync callback; plugin pages opened from
		// this screen use request code 1 and do not reach it.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			DataSyncManager.getInstance(appGlobal).invokeCallback();
		}
	}

	/**
	 * List adapter that picks one of the four themed backgrounds for each row by its position.
	 */
	private class SettingAdapter extends JsonListAdapter{

		public SettingAdapter(Context context, int resource, JSONArray data, String[] from, int[] to) {
			super(context, resource, data, from, to);
		}
		
		@Override
		protected void applyRowBackground(int position, View view){
			// When the row layout contains a view with rowViewId, the background goes on that
			// inner view; otherwise it goes on the whole row.
			View rowView = view.findViewById(rowViewId);
			if (rowView != null) 
				view = rowView;
			
			// With 3 rows the backgrounds are top, middle, bottom; with 2 rows, top then bottom; a
			// single row gets slot 3.
			if (getCount() == 1){
				view.setBackgroundDrawable(backgroundDrawables[3]);
			}else if (position == 0){
				view.setBackgroundDrawable(backgroundDrawables[0]);
			} else if(position == getCount() - 1){
				view.setBackgroundDrawable(backgroundDrawables[2]);
			} else {
				view.setBackgroundDrawable(backgroundDrawables[1]);
			}
		}
	}
	
	JsonListAdapter listAdapter = null;
	private ComboBox styleCombo;
	private ComboBox textSizeCombo;
	private ComboBox msgServerCombo;
	private ComboBox pollIntervalCombo;
	/**
	 * Array sizes match the option counts, and each index matches the position handled in the
	 * corresponding click listener.
	 */
	private String[] textSizeOptions = new String[3];
	private String[] closeOpenOptions = new String[2];
	private String[] pollOptions = new String[5];
	
	/**
	 * 初始化组合框选项数组。
	 */
	private void initOptionArrays(){
		textSizeOptions[0] = getString(R.string.setting_combx_textsize_s);
		textSizeOptions[1] = getString(R.string.setting_combx_textsize_n);
		textSizeOptions[2] = getString(R.string.setting_combx_textsize_b);
		
		closeOpenOptions[0] = getString(R.string.setting_combx_close);
		closeOpenOptions[1] = getString(R.string.setting_combx_open);

		pollOptions[0] = getString(R.string.setting_combx_poll_3m);
		pollOptions[1] = getString(R.string.setting_combx_poll_5m);
		pollOptions[2] = getString(R.string.setting_combx_poll_15m);
		pollOptions[3] = getString(R.string.setting_combx_poll_30m);
		pollOptions[4] = getString(R.string.setting_combx_poll_1h);
	}
	
	/**
	 * 初始化组合框。
	 */
	private void initComboBoxes(){	
		
		textSizeCombo = (ComboBox) findViewById(R.id.config_textsize_cbx);
		msgServerCombo = (ComboBox) findViewById(R.id.msgsvr_cbxtype);
		pollIntervalCombo = (ComboBox) findViewById(R.id.msgpoll_cbxtype);
		styleCombo = (ComboBox) findViewById(R.id.config_style_cbx);
		// Lists ThemeHelper.themeList by "Name" and preselects the entry whose "Theme" equals
		// ThemeHelper.currentTheme.
		styleCombo.setDataSource(ThemeHelper.themeList, "Name");
		styleCombo.selectByValue("Theme", ThemeHelper.currentTheme);
		styleCombo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String text = styleCombo.getSelectedValue("Name");
				String value = styleCombo.getSelectedValue("Theme");
				
				styleCombo.setText(text);
				// Only a different base theme triggers a restart. After setTheme, the suffix of
				// the current text-size index is appended to selectedTheme; with index 2 selected,
				// "_Big" is added.
				if (!value.equals(ThemeHelper.currentTheme)){
					ThemeHelper.setTheme(value);

					String ts = textSizeSuffix(textSizeCombo.getSelectIndex());
					ThemeHelper.selectedTheme = ThemeHelper.selectedTheme + ts;
					
					applyTheme();
				}
			}
		});
		
		textSizeCombo.setSuggestionSource(textSizeOptions);
		textSizeCombo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String ts = textSizeSuffix(position);
				
				// The full theme name is the base theme plus the size suffix; the normal size
				// (index 1) adds nothing. The page restarts only when this name differs from the
				// selected one.
				String st = ThemeHelper.currentTheme + ts;
				if (!st.equals(ThemeHelper.selectedTheme)){
					ThemeHelper.selectedTheme = st;
					applyTheme();
				}
				
			}
		});

		msgServerCombo.setSuggestionSource(closeOpenOptions);
		msgServerCombo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// MsgSwitch stores the position as a string, "0" for close and "1" for open,
				// matching closeOpenOptions. Nothing happens when the value is unchanged.
				String msgSwitch = settings.getValueOrDefault("MsgSwitch", "1");
				if (!msgSwitch.equals("" + position)){
					settings.setCachedConfig("MsgSwitch", "" + position);
					if (position == 0){
						// Position 0 disconnects the push service; any other position sends an
						// HndMsgData with code 180 and "HospMain_ExitApp" through the message
						// center.
						appGlobal.getPushService().disconnect();
					}else{
						appGlobal.getMessageCenter().send(new HndMsgData(180, "HospMain_ExitApp", ""));
					}
				}					
			}
		});

		pollIntervalCombo.setSuggestionSource(pollOptions);
		pollIntervalCombo.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Maps positions 0 to 4 to 3, 5, 15, 30 and 60; any other position falls back to
				// 3. The value is written on every click, even when it is unchanged.
				int interval = 3;
				if (position == 1) {
					interval = 5;
				}else if (position == 2) {
					interval = 15;
				}else if (position == 3) {
					interval = 30;
				}else if (position == 4) {
					interval = 60;
				}
				
				settings.setCachedConfig("down_msg_interval", "" + interval);
			}
		});				
		
	}
	
	/**
	 * 应用当前主题，导致本页以立即以新的主题显示。
	 */
	private void applyTheme(){
		// Stores the full selected theme, the base theme and ThemeHelper.themeSuffix. The activity
		// then restarts itself with the original currentTheme in "CurTheme", so exit still
		// compares against the theme from before the first change.
		settings.setCachedConfig("Theme", ThemeHelper.selectedTheme);
		settings.setCachedConfig("Theme_HIS", ThemeHelper.currentTheme);
		settings.setCachedConfig("Theme_Suffix", ThemeHelper.themeSuffix);
		
		Intent i = new Intent(this, SettingActivity.class);
		
		i.putExtra("CurTheme", currentTheme);
		
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	/**
	 * 从设置参数中，恢复选择项，使组合框与前次设置同步。
	 */
	private void restoreSelections(){
		// Text size is recovered from the suffix of the stored theme; a missing theme or one with
		// no suffix selects normal (index 1).
		String theme = settings.getCachedConfig("Theme");
		if (AppTextUtils.isNullOrEmpty(theme))
			theme = "";

		if (theme.endsWith("_Big")) {
			textSizeCombo.setSelectIndex(2);
		} else if (theme.endsWith("_Small")) {
			textSizeCombo.setSelectIndex(0);
		} else {
			textSizeCombo.setSelectIndex(1);
		}
		
		// A missing MsgSwitch defaults to "1", which shows open. A missing interval defaults to
		// "5", and any value not listed also selects index 1.
		String msgSwitch = settings.getValueOrDefault("MsgSwitch", "1");
		if ("1".equals(msgSwitch)) {
			msgServerCombo.setSelectIndex(1);
		}else {
			msgServerCombo.setSelectIndex(0);
		}

		String pollInterval = settings.getValueOrDefault("down_msg_interval", "5");
		if ("3".equals(pollInterval)) {
			pollIntervalCombo.setSelectIndex(0);
		}else if ("15".equals(pollInterval)) {
			pollIntervalCombo.setSelectIndex(2);
		}else if ("30".equals(pollInterval)) {
			pollIntervalCombo.setSelectIndex(3);
		}else if ("60".equals(pollInterval)) {
			pollIntervalCombo.setSelectIndex(4);
		}else {
			pollIntervalCombo.setSelectIndex(1);
		}
		
	}	

	/**
	 * 显示修改密码页面。
	 */
	private void showChangePassword(){
		// The password screen opens only after ensureLoggedIn invokes the callback.
		DataSyncManager.getInstance(appGlobal).ensureLoggedIn(this, new DataSyncManager.LoginCallback() {
			@Override
			public void onLoggedIn() {
				Intent intent = new Intent(SettingActivity.this, UserPassWordActivity.class);
				startActivity(intent);
			}			
		});
	}
	
	/**
	 * 装载插件项。
	 */
	protected void loadPluginItems(){
		propArray = new JSONArray();
		
		// Each row that passes the PropCount filter is converted to a JSON object with all its
		// columns. The cursor is closed before updateItemList rebuilds the adapter from the new
		// array.
		Cursor cursor = appGlobal.getPrefStore().queryBasicInfo(ThemeHelper.tenantId, category, "-1", "1");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int action = cursor.getInt(cursor.getColumnIndex("PropCount"));
			// Rows with PropCount 0 or in the 2xx range are not listed
			if (action != 0 && action / 100 != 2) {
				JSONObject row = appGlobal.getPrefStore().cursorRowToJson(cursor, (String[]) null);		
				propArray.put(row);
			}
			
			cursor.moveToNext();
		}
		cursor.close();
		
		updateItemList();
	}
	
	protected void openPluginItem(JSONObject data) {
		// Only the last decimal digit selects the action: PropCount 12 gives 2, and 105 gives 5.
		// Digits with no branch (0, 3 and 7 to 9) do nothing.
		int action = data.optInt("PropCount") % 10;
		
		if (action == 1) {
			// Action 1 opens a plugin by its Code through appGlobal, without tabs.
			appGlobal.openPluginNoTab(this, category, data.optString("Code"));
			return;
		}else if (action == 2) {
			// Actions 2 and 4 build the same extras (URL from Reserved2, JS method from Reserved1,
			// full PropCount) and differ only in the target activity; both use request code 1.
			Intent intent = new Intent().setClass(this, PITHtmlPluginActivity.class);
			intent.putExtra("CustomTitle", true);
			intent.putExtra("Url", data.optString("Reserved2"));
			intent.putExtra("JSMethod", data.optString("Reserved1"));
			intent.putExtra("PropType", data.optInt("PropCount"));
			intent.putExtra("Category", category);
			intent.putExtra("Code", data.optString("Code"));
			intent.putExtra("Title", data.optString("Name"));
			startActivityForResult(intent, 1);
			return;
		} else if (action == 4){
			Intent intent = new Intent().setClass(this, HtmlPluginActivity.class);
			intent.putExtra("CustomTitle", true);
			intent.putExtra("Url", data.optString("Reserved2"));
			intent.putExtra("JSMethod", data.optString("Reserved1"));
			intent.putExtra("PropType", data.optInt("PropCount"));
			intent.putExtra("Category", category);
			intent.putExtra("Code", data.optString("Code"));
			intent.putExtra("Title", data.optString("Name"));
			startActivityForResult(intent, 1);
			return;
		} else if (action == 5) {
			// Reserved1 holds parameters as JSON, with or without the outer braces, and its
			// placeholders are resolved first. For example, "a":"@uid" becomes {"a":"<resolved>"}.
			// Every value is flattened to a string. A parse failure shows an alert and sends
			// nothing.
			HashMap<String, String> parameters = new HashMap<String, String>();
			
			String json = resolvePlaceholders(data.optString("Reserved1"));
			if (!json.startsWith("{")) 
				json = "{" + json + "}";
			
			try {
				JSONObject params = new JSONObject(json);
				Iterator<String> it = params.keys();
				while (it.hasNext()) {
					String name = it.next();
					parameters.put(name, params.optString(name));
				}
			} catch (Exception e) {
				MessageDialogs.showAlert(this, "调用参数不正确！");
				return;
			}
			
			// run reads the resolved URL back as name, the parameter map as payload and the item
			// name as extra. A 200 response with an empty Msg is shown as the item name followed
			// by "成功!".
			new WorkThread(resolvePlaceholders(data.optString("Reserved2")), 0, 0, parameters, data.optString("Name")){
				public void run(){
					WebCallResult cr = new HttpPostBase().CallPost(name, "UTF-8", (HashMap<String, String>)payload);
	    			if (cr.StatusCode == 200)	
	    				messageHandler.obtainMessage(1, 1, 0, AppTextUtils.isNullOrEmpty(cr.Msg) ?  extra + "成功!" : cr.Msg).sendToTarget();
	    			else
	    				messageHandler.obtainMessage(1, 0, 0, cr.Msg).sendToTarget();
				}
			}.start();
			
			return;
		} else if (action == 6) {
			// Reserved2 holds a class name that is loaded by reflection; Reserved1 is an optional
			// URI that is set as intent data after placeholder resolution when non-empty. A class
			// that cannot be found is only logged.
			String activityClass = data.optString("Reserved2");
			String uri = data.optString("Reserved1");
			if (!AppTextUtils.isNullOrEmpty(activityClass)){
				try {
					Intent intent = new Intent(this, Class.forName(activityClass));
					uri = resolvePlaceholders(uri);
					if (!TextUtils.isEmpty(uri))
						intent.setData(Uri.parse(uri));
					startActivity(intent);
				} catch (ClassNotFoundException e1) {
					Log.e(appGlobal.getAppCode(), "ClassNotFoundException '"+activityClass+"'");
				}
			}
		}
	}
	
	/**
	 * Position 0 gives "_Small" and 2 gives "_Big"; any other value, including 1 or -1, gives an
	 * empty suffix.
	 */
	protected String textSizeSuffix(int position){
		String ts = "";
		if (position == 0){
			ts = "_Small";
		} else
		if (position == 2){
			ts = "_Big";
		}
		
		return ts;
	}


	/**
	 * Group 2 is "@" followed by characters up to the next delimiter; group 1 requires start of
	 * text or non-word characters before it, so "x@y" is left alone.
	 */
	protected Pattern placeholderPattern = Pattern.compile("([\\W]+|^)(@[^;, &()+\\-*/|!<>=\"'\r]+)");	
	
	protected String resolvePlaceholders(String txt){
		Matcher m = placeholderPattern.matcher(txt);
		StringBuffer sb = new StringBuffer();
		int lastEnd = 0;
		while (m.find()) {
			sb.append(txt.substring(lastEnd, m.start(2))).append(appGlobal.resolveVariable(m.group(2).substring(1)));
			lastEnd = m.end(2);
		}
		
		sb.append(txt.substring(lastEnd));
    	
		return sb.toString();
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
		
		// A restart started by applyTheme carries the original theme in "CurTheme"; a fresh start
		// or an empty extra falls back to the selected theme.
		Intent intent = getIntent();
		if(intent == null) {
			currentTheme = ThemeHelper.selectedTheme;
		}else {
			currentTheme = intent.getStringExtra("CurTheme");
	        if (AppTextUtils.isNullOrEmpty(currentTheme)) {
	        	currentTheme = ThemeHelper.selectedTheme;
	    	}
		}
		
		// The row backgrounds come from the active theme's attributes, so they change along with
		// theme restarts.
		backgroundDrawables[0] = loadThemeDrawable(R.attr.bg_top, android.R.attr.background);
		backgroundDrawables[1] = loadThemeDrawable(R.attr.bg_mid, android.R.attr.background);
		backgroundDrawables[2] = loadThemeDrawable(R.attr.bg_bottom, android.R.attr.background);
		backgroundDrawables[3] = loadThemeDrawable(R.attr.bg_single, android.R.attr.background);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		// The settings layout must be added before initViews, which finds every panel and combo
		// inside it.
		okButton.setVisibility(View.INVISIBLE);
		titleText.setText(R.string.setting_title);
		addContent(inflater.inflate(R.layout.settingpage, null));
		
		initViews();		
		loadPluginItems();
	}
	
}
