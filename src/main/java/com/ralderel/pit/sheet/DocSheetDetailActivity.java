/*
 * Shows one sheet's detail screen, works out how far the current user may edit it, and controls
 * saving. onCreate sets the theme and fetches the application object, then calls initView.
 * initView creates the TitleBar, binds its buttons in resolveRuleState, lets the base class build
 * the view, computes editMode in saveSheet and then calls loadRecord. trySave either refuses, asks
 * for confirmation or saves, depending on dataReady and editMode. saveDetailRows writes the rows
 * through auditService and resets the add and status state when it succeeds.
 */
package com.ralderel.pit.sheet;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.ui.SheetDetailBase;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.TitleBar;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

import java.util.List;

public class DocSheetDetailActivity extends SheetDetailBase {
	//0:只读 1:可编辑  2：需审核
	protected int editMode = 1;
	protected int lastStatus = 0;
	protected boolean hasChanged = false;
	protected int retryCount = 0;
	protected AppGlobal appGlobal;
	private TitleBar detailLayout;
	
	/**
	 * Binds the title bar's refresh, back and save buttons and sets the title text, so
	 * detailLayout must already exist when this runs.
	 */
	protected void resolveRuleState()
	{
		Button btnRef = (Button)detailLayout.getView("BTN_REF");
		btnRef.setText(R.string.dialog_btn_download);
		btnRef.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The list is hidden first, and loadData(true) then refills it.
				listView.setVisibility(View.GONE);
				loadData(true);
			}
		});
		
		View btnOK = detailLayout.getView("BTN_BACK");
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				confirmExit((Context) DocSheetDetailActivity.this);
			}
		});
		
		Button btnSave = (Button)detailLayout.getView("BTN_OK");
		btnSave.setText(R.string.dialog_btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				trySave();
			}
		});
		
		TextView titleView = (TextView)detailLayout.getView("TXT_TITLE");
		titleView.setVisibility(View.VISIBLE);
		String title;
		// The title defaults to the sheetdetail_title string. Only a cursor with at least one row
		// replaces it with that row's Name column, while a null or empty cursor keeps the default.
		Cursor c = appGlobal.getPrefStore().queryFirstPatAccount(appGlobal.getToken());
		if (c != null){
			c.moveToFirst();
			title = getString(R.string.sheetdetail_title);
			if (!c.isAfterLast()){
				title = c.getString(c.getColumnIndex("Name"));
			}
			// Both cursor branches close the cursor after reading at most one row.
			c.close();
		} else {
			title = getString(R.string.sheetdetail_title);
		}
		titleView.setText(title);
	}
	
	// 根据当前用户和权限确定编辑模式
	private void saveSheet()
	{
		// Starts as editable. When the session user code differs from lastSheetId, the tenant
		// setting CanEdit_NotOwned (default "1") decides the mode: "0" gives read-only, "2" gives
		// confirm-before-save, and any other value keeps 1.
		editMode = 1;
		if (!appGlobal.getUserSession2().getUserCode().equals(lastSheetId)){
			String canEdit = appGlobal.getPrefStore().getTenantValue("Sheet/Permission", "CanEdit_NotOwned", "1");
			if ("0".equals(canEdit)){
				editMode = 0;
			} else if ("2".equals(canEdit)){
				editMode = 2;
			}
		}
		// New sheets are always editable, whatever the ownership rule chose.
		if (addNew){
			editMode = 1;
		}
		// Permission "01" lifts read-only back to editable but leaves mode 2 unchanged.
		if (editMode == 0 && appGlobal.getPrefStore().hasTenantPermission("01")){
			editMode = 1;
		}
		// needAudit comes only from permission "04" and does not depend on editMode.
		needAudit = appGlobal.getPrefStore().hasTenantPermission("04");
	}
	
	private void loadRecord(int postion)
	{
		// 提交参数，加载列表
		putParam("CureNo", keyValue);
		clearAndHide();
	}
	
	@Override
	protected String getDownloadType() {
		return "PersonSvr";
	}
	
	@Override
	public Cursor query(String queryKey, String patAccount) {
		return auditService.queryItemOptions(queryKey,patAccount);
	}

	@Override
	public Cursor queryRows(String sheetCode, String userCode, String patAccount) {
		return auditService.querySheetItems(sheetCode, userCode, patAccount);
	}

	@Override
	public void writeValues(ContentValues values) {
		// Stamps every written row's Reserved2 column with the current session user code.
		values.put("Reserved2", appGlobal.getUserSession2().getUserCode());
	}

	@Override
	public void saveRow(ContentValues values) {
	}

	@Override
	protected void initParams() {
		super.initParams();
	}
	
	@Override
	public boolean hasUnsavedChanges(boolean skipMsg) {
		boolean rs = super.hasUnsavedChanges(skipMsg);
		// In read-only mode, pending changes reported by the base class are shown as forbidden
		// (unless skipMsg is set) and then reported as none.
		if (rs && editMode == 0){
			if (!skipMsg){
				MessageDialogs.createAlertDialogNoTitle(this, 
						getString(R.string.sheetdetail_i_forbid_modify)).show();
			}
			rs = false;
		}
		return rs;
	}
	
	@Override
	public void initView(Bundle savedInstanceState) {
		//需要先设置TitleBar，然后再设置主View
		detailLayout = new TitleBar(this, true, null, false);
		// Buttons are bound on the new TitleBar before the base view is built, as the comment
		// above requires.
		resolveRuleState();
		super.initView(savedInstanceState);
		// editMode is computed after the base initialization, and the branch below depends on it.
		saveSheet();
		if (this.editMode == 0){
			// INVISIBLE hides the save button but keeps its space in the title bar.
			detailLayout.getView("BTN_OK").setVisibility(View.INVISIBLE);
			statusView.setText(R.string.sheetdetail_l_read);
		} else {
			//是否需要审核
			setItemLinkStyle(this.needAudit && this.status != 1);
		}
		//load from db core by localkey
		loadRecord(0);
	}
	
	@Override
	public boolean trySave() {
		boolean rs = false;
		// While dataReady is set, saving is refused with the download-error message, and false is
		// returned.
		if (dataReady){
			MessageDialogs.createAlertDialogNoTitle(this, 
					 getString(R.string.sheetdetail_i_save_download_error)).show();
		} else {
			if (editMode == 0){//read only or closed
				MessageDialogs.createAlertDialogNoTitle(this, 
						getString(R.string.sheetdetail_i_forbid_modify)).show();
			} else{
				// Mode 2 saves only after the user taps yes. It returns true right away, which
				// means the dialog was shown, not that the save succeeded.
				if (editMode == 2){
					//confirm 
					DialogInterface.OnClickListener yesListener = 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									save();
								}
					};
					DialogInterface.OnClickListener noListener = 
							new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									//nothing
								}
						};
					MessageDialogs.createConfirmDialog(this, getString(R.string.sheetdetail_confirm_modify), 
							yesListener, noListener).show();
					rs = true;
				} else {
					//can modify summary or detail
					rs = this.save();
				}
			}
		}
		return rs;
	}
	
	@Override
	public boolean saveDetailRows(List<ContentValues> lstPrv,
			List<ContentValues> lstCur) {
		boolean rs = true;
		// On success the add flags are cleared and auditDone is set, so getItemValue returns an
		// empty string from then on. Then the status text is cleared, the list is hidden and the
		// sync cache is cleared with a confirmation. On failure only a message is shown, and false
		// is returned.
		if (this.auditService.saveSyncedRecords(lstPrv, lstCur)){
			addParentNew = false;
			addNew = false;
			auditDone = true;
			statusView.setText("");
			MessageDialogs.createMessageDialogNoTitle(
					DocSheetDetailActivity.this, getString(R.string.sheetdetail_i_save_success)).show();
			clearAndHide();
			this.appGlobal.getSyncService().clearCacheWithConfirm(this);
		} else {
			MessageDialogs.createMessageDialogNoTitle(
					DocSheetDetailActivity.this, getString(R.string.sheetdetail_i_save_fail)).show();
			rs = false;
		}
		return rs;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate builds any views.
		setTheme(ThemeHelper.getStyleId(this, ThemeHelper.selectedTheme));
    	super.onCreate(savedInstanceState);
    	// appGlobal must be set before initView, because resolveRuleState and saveSheet both read
    	// it.
    	appGlobal = (AppGlobal) getApplication();
    	initView(savedInstanceState);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected String getItemValue() {
		String strValue;
		if (auditDone){
			strValue = "";
		} else {
			strValue = super.getItemValue();
		}
		return strValue;
	}
}
