/*
 * Shows a searchable, paged list of doctors and opens a detail screen when a row is tapped.
 * fetchData reads each page either from the local doctor table or from a remote CommonSvr query,
 * and showList binds the records through a JsonListAdapter with DoctorViewBinder. The binder loads
 * photos asynchronously and maps expert-type codes to names from a table that onCreate fills. When
 * a record has no LoginStatus or Score yet, the binder starts background tasks that query the
 * server and write the answer back into that record's JSON, so later binds of the same record skip
 * the query. onInitListeners ends by calling clearResults, which starts the first load.
 */
package com.ralderel.pit.find;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.ralderel.pitcsfy.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

//医生列表
public class DoctorListActivity extends BaseDataListActivity {
	
    //异步数据加载器
    private AsyncDrawableLoader asyncLoader;
    
    //缓存Key前缀
    private String photoKeyPrefix = "";
    
    //专业名称列表
    private Map<String, Map<String, Object>> expertTypeNames;
    
	/**
	 * Reads the tapped row's JSON record and passes six of its fields to DoctorDetailActivity;
	 * optString returns "" for missing keys, so every extra is a non-null string.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject jsonObj = (JSONObject) listView
					.getItemAtPosition(position);
			Intent intent = new Intent(DoctorListActivity.this, DoctorDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("DoctorCode", jsonObj.optString("Code"));
			bundle.putString("DoctorId", jsonObj.optString("UserCode"));
			bundle.putString("DeptCode",jsonObj.optString("DeptCode"));
			bundle.putString("Type",jsonObj.optString("ExpertType"));
            bundle.putString("Name", jsonObj.optString("Name"));
            bundle.putString("DeptName", jsonObj.optString("DeptName"));
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
					R.anim.nsdk_anim_rg_menu_enter);
		}
	};

	//头像加载完成后显示到对应的视图
	private AsyncDrawableLoader.LoadCallback imageLoadCallback = new AsyncDrawableLoader.LoadCallback() {

		@Override
		public void onLoaded(String url, String tag, Object drawable) {
			// A null drawable means the load produced nothing, so the placeholder set during
			// binding stays in place.
			if(drawable != null) {
				// If no visible view carries this tag, for example because the row scrolled away
				// or was rebound, the image is dropped.
				View view = listView.findViewWithTag(tag);
				if(view != null) {
					((ImageView) view).setImageDrawable((Drawable) drawable);
				}
			}
		}
	};
    
    /**
     * Overrides binding for four columns (PhotoPath, ExpertType, LoginStatus, Score); every other
     * column keeps whatever result the HighlightFilter superclass returned.
     */
    class DoctorViewBinder extends HighlightFilter {
    	
    	private String photoBaseUrl = "";
    	private Drawable blankPhoto = null;
    	
        /**
         * The photo URL is the server URL + tenantId + "/Images/doctor/", so a PhotoPath of
         * "a.jpg" becomes that prefix followed by "a.jpg".
         */
        public DoctorViewBinder(Set<String> keywordSet) {
        	super(keywordSet);
        	blankPhoto = getResources().getDrawable(ThemeHelper.getDrawableId(DoctorListActivity.this, "pic_blankperson"));
        	
        	photoBaseUrl = appGlobal.getUserSession2().getServerUrl() 
        			+ ThemeHelper.tenantId + "/Images/"
        			+ "doctor/";
        }

