/*
 * Shows the current patient account's treatment records as a list, first syncing them from the
 * PersonSvr tenant service into local storage and then reading them back. reloadData starts a
 * ListLoadTask. fetchData, the load step overridden from the base list activity, sends one JSON
 * request with five queries that carry per-module last-sync times, saves the returned tables
 * through saveSyncResult and requeries the local cursor. showResult and onDataLoaded then switch
 * between the list and the loading or empty view. Tapping a row opens PersonDetailActivity, asking
 * first for a verification code when the row has one and is not yet marked saved. The hosting tab
 * calls execute, which reloads only when the account changed or the CLINIC flag is set.
 */
package com.ralderel.pit.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.util.common.StringUtils;
import com.ralderel.common.adapter.CursorRowAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.DisplayUtils;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.data.LocalDataSync;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.ActionCallback;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.LoadingIndicator;

import java.util.Date;

import org.json.JSONObject;

/**
 * 诊疗信息页面
 */
public class PersonClinicActivity extends BaseDataListActivity implements ActionCallback {
	private PullToFreshLayoutList pullLayout;
	private ListView listView2;       //诊疗信息列表
	/**
	 * Owned by this activity: replaced in fetchData and after a confirmed detail open, cleared in
	 * reloadData, closed in onDestroy.
	 */
	private Cursor dataCursor=null; //诊疗列表数据游标
	private int rowCount=0;
	private LoadingIndicator loadingView2;
	private LinearLayout headerLayout;
	private EditText verifyCodeEdit;  //校验码输入框
	private CheckBox statementCheckBox;
	private AlertDialog verifyDialog;
	/**
	 * Account id used at the last reload; it starts empty, so the first execute with a selected
	 * account always reloads.
	 */
	private String lastAccountId = "";
	/**
	 * fetchData does not close the replaced cursor itself; showResult closes it once the new one
	 * is about to be bound, so the list is never left reading from a closed cursor.
	 */
	private Cursor oldCursor=null;  //上一次加载的游标，待新结果显示后关闭
	
	//销毁
	@Override
	protected void onDestroy() {
		if(dataCursor!=null)
			dataCursor.close();
		if(loadingView2!=null)
			loadingView2.hideLoading();
		super.onDestroy();
	}

