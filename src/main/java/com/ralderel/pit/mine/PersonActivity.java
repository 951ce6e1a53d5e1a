/*
 * Hosts the patient's personal tabs and lets the user switch among the patient accounts stored for
 * the logged-in user. initListeners picks an account when none is set: one stored account is taken
 * directly, several open the chooser dialog, and none sends the user to UserAccountListActivity.
 * initTabs builds the tabs and picks the starting one. A tab change, an account pick or an
 * ACCOUNT_SWITCH message each ask the current tab's activity to reload through its ActionCallback.
 * The message handler is registered only between onResume and onPause.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.ralderel.core.util.StringUtils;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.ActionCallback;
import com.ralderel.pit.BaseTabActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.TabIndicator;

public class PersonActivity extends BaseTabActivity {
	//转移到哪个tab标签
	protected String fromSource;

	/**
	 * Backs the chooser dialog, so it must stay open while the dialog is showing because the click
	 * listener reads the picked row from it; it is closed before a requery and in onDestroy.
	 */
	private Cursor accountCursor;
	/**
	 * Only messages with this what code trigger a refresh; any other code is ignored.
	 */
	private int refreshMessage = 100;
	
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(PersonActivity.this.isFinishing())
				return;
			
			if(msg.what==refreshMessage)
				refreshCurrentActivity();
		}
	};
	
	/**
	 * Closes the previous cursor first so reopening the chooser does not leave an old query open;
	 * with no rows or a null result no dialog appears.
	 */
	private void showAccountSwitchDialog(){
		if(accountCursor!=null){
			accountCursor.close();
			accountCursor=null;
		}
		accountCursor = settings.queryPatAccountsLimited(database.getUserCode(),-1);
		
		if(accountCursor==null || accountCursor.getCount()<=0){
			if(accountCursor!=null)
				accountCursor.close();
			return;
		}
		
		new AlertDialog.Builder(this)
		.setIcon(ThemeHelper.getAppIconResId(this))
		.setTitle(R.string.dialog_title_account)
		.setCursor(accountCursor, 
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// which is the clicked list position, and the list was built from this
						// same cursor, so moving to it lands on the chosen account row.
						accountCursor.moveToPosition(which);
						String accountId = accountCursor.getString(accountCursor.getColumnIndex("ID"));
						String accountName = accountCursor.getString(accountCursor.getColumnIndex("Name"));
						// The pick is stored on the app object before the refresh so the current
						// tab's reload reads the new account id.
						app.setPatAccountId(accountId);
						app.setPatAccountName(accountName);
						titleText.setText(String.format(getString(R.string.person_title),accountName));
						refreshCurrentActivity();
						dialog.dismiss();
					}
					
				},"Name")
		.setNegativeButton(R.string.dialog_btn_close, null)
		.create().show();
	}
	
	/**
	 * With no active MJ, ZY or TJ binding for the account, the last tab (the ACCOUNT tab added
	 * last in initTabs) is forced; e.g. three tabs give index 2, two tabs give index 1.
	 */
	protected int resolveTabIndex(int defTabIndex) {
		boolean isRegister = (!settings.isBindingActive(app.getUserCode(), app.getPatAccountId(), "MJ") && 
				              !settings.isBindingActive(app.getUserCode(), app.getPatAccountId(), "ZY") && 
				              !settings.isBindingActive(app.getUserCode(), app.getPatAccountId(), "TJ"));
		if(isRegister)
			return this.tabHost.getTabWidget().getChildCount()-1;
		else
			return defTabIndex;
	}
	
	/**
	 * Every tab content activity must implement ActionCallback for this cast to succeed;
	 * PersonClinicActivity does.
	 */
	public void refreshCurrentActivity(){
		ActionCallback callback = (ActionCallback)getCurrentActivity();
		callback.execute();
	}
	
	@Override
	protected void initViews() {
		String accountName = app.getPatAccountName();
		String title = getString(R.string.person_title_def);
		if(!StringUtils.isNullOrEmpty(accountName))
			title = String.format(getString(R.string.person_title),accountName);
		this.titleText.setText(title);
		
		//menu按钮
		this.okButton = (Button)titleBar.getView("BTN_REF");
		// BTN_REF is hidden, and BTN_OK is relabelled and reused as the account switch button.
		this.okButton.setVisibility(View.GONE);
		final Button switchButton = (Button)titleBar.getView("BTN_OK");
		switchButton.setText(R.string.btn_switch);
		switchButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showAccountSwitchDialog();
			}
		});
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		//当前用户没有登陆状态，自动切换
		if(StringUtils.isNullOrEmpty(app.getPatAccountId())){
			String accountId="";
			String accountName="";
			Cursor cursor = this.settings.queryPatAccountsLimited(database.getUserCode(),-1);
			if(cursor!=null){
				// With several accounts this cursor is closed and the chooser makes its own query.
				if(cursor.getCount()>1){
					//多个账号
					cursor.close();
					showAccountSwitchDialog();
				}
				else{
					if(cursor.getCount()==1){
						cursor.moveToFirst();
						if(!cursor.isAfterLast()){
							accountId = cursor.getString(cursor.getColumnIndex("ID"));
							accountName = cursor.getString(cursor.getColumnIndex("Name"));
						}
					}
					cursor.close();
					if(!StringUtils.isNullOrEmpty(accountId)){
						app.setPatAccountId(accountId);
						app.setPatAccountName(accountName);
					}
					else{
						// No usable account: the account list is opened with CLEAR_TOP and this
						// screen is left.
						Intent intent = new Intent(this,UserAccountListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						goBack();
					}
				}
			}
		}
	}

	@Override
	protected void initTabs() {
		super.initTabs();
		
		fromSource = this.getIntent().getStringExtra("From");
		// 0 is the CLINIC tab, which is always added first.
		int defTabIndex=0;
		//诊疗记录
		Intent tabIntent = new Intent(this,PersonClinicActivity.class);
		TabHost.TabSpec tSpec = tabHost.newTabSpec("CLINIC").setIndicator(new TabIndicator(this,R.string.person_tab_clinic)).setContent(tabIntent);
		tabHost.addTab(tSpec);
		
		
		//缴费票据，需要先配置好参数
		if(settings.needsConfigRefresh("PayReceipt", false)){
			tabIntent = new Intent(this,UserPayReceiptActivity.class);
			tSpec = tabHost.newTabSpec("PayRecipt").setIndicator(new TabIndicator(this,R.string.person_tab_payreceipt)).setContent(tabIntent);
			tabHost.addTab(tSpec);
			if("PayReceipt".equalsIgnoreCase(fromSource))
				defTabIndex = this.tabHost.getTabWidget().getChildCount()-1;
		}
		
		//注册信息
		tabIntent = new Intent(this,VerificationListActivity.class);
		tSpec = tabHost.newTabSpec("ACCOUNT").setIndicator(new TabIndicator(this,R.string.person_tab_bind)).setContent(tabIntent);
		tabHost.addTab(tSpec);
		
		//账户信息
		if("ACCOUNT".equalsIgnoreCase(fromSource))
			defTabIndex = this.tabHost.getTabWidget().getChildCount()-1;
		
		this.tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				refreshCurrentActivity();
			}
		});
		
		// The binding check can override the From-based choice.
		defTabIndex = resolveTabIndex(defTabIndex);
		this.tabHost.setCurrentTab(defTabIndex);
	}	

	@Override
	protected void onDestroy() {
		if(accountCursor!=null)
			accountCursor.close();
		// Unregistering here as well as in onPause covers teardown.
		app.getMessageCenter().unregister("ACCOUNT_SWITCH");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		app.getMessageCenter().unregister("ACCOUNT_SWITCH");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause so account-switch messages only reach this screen
		// while it is in the foreground.
		app.getMessageCenter().register("ACCOUNT_SWITCH", refreshHandler);
	}
}