        @Override
		public boolean onBindField(View view, Object data,
				String columnName, String fieldValue) {
            // The superclass runs first for every column; its result is returned only for columns
            // not handled below.
            boolean basifRet = super.onBindField(view, data, columnName, fieldValue);
        	boolean ret = true;
            if("PhotoPath".equals(columnName)) {
            	// Resets the tag so a recycled view never keeps the previous doctor's URL, which a
            	// late callback could otherwise still match.
            	view.setTag("");
				Drawable d = null;
				if(!StringUtils.isNullOrEmpty(fieldValue)) {
	            	String url = photoBaseUrl + fieldValue;
	            	// The URL serves as cache key and view tag. The callback finds the ImageView
	            	// by this tag, so the image lands only on a row still showing this doctor.
	            	view.setTag(url);
	            	// A null return is treated as "not available yet": the blank photo is shown
	            	// now, and imageLoadCallback replaces it if the load finishes while the tag
	            	// still matches.
	            	d = asyncLoader.loadAsync(DoctorListActivity.this, url, url, photoKeyPrefix + fieldValue, 90, 120, true, imageLoadCallback);
				}
				if(d == null) {
					d = blankPhoto;
				}
				((ImageView) view).setImageDrawable(d);
            } else if("ExpertType".equals(columnName)) {
                TextView tv = (TextView) view;
                // Looks up the code in the table built in onCreate; a code with no entry leaves
                // the text view as it is.
                Map<String, Object> hierarchy = expertTypeNames.get(fieldValue);
                if(hierarchy != null) {
                	String s = hierarchy.get("Name").toString();
	                if(StringUtils.isNullOrEmpty(s)) {
	                	s = "?";
	                }
	                tv.setText(s);
                }
            }else if("LoginStatus".equals(columnName)) {
            	ImageView iv = (ImageView) view;
            	// Stores the record on the view so LoginStatusTask can later check that the view
            	// still shows this same record.
            	view.setTag(R.string.view_tag_data, data); 
            	iv.setVisibility(View.GONE); 
            	if(!StringUtils.isNullOrEmpty(fieldValue)) {
            		// A LoginStatus of "-1" keeps the icon hidden, "1" shows the to-ask icon, and
            		// any other non-empty value shows the un-ask icon.
            		if(!"-1".equals(fieldValue)) {
	        			iv.setVisibility(View.VISIBLE); 
	        			iv.setBackgroundResource("1".equals(fieldValue)?R.drawable.icon_doctor_toask:R.drawable.icon_doctor_unask);
            		}
            	} else {
            		// An empty LoginStatus means the status has not been fetched yet; the query
            		// runs only when the record's Status is "1", otherwise the icon stays hidden.
            		JSONObject jData = (JSONObject)data;
            		String userStatus = jData.optString("Status");
            		
            		if("1".equals(userStatus)) {//服务端有提供医生状态功能
            			iv.setVisibility(View.VISIBLE); 
		            	String userCode = jData.optString("UserCode");
		            	if(!StringUtils.isNullOrEmpty(userCode)) {
		            		// The task writes its answer into the record's LoginStatus, so the
		            		// next bind of this record takes the branch above without querying
		            		// again.
		            		new LoginStatusTask(iv).execute(userCode);
		            	} else {
		        			iv.setBackgroundResource(R.drawable.icon_doctor_unask);
		            	}
            		}
            	}
            } else if("Score".equals(columnName)) {
            	TextView tv = (TextView) view;
            	view.setTag(R.string.view_tag_data, data); 
            	// Cleared first so a recycled row never shows another doctor's score while the
            	// query runs.
            	tv.setText("");
            	if(!StringUtils.isNullOrEmpty(fieldValue)) {
            		if(!"-1".equals(fieldValue)) {
            			// A score of "4.5", for example, is shown as "4.5" followed by the
            			// doctor_score_number string.
            			String score = fieldValue + getResources().getString(R.string.doctor_score_number);
	            		tv.setText(score);
            		}
            	} else {
            		// Unlike LoginStatus, the score is queried for any record with a non-empty
            		// UserCode, with no Status check.
            		String userCode = ((JSONObject)data).optString("UserCode");
	            	if(!StringUtils.isNullOrEmpty(userCode)) {
	            		new ScoreTask(tv).execute(userCode);
	            	}
            	}
            } else {
                ret = basifRet;
            }
            return ret;
        }
    }