	//创建
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, false);		
	}
	
	//映射事件
	private android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Action 0 lets openClinicDetail decide whether the code prompt is needed.
			openClinicDetail(position,0,"",false);
		}};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as not handled here, so the default handling in super is
		// skipped for it.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			return false;
		return super.onKeyDown(keyCode, event);
	} 
	
	//初始化监听事件
	@Override
	protected void onInitListeners() { 
		super.onInitListeners();
		
		LinearLayout linear = (LinearLayout)this.findViewById(R.id.datalist_pnl_filter);
		// The filter panel is replaced by a tip panel whose text comes from the PIT/AppHint
		// PatClinic config value; an empty value keeps the layout's own text.
		linear.removeAllViews();
		View view = inflater.inflate(R.layout.user_pnl_tip, linear);
		String hint = settings.getConfigValue("PIT/AppHint", "PatClinic", "");
		if(!TextUtils.isEmpty(hint)){
			TextView txt = (TextView)view.findViewById(R.id.tip_txt);
			txt.setText(hint);
		}
		
		headerLayout = (LinearLayout)this.findViewById(R.id.datalist_header);
		loadingView2 = new LoadingIndicator(this,this.findViewById(R.id.loadpage_ry),this.getString(R.string.load_loading),this.getString(R.string.load_empty));
		
		pullLayout = (PullToFreshLayoutList)this.findViewById(R.id.datalist_list);
		listView2 = pullLayout.getRefreshListView();
		// Pull-down is off; pull-up is re-enabled on each reload and switched off by onDataLoaded
		// when no more rows are expected.
		pullLayout.setSupportPullDown(false);
		listView2.setDivider(null);
		findViewById(R.id.datalist_spider_1).setVisibility(View.GONE);
		listView2.setOnItemClickListener(itemClickListener);
		pullLayout.setOnPullFreshListener(this.pullListener);
		
		//启动
		if(!ThemeHelper.isSet())
			loadingView2.showEmptyState(this.getString(R.string.choice_hosp));
		else
			this.reloadData();
	}
	
	//加载诊疗信息
	@Override
	protected JSONObject fetchData() {
		String userCode =appGlobal.getUserCode();
		String accountId =appGlobal.getPatAccountId();
		
		rowCount = dataCursor==null? 0 : dataCursor.getCount();
		//转成json字符串
		JSONObject obj = new JSONObject();
		// One request object holds five named queries for the same user and account; each Module
		// array comes from buildLastTimeModules, e.g. with MJ and TJ bound it is
		// [{"Module":"MJ","LastTime":…},{"Module":"TJ","LastTime":…}].
		StringBuilder json = new StringBuilder("{");
		json.append("\"getPatCureInfo\":{")//获取诊疗信息
		          .append("\"TenantID\":").append(ThemeHelper.tenantId)
		          .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
		          .append(",\"PatAccountID\":").append(ConvertUtils.str2Json(accountId))
		          .append(",\"Module\":[").append(buildLastTimeModules("lastcureinfoupdate")).append("]")
		        .append("}");
		
        json.append(",\"getPatCureSummary\":{")//获取诊疗小结
	         .append("\"TenantID\":").append(ThemeHelper.tenantId)
	         .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
	         .append(",\"PatAccountID\":").append(ConvertUtils.str2Json(accountId))
	         .append(",\"Module\":[").append(buildLastTimeModules("lastcuresummaryupdate")).append("]")
	       .append("}");
         
        json.append(",\"getPatBatchExamine\":{")//获取检验报告列表
	         .append("\"TenantID\":").append(ThemeHelper.tenantId)
	         .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
	         .append(",\"PatAccountID\":").append(ConvertUtils.str2Json(accountId))
	         .append(",\"Category\":").append(ConvertUtils.str2Json("-1"))
	         .append(",\"Module\":[").append(buildLastTimeModules("lastexamineupdate")).append("]")
	       .append("}");
         
        json.append(",\"getPatBatchLisExamineDetail\":{")//获取检验号下检验项目信息
	         .append("\"TenantID\":").append(ThemeHelper.tenantId)
	         .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
	         .append(",\"PatAccountID\":").append(ConvertUtils.str2Json(accountId))
	         .append(",\"RepNo\":").append(ConvertUtils.str2Json("-1"))
	         .append(",\"Module\":[").append(buildLastTimeModules("lastexaminelisdetailupdate")).append("]")
	       .append("}");
         
        json.append(",\"getPatBatchRisExamineDetail\":{")//获取检查号下检查项目信息
	         .append("\"TenantID\":").append(ThemeHelper.tenantId)
	         .append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
	         .append(",\"PatAccountID\":").append(ConvertUtils.str2Json(accountId))
	         .append(",\"RepNo\":").append(ConvertUtils.str2Json("-1"))
	         .append(",\"Module\":[").append(buildLastTimeModules("lastexaminerisdetailupdate")).append("]")
	       .append("}");
        json.append("}");     
		
		TransDataResult tabs = null;
		try{
			// If transactTenant throws, the exception is written into obj by JsonResponses instead
			// of propagating, and tabs stays null so no requery happens.
			tabs = this.dataManager.transactTenant("PersonSvr", json.toString());
			obj.put("rsCode", 200);
			// A nonzero ret means rows came back: they are saved locally, and rsMore is true when
			// the count is at least 20 (20 gives true, 19 gives false).
			if(tabs!=null && tabs.getRet()!=0){
				this.saveSyncResult(tabs);
				obj.put("rsMore", tabs.getCount()>=20);
			}
			else
				obj.put("rsMore", false);
		}
		catch(Exception ex)
		{
			JsonResponses.writeException(obj, ex);
		}
		// The local table is requeried whenever the service returned a result, even with ret 0, so
		// the list always reflects storage; the old cursor is kept for showResult to close.
		if(tabs!=null){
			String userId = this.appGlobal.getUserCode();
			String accountId2 = this.appGlobal.getPatAccountId();
			oldCursor = dataCursor;
			dataCursor = this.settings.queryCureInfosAll(userId, accountId2);
		}
		return obj;
	}

	//保存同步的数据
	private void saveSyncResult(TransDataResult tabs){
		String userCode =appGlobal.getUserCode();
		String accountId =appGlobal.getPatAccountId();
		LocalDataSync ldb = this.appGlobal.getSyncService();
		String lastcureinfoupdate = tabs.getTabAttr("CureInfo","LastTime");
		ldb.syncCureInfo(tabs.getRows("CureInfo"),lastcureinfoupdate);
		String lastcuresummaryupdate = tabs.getTabAttr("CureSummary","LastTime");
		ldb.syncCureSummary(tabs.getRows("CureSummary"),lastcuresummaryupdate);
		String lastexamineupdate = tabs.getTabAttr("Examine","LastTime");
		ldb.syncPatExamine(tabs.getRows("Examine"),lastexamineupdate);
		String lastexaminelisdetailupdate = tabs.getTabAttr("LISExamineDetail","LastTime");
        ldb.syncLisResults(tabs.getRows("LISExamineDetail"),lastexaminelisdetailupdate);
        String lastexaminerisdetailupdate = tabs.getTabAttr("RISExamineDetail","LastTime");
        ldb.syncRisResults(tabs.getRows("RISExamineDetail"),lastexaminerisdetailupdate);
		if (settings.isBindingActive(userCode, accountId, "MJ")){
			ldb.saveLastUpdateTime(userCode, accountId, "MJ", "lastcureinfoupdate", lastcureinfoupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "MJ", "lastcuresummaryupdate", lastcuresummaryupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "MJ", "lastexamineupdate", lastexamineupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "MJ", "lastexaminelisdetailupdate", lastexaminelisdetailupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "MJ", "lastexaminerisdetailupdate", lastexaminerisdetailupdate);
		}
		if (settings.isBindingActive(userCode, accountId, "TJ")){
			ldb.saveLastUpdateTime(userCode, accountId, "TJ", "lastcureinfoupdate", lastcureinfoupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "TJ", "lastcuresummaryupdate", lastcuresummaryupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "TJ", "lastexamineupdate", lastexamineupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "TJ", "lastexaminelisdetailupdate", lastexaminelisdetailupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "TJ", "lastexaminerisdetailupdate", lastexaminerisdetailupdate);
		}
		if (settings.isBindingActive(userCode, accountId, "ZY")){
			ldb.saveLastUpdateTime(userCode, accountId, "ZY", "lastcureinfoupdate", lastcureinfoupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "ZY", "lastcuresummaryupdate", lastcuresummaryupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "ZY", "lastexamineupdate", lastexamineupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "ZY", "lastexaminelisdetailupdate", lastexaminelisdetailupdate);
	        ldb.saveLastUpdateTime(userCode, accountId, "ZY", "lastexaminerisdetailupdate", lastexaminerisdetailupdate);
		}
	}
	
	//加载的结果
	@Override
	protected void onDataLoaded(JSONObject result) {
		// A null result counts as no more data; a missing rsMore defaults to true, which keeps
		// pull-up on.
		showResult(result);
		pullLayout.finishPulling();
		
		boolean noMore = true;//是否没有更多了
		if(result != null){
			//如果没有读取的记录超过了20，不再请求
			noMore = !result.optBoolean("rsMore", true);
		}
		if(noMore)
			pullLayout.setSupportPullUp(false);
	}
	
	@Override
	protected void showResult(JSONObject result) {
		loadingView2.stopAnimation();
		// The replaced cursor is closed before the finishing check so it is released even when the
		// screen is closing; the identity test avoids closing the cursor about to be shown.
		if(oldCursor!=null && oldCursor!=dataCursor)
			oldCursor.close();
		oldCursor=null;
		if(this.isFinishing())
			return;
		
		boolean hasData = false;
		String emptyText = this.getString(R.string.load_empty);
		
		if(result!=null){
			int retValue = result.optInt("rsCode");
			// Code 201 turns the AppException stored under rsMsg into the empty-view text; 200
			// with rows shows the list; every other case shows the empty view.
			if(retValue==201){
				//错误信息
				AppException appEx = (AppException)result.opt("rsMsg");
				emptyText = appEx.getMessage();
			}
			else if(200==retValue){
				//显示列表
				if(dataCursor!=null && dataCursor.getCount()>0){
					this.showList();
					hasData = true;
				}
			}
		}
		
		if(hasData){
			listView2.setVisibility(View.VISIBLE);
			loadingView2.hideLoading();
		}
		else{
			listView2.setVisibility(View.GONE);
			loadingView2.showEmptyState(emptyText);
		}
	}
	
	//显示结果
	@Override
	protected void showList(){
		// The second mapped view starts with Status and is overwritten in ClinicAdapter.bindView
		// with a module label.
		ClinicAdapter adapter = new ClinicAdapter(this,
			R.layout.personrecitem, dataCursor,
			new String[]{"CureDate","Status","Amount","Name"},
			new int[]{
				R.id.person_recitem_time,
				R.id.person_recitem_name,
				R.id.person_recitem_result,
				R.id.person_recitem_patname});
		this.showHeaderLayout(R.layout.personrecitem_header);
		this.pullLayout.setVisibility(View.VISIBLE);
		this.listView2.setAdapter(adapter);
	}

	/**
	 * 打开诊疗详细信息
	 * @param position 列表位置
	 * @param action 0：需要时弹出验证码窗口  1：校验已输入的验证码
	 * @param verifyCode 输入验证码的MD5
	 * @param hasConfirm 是否更新IsSaved标记
	 */
	private void openClinicDetail(int position,int action,String verifyCode,boolean hasConfirm){
		// The row comes from the list adapter built on dataCursor; a null item ends the method.
		Cursor row = (Cursor)listView2.getItemAtPosition(position);
		if(row==null)
			return;
		//验证码
		String preVerifyCode = row.getString(row.getColumnIndex("VerifyCode"));
		int hasClick = row.getInt(row.getColumnIndex("IsSaved"));
		// A code is required only when the row has a non-empty VerifyCode and IsSaved is not 1.
		if(!StringUtils.isEmpty(preVerifyCode) && hasClick!=1){
			if(action==0)
			{
				showVerifyDialog(position,0);
				return;
			}
			
			// verifyCode is the MD5 of the typed text from the dialog and is compared with the
			// stored value; on mismatch the alert reopens the dialog with action 1, keeping the
			// typed text.
			if(!verifyCode.equals(preVerifyCode)){
				MessageDialogs.showAlertDialog(this, 
						getString(R.string.dialog_title_alert), 
						"您输入的验证码不正确！", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						showVerifyDialog(position,1);
					}
				});
				
				return;
			}
		}
		    
		String module = row.getString(row.getColumnIndex("Module"));
		String moduleText = "";
		if("MJ".equals(module))
			moduleText = this.getString(R.string.clinic_next_title_mj);
		else if("TJ".equals(module))
			moduleText = this.getString(R.string.clinic_next_title_tj);
		else if("ZY".equals(module))
		{
			String status = row.getString(row.getColumnIndex("Status"));
			// For ZY rows, Status "1" selects one label and any other value the other, as in
			// ClinicAdapter.
			moduleText = "1".equals(status)? this.getString(R.string.clinic_next_title_zy) : this.getString(R.string.clinic_next_title_zyin);
		}
		// CureDate is read as epoch milliseconds; StartDate is that date after getDateDay and
		// EndDate is one day later, e.g. if getDateDay yields day D the range is D to D+1.
		long curDate = row.getLong(row.getColumnIndex("CureDate"));
		Date startDate = new Date(curDate);
		startDate = ConvertUtils.getDateDay(startDate);
		Date endDate = ThemeHelper.addDays(startDate, 1);
		String title = ConvertUtils.getDate2Str(startDate)+" "+moduleText;
		
		//转向二级页面
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("Module", module);
		bundle.putString("CureNo", row.getString(row.getColumnIndex("CureNo")));
		bundle.putString("Title", title);
		bundle.putString("StartDate", ConvertUtils.getDate2Str(startDate));
		bundle.putString("EndDate", ConvertUtils.getDate2Str(endDate));
		bundle.putLong("DetailTime", row.getLong(row.getColumnIndex("DetailTime")));
		bundle.putString("PatID", row.getString(row.getColumnIndex("PatID")));
		intent.putExtras(bundle);
		
		intent.setClass(this, PersonDetailActivity.class);
		this.startActivity(intent);
		
		//新增修改标记
		if(hasConfirm){
			//更新IsSaved标记
			appGlobal.getSyncService().updateCureInfoSaved(row.getString(row.getColumnIndex("ID")),"1");
			dataCursor.close();
			String userId = this.appGlobal.getUserCode();
			String accountId2 = this.appGlobal.getPatAccountId();
			dataCursor = this.settings.queryCureInfosAll(userId, accountId2);
			this.showList();
		}

	}
	
	//显示列表头
	private void showHeaderLayout(int headerLayoutId){
		headerLayout.setVisibility(View.VISIBLE);
		// Old header views are removed so repeated showList calls do not stack headers.
		headerLayout.removeAllViews();
		
		View view=null;
		view = inflater.inflate(headerLayoutId, null);
		headerLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 验证码窗口
	 * @param position 列表位置
	 * @param action 0：清除所有信息  1：保持上一次操作
	 */
	private void showVerifyDialog(int position,int action){
		// The dialog is built once and reused; the clicked position is stored as a tag on the edit
		// box because the positive listener is created only once and cannot capture later
		// positions.
		if(verifyDialog==null)
		{
			LinearLayout linear = new LinearLayout(this);
			linear.setOrientation(LinearLayout.VERTICAL);
			
			verifyCodeEdit = new EditText(this);
			verifyCodeEdit.setHint("验证码");
			verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linear.addView(verifyCodeEdit, params1);
			
			statementCheckBox = new CheckBox(this);
			statementCheckBox.setText(this.getString(R.string.libstatement_cbx));
			statementCheckBox.setTextColor(Color.WHITE);
			statementCheckBox.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linear.addView(statementCheckBox, params2);
			
			verifyDialog = new AlertDialog.Builder(this)
				.setIcon(DisplayUtils.getDefaultIcon(this))
				.setTitle(this.getString(R.string.dialog_title_verifimsg))
				.setPositiveButton(this.getString(R.string.dialog_btn_positive),new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int position = (Integer)verifyCodeEdit.getTag(R.string.view_tag_id);
						//确定验证码
						openClinicDetail(position,1,com.ralderel.core.util.StringUtils.getMD5(verifyCodeEdit.getText().toString()),statementCheckBox.isChecked());
						dialog.cancel();
					}
				})
				.setNegativeButton(this.getString(R.string.dialog_btn_negative), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).create();
			verifyDialog.setCanceledOnTouchOutside(false);
			verifyDialog.setView(linear);
		}
		
		// Action 0 starts a fresh prompt; action 1 keeps the wrong input and checkbox state after
		// a mismatch.
		if(action==0)
		{
			verifyCodeEdit.setText("");
			statementCheckBox.setChecked(false);
		}
		
		verifyCodeEdit.setTag(R.string.view_tag_id,position);
		
		verifyDialog.show();
	}
	
	//组织成json字符串
	private String buildLastTimeModules(String key) {
		String userCode =this.appGlobal.getUserCode();
		String accountId =this.appGlobal.getPatAccountId();
		StringBuilder json = new StringBuilder();
		String comma = "";
		if(this.settings.isBindingActive(userCode, accountId, "MJ"))
		{
			Long lastTime = this.settings.getTenantTime(userCode+"-"+accountId, "MJ-"+key);
			json.append(comma).append("{\"Module\":").append(ConvertUtils.str2Json("MJ"))
				.append(",\"LastTime\":")
				.append(ConvertUtils.Date2Json(lastTime.longValue()))
				.append("}");
			comma=",";
		}
		if(this.settings.isBindingActive(userCode, accountId, "ZY"))
		{
			Long lastTime = this.settings.getTenantTime(userCode+"-"+accountId, "ZY-"+key);
			json.append(comma).append("{\"Module\":").append(ConvertUtils.str2Json("ZY"))
				.append(",\"LastTime\":")
				.append(ConvertUtils.Date2Json(lastTime.longValue()))
				.append("}");
			comma=",";
		}
		if(this.settings.isBindingActive(userCode, accountId, "TJ"))
		{
			Long lastTime = this.settings.getTenantTime(userCode+"-"+accountId, "TJ-"+key);
			json.append(comma).append("{\"Module\":").append(ConvertUtils.str2Json("TJ"))
				.append(",\"LastTime\":")
				.append(ConvertUtils.Date2Json(lastTime.longValue()))
				.append("}");
		}
		return json.toString();
	}
	
	//刷新数据
	private void reloadData(){
		// Clearing the cursor and re-enabling pull-up makes the next load start from an empty
		// list.
		this.rowCount=0;
		if(this.dataCursor!=null)
			this.dataCursor.close();
		this.dataCursor=null;
		
		listView2.setVisibility(View.GONE);
		pullLayout.setSupportPullUp(true);
		loadingView2.setLoadingText(this.getString(R.string.load_loading));
		loadingView2.showLoading();
		new ListLoadTask().execute();
	}
	
	//实现刷新接口
	@Override
	public void execute() {
		// Reloads only when the account differs from the last one loaded or the CLINIC flag was
		// set elsewhere; the flag is cleared here so one request gives one reload.
		if(!this.appGlobal.getPatAccountId().equals(this.lastAccountId)
				|| this.appGlobal.getFlag("CLINIC")){
			lastAccountId = appGlobal.getPatAccountId();
			appGlobal.putFlag("CLINIC",false);
			
			this.reloadData();
		}
	}
	
	//诊疗记录的适配器
	private class ClinicAdapter extends CursorRowAdapter{
		public ClinicAdapter(Context context, int rowLayout, Cursor c,
				String[] columnNames, int[] views){
			super(context, rowLayout, c, columnNames, views);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			
			//取模块名作为显示
			TextView txt_name = (TextView)((View[])view.getTag())[1];
			String module = cursor.getString(cursor.getColumnIndex("Module"));
			if("MJ".equals(module))
				txt_name.setText(R.string.clinic_next_title_mj);
			else if("TJ".equals(module))
				txt_name.setText(R.string.clinic_next_title_tj);
			else if("ZY".equals(module))
			{
				String status = cursor.getString(cursor.getColumnIndex("Status"));
				if("1".equals(status))
					txt_name.setText(R.string.clinic_next_title_zy);
				else
					txt_name.setText(R.string.clinic_next_title_zyin);
			}
		}
	}
}
