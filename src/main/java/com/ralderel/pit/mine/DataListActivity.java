/*
 * Shows one of five lists chosen by the "Type" launch extra: doctors, exam reports, recipe
 * details, ward charge item sums and charge details. onInitData reads the extras, onInitListeners
 * wires the title bar and item clicks and then calls clearResults, which shows the loading view
 * and starts a ListLoadTask. fetchData builds a per-type JSON request for the tenant service, or
 * reads stored reports locally for AllReport. showList then picks the adapter and header layout.
 * For doctor lists, DoctorItemBinder reads imageLoader and expertTypeNames, which execute2 fills
 * on each resume, and starts background tasks for login status and score, caching their results in
 * the row's record.
 */
package com.ralderel.pit.mine;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.media2.AsyncDrawableLoader;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pit.HospMainActivity;
import com.ralderel.pit.find.DoctorDetailActivity;
import com.ralderel.pitcsfy.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supplies the per-type hooks that BaseDataListActivity calls, keyed throughout on the type
 * string.
 */
public class DataListActivity extends BaseDataListActivity {
	/**
	 * Taken from the "ID" extra; sent as ID in the ward requests and passed on when a ward item
	 * opens its charge detail.
	 */
	private String itemId; 
	private String patId;
	private String deptCode; // 当类型为DoctorList时，即为科室代码
	/**
	 * Chooses the request, adapter, header and click target; an unmatched value gets no branch in
	 * any of them.
	 */
	private String type;
	/**
	 * Only forwarded: WardItemSum passes it to the charge detail screen, whose request sends it as
	 * Module.
	 */
	private String module;
	private String title;
	
	private AsyncDrawableLoader imageLoader;
	/**
	 * The session's key prefix, set in onInitData and prepended to a photo path to name its cached
	 * image.
	 */
	private String imageKeyPrefix = "";
	
	/**
	 * Finds the view whose tag equals the loaded URL; if the row was rebound to another doctor,
	 * its tag changed, so no view matches and the late image is dropped.
	 */
	private AsyncDrawableLoader.LoadCallback imageCallback = new AsyncDrawableLoader.LoadCallback(){
		@Override
		public void onLoaded(String name, String tag, Object drawable){
			if(drawable != null){
				// 按tag定位图片控件
				ImageView imageView = (ImageView)listView.findViewWithTag(tag);
				if(imageView != null) imageView.setImageDrawable((Drawable)drawable);
			}
		}
	};
	