    /**
     * Sends {"qryUserStatus":{"UserCode":...}} to CommonSvr and returns "" on a null result, ret
     * <= 0 or any exception, "0" on success with no row, or the row's Status otherwise.
     */
    private String queryUserStatus(String userCode) {
    	String result = "";
		//查询用户在线状态
		StringBuilder sbJson = new StringBuilder();
		sbJson.append("{");
		{
			sbJson.append("\"qryUserStatus\":{")
				.append("\"UserCode\":\"").append(userCode).append("\"")
			.append("}");
		}
		sbJson.append("}");
		try {
			TransDataResult r = DoctorPatientGlobal.getInstance()
					.getMainService().sendData("CommonSvr",
							sbJson.toString());
			if(r != null) {
				if(r.getRet() > 0) {
					// "0" is stored in the record by LoginStatusTask, so a successful but empty
					// answer shows the un-ask icon without a re-query; "" stays empty and is
					// queried again on the next bind.
					result = "0";
					JSONArray array = r.getRows("UserStatus");
					if(array != null) {
						JSONObject jsonObj = array.optJSONObject(0);
						if(jsonObj != null) {
							result = jsonObj.optString("Status");
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
    }
    
    /**
     * Asks BusinessSvr for the doctor's score, with LastTime set to 100 days before now; it
     * returns "" on failure or exception, "-1" on success with no row, or the row's AverageScore.
     */
    private String queryDoctorScore(String doctorCode) {
    	String result = "";
		//查询医生评分
		StringBuilder sbJson = new StringBuilder();
		sbJson.append("{");
		{
			sbJson.append("\"downDoctorScore\":{")
				.append("\"DoctorCode\":\"").append(doctorCode).append("\",")
				.append("\"LastTime\":").append(ConvertUtils.Date2Json(new Date(ConvertUtils.addFieldDate(Calendar.DATE, -100)))).append("")
			.append("}");
		}
		sbJson.append("}");
		try {
			TransDataResult r = DoctorPatientGlobal.getInstance()
					.getMainService().receiveData("BusinessSvr",
							sbJson.toString());
			if(r != null) {
				if(r.getRet() > 0) {
					// "-1" is cached in the record and shown as blank, so later binds do not
					// re-query; "" leaves Score empty and triggers another query on the next bind.
					result = "-1";
					JSONArray array = r.getRows("DoctorScore");
					if(array != null) {
						JSONObject jsonObj = array.optJSONObject(0);
						if(jsonObj != null) {
							result = jsonObj.optString("AverageScore");
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
    }
    
    /**
     * The constructor captures the record tagged on the view, so it must run after the binder has
     * set that tag.
     */
    public class LoginStatusTask extends AsyncTask<String, Void, String> {
    	
    	private ImageView loginStatusView = null;
    	private JSONObject record = null;
    	
    	public LoginStatusTask(ImageView iv) {
    		this.loginStatusView = iv;
    		this.record = (JSONObject) iv.getTag(R.string.view_tag_data);
    	}
    	
    	protected String queryLoginStatus(String... paras) {
    		return queryUserStatus(paras[0]);
    	}
    	
    	/**
    	 * Runs on the UI thread from onPostExecute and always stores the status in the record. The
    	 * view is updated only if its tag is still the very same record object (an identity
    	 * check), so a row rebound to another doctor is left untouched.
    	 */
    	protected void showLoginStatus(String userStatus) {
    		if(loginStatusView != null && userStatus != null) {
    			JSONObject jsonObj = record;
    			try {
    				jsonObj.put("LoginStatus", userStatus);
    			}catch(Exception ex) {
    				
    			}
    			if(loginStatusView.getTag(R.string.view_tag_data) == jsonObj) {
    			loginStatusView.setVisibility(View.VISIBLE); 
    			if(!StringUtils.isNullOrEmpty(userStatus) && userStatus.equals("1") ) {
					loginStatusView.setBackgroundResource(R.drawable.icon_doctor_toask); 
    			} else {
					loginStatusView.setBackgroundResource(R.drawable.icon_doctor_unask); 
    			}
    			}
    		}
    		super.onPostExecute(userStatus);
    	}

		@Override
		protected String doInBackground(String[] params) {
			return queryLoginStatus(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showLoginStatus(result);
		}
		
    }
    
    /**
     * Works the same way as LoginStatusTask, but for the Score field and a TextView.
     */
    public class ScoreTask extends AsyncTask<String, Void, String> {
    	
    	private TextView scoreView;
    	private JSONObject record = null;
    	
    	public ScoreTask(TextView tv) {
    		this.scoreView = tv;
    		this.record = (JSONObject) tv.getTag(R.string.view_tag_data);
    	}
    	
    	protected String queryScore(String... paras) {
    		return queryDoctorScore(paras[0]);
    	}
    	
    	/**
    	 * Stores the score in the record even if the view has been rebound; the text changes only
    	 * when the view still holds this exact record. An empty score or "-1" shows as blank.
    	 */
    	protected void showScore(String score) {
    		super.onPostExecute(score);
    		if(scoreView != null) {
    			JSONObject jsonObj = record;
    			try {
    				jsonObj.put("Score", score);
    			}catch(Exception ex) {
    				
    			}
    			if(scoreView.getTag(R.string.view_tag_data) == jsonObj) {
    			if(!StringUtils.isNullOrEmpty(score) && !"-1".equals(score)) {
    				scoreView.setText(score + getResources().getString(R.string.doctor_score_number));
    			} else {
    				scoreView.setText("");
    			}
    			}
    		}
    	}

		@Override
		protected String doInBackground(String[] params) {
			return queryScore(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			showScore(result);
		}
		
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, true);
		// The loader and key prefix must be set here, before showList creates DoctorViewBinder,
		// which uses both when binding photos.
		asyncLoader = appGlobal.getAppConfig();
    	photoKeyPrefix = appGlobal.getUserSession2().getKeyPrefix();

		// Builds a map from code to a map holding "Name", read from the local Doctor_Expertype
		// basic info; on an empty cursor moveToFirst leaves isAfterLast true, so the loop never
		// runs.
		expertTypeNames = new HashMap<String, Map<String, Object>>();
        Cursor cursor = appGlobal.getDatabase().queryBasicInfo(ThemeHelper.tenantId, "Doctor_Expertype", "-1", "1");
        if(cursor != null) {
	        cursor.moveToFirst();
	        while(!cursor.isAfterLast())
	        {
	        	String key = cursor.getString(cursor.getColumnIndex("Code"));
	        	String name = cursor.getString(cursor.getColumnIndex("Name"));
	        	Map<String, Object> hierarchy = new HashMap<String, Object>();
	        	hierarchy.put("Name", name);
	        	expertTypeNames.put(key, hierarchy);
	        	cursor.moveToNext();
	        }
	        cursor.close();
        }
	}

	//本地医生数据是否可用,可用时从本地获取,否则远程获取
	private boolean getPageData = false;

	//本地医生数据是否已更新到最新
	private boolean isLocalDoctorListCurrent() {
		Long baseTime = ThemeHelper.minDate;
		// Local data counts as current when the stored last update time is after
		// ThemeHelper.maxDate.
		return settings.getTenantBasicTimeAll("lastdoctorupdate") > ThemeHelper.maxDate;
	}

    @Override
    protected JSONObject fetchData() {
		// A null records list means a new search: the offset restarts at 0, and the choice between
		// local and remote is made once, so later pages come from the same source.
		if(records == null) {
			pageCount = 0;
			getPageData = isLocalDoctorListCurrent();
		} else {
			// The offset is the number of records already loaded; with 40 loaded, the next page
			// starts at 40.
			pageCount = records.length();
		}
		JSONObject json;
		if(getPageData) {
			json = execute2();
		} else {
			//从远程获取信息
			json = buildRemoteDoctorList();
		}
        return json;
    }
	
	@Override
	protected void showList() {
		// from and to are parallel: the column at index i is bound to the view at index i, so
		// "Score" goes to doctorlist_item_score.
		String from[] = { "PhotoPath", "Name", "ExpertType", "Expertises", "LoginStatus", "Score" };
		int to[] = { R.id.doctorlist_item_photo, R.id.doctorlist_item_name, R.id.doctorlist_item_title, 
				R.id.doctorlist_item_expert, R.id.doctorlist_item_ask, R.id.doctorlist_item_score };
		
		listAdapter = new JsonListAdapter(this, R.layout.doctorlist_item, records, from, to); 

		Set<String> fieldSet = new HashSet<String>();
		fieldSet.add("UserCode");
		fieldSet.add("Name");
		fieldSet.add("Expertises");
		fieldSet.add("LoginStatus");
		fieldSet.add("Score");
		
        ((JsonListAdapter)listAdapter).setViewBinder(new DoctorViewBinder(fieldSet)); 
		listView.setAdapter(listAdapter);
        pullList.setVisibility(View.VISIBLE);
	}
	
    private String buildDoctorQuery() {
    	// The keyword is escaped with JSONObject.quote; pages hold 20 rows ordered by PY, the same
    	// size used by the local search.
    	keyword = queryText.getText().toString();
		StringBuilder sbJson = new StringBuilder();
		sbJson.append("{");
		{ // 查询医生列表
			sbJson.append("\"getDoctorInfo\":{")
					.append("\"FilterValue\":").append(JSONObject.quote(keyword)).append(",")
					.append("\"StartCount\":").append(pageCount).append(",")
					.append("\"RetCount\":").append(20).append(",")
					.append("\"OrderField\":\"").append("PY").append("\",")
					.append("\"TenantID\":").append(ThemeHelper.tenantId)
					.append("}");
		}
		sbJson.append("}");
		return sbJson.toString();
    }

    //远程获取
    protected JSONObject buildRemoteDoctorList() {
    	JSONObject jsonObj = new JSONObject();
		try {
			String q = buildDoctorQuery();
			TransDataResult r = appGlobal.getUserSession2().transactTenant("CommonSvr", q);
			if(r != null) {
				int count = r.getRet();
				// Any non-zero ret, negative included, is treated as a list of DoctorInfo rows; a
				// zero ret reports the server's message instead.
				if(count != 0) {
					JsonResponses.writeList(jsonObj, r.getRows("DoctorInfo"));
				} else {
					JsonResponses.writeError(jsonObj, r.getMsg());
				}
			} else {
				// A null result reports the generic empty-list message.
				JsonResponses.writeError(jsonObj, getString(R.string.doctor_list_empty));
			}
		} catch (Exception e) {
			JsonResponses.writeException(jsonObj, e);
		}
		return jsonObj;
    }

    //从本地获取
    protected JSONObject execute2() {
    	JSONObject jsonObj = new JSONObject();
    	// Local search needs a tenant; without one, an error asks the user to choose a tenant.
    	if(ThemeHelper.isSet()) {
    		keyword = queryText.getText().toString();
    		// Searches the local table ordered by d.PY, starting at pageCount and returning at
    		// most 20 rows.
    		JsonResponses.writeList(jsonObj, settings.searchDoctorsWithDept(ThemeHelper.tenantId, "d.PY", keyword, pageCount, 20));
    	} else {
    		JsonResponses.writeError(jsonObj, getString(R.string.choice_tenant));
    	}
    	return jsonObj;
    }
    
	@Override
	protected void clearResults(View v) {
		super.clearResults(v);
		// Each clear, including the one from onInitListeners, starts a fresh background load.
		new ListLoadTask().execute();
	}
	
	@Override
	protected void onInitListeners() {
        super.onInitListeners();
        
        loadingView.showEmptyState(getString(R.string.doctor_list_empty));
        loadingView.setLoadingText(getString(R.string.doctor_list_loading));
		listView.setOnItemClickListener(itemClickListener);

        queryText.setHint(R.string.doctor_qry_hint);
        
		backButton.setVisibility(View.VISIBLE);
		titleText.setText(R.string.doctor_list);

        dateText.setText(R.string.doctor_qry_lbl);
		okButton.setVisibility(View.INVISIBLE);
		
		// The first load is started last, after the list, texts and buttons have been set up.
		this.clearResults(null);
	}
}
