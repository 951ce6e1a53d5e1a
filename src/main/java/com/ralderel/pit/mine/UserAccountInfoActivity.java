/*
 * Adds, edits, deletes and sets as current one contact of the signed-in user. An existing contact
 * is loaded from SQLite when a PatAccountID extra is given; an empty ID means a new contact. Save,
 * delete, set-current and reload each send a hand-built JSON request to "PersonSvr" through
 * DataLoader, tagged with a request code. The result callback posts it to the handler with that
 * code as msg.what, and failures are wrapped and posted as what 2. After a successful save or
 * set-current the contact list is reloaded from the server; that reload finds the contact's ID by
 * name, syncs local storage and returns RESULT_OK, so the list screen refreshes.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户账号信息
 */
public class UserAccountInfoActivity extends BaseActivity {
	
	// 保存按钮
	private Button saveButton;
	// 删除按钮
	private Button deleteButton;
	// 当前用户账号
	private String userCode;
	// 姓名
	private String contactName;
	// 性别
	private String sex;
	// 身份证
	private String personId;
	// 手机号码
	private String phone;
	// 详细地址
	private String address;
	// 是否为当前默认 
	private boolean isCurrent = true;
	// 数据加载器
	private DataLoader accountHelper;	
	// 姓名输入框
	private TextView nameView;
	// 性别点选框
	private RadioGroup sexGroup;		
	// 男
	private RadioButton maleButton;		
	// 女
	private RadioButton femaleButton;	
	// 身份证输入框
	private TextView personIdView;		
	// 电话输入框
	private TextView phoneView;			
	// 地址输入框
	private TextView addressView;		
	// 账号查询条件
	private String patAccountId = "";		
	
	// 保存联系人数据
	private int saveRequestCode = 100;	
	// 删除联系人数据
	private int deleteRequestCode = 101;
	// 查询返回所有联系人数据
	private int loadRequestCode = 102;
	// 设置当前联系人
	private int setCurrentRequestCode = 103;
	