	/**
	 * Replaces whatever the header held with the given layout at full width, so repeated showList
	 * calls don't stack headers.
	 */
	private void addHeaderLayout(int layout){
		header.setVisibility(View.VISIBLE);
		header.removeAllViews();
		View view = inflater.inflate(layout, null);
		header.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * DoctorList opens the doctor detail and AllReport the report detail. WardItemSum reopens this
	 * activity as a ChargeDetail list, carrying ID, PatID, CureNo and the item's Code as ItemCode
	 * for that screen's buildChargeDetailRequest to read back through getExtra.
	 */
	private void openDetail(JSONObject data){
		if(data != null){
			Intent intent = new Intent();
			Bundle extras = new Bundle();
			if("DoctorList".equals(type)){
				extras.putString("Name", data.optString("Name"));
				extras.putString("DoctorCode", data.optString("Code"));
				extras.putString("DeptCode", data.optString("DeptCode"));
				extras.putString("DeptName", data.optString("DeptName"));
				intent.putExtras(extras);
				intent.setClass(this, DoctorDetailActivity.class);
				startActivity(intent);
			}
			else if("AllReport".equals(type)){
				extras.putString("PatID", patId);
				extras.putString("ID", data.optString("ID"));
				extras.putString("Category", data.optString("Category"));
				extras.putString("RepNo", data.optString("RepNo"));
				// The report title is the formatted ChargeDate followed by a space and the report
				// Name.
				extras.putString("Title", ConvertUtils.getDate2Str(ConvertUtils.Json2Date(data.optString("ChargeDate"))) + " " + data.optString("Name"));
				intent.putExtras(extras);
				intent.setClass(this, ReportDetailActivity.class);
				startActivity(intent);
			}
			else if("WardItemSum".equals(type)){
				extras.putString("ID", itemId);
				extras.putString("PatID", patId);
				extras.putString("ItemCode", data.optString("Code"));
				extras.putString("CureNo", getExtra("CureNo"));
				extras.putString("Type", "ChargeDetail");
				extras.putString("Module", module);
				extras.putString("Title", data.optString("Name"));
				intent.putExtras(extras);
				intent.setClass(this, DataListActivity.class);
				startActivity(intent);
			}
			// Runs for every non-null row, including RecipeDetail and ChargeDetail rows, for which
			// no activity was started.
			overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
		}
	}
	
	/**
	 * Reads from the launch intent's extras, so it expects the screen to have been started with a
	 * Bundle.
	 */
	private String getExtra(String key){
		return getIntent().getExtras().getString(key);
	}
	
	/**
	 * 后台访问处理获取在线状态
	 */
	private String queryUserStatus(String userCode){
		String loginStatus = "";
		StringBuilder data = new StringBuilder("{");
		data.append("\"qryUserStatus\":{")
			.append("\"UserCode\":\"").append(userCode).append("\"}")
			.append("}");		
		try{			
			TransDataResult result = DoctorPatientGlobal.getInstance().getMainService().sendData("CommonSvr", data.toString());
			
			if(result != null && result.getRet() > 0){
				loginStatus = "0";
				JSONArray rows = result.getRows("UserStatus");
				if(rows != null){
					JSONObject record = rows.optJSONObject(0);
					if(record != null){
						loginStatus = record.optString("Status");
					}
				}
			}			
		}
		catch(Exception e){}
		return loginStatus;
	}

	/**
	 * 后台访问处理获取医生评分，"-1"表示无评分
	 */
	private String queryDoctorScore(String userCode){
		String score = "";

		StringBuilder data = new StringBuilder("{");
		data.append("\"downDoctorScore\":{")
			.append("\"DoctorCode\":\"").append(userCode).append("\",")
			.append("\"LastTime\":").append(ConvertUtils.Date2Json(new Date(ConvertUtils.addFieldDate(Calendar.DATE, -100).longValue())))
			.append("}")
			.append("}");
		try{
			TransDataResult result = DoctorPatientGlobal.getInstance().getMainService().receiveData("BusinessSvr", data.toString());
			if(result != null && result.getRet() > 0){
				score = "-1";
				JSONArray rows = result.getRows("DoctorScore");
				if(rows != null){
					JSONObject record = rows.optJSONObject(0);
					if(record != null){
						score = record.optString("AverageScore");
					}
				}
			}
		}
		catch(Exception e){}
		
		return score;
	}
	
	/**
	 * The constructor takes the row record from the view's data tag, so the binder must set that
	 * tag first. The result is written into that record so a later bind of the same row reads the
	 * cached LoginStatus instead of querying again.
	 */
	public class LoginStatusLoadTask extends AsyncTask<String, Void, String> {
		private ImageView loginStatusView = null;
		private JSONObject record = null;
		
		public LoginStatusLoadTask(ImageView loginStatusView) {
			this.loginStatusView = loginStatusView;
			this.record = (JSONObject)loginStatusView.getTag(R.string.view_tag_data);
		}
		
		protected String queryLoginStatus(String... params) {
			return queryUserStatus(params[0]);
		}

		protected void showLoginStatus(String result) {
			if(loginStatusView != null && result != null){
				try{
					record.put("LoginStatus", result);
				}
				catch(Exception e){}
				// List rows are recycled; if the view now holds another record, the result is kept
				// in its own record but not drawn here.
				if(loginStatusView.getTag(R.string.view_tag_data) != record) return;
				
				loginStatusView.setVisibility(View.VISIBLE);
				
				// Only "1" gets the to-ask icon; "0" and "" get the other one.
				if(!StringUtils.isNullOrEmpty(result) && result.equals("1")){
					loginStatusView.setBackgroundResource(R.drawable.icon_doctor_toask);
				}
				else{					
					loginStatusView.setBackgroundResource(R.drawable.icon_doctor_unask);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(String... params) {
			return queryLoginStatus(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showLoginStatus(result);
		}
	}
	
	/**
	 * Mirrors LoginStatusLoadTask for the score text. An empty result is stored as well, and since
	 * the binder queries whenever Score is empty, a later bind of that record queries again,
	 * whereas "-1" is cached as no score.
	 */
	public class ScoreLoadTask extends AsyncTask<String, Void, String> {
		private TextView scoreView;
		private JSONObject record = null;
		
		public ScoreLoadTask(TextView scoreView){
			this.scoreView = scoreView;
			this.record = (JSONObject)scoreView.getTag(R.string.view_tag_data);
		}
		
		protected String queryScore(String... params) {
			return queryDoctorScore(params[0]);
		}
		
		protected void showScore(String result) {
			super.onPostExecute(result);
			if(scoreView != null){
				try{
					record.put("Score", result);
				}
				catch(Exception e){}
				if(scoreView.getTag(R.string.view_tag_data) != record) return;
				if(!StringUtils.isNullOrEmpty(result) && !"-1".equals(result)){
					scoreView.setText(result + getResources().getString(R.string.doctor_score_number));
				}
				else scoreView.setText("");
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return queryScore(params);
		}

		@Override
		protected void onPostExecute(String result) {
			showScore(result);
		}
	}
	
	/**
	 * Maps an expert type code to a one-entry map holding its "Name"; rebuilt by execute2 for
	 * doctor lists.
	 */
	private Map<String, Map<String, Object>> expertTypeNames;
	/**
	 * Lets the parent filter bind every field first, then overrides the four doctor-specific keys.
	 * Those keys always report handled; any other key returns the parent's result.
	 */
	class DoctorItemBinder extends HighlightFilter {		
		private String imageBaseUrl = "";
		private Drawable blankDrawable = null;
		
		public DoctorItemBinder(Set<String> highlightFields){
			super(highlightFields);
			
			blankDrawable = getResources().getDrawable(ThemeHelper.getDrawableId(DataListActivity.this, "pic_blankperson"));
			// For example, a PhotoPath of "a.jpg" yields the tag and URL imageBaseUrl + "a.jpg",
			// under the tenant's doctor image folder.
			imageBaseUrl = appGlobal.getUserSession2().getServerUrl() + ThemeHelper.tenantId + "/Images/doctor/"; 
		}
		
		@Override
		public boolean onBindField(View view, Object data, String key, String value){
			boolean handled = true;
			
			boolean superHandled = super.onBindField(view, data, key, value);
			
			if("PhotoPath".equals(key)){
				// The tag is cleared first so a recycled view without a photo no longer matches a
				// callback for the previous doctor's URL.
				String tag = "";
				view.setTag(tag);
				Drawable drawable = null;
				
				if(!StringUtils.isNullOrEmpty(value)){
					tag = imageBaseUrl + value;
					view.setTag(tag);
					// The URL is key and tag; the cache file carries the data service's key
					// prefix. A null return shows the blank placeholder until imageCallback
					// delivers the photo. Images are requested at 90 by 120.
					drawable = imageLoader.loadAsync(DataListActivity.this, tag, tag, imageKeyPrefix + value, 90, 120, true, imageCallback);
				}
				
				// The blank person picture covers both an empty path and an image still loading.
				if(drawable == null) drawable = blankDrawable;
				
				((ImageView)view).setImageDrawable(drawable);
			}
			else if("ExpertType".equals(key)){
				TextView textView = (TextView)view;
				JSONObject record = (JSONObject)data;
				// An unknown code leaves the text as the parent bound it; a known code with an
				// empty name shows "?".
				Map<String, Object> expertType = expertTypeNames.get(value);
				
				if(expertType != null){
					String expertName = expertType.get("Name").toString();
					textView.setText(StringUtils.isNullOrEmpty(expertName) ? "?" : expertName);
				}
			}
			else if("LoginStatus".equals(key)){
				ImageView imageView = (ImageView)view;
				// Stored before any task is built, because the task constructors read the record
				// from this tag.
				view.setTag(R.string.view_tag_data, data);
				imageView.setVisibility(View.GONE);
				// A cached value decides the icon: "-1" keeps it hidden, "1" shows to-ask and
				// anything else unask. With no cached value, only records whose Status is "1" show
				// the icon and are queried by UserCode.
				if(!StringUtils.isNullOrEmpty(value)){
					if(!"-1".equals(value)){
						imageView.setVisibility(View.VISIBLE);
						imageView.setBackgroundResource("1".equals(value) ? R.drawable.icon_doctor_toask : R.drawable.icon_doctor_unask);
					}
				}
				else{
					JSONObject record = (JSONObject)data;					
					if("1".equals(record.optString("Status"))){
						imageView.setVisibility(View.VISIBLE);
						String userCode = record.optString("UserCode");
						if(!StringUtils.isNullOrEmpty(userCode)){
							LoginStatusLoadTask task = new LoginStatusLoadTask(imageView);
							task.execute(userCode);	
						}
						else imageView.setBackgroundResource(R.drawable.icon_doctor_unask);
					}
				}
			}
			else if("Score".equals(key)){
				TextView scoreView = (TextView)view;
				view.setTag(R.string.view_tag_data, data);
				JSONObject record = (JSONObject)data;
				scoreView.setText("");
				// A cached score other than "-1" is shown with its unit suffix; an empty one
				// starts a ScoreLoadTask when the record has a UserCode.
				if(!StringUtils.isNullOrEmpty(value)){
					if(!"-1".equals(value)){
						scoreView.setText(value + getResources().getString(R.string.doctor_score_number));
					}
				}
				else{					
					String userCode = record.optString("UserCode");
					if(!StringUtils.isNullOrEmpty(userCode)){
						ScoreLoadTask task = new ScoreLoadTask(scoreView);
						task.execute(userCode);
					}
				}
			}
			else{
				handled = superHandled;
			}
			
			return handled;
		}
	}
	
	/**
	 * Runs from onResume and rebuilds the expert type map each time. With an empty cursor,
	 * moveToFirst leaves it after the last row, so the loop body never runs.
	 */
	protected void execute2(){
		if("DoctorList".equals(type)){
			imageLoader = appGlobal.getAppConfig();
			expertTypeNames = new HashMap<String, Map<String, Object>>();
			Cursor cursor = appGlobal.getPrefStore().queryBasicInfo(ThemeHelper.tenantId, "Doctor_Expertype", "-1", "1");
			if(cursor != null) {
				String code; String name;
				cursor.moveToFirst();
				while(!cursor.isAfterLast()){
					code = cursor.getString(cursor.getColumnIndex("Code"));
					name = cursor.getString(cursor.getColumnIndex("Name")); // 可再优化，减少无用数据
					Map<String, Object> record = new HashMap<String, Object>();
					record.put("Name", name);
					expertTypeNames.put(code, record);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
	}
	
	@Override
	protected void onDataLoaded(JSONObject object){
		super.onDataLoaded(object);
		// 非DoctorList类型都禁用上拉加载
		if(!"DoctorList".equals(type)) pullList.setSupportPullUp(false);
	}
	
	@Override
	protected void clearResults(View target){
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
		//开始显示提示
		super.clearResults(target);
		ListLoadTask task = new ListLoadTask();
		task.execute();
	}	
	
	@Override
	protected void onInitData(){
		super.onInitData();
		
		// Each value may be null when its extra is absent; deptCode and itemId then appear as
		// "null" inside the built request strings.
		Bundle extras = getIntent().getExtras();
		itemId = extras.getString("ID");
		patId = extras.getString("PatID");
		deptCode = extras.getString("Code");
		type = extras.getString("Type");
		module = extras.getString("Module");
		title = extras.getString("Title");
		
		imageKeyPrefix = appGlobal.getUserSession2().getKeyPrefix();
	}
	
	@Override
	protected void onInitListeners(){
		super.onInitListeners();
		
		titleText.setText(title);
		
		okButton.setText(R.string.titlebar_home);
		// CLEAR_TOP returns to an existing main screen and drops the screens stacked above it.
		okButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(DataListActivity.this, HospMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
		
		boolean isDoctorList = "DoctorList".equals(type);
		// The filter panel and its divider appear only for doctor lists, the only type whose
		// request sends the query text.
		filterPanel.setVisibility(isDoctorList ? View.VISIBLE : View.GONE);
		findViewById(R.id.datalist_spider_1).setVisibility(isDoctorList ? View.VISIBLE : View.GONE);
		
		if("ChargeDetail".equals(type)){
			// INVISIBLE keeps the button's space in the title bar, unlike GONE.
			okButton.setVisibility(View.INVISIBLE); // Hide
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id){
				JSONObject data = (JSONObject)listView.getItemAtPosition(i);				
				if(data != null) openDetail(data);
			}			
		});
		
		// Called last, once the title, listeners and panels are set, to start the first load.
		clearResults(null);
	}
	
	@Override
	protected void showList(){
		if("DoctorList".equals(type)){
			listAdapter = new JsonListAdapter(this,
					R.layout.doctorlist_item,
					records,
					new String[]{"PhotoPath", "Name", "ExpertType", "Expertises", "LoginStatus", "Score"},
					new int[]{R.id.doctorlist_item_photo, R.id.doctorlist_item_name, R.id.doctorlist_item_title,
							R.id.doctorlist_item_expert, R.id.doctorlist_item_ask, R.id.doctorlist_item_score});
			// PhotoPath and ExpertType are left out, so the filter does not highlight them.
			Set<String> highlightFields = new HashSet<String>();
			highlightFields.add("Name");
			highlightFields.add("Expertises");
			highlightFields.add("LoginStatus");
			highlightFields.add("Score");
			
			((JsonListAdapter)listAdapter).setViewBinder(new DoctorItemBinder(highlightFields));
			
			// Unlike the other types, the doctor header keeps its existing content and is only
			// made visible.
			header.setVisibility(View.VISIBLE);
		}
		else if("AllReport".equals(type)){
			listAdapter = new JsonListAdapter(this,
					R.layout.person_item_report,
					records,
					new String[]{"ChargeDate", "Name", "Doctor", "Status"},
					new int[]{R.id.person_report_time, R.id.person_report_type, R.id.person_report_name, R.id.person_report_result});
			
			((JsonListAdapter)listAdapter).setViewBinder(new JsonListAdapter.ViewBinder(){
				@Override
				public boolean onBindField(View view, Object data, String key, String value){
					boolean handled = false;
					
					if("Status".equals(key)){
						// An empty Status hides the view and claims the field so the adapter skips
						// it; a non-empty one returns false so the default text binding still
						// runs.
						handled = StringUtils.isNullOrEmpty(value);
						view.setVisibility(handled ? View.INVISIBLE : View.VISIBLE);
					}
					
					return handled;
				}
			});
			
			addHeaderLayout(R.layout.person_item_report_header);
		}
		else if("RecipeDetail".equals(type)){
			listAdapter = new JsonListAdapter(this,
					R.layout.person_item_recipedetail,
					records,
					new String[]{"Name", "Qty", "Unit", "Amount"},
					new int[]{R.id.person_recipedetail_name, R.id.person_recipedetail_qty, R.id.person_recipedetail_unit, R.id.person_recipedetail_amount});
			
			addHeaderLayout(R.layout.person_item_recipedetail_header);
		}
		else if("WardItemSum".equals(type)){
			listAdapter = new JsonListAdapter(this,
					R.layout.person_item_itemsum,
					records,
					new String[]{"Name", "Amount"},
					new int[]{R.id.person_itemsum_name, R.id.person_itemsum_amount});
			
			addHeaderLayout(R.layout.person_item_itemsum_header);
		}
		else if("ChargeDetail".equals(type)){
			listAdapter = new JsonListAdapter(this,
					R.layout.person_item_chargedetail,
					records,
					new String[]{"ChargeTime", "Qty", "Unit", "Amount"},
					new int[]{R.id.person_chargedetail_time, R.id.person_chargedetail_qty, R.id.person_chargedetail_unit, R.id.person_chargedetail_amount});
			
			addHeaderLayout(R.layout.person_item_chargedetail_header);
		}
		
		// An empty or null result hides the pull list entirely rather than showing an empty list.
		if(records != null && records.length() > 0){
			pullList.setVisibility(View.VISIBLE);
		}
		else{
			pullList.setVisibility(View.GONE);
		}
		
		listView.setAdapter(listAdapter);
	}

	/**
	 * Set by each fetchData call; a type with no branch keeps the previous rowsKey and sends an
	 * empty body to PersonSvr.
	 */
	private String service, rowsKey, requestBody;
	@Override
	protected JSONObject fetchData(){
		JSONObject object = new JSONObject();
		
		service = "PersonSvr";
		requestBody = "";
		
		if("DoctorList".equals(type)){
			service = "CommonSvr";
			rowsKey = "DoctorInfo";
			requestBody = buildDoctorListRequest();
		}
		else if("AllReport".equals(type)){
			// 同步处理，无网络访问
			JSONArray array = null;
			// Reads stored exam reports for the current token, converts the cursor to a JSON array
			// and closes it; a null cursor writes a null list.
			Cursor cursor = settings.queryExamReports(appGlobal.getToken(), "-1", "-1");				
			if(cursor != null){
				array = settings.cursorToJsonArray(cursor, "");				
				cursor.close();
			}
			JsonResponses.writeList(object, array);
			// Offline data
			return object;
		}
		else if("RecipeDetail".equals(type)){
			rowsKey = "MJRecipeDetail";
			requestBody = buildRecipeDetailRequest();	    			
		}
		else if("WardItemSum".equals(type)){
			rowsKey = "ZYChargeItemSum";
			requestBody = buildItemSumRequest();
		}
		else if("ChargeDetail".equals(type)){
			rowsKey = "ZYChargeDetail";
			requestBody = buildChargeDetailRequest();
		}

		try{
			TransDataResult result = appGlobal.getUserSession2().transactTenant(service, requestBody);
			if(result != null){
				if(result.getRet() != 0){
					JsonResponses.writeList(object, result.getRows(rowsKey));
				}
				else JsonResponses.writeError(object, result.getMsg());
			}
			else JsonResponses.writeError(object, getString(R.string.load_empty));					
		}
		catch(Exception e){
			JsonResponses.writeException(object, e);
		}
		
		return object;
	}
	
	/**
	 * Pages 20 doctors at a time from pageCount, ordered by the "PY" field. DeptCode is inserted
	 * raw, and TenantID is inserted unquoted as a bare value.
	 */
	private String buildDoctorListRequest(){
		// 过滤文本按JSON字符串转义，含引号等字符时请求仍有效
		String filter = JSONObject.quote(queryText.getText().toString());
		StringBuffer data = new StringBuffer("{");
		data.append("\"getDoctorInfo\":{")
			.append("\"StartCount\":").append(pageCount).append(",")
			.append("\"RetCount\":").append(20).append(",")
			.append("\"OrderField\":\"").append("PY").append("\",")
			.append("\"FilterValue\":").append(filter).append(",")
			.append("\"DeptCode\":\"").append(deptCode).append("\",")
			.append("\"TenantID\":").append(ThemeHelper.tenantId)
			.append("}")
			.append("}");
		return data.toString();
	}
	
	/**
	 * RecipeNo comes straight from the launch extras, and LastTime is the converted minDateTime.
	 */
	private String buildRecipeDetailRequest(){
		StringBuffer data = new StringBuffer("{");
		data.append("\"getPatMJRecipeDetail\":{")
			.append("\"RecipeNo\":\"").append(getExtra("RecipeNo")).append("\",")
			.append("\"TenantID\":").append(ThemeHelper.tenantId).append(",")
			.append("\"LastTime\":").append(ConvertUtils.Date2Json(ConvertUtils.minDateTime.longValue()))
			.append("}")
			.append("}");
		return data.toString();
	}
	
	/**
	 * ID, CureNo and Category are copied into the request unescaped.
	 */
	private String buildItemSumRequest(){
		StringBuffer data = new StringBuffer("{");
		data.append("\"getPatZYChargeItemSum\":{")
			.append("\"ID\":\"").append(itemId).append("\",")			
			.append("\"CureNo\":\"").append(getExtra("CureNo")).append("\",")
			.append("\"TenantID\":").append(ThemeHelper.tenantId).append(",")
			.append("\"Category\":\"").append(getExtra("Category")).append("\"")			
			.append("}")
			.append("}");
		return data.toString();
	}
	
	/**
	 * ItemCode and CureNo are read from extras that openDetail sets on the WardItemSum screen;
	 * rows are requested 20 at a time starting at pageCount.
	 */
	private String buildChargeDetailRequest(){
		StringBuffer data = new StringBuffer("{");
		data.append("\"getPatZYChargeDetail\":{")
			.append("\"StartCount\":").append(pageCount).append(",")
			.append("\"RetCount\":").append(20).append(",")
			.append("\"Module\":\"").append(module).append("\",")
			.append("\"ID\":\"").append(itemId).append("\",")
			.append("\"TenantID\":").append(ThemeHelper.tenantId).append(",")
			.append("\"CureNo\":\"").append(getExtra("CureNo")).append("\",")
			.append("\"ItemCode\":\"").append(getExtra("ItemCode")).append("\"")			
			.append("}")
			.append("}");
		return data.toString();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		execute2();
	}
}
