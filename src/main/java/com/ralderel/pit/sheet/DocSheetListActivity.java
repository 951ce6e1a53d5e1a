/*
 * Lists sheets either one by one from the local cache or as a summary table fetched from the
 * server. onCreate sets the theme, builds the layout, gets appGlobal, sheetDao and dataAccess, and
 * sets up the title bar and filter panel. It then calls syncSheets, which fetches sheet and
 * sheet-detail changes made since the stored last times. Both server requests run on a WorkThread
 * and post their TransDataResult to messageHandler2. The threads are built with 5 or 21 as their
 * third argument and send this.timeout as the message code, and the handler branches on those two
 * codes. The add button and reloadData open a category dialog, and the chosen entry goes to
 * openNewSheet.
 */
package com.ralderel.pit.sheet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.adapter.CursorRowAdapter;
import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.BaseDataListDialog;
import com.ralderel.common.dialog.CategorySelectDialog;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.ui.SheetListActivity;
import com.ralderel.common.view.ComboBox;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.TitleBar;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocSheetListActivity extends SheetListActivity {

	protected AppGlobal appGlobal;
	protected SheetRepository sheetDao;
	protected HospitalDataAccess dataAccess;
	protected TitleBar viewHelper;
	/**
	 * Because this is final and set to a constant, it can serve as a case label in onCreateDialog.
	 * showDialog in reloadData refers to the same id.
	 */
	public final int sheetDialogId = 1007;
	
	/**
	 * Asks for two changed-data sets in one request, each keyed by the token and bounded by the
	 * tenant time stored under lastbizsheet or lastbizsheetdetail.
	 */
	private void syncSheets()
	{
		this.showLoading(getString(R.string.load_loading));
		// With token "A1" the text becomes
		// {"getSheetList":{"UserCode":"A1","PatAccount":"A1","LastTime":…},"getSheetDetail":{…}},
		// where each LastTime is the stored time passed through ConvertUtils.Date2Json.
		StringBuilder jsonRequest = new StringBuilder("{");
		String patAccount = StringUtils.emptyIfNull(this.appGlobal.getToken());
		jsonRequest.append("\"getSheetList\":{")
				   .append("\"UserCode\":\"").append(patAccount).append("\"")
				   .append(",\"PatAccount\":\"").append(patAccount).append("\"")
				   .append(",\"LastTime\":")
				   .append(ConvertUtils.Date2Json(
						   dataAccess.getTenantTime(patAccount,"lastbizsheet").longValue()))
				   .append("}");
								   
		jsonRequest.append(",\"getSheetDetail\":{")
		   .append("\"UserCode\":\"").append(patAccount).append("\"")
		   .append(",\"PatAccount\":\"").append(patAccount).append("\"")
		   .append(",\"LastTime\":")
		   .append(ConvertUtils.Date2Json(
				   dataAccess.getTenantTime(patAccount,"lastbizsheetdetail").longValue()))
		   .append("}");
		
		// Closes the outer object that was opened when the builder was created.
		jsonRequest.append("}");
		new WorkThread(jsonRequest.toString(), 0, 5){
			@Override
			public void run() {
				// The network call runs off the UI thread. Its result is handed to the handler
				// even when it is null, and release runs only after posting.
				TransDataResult rs = DocSheetListActivity.this.app.getUserSession().request("PersonSvr", this.name);
				messageHandler2.sendMessage(messageHandler2
						.obtainMessage(this.timeout, 0, 0, rs));
				this.release();
			}
		}.start();
	}
	
	private Handler messageHandler2 = new Handler(){
		@Override
		public void handleMessage(Message inMsg) {
			// Results that arrive after the activity has started finishing are only logged, and no
			// views are touched.
			if (isFinishing()) {
				AppLog.logDebug("DocSheetListActivity is finish...");
			} else if (inMsg.what == 21) {
				TransDataResult rs = (TransDataResult) inMsg.obj;
				if (rs != null && rs.getCount() != 0) {
					adapterData = rs.getRows("PatSumSheetList");
					showData(adapterData, 0);
					rs.close();
				} else {
					if (rs != null) {
						MessageDialogs.createAlertDialogNoTitle(
								DocSheetListActivity.this, rs.getMsg()).show();
						rs.close();
					}
					AppLog.logDebug("loading sum sheet error!");
				}
				DocSheetListActivity.this.hideLoading();
			} else if (inMsg.what == 5) {
				TransDataResult rs = (TransDataResult) inMsg.obj;
				if (rs == null) {
					AppLog.logDebug("loading sum sheet error!");
				} else if (rs.getRet() == 0) {
					MessageDialogs.createAlertDialogNoTitle(
							DocSheetListActivity.this, rs.getMsg()).show();
					AppLog.logDebug("loading sum sheet error!");
				} else {
					String patAccount = StringUtils.emptyIfNull(appGlobal
							.getToken());
					try {
						sheetDao.updateAllBasic(
								rs.getRows("SheetList"),
								rs.getTabAttr("SheetList", "LastTime"),
								rs.getTabAttrAsInt("SheetList", "EmptyData"));
						appGlobal.getSyncService().updateUserSyncTime(
								patAccount,
								"lastbizsheet",
								rs.getTabAttr("SheetList", "LastTime"));
					} catch (Exception e) {
						AppLog.logException(e);
					}
					try {
						sheetDao.updateAllBasicDetail(
								rs.getRows("SheetDetail"),
								rs.getTabAttr("SheetDetail", "LastTime"),
								rs.getTabAttrAsInt("SheetDetail", "EmptyData"));
						appGlobal.getSyncService().updateUserSyncTime(
								patAccount,
								"lastbizsheetdetail",
								rs.getTabAttr("SheetDetail", "LastTime"));
					} catch (Exception e) {
						AppLog.logException(e);
					}
				}
				if (rs != null) {
					rs.close();
				}
				// Requeries the local cache with queryKey even when sync failed, so cached sheets
				// are still listed.
				queryData(DocSheetListActivity.this.queryKey);
				DocSheetListActivity.this.hideLoading();
			}
		}
	};
	
	/**
	 * Sends only qryPatSumSheetList, for example
	 * {"qryPatSumSheetList":{"UserCode":"A1","PatAccount":"A1"}}, and shows the result through the
	 * what-21 branch of the handler.
	 */
	private void loadSumSheets()
	{
		this.showLoading(getString(R.string.load_loading));
		//qryPatSumSheetList
		String patAccount = StringUtils.emptyIfNull(this.appGlobal.getToken());
		StringBuffer jsonRequest = new StringBuffer("{");
		jsonRequest.append("\"qryPatSumSheetList\":{")
		   .append("\"UserCode\":\"").append(patAccount).append("\"")
		   .append(",\"PatAccount\":\"").append(patAccount).append("\"")
		   .append("}}");
		
		new WorkThread(jsonRequest.toString(), 0, 21){
			@Override
			public void run() {
				TransDataResult rs = DocSheetListActivity.this.app.getUserSession().request("PersonSvr", this.name);
				messageHandler2.sendMessage(messageHandler2
						.obtainMessage(this.timeout, 0, 0, rs));
				this.release();
			}
		}.start();
	}
	
	/**
	 * The user code, the category and the sheet code filter the list. The paging arguments are ignored, and hasMore is
	 * always false.
	 */
	@Override
	protected Cursor querySheets(String flag, String sheetType, String sheetName,
			int pageIndex, int pageSize) {
		// This local query is keyed on the session user code, while the sync requests use the
		// token. The flag argument is not passed on, and a fixed "-1" is used in its place.
		String patAcct = this.appGlobal.getUserSession2().getUserCode();
		patAcct = StringUtils.emptyIfNull(patAcct);
		return dataAccess.querySheets(patAcct, "-1", sheetType, sheetName);
	}
	
	@Override
	protected void showData(Object data, int dataType) {
		// The cast must match the mode. Summary mode expects a JSONArray and maps Name and Count,
		// while sheet mode expects a Cursor and maps four columns. itemCount is read back from
		// whichever adapter was just set.
		if (isSummary){
			summaryAdapter = new JsonListAdapter(this, R.layout.sheetsumtable_item,
					(JSONArray)data,
					new String[]{"Name","Count"}, 
					new int[]{R.id.sheet_sumtab_item_name,R.id.sheet_sumtab_item_num});
			listView.setAdapter(summaryAdapter);
			itemCount = listView.getAdapter().getCount();
			summaryAdapter.setBackgroundRes(R.drawable.listview_selector_background_selected, 0);
		} else {
			sheetAdapter = new CursorRowAdapter(this, R.layout.sheetlist_item, (Cursor)data, 
					new String[] {"BizTime", "SheetName", "TotalValue", "Op_Name"}, 
					new int[] {R.id.sheet_item_time, R.id.sheet_item_sheetname, 
					R.id.sheet_item_total,R.id.sheet_item_opername});
			listView.setAdapter(sheetAdapter);
			itemCount = listView.getAdapter().getCount();
			sheetAdapter.setSelectedBackgroundRes(R.drawable.listview_selector_background_selected, 0);
		}
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	protected Cursor querySummary(String flag, String sheetType, String sheetName,
			int pageIndex, int pageSize) {
		//加载查询条件下的汇总表
		loadSumSheets();
		return null;
	}
	
	@Override
	protected void onQueryChanged() {
	}

	@Override
	protected void setupFilterPanel() {
		// Inflates the filter panel into datalist_pnl_qry and makes it visible before the combo
		// boxes inside it are looked up.
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout contentParent = (LinearLayout) this.findViewById(R.id.datalist_pnl_qry);
 	   	inflater.inflate(R.layout.sheetlist_pnl_filter, contentParent);
 	   	contentParent.setVisibility(View.VISIBLE);
	  	//sum or sheet
 	   	typeComboBox = (ComboBox)this.findViewById(R.id.sheet_cbxsum);
		typeComboBox.setPaddingLeft(2);
		typeComboBox.setPaddingRight(2);
		typeComboBox.setSuggestionSource(
				new String[]{getString(R.string.sheetlist_combx_sheet),
							 getString(R.string.sheetlist_combx_summary)
							});
		// Index 0 means individual sheets and index 1 means the summary, which matches the
		// position test below.
		typeComboBox.setSelectIndex(0);
		typeComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The summary view hides the category and sheet combos, keeping their space, and
				// then reports a type filter change.
				isSummary = (position == 1);
				categoryComboBox.setVisibility(isSummary?View.INVISIBLE:View.VISIBLE);
				sheetComboBox.setVisibility(isSummary?View.INVISIBLE:View.VISIBLE);
				onFilterChanged(FILTER_TYPE);
			}
		});
	   	
	   	//sheetCategory
	   	ArrayList<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	   	final Map<String,Object> defaultItem = new HashMap<String,Object>();
	    // A leading "All" entry with code "-1" comes before the stored categories, so index 0
	    // means no category filter.
	    defaultItem.put("Code", "-1");
	    defaultItem.put("Name", getString(R.string.c_all));
	   	list.add(defaultItem);
	   	// Reads column 1 as Code and column 2 as Name, and assumes the cursor is not null.
	   	Cursor c = queryCategories();
	    
		c.moveToFirst();
	    while (!c.isAfterLast()) {
	    	final Map<String,Object> item = new HashMap<String,Object>();
	        item.put("Code", c.getString(1));
	        item.put("Name", c.getString(2));
	        list.add(item);
	        c.moveToNext();
	    }
	    //带默认项目
	    c.close();
		
		categoryComboBox = (ComboBox)this.findViewById(R.id.sheet_cbxcategory);
		categoryComboBox.setPaddingLeft(2);
		categoryComboBox.setPaddingRight(2);
		categoryComboBox.setDataSource(list,"Name");
	   	categoryComboBox.setSelectIndex(0);
	   	categoryComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//query sheet
				onFilterChanged(FILTER_CATEGORY);
			}
		});
	   	
	   	sheetComboBox = (ComboBox)this.findViewById(R.id.sheet_cbxsheet);
	   	sheetComboBox.setPaddingLeft(2);
	   	sheetComboBox.setPaddingRight(2);
	   	// The sheet combo is first filled for the selected category, which is the "All" entry set
	   	// just above.
	   	loadSheetCombo(categoryComboBox.getSelectedValue("Code"));
		sheetComboBox.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onFilterChanged(FILTER_SHEET);
			}
		});
		Button btnQry = (Button)this.findViewById(R.id.sheet_btnsheet);
		// The query button is hidden, but its handler still clears the selection and opens the
		// category dialog.
		btnQry.setVisibility(View.GONE);
		btnQry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//clear selected item
				selectedPosition2 = -1;
				reloadData();
			}
		});
	}
	
	@Override
	protected Cursor queryCategories() {
		return this.sheetDao.queryBasicInfoByCategory("0");
	}
	
	@Override
	protected void reloadData() {
		// Reloading here means showing the category dialog, which onCreateDialog builds.
		showDialog(sheetDialogId);
	}
	
	//Open Sheet List
	@Override
	protected Intent createSheetEditorIntent() {
		// Opening a sheet with sub-sheets goes to the sub-sheet list, while a parent sheet opens
		// the detail screen and a summary row opens the summary detail.
		return new Intent(this, DocSubSheetActivity.class);
	}
	
	@Override
	protected Intent createParentSheetIntent() {
		return new Intent(this, DocSheetDetailActivity.class);
	}
	
	@Override
	protected Cursor querySheetsByCategory(String sheetCategory) {
		// Lists the sheets of one category for the fixed "MobPIT" code, with "0" and "-1" as the
		// remaining filters.
		return this.sheetDao.querySheetList("MobPIT", sheetCategory, "0", "-1");
	}
	
	@Override
	protected Intent createDetailIntent() {
		return new Intent(this, DocSumSheetDetailActivity.class);
	}
	
	@Override
	protected String wrapTitle(String oldTitle) {
		StringBuilder sb = new StringBuilder();
		// For example, "Daily" becomes "【Daily】".
		sb.append("【").append(oldTitle).append("】");
		return sb.toString();
	}

	@Override
	protected boolean hasMore() {
		// The whole result is loaded at once, so no further pages are ever requested.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before the layout is built. appGlobal, sheetDao and dataAccess must be
		// set before the filter panel and sync use them.
		setTheme(ThemeHelper.getStyleId(this, ThemeHelper.selectedTheme));
		super.initLayout(savedInstanceState, true);
		appGlobal = (AppGlobal)getApplication();
		// sheetDao comes from the base class's app field, while dataAccess comes from appGlobal.
		sheetDao = this.app.getDataSync().getCacheHelper();
		dataAccess = appGlobal.getPrefStore();
		viewHelper = new TitleBar(this, true, null, false);
		initTitleBar();
		setupFilterPanel();
		//同步数据
		queryKey = StringUtils.emptyIfNull(appGlobal.getToken());
		syncSheets();
	}
	
	@Override
	protected Dialog onCreateDialog(int dialogId) {
 	   BaseDataListDialog dataDialog;
 	   switch(dialogId){
 	   case sheetDialogId:
 		   // Builds the category picker with "-1", the app code and "0". Android's managed-dialog
 		   // mechanism keeps the dialog for later showDialog calls with the same id.
 		   dataDialog = new CategorySelectDialog(this,app,"-1",app.getAppCode(),"0");
 		   dataDialog.setItemSelectListener(new BaseDataListDialog.ItemSelectListener(){
 				@Override
 				public void onItemSelect(BaseDataListDialog dialog,
 						Object selItem, int selectedEntryIndex) {
 					//Add new subsheet with sub
 					JSONObject jItem = (JSONObject) selItem;
 					// optString returns an empty string for a missing key, so a missing HasSub
 					// counts as false, and NeedCheck is passed on as raw text.
 					openNewSheet(jItem.optString("Code"),
 							jItem.optString("Name"),
 							"1".equals(jItem.optString("HasSub")),
 							jItem.optString("NeedCheck"));
 				}
 			});
 		   break;
 	   default:
 		   // Any other id gets no dialog.
 		   dataDialog = null;
 	   }
 	   return dataDialog;
	}
	
	protected void initTitleBar()
	{
		TextView t = (TextView)viewHelper.getView("TXT_TITLE");
		// A non-empty "title" extra replaces the default sheetlist_title text.
		String appName = getIntent().getStringExtra("title");
		t.setText(R.string.sheetlist_title);
		if (!TextUtils.isEmpty(appName)){
			t.setText(appName);
		}

		//新增
		Button setting = (Button)viewHelper.getView("BTN_OK");
		setting.setVisibility(View.VISIBLE);
		setting.setText("新增");
		setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				//clear selected item
				selectedPosition2 = -1;
				// Clears the selected row before the category dialog opens for a new sheet.
				reloadData();
			}
		});
		
		//返回
		viewHelper.getView("BTN_BACK").setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishes first and then applies the custom exit animation pair.
				finish();
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out,
						R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
	}
}