	/**
	 * Buttons are told apart by identity; the title bar okButton acts as "set as current contact"
	 * on this screen.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == deleteButton) {
				confirmDelete();
			} else if(v == saveButton){
				saveContact();				
			} else if(v == okButton) {
				setCurrentAccount();
			}
		}
	};
	
	/**
	 * The request id is dropped; every failure becomes message 2, so 2 must stay distinct from the
	 * request codes 100 to 103.
	 */
	DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int requestId, Exception error) {
			handler.obtainMessage(2,
				new AppException(error)).sendToTarget();
		}
	};
	
	DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int requestId, TransDataResult data) {
			// The request code becomes msg.what, which is how the handler picks the branch for
			// each reply.
			handler.obtainMessage(requestId, data).sendToTarget();
		}
	};
	
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {    			
			// Replies that arrive after the activity started finishing are ignored; otherwise the
			// progress dialog is hidden for every message type.
			if (!isFinishing()) {
				//关闭进度条
            	hideProgress(); 
				if (msg.what == saveRequestCode) {
					TransDataResult dr = (TransDataResult) msg.obj;
					if (dr != null) {
						// A ret of 0 is treated as a failure and its message is shown; any other
						// value counts as success.
						if (dr.getRet() == 0) {
							String err = dr.getMsg();
							MessageDialogs.showAlert(UserAccountInfoActivity.this, err);
						} else {
							// 当新增成功后，需要根据Name查询ID，设定为当前联系人
							requestAccountInfo();
						}
					}
				}
				else if (msg.what == deleteRequestCode)
				{
					TransDataResult dr = (TransDataResult) msg.obj;
					if (dr != null) {
						if (dr.getRet() == 0) {
							String err = dr.getMsg();
							MessageDialogs.showAlert(UserAccountInfoActivity.this, err);
						} else {
							// 删除本地联系人信息
							appGlobal.getSyncService().deletePatAccount(patAccountId, userCode);
							// The local row was removed by ID and user code; RESULT_OK makes the
							// list screen reload its contacts when this screen closes.
							setResult(RESULT_OK);
							
							// 弹出告警窗口
							MessageDialogs.showAlertDialog(
									UserAccountInfoActivity.this,
									getString(R.string.dialog_title_info), 
									getString(R.string.dialog_msg_delaccountsucc),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The screen exits only after the user dismisses the
											// success dialog.
											exit();
										}
									});
						}
					}
				}
				else if (msg.what == loadRequestCode)
        		{
					if(msg.obj != null) {
						TransDataResult dr = (TransDataResult) msg.obj;
						if (dr.getRet() == 0) {
		    				String err = dr.getMsg();
		    				MessageDialogs.showAlert(UserAccountInfoActivity.this, err);			    				
		    			} else {
		    				// RESULT_OK is set on every successful reload, so the caller's list
		    				// refreshes even after an edit.
		    				setResult(RESULT_OK);
		    				JSONArray rows = dr.getRows("UserCode");
		    				// The message is chosen before the loop fills patAccountId; e.g. for a
		    				// new contact patAccountId is "", so the save text is used, and for an
		    				// edit the update text.
		    				String info = getString((StringUtils.isNullOrEmpty(patAccountId))?R.string.account_i_save_succ:R.string.account_i_update_succ);
		    				// 设置当前联系人
		    				if(rows != null)
		    				{
		    					for(int i = 0; i < rows.length(); i++)
		    					{
		    						JSONObject obj = rows.optJSONObject(i);
		    						// The first row whose Name equals contactName wins, so
		    						// duplicate names resolve to the earliest row; contactName is
		    						// set only by saveContact, so on a reload from set-current
		    						// with no prior save it is null and no row matches.
		    						if(obj.optString("Name").equals(contactName))
		    						{
		    							patAccountId = obj.optString("ID");
		    							// 若当前账号未初始化，默认设置为当前新建账号
		    							if(StringUtils.isNullOrEmpty(appGlobal.getPatAccountId()))
		    							{		    								
		    								appGlobal.setPatAccountId(patAccountId);
		    								appGlobal.setPatAccountName(contactName);
		    							}			    							
		    							break;
		    						}
		    					}
		    				}
							// The returned rows and the table's LastTime attribute go to the sync
							// service, which refreshes the local copy read by fillContactFields
							// and the list screen.
							appGlobal.getSyncService().syncUserInfo(rows, dr.getTabAttr("UserCode", "LastTime"));
							MessageDialogs.showToast(UserAccountInfoActivity.this, info);
		    			}
					}
        		}
				else if (msg.what == setCurrentRequestCode)
				{
					if(msg.obj != null) {
						TransDataResult dr = (TransDataResult) msg.obj;
						if (dr != null) {
							if (dr.getRet() == 0) {
								String err = dr.getMsg();
								MessageDialogs.showAlert(UserAccountInfoActivity.this, err);
							} else {
								// The current account name comes from the name field as it is now,
								// not from the server reply.
								isCurrent = true;
								appGlobal.setPatAccountId(patAccountId);
								appGlobal.setPatAccountName(nameView.getText().toString());
								requestAccountInfo();
							}
						}
					}
				}				
    			else if (msg.what == 2) {
    				// Only HINT, ALERT and PROMPT levels are shown, as toast, alert and message
    				// respectively; any other level shows nothing.
    				if (msg.obj != null) {    			    	
    	            	AppException ex = (AppException) msg.obj;
    	                if (ex.getLevel()==AppException.ErrorLevel.HINT) {
    	                	MessageDialogs.showToast(UserAccountInfoActivity.this, ex.getMessage()); 	                	
    	                } else if (ex.getLevel()==AppException.ErrorLevel.ALERT) {
    	                	MessageDialogs.showAlert(UserAccountInfoActivity.this, ex.getMessage());
    	                } else if (ex.getLevel()==AppException.ErrorLevel.PROMPT) {
    	                	MessageDialogs.showMessage(UserAccountInfoActivity.this, ex.getMessage());
    	                }
    	            }
    			}
			}
		}
	};
	
	/**
	 * 填充联系人信息
	 */
	protected void fillContactFields() {
		// This title stays when patAccountId is empty or no row matches; a found row replaces it
		// with the contact's name in brackets.
		String title = "联系人信息";
		// 若当前账号ID不为空，则再SQLite中查询其他信息
		if(!StringUtils.isNullOrEmpty(patAccountId))
		{
			String accountId = patAccountId;
			Cursor itemCur = settings.queryPatAccounts(userCode, accountId, -1, null);
			if (itemCur != null) {				
				itemCur.moveToFirst();
				// An empty cursor leaves all fields blank and the buttons as onInitListeners set
				// them.
				if (!itemCur.isAfterLast()) {					
					String name = itemCur.getString(itemCur.getColumnIndex("Name"));
					String sex = itemCur.getString(itemCur.getColumnIndex("Sex"));
					String personId = itemCur.getString(itemCur.getColumnIndex("PersonID"));
					String phone = itemCur.getString(itemCur.getColumnIndex("Phone"));
					String address = itemCur.getString(itemCur.getColumnIndex("Address"));
					// Only an IsCurrent value of 1 counts as current; this value is later sent
					// back by saveContact when editing.
					isCurrent = itemCur.getInt(itemCur.getColumnIndex("IsCurrent")) == 1;

					title = "[" + name + "]信息";
					nameView.setText(name);
					personIdView.setText(personId);
					phoneView.setText(phone);
					addressView.setText(address);
					// Sex is matched against the same resource strings saveContact sends; any
					// other stored value leaves both radios unchecked.
					if(getString(R.string.c_boy).equals(sex)){
						maleButton.setChecked(true);
					} else if(getString(R.string.c_girl).equals(sex)){
						femaleButton.setChecked(true);
					}
					
					// 非当前联系人时，显示删除按钮
					if(!isCurrent)
					{
						// Delete and set-current are offered only for a non-current contact; the
						// current contact keeps the delete button hidden and the title button
						// gone.
						deleteButton.setVisibility(View.VISIBLE);
						okButton.setVisibility(View.VISIBLE);
					}
					else
					{
						// 当为当前联系人时，设置按钮隐藏
						okButton.setVisibility(View.GONE);
					}
				}
				itemCur.close();
			}			
		}		
		titleText.setText(title);
	}
	
	@Override
	protected void onInitData() {
		super.onInitData();
		// 新增Helper对象
		accountHelper = DataLoader.getInstance(appGlobal);
		userCode = appGlobal.getUserCode();
		
		// 处理传递的联系人信息
		Intent intent = getIntent();
		if (intent != null) {
			patAccountId = intent.getStringExtra("PatAccountID");
			// A missing extra becomes an empty string, so isNullOrEmpty checks work and string
			// building never writes the word null.
			patAccountId = StringUtils.isNullOrEmpty(patAccountId)?"":patAccountId;
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		
		// 设置标题
		okButton.setText(R.string.account_titlebar_btn_setting);
		// INVISIBLE keeps the title bar layout; fillContactFields makes it visible only for a
		// saved, non-current contact.
		okButton.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.account_title);
        
        // 填充Layout
        addContent(inflater.inflate(R.layout.user_accountinfo_page, null));
        
        // 获取页面元素
        nameView = (EditText)findViewById(R.id.accountinfo_et_name);
        sexGroup = (RadioGroup)findViewById(R.id.accountinfo_rgp_sex);
        personIdView = (EditText) findViewById(R.id.accountinfo_et_personid);
        phoneView = (EditText) findViewById(R.id.accountinfo_et_phone);
        addressView = (EditText) findViewById(R.id.accountinfo_et_address);
        deleteButton = (Button)findViewById(R.id.accountinfo_btn_del);
        saveButton = (Button)findViewById(R.id.accountinfo_btn_save);        
        femaleButton = (RadioButton) findViewById(R.id.accountinfo_rb_fmale);
        maleButton = (RadioButton) findViewById(R.id.accountinfo_rb_male);
        
        // 按钮初始隐藏，非当前联系人时显示
        deleteButton.setVisibility(View.GONE);
        
        // 绑定点击事件
        saveButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        // Filling needs every view found above, so it must stay after the findViewById calls.
        fillContactFields();
	}
	
	/**
	 * 保存联系人数据
	 */
	protected void saveContact()
	{	
		// This local shadows the field with a fresh value from appGlobal for the request.
		String userCode = appGlobal.getUserCode();
		contactName = nameView.getText().toString();
		// Sex stays empty when neither radio is checked.
		sex = "";
		personId = personIdView.getText().toString();
		phone = phoneView.getText().toString();
		address = addressView.getText().toString();
		// 性别单选框处理
		int checkedId = sexGroup.getCheckedRadioButtonId();
		switch (checkedId) {
		case R.id.accountinfo_rb_male:
			sex = getString(R.string.c_boy);
			break;
		case R.id.accountinfo_rb_fmale:
			sex = getString(R.string.c_girl);
			break;
		}
		
		// An empty name stops the save before any request is sent and moves focus to the name
		// field.
		if(StringUtils.isNullOrEmpty(contactName)) {
			MessageDialogs.showToast(this, getString(R.string.account_i_empty_name));
			nameView.requestFocus();
		} else {			
			// 向Web请求语句
			StringBuffer req = new StringBuffer("{");
			req.append("\"savePatAccount\":").append("{");
			req.append("\"UserCode\":").append("\"").append(userCode).append("\"").append(",");
			req.append("\"PatAccountID\":").append("\"").append(patAccountId).append("\"").append(",");
			// JSONObject.quote wraps the free-text values in quotes and escapes them; UserCode,
			// PatAccountID and Sex are written between plain quotes as they are.
			req.append("\"Name\":").append(JSONObject.quote(contactName)).append(",");
			req.append("\"Sex\":").append("\"").append(sex).append("\"").append(",");
			req.append("\"Phone\":").append(JSONObject.quote(phone)).append(",");
			req.append("\"Address\":").append(JSONObject.quote(address)).append(",");
			req.append("\"PersonID\":").append(JSONObject.quote(personId)).append(",");
			// A new contact is current only when no current account exists yet.
			if(StringUtils.isNullOrEmpty(patAccountId)) {
				// When editing, isCurrent keeps the value read from SQLite in fillContactFields.
				isCurrent = StringUtils.isNullOrEmpty(appGlobal.getPatAccountId());
			}
			req.append("\"IsCurrent\":").append("\"").append((isCurrent)?"1":"0").append("\"");
			req.append("}");
			req.append("}");
			
			// 向后台请求进度条，获取数据，设置请求ID
			showProgress(R.string.account_i_account_save); 
			// saveRequestCode routes the reply to the save branch, which then calls
			// requestAccountInfo.
			accountHelper.fetchData(saveRequestCode, "PersonSvr", req.toString(), resultCallback, errorCallback, true);
		}
	}
	
	/**
	 * 重新从服务器加载联系人列表
	 */
	protected void requestAccountInfo()
	{
		// 弹出对话框
        showProgress(R.string.update_data);   	        
        // 处理请求语句
        StringBuilder rawUrl = new StringBuilder("{");		        
        rawUrl.append("\"getPatAccount\":").append("{");
        rawUrl.append("\"UserCode\":").append(ConvertUtils.str2Json(userCode));
        rawUrl.append(",");
        // LastTime is the stored "lastuserinfoupdate" time for this user, converted to JSON by
        // ConvertUtils.
        rawUrl.append("\"LastTime\":").append(ConvertUtils.Date2Json(settings.getTenantTime(
        		userCode, "lastuserinfoupdate")));
        rawUrl.append("}");
        rawUrl.append("}");
        // 获取数据
        accountHelper.fetchData(loadRequestCode, "PersonSvr", rawUrl.toString(), resultCallback, errorCallback, true);
	}
	
	/**
	 * 确认删除联系人
	 */
	protected void confirmDelete()
	{
		// deleteAccount runs only when the confirm button is pressed; the null listener leaves
		// cancel with no action.
		MessageDialogs.createConfirmDialog(this, 
				getString(R.string.account_confirm_delcontact), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteAccount();
				}
			}, null).show();
	}
	
	/**
	 * 设为当前联系人
	 */
	protected void setCurrentAccount()
	{
		// 向Web请求语句
		StringBuffer req = new StringBuffer("{");
		req.append("\"setCurrentPatAccount\":").append("{");
		req.append("\"UserCode\":").append("\"").append(userCode).append("\"").append(",");
		// patAccountId must be set; this path is reached only from okButton, which is shown only
		// for a loaded, non-current contact.
		req.append("\"PatAccountID\":").append("\"").append(patAccountId).append("\"");
		req.append("}");
		req.append("}");
		
		// 向后台请求进度条，获取数据，设置请求ID
		showProgress(R.string.account_i_account_setting); 
		accountHelper.fetchData(setCurrentRequestCode, "PersonSvr", req.toString(), resultCallback, errorCallback, true);
	}
	
	/**
	 * 删除当前联系人
	 */
	protected void deleteAccount()
	{
		// 向Web后台发送删除指令   
        final StringBuffer rawUrl = new StringBuffer("{");
        rawUrl.append("\"delPatAccount\":").append("{");
        // Unlike the save request, both values here go through ConvertUtils.str2Json.
        rawUrl.append("\"PatAccountID\":").append(ConvertUtils.str2Json(patAccountId));
        rawUrl.append(",");
        rawUrl.append("\"UserCode\":").append(ConvertUtils.str2Json(userCode));
        rawUrl.append("}");
        rawUrl.append("}");
        // 进度条
        showProgress(R.string.account_i_account_del);
        // 获取数据，设置请求ID
        accountHelper.fetchData(deleteRequestCode, "PersonSvr", rawUrl.toString(), resultCallback, errorCallback, true);
	}
}
