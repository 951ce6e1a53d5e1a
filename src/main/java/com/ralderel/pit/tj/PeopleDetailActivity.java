/*
 * Edits one examinee record for the current account. onInitData reads the record and the marriage
 * options from the local store, and onInitListeners fills the form from them. The save and delete
 * buttons first validate, then send a saveOrUpdateAccount JSON request through DataLoader, tagged
 * with saveCode or deleteCode. The callbacks pass the result to handler as a Message whose what is
 * that tag, or 4004 on error. On success, applyResult updates BagManager and the local store,
 * returns RESULT_OK and exits.
 */
package com.ralderel.pit.tj;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.ComboBox;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.tj.bag.BagGroup;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleDetailActivity extends BaseActivity {

	/**
	 * Used both as the DataLoader request tag and as Message.what, so it must stay distinct from
	 * deleteCode and from 4004.
	 */
	private final int saveCode = 0x1;
	
	private final int deleteCode = 0x2;
	private DataLoader accountService;
	private boolean isNewRecord;
	/**
	 * Rows with Code and Name keys for the marriage ComboBox. Index 0 is a blank entry added in
	 * onInitData.
	 */
	private List<Map<String, String>> marriageOptions;

	static final class PersonRecord {
		public String id;
		public String name;
		public String sex;
		public String personId;
		public String phone;
		public String marriage;
		public String address;
	}

	private PersonRecord record;

	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText personIdEdit;
	private Button deleteButton;

	private Button saveButton;
	private RadioGroup sexGroup;

	private ComboBox marriageBox;
	private EditText addressEdit;
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == deleteButton) {
				if (checkDeletable()) {
					// A delete goes through the same save request as a save, with Enabled set to 0
					// instead of 1.
					saveAccount(deleteCode, 0, "信息删除中...");
				} 
			} else if (v == saveButton) {
				if (validateInput()) {
					saveAccount(saveCode, 1, "体检人信息保存中...");
				}
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after the user has left, so a finishing activity ignores them.
			if (!isFinishing()) {
				String content = "";
				if (msg.what == deleteCode || msg.what == saveCode) {
					// 更新成功
					content = "操作成功！";
					applyResult(msg.what);
				} else if (msg.what == 4004) {
					// 更新失败
					content = msg.obj != null ? ((Exception) msg.obj).getMessage() : "";
					// When the exception has no message, arg1 chooses the fallback text. arg1
					// holds the reason given to onError, so the delete text appears only when that
					// reason equals deleteCode.
					if (AppTextUtils.isNullOrEmpty(content)) {
						if (msg.arg1 == deleteCode) {
							content = "删除信息失败！";
						} else {
							content = "保存信息失败！";
						}
					}
				}
				showAlert(content);
				hideProgress();
			}
		}
	};
	
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int reason, Exception e) {
			// Wraps the error as what 4004, with arg1 as the reason and obj as the exception, for
			// handleMessage to unpack.
			Message msg = handler.obtainMessage(4004, reason, 0, e);
			msg.sendToTarget();
		}
	}; 
	
	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int tag, TransDataResult result) {
			// The request tag becomes Message.what, which is how handleMessage tells a save from a
			// delete.
			handler.obtainMessage(tag, result).sendToTarget();
		}
	};

	/**
	 * 保存数据
	 * 
	 * @param opcode 操作码
	 * @param enabled 是否启用
	 * @param message 进度提示
	 */
	private void saveAccount(int opcode, int enabled, String message) {
		// The token fills both UserCode and OP_Update in the payload.
		String account = appGlobal.getToken();
		
		StringBuilder builder = new StringBuilder("{");
		builder.append("\"saveOrUpdateAccount\":{")
		.append("\"ID\":").append(ConvertUtils.str2Json(record.id)).append(",")
		.append("\"Name\":").append(ConvertUtils.str2Json(record.name)).append(",")
		.append("\"UserCode\":").append(ConvertUtils.str2Json(account)).append(",")
		.append("\"Enabled\":").append(enabled).append(",")
		.append("\"TelPhone\":").append(ConvertUtils.str2Json(record.phone)).append(",")
		.append("\"Sex\":").append(ConvertUtils.str2Json(record.sex)).append(",")
		.append("\"Address\":").append(ConvertUtils.str2Json(record.address)).append(",")
		.append("\"PersonId\":").append(ConvertUtils.str2Json(record.personId)).append(",")
		.append("\"Marriage\":").append(ConvertUtils.str2Json(record.marriage)).append(",")
		.append("\"OP_Update\":").append(ConvertUtils.str2Json(account)).append("}").append("}");
		showProgress(message);
		// The opcode is passed as the request tag, and resultCallback echoes it back as the
		// message type.
		accountService.fetchData(opcode, "TJSvr", builder.toString(), resultCallback, errorCallback, true);
		builder.setLength(0);
	}
	
	/**
	 * 显示填写提示
	 */
	private void showTip(ViewGroup parent) {
		// Falls back to a default hint when the tenant has no value. The panel is shown only for a
		// non-empty hint, and it replaces any earlier contents of parent.
		String tip = settings.getTenantValue("PIT/AppHint", "TJRegistAccount", "请如实填写您的详细信息！");
		if (!TextUtils.isEmpty(tip)) {
			parent.setVisibility(View.VISIBLE);
			parent.removeAllViews();
			View layout = inflater.inflate(R.layout.user_pnl_tip, parent);
			if (!TextUtils.isEmpty(tip)) {
				TextView tipTextView = (TextView) layout.findViewById(R.id.tip_txt);
				tipTextView.setText(tip);
			}
		}
	}
	
	/**
	 * 是否可以删除
	 * 
	 * @return 无关联订单时返回true
	 */
	private boolean checkDeletable() {
		boolean isValid = true;
		// When the store reports a link for this ID, the method shows the warning and returns
		// false, so no delete request is sent.
		if (settings.isAccountLinked(record.id)) {
			MessageDialogs.showAlertWithTitle(this, "警告", "有相关联的订单，不能删除!");
			isValid = false;
		}
		return isValid;
	}

	/**
	 * 更新结果信息
	 * 
	 * @param opcode 操作码
	 */
	private void applyResult(int opcode) {
		Intent intent = new Intent();
		if (opcode == deleteCode) {
			BagManager bagManager = BagManager.getInstance();
			int idx = bagManager.indexOfGroup(record.id);
			// Only a group already present in the bag is touched. A new examinee is not added to
			// the bag here.
			if (idx != -1) {
				bagManager.getGroups().remove(idx);
			}
			settings.deleteExamineAccount(record.id);
		} else {
			BagManager bagManager = BagManager.getInstance();
			int idx = bagManager.indexOfGroup(record.id);
			if (idx != -1) {
				intent = new Intent();
				// A negative age from the ID number leaves ageText empty.
				int age = AppTextUtils.getAgeFromIdCard(record.personId);
				String ageText = "";
				if (age >= 0) {
					ageText = age + " 岁";
				}
				// Inserting at idx pushes the old group to idx+1, and removing that slot keeps the
				// replacement in the same position. Example: with idx 2, the new group lands at 2
				// and the old one moves to 3 and is then removed.
				bagManager.getGroups().add(idx, new BagGroup(record.name, record.sex, ageText, record.id));
				bagManager.getGroups().remove(idx + 1);
			}
			ContentValues values = new ContentValues();
			values.put("ID", record.id);
			values.put("TenantID", ThemeHelper.tenantId);
			values.put("Name", record.name);
			values.put("UserCode", appGlobal.getToken());
			values.put("TelPhone", record.phone);
			values.put("Sex", record.sex);
			values.put("Address", record.address);
			values.put("PersonId", record.personId);
			values.put("Marriage", record.marriage);
			settings.saveExamineAccount(values);
		}
		// The intent passed here is never null. PeopleListActivity relies on a non-null data to
		// set its own result.
		setResult(RESULT_OK, intent);
		exit();
	}
	
	/**
	 * Copies the form into record, then checks the fields in a fixed order. Only the first failing
	 * field gets focus and a toast.
	 */
	private boolean validateInput() {
		boolean isValid = true;
		record.name = nameEdit.getText().toString().trim();
		record.sex = "";
		if (sexGroup.getCheckedRadioButtonId() != -1) {
			// The man button maps to "男" and any other checked button maps to "女". Loading applies
			// the reverse mapping in onInitListeners.
			record.sex = sexGroup.getCheckedRadioButtonId() == R.id.phyexamine_peopledetail_rb_man ? "男" : "女";
		}
		record.personId = personIdEdit.getText().toString().trim();
		record.phone = phoneEdit.getText().toString().trim();
		record.address = addressEdit.getText().toString().trim();
		
		if (AppTextUtils.isNullOrEmpty(record.name)) {
			nameEdit.setText("");
			nameEdit.requestFocus();
			isValid = false;
			MessageDialogs.showToast(this, "姓名不能为空！");
		} else if (AppTextUtils.isNullOrEmpty(record.sex)) {
			sexGroup.requestFocus();
			isValid = false;
			MessageDialogs.showToast(this, "请选择性别！");
		} else if (AppTextUtils.isNullOrEmpty(record.personId)) {
			personIdEdit.setText("");
			personIdEdit.requestFocus();
			isValid = false;
			MessageDialogs.showToast(this, "身份证号不能为空！");
		} else if (AppTextUtils.isNullOrEmpty(record.phone)) {
			phoneEdit.setText("");
			phoneEdit.requestFocus();
			isValid = false;
			MessageDialogs.showToast(this, "电话号码不能为空！");
		} else if (record.phone.length() < 5) {
			phoneEdit.requestFocus();
			isValid = false;
			MessageDialogs.showToast(this, "电话号码填写错误！");
		} else if (record.personId.length() != 18 && record.personId.length() != 15) {
			personIdEdit.requestFocus();
			isValid = false;
			MessageDialogs.showToast(this, "身份证填写错误！");
		}
		return isValid;
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		titleText.setText("添加体检人");
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		this.accountService = DataLoader.getInstance(appGlobal);
		
		marriageOptions = DataCache.newList();
		Intent intent = getIntent();
		record = new PersonRecord();
		record.id = intent.getStringExtra("AccountId");
		// A missing or empty AccountId extra means a new record. A fresh ID is generated, and the
		// delete button is hidden later.
		isNewRecord = AppTextUtils.isNullOrEmpty(record.id);
		if (isNewRecord) {
			record.id = AppTextUtils.getNewID(AppTextUtils.ID_ATSTART);
		}
		Cursor cursor = settings.queryExamineAccountById(record.id);
		if (cursor != null) {
			int nameIdx = cursor.getColumnIndex("Name");
			int phoneIdx = cursor.getColumnIndex("TelPhone");
			int sexIdx = cursor.getColumnIndex("Sex");
			int addressIdx = cursor.getColumnIndex("Address");
			int pidIndx = cursor.getColumnIndex("PersonId");
			int maIdx = cursor.getColumnIndex("Marriage");
			// If the query returns several rows, the last one wins. With no rows, the fields stay
			// null.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				record.address = cursor.getString(addressIdx);
				record.name = cursor.getString(nameIdx);
				record.personId = cursor.getString(pidIndx);
				record.sex = cursor.getString(sexIdx);
				record.phone = cursor.getString(phoneIdx);
				record.marriage = cursor.getString(maIdx);
			}
			cursor.close();
		}
		
		// The blank first option lets the combo show no marriage value.
		Map<String, String> blackMap = new HashMap<String, String>();
		blackMap.put("Code", "");
		blackMap.put("Name", "");
		marriageOptions.add(blackMap);
		
		Cursor dataSource = settings.queryTenantList("Marriage", "1");
		if (dataSource != null) {
			for (dataSource.moveToFirst(); !dataSource.isAfterLast(); dataSource.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				// Columns 1 and 2 of the tenant list supply the code and the display name.
				map.put("Code", dataSource.getString(1));
				map.put("Name", dataSource.getString(2));
				marriageOptions.add(map);
			}
			dataSource.close();
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		inflater.inflate(R.layout.phyexamine_peopledetail, contentLayout);
		deleteButton = (Button) findViewById(R.id.phyexamine_peopledetail_btn_del);
		saveButton = (Button) findViewById(R.id.phyexamine_peopledetail_btn_save);
		nameEdit = (EditText) findViewById(R.id.phyexamine_peopledetail_et_name);
		phoneEdit = (EditText) findViewById(R.id.phyexamine_peopledetail_et_phone);
		personIdEdit = (EditText) findViewById(R.id.phyexamine_peopledetail_et_personid);
		sexGroup = (RadioGroup) findViewById(R.id.phyexamine_peopledetail_rg_sex);
		marriageBox = (ComboBox) findViewById(R.id.phyexamine_peopledetail_cbx_marriage);
		addressEdit = (EditText) findViewById(R.id.phyexamine_peopledetail_et_address);
		
		// Relies on record and marriageOptions having been set by onInitData before this runs.
		marriageBox.setDataSource(marriageOptions, "Name");
		marriageBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This listener is the only place record.marriage changes after loading, because
				// validateInput does not read the combo.
				record.marriage = marriageBox.getSelectedValue("Code");
			}
		});
		
		nameEdit.setText(record.name);
		addressEdit.setText(record.address);
		phoneEdit.setText(record.phone);
		personIdEdit.setText(record.personId);
		if (!AppTextUtils.isNullOrEmpty(record.sex)) {
			sexGroup.check("女".equals(record.sex) ? R.id.phyexamine_peopledetail_rb_woman : R.id.phyexamine_peopledetail_rb_man);
		}
		marriageBox.selectByValue("Code", record.marriage);
		
		deleteButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);

		deleteButton.setVisibility(isNewRecord ? View.GONE : View.VISIBLE);
		showTip(topLayout);
	}

}
