/*
 * Lists the sub-sheets of a sheet from the sheet cache and opens DocSheetDetailActivity for an
 * entry. onCreate runs the base onCreate, gets appGlobal and sheetDao, and then calls initViews.
 * initViews binds the title bar buttons in submitUpdate before the base views are built, sets
 * editable from permission "04", styles the time links when editable and status is not 1, and
 * reloads the list.
 */
package com.ralderel.pit.sheet;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.ui.SubSheetActivity;
import com.ralderel.model.TitleBar;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

public class DocSubSheetActivity extends SubSheetActivity {
	protected SheetRepository sheetDao;
	protected TitleBar viewHelper;
	protected AppGlobal appGlobal;
	
	private void refreshList(int gotoPosition) {
		resetListAndLoad();
	}
	
	@Override
	protected Cursor queryDetails(String flag, String patAccount, String sheetCode) {
		return this.sheetDao.querySubSheets(flag, patAccount, sheetCode);
	}
	
	@Override
	protected Intent newDetailIntent(){
		return new Intent(this, DocSheetDetailActivity.class);
	}
	
	@Override
	public void initViews(Bundle savedInstanceState) {
		viewHelper = new TitleBar(this,true,null,false);
		submitUpdate();
		super.initViews(savedInstanceState);
		editable = this.appGlobal.getPrefStore().hasTenantPermission("04");
		setBizTimeLinkStyle(editable && this.status != 1); 
		this.refreshList(0);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.appGlobal = (AppGlobal)this.getApplication();
		// sheetDao must be set before initViews, because the list reload there reads it through
		// queryDetails.
		this.sheetDao = this.appGlobal.getSyncService().getCacheHelper();
		initViews(savedInstanceState);
	}
	
	protected void submitUpdate()
	{
		View btnRef = this.viewHelper.getView("BTN_REF");
		// A width of 1 plus INVISIBLE makes the refresh button take almost no space.
		btnRef.getLayoutParams().width = 1;
		btnRef.setVisibility(View.INVISIBLE);
		
		View btnOK = this.viewHelper.getView("BTN_BACK");
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				closeActivity();
			}
		});
		
		// The OK button is relabeled as refresh and reloads the list from the start.
		btnOK = (Button)this.viewHelper.getView("BTN_OK");
		((Button)btnOK).setText(R.string.titlebar_refresh);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				resetListAndLoad();
			}
		});
	}
}
