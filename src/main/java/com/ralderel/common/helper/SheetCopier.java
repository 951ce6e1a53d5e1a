/*
 * Copies a form sheet and its nested sub-sheets into new sheet and detail records. It rebuilds
 * them from the locally cached template and filled items, then reruns each item's visibility and
 * load scripts so the copied values are recomputed. startCopy runs cloneSheet on a background
 * thread. cloneSheet refreshes the cache from the server, creates the sheet record, seeds
 * "@"-prefixed arguments, loads details, evaluates items and recurses into items whose load script
 * is a Sheet event. All per-sheet working data lives in sheetState, which every cloneSheet level
 * clears, while detailsBySheet collects every produced sheet with its details. Progress,
 * completion and errors go through the handler, and handleMessage turns the collected records into
 * ContentValues for the CopyListener and then resets the state.
 */
package com.ralderel.common.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.ralderel.common.action.ActionParser;
import com.ralderel.common.action.FormulaEvaluator;
import com.ralderel.common.action.ScriptFunction;
import com.ralderel.common.action.TypedValue2;
import com.ralderel.common.data.DataService;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.model.ItemModel;
import com.ralderel.common.model.MessageHandler;
import com.ralderel.common.model.MessageListener;
import com.ralderel.common.storage.BaseDbUpdate;
import com.ralderel.common.storage.DbConfigStore;
import com.ralderel.common.storage.SheetRepository;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单复制工具类.
 * <p>说明：参照表单模板加载项加载主表单与子表单，进行单向的动态脚本复制加载
 */
public class SheetCopier implements MessageListener {
	private static final String logTag = SheetCopier.class.getSimpleName();
	
	/**
	 * Receives messages posted from the worker thread: what 1 shows the progress dialog with obj
	 * as text, what 2 completes the copy with a CopyResult, and what 3 shows obj as a toast and
	 * hides the dialog.
	 */
	private MessageHandler handler;
	/**
	 * Weak reference, so the copier does not keep the activity reachable; every UI use reads it
	 * and skips the work when it is null.
	 */
	private WeakReference<Activity> activityRef;
	private ProgressDialog progressDialog;
	private DataService serverApi;
	private String sessionToken;
	
	private Pattern emptyPattern =Pattern.compile("");
	/**
	 * Per-sheet working store under fixed keys: details, item models, options, arguments, trigger
	 * map, sub-sheet indices, running total and the total-refresh flag. The getters below create
	 * each entry lazily, and cloneSheet clears the whole map at each level, so a nested sub-sheet
	 * replaces the parent's entries.
	 */
	private HashMap<String,Object> sheetState =new HashMap<String,Object>();
	private BaseGlobal app;
	private BaseDbUpdate dataFactory;
	private DbConfigStore localDb;
	private SheetRepository sheetDao;
	
	private CopyListener listener;
	/**
	 * Every sheet record produced in one copy, parent and sub-sheets, mapped to its detail array.
	 * JSONObject keys compare by identity, and HashMap order is not insertion order, so the order
	 * sheets reach the listener is not fixed.
	 */
	private Map<JSONObject,JSONArray> detailsBySheet =new HashMap<JSONObject,JSONArray>();
	/**
	 * Blocks a second startCopy while one is running; set in startCopy and cleared only by
	 * resetState.
	 */
	private boolean copying =false;
	
	/**
	 * Type tags matched against item fields: setValueType against LoadResult in calcItem, and
	 * eventLoadType and sheetType against LoadType and the script's Event in checkSubCloneSheet.
	 */
	protected static String setValueType ="SetValue";
	protected static String varType ="Var";
	protected static String sqlLoadType ="SQL_L";
	protected static String sqlSaveType ="SQL_S";
	protected static String methodSaveType ="Method_S";
	protected static String eventLoadType ="Event_L";
	protected static String sheetType ="Sheet";
	protected static String blankText ="";
	protected static String triggerItemType ="TrigerItem";
	protected static String checkValueType ="CheckValue";
	
	private ActionParser ownedEngine;
	/**
	 * Created on first use by getExpressionEngine and released in release(); every script
	 * evaluation in this class goes through it.
	 */
	protected FormulaEvaluator expressionEngine;
	
	/**
	 * Casts the activity's application to BaseGlobal, so it must be one, and reads the sync,
	 * database, session and sheet-cache services from it once for the copier's lifetime.
	 */
	public SheetCopier(Activity activity,String sessionToken) {		
		activityRef =new WeakReference<Activity>(activity);
		app =(BaseGlobal)activity.getApplication();
		dataFactory =app.getDataSync();
		localDb =app.getDatabase();
		serverApi =app.getUserSession();
		sheetDao =dataFactory.getCacheHelper();
		
		this.sessionToken =sessionToken;
		this.handler=new MessageHandler(this);	
	}
	
	public static class CopyResult {
		public JSONObject sheet;
		public HashMap<String,Object> args =new HashMap<String,Object>();
		public HashMap<Integer,HashMap<String,Object>> subResults =new HashMap<Integer,HashMap<String,Object>>();
	}
	
	/**
	 * 回调接口，用于复制完毕后返回结果到用户界面执行保存等操作.
	 */
	public static interface CopyListener {	
		/**
		 * 用于给外部使用的参数赋值.
		 * @param args
		 */
		void onArgsReady(HashMap<String,Object> args);
		
		/**
		 * 将数据作为回调处理结果传递.
		 * @param rs 复制封装数据
		 * @param sheetValues 表单数据
		 * @param detailValues 子表单数据
		 */
		void onCopyFinished(CopyResult rs,List<ContentValues> sheetValues, List<ContentValues> detailValues);
	}
	

	/**
	 * A null array gives 0, and an item without a numeric WeightedValue counts as 0. That includes
	 * the empty string written by resetCloneItems, because optDouble falls back when the value
	 * cannot be coerced. Example: weights 2, 3.5 and "" sum to 5.5.
	 */
	private double sumWeightedValues(JSONArray details) {
		double totalValue =0;
		int length=details==null?0:details.length();
		for (int i = 0; i < length; i++) {
			JSONObject item =details.optJSONObject(i);
			totalValue +=item.optDouble("WeightedValue",0);
		}
		return totalValue;
	}
	
	/**
	 * 使用json生成ContentValues对象
	 * @param data
	 * @return
	 */
	private ContentValues toContentValues(JSONObject data) {
		// Copies every top-level key through putContentValue, so keys whose values have no
		// matching ContentValues type are left out of the result.
		ContentValues values = new ContentValues();
		
		JSONArray keys =data.names();
		int length =keys.length();
		for (int i = 0; i < length; i++) {
			String key =keys.optString(i);
			Object value =data.opt(key);
			putContentValue(values,key,value);
		}
		
		return values;
	}
	
	/**
	 * Returns a save-ready copy only for a detail whose Status is 1, meaning changed or kept for
	 * cloning, and whose Item differs from lastItemCode; otherwise it returns null. Only the
	 * listed columns are kept, with the same UpdateFlag and NewFlag values newSheetRecord gives
	 * the sheet. Example: consecutive changed details A, A, B yield copies of the first A and of
	 * B.
	 */
	private JSONObject copySheetDetail(String lastItemCode,JSONObject detail) {
		JSONObject item =null;
			
		int status=detail.optInt("Status");
		if(status==1) {
			String itemCode =detail.optString("Item");
			if(!itemCode.equals(lastItemCode)) {
				item =new JSONObject();
				putJsonSafe(item,"TenantID",DisplayUtils.tenantId);
				putJsonSafe(item,"ID",detail.optString("ID"));
				putJsonSafe(item,"SheetID",detail.optString("SheetID"));
				putJsonSafe(item,"Reserved1",detail.optString("Reserved1"));
				putJsonSafe(item,"Item",itemCode);
				putJsonSafe(item,"Value",detail.optString("Value"));
				putJsonSafe(item,"WeightedValue",detail.optDouble("WeightedValue"));
				putJsonSafe(item,"AdditionalText",detail.optString("AdditionalText"));
				// The opt result is cast to byte[], so Image must hold a byte array or nothing;
				// resetCloneItems stores an empty array for cleared items.
				putJsonSafe(item,"Image",(byte[])detail.opt("Image"));
				putJsonSafe(item,"UpdateFlag",3);
				putJsonSafe(item,"NewFlag",12);
			}			
		}		
		return item;
	}
	
	/**
	 * Chooses the ContentValues.put overload from the value's runtime type; null and any other
	 * type, such as a nested JSON value, are skipped, so the key is absent rather than null.
	 */
	private void putContentValue(ContentValues values,String key,Object value) {
		if(value instanceof Boolean) {
			values.put(key, (Boolean)value);
		}
		else
		if(value instanceof String) {
			values.put(key, value.toString());
		}
		else
		if(value instanceof Byte) {
			values.put(key, (Byte)value);
		}
		else
	    if(value instanceof Short) {
	    	values.put(key, (Short)value);
	    }
		else
	    if(value instanceof byte[]) {
	    	values.put(key, (byte[])value);
	    }	
	    else
	    if(value instanceof Float) {
	    	values.put(key, (Float)value);
	    }	
	    else
	    if(value instanceof Double) {
	    	values.put(key, (Double)value);
	    }	
	    else
	    if(value instanceof Integer) {
	    	values.put(key, (Integer)value);
	    }	
	    else
	    if(value instanceof Long) {
	    	values.put(key, (Long)value);
	    }
	}	
	
	/**
	 * Builds one request that always asks for sheet details changed since syncTime and, when
	 * classInit is set, also for the sheet template itself. The second argument goes to
	 * updateSheet and the third to updateSingleSheetDetail. Errors only post what 3, which shows a
	 * toast; the calling cloneSheet still goes on with whatever the cache holds.
	 */
	private void downloadSheetCopy(String sheetCode,String keyValue,String downKey,long syncTime,boolean classInit) {
		StringBuffer query = new StringBuffer("{");

		if(classInit) {
			query.append("\"getSingleSheet\":{").append("\"ID\":\"")
				.append(sheetCode).append("\"")			
				.append("}")				
				.append(",");
		}
		
		query.append("\"getSingleSheetDetail\":{").append("\"ID\":")
			.append(ConvertUtils.str2Json(sheetCode))
			.append(",\"LastTime\":").append(ConvertUtils.Date2Json(syncTime))
			.append("}")
			.append("}");
		
		try {
			Log.d("SheetCopyUtils","start:"+sheetCode);
			
			handler.obtainMessage(1,"下载子表单："+sheetCode).sendToTarget();			
			// Runs synchronously, so this must stay on the worker thread started by startCopy.
			TransDataResult result =serverApi.request(sessionToken,query.toString());
			if(result.getRet()==1) {
				SheetRepository dbHlp =dataFactory.getCacheHelper();
				// The template rows are stored only on a full download; an incremental download
				// updates just the details.
				if(classInit)
				dbHlp.updateSheet(keyValue,result.getRows("SheetList"),"",0);
				dbHlp.updateSingleSheetDetail(sheetCode,downKey,result.getRows("SheetDetail"),"");
			}
			else {
				String error=result.getMsg();
				if(StringUtils.isNullOrEmpty(error))
				error=""+sheetCode+"";
				handler.obtainMessage(3,error).sendToTarget();//任务错误，终止任务				
			}				
			result.close();			
		}
		catch(Exception ex) {	
			String errMsg=ex.getMessage();
			if(StringUtils.isNullOrEmpty(errMsg))
			errMsg=""+sheetCode+"";
			handler.obtainMessage(3,errMsg).sendToTarget();//任务错误，终止任务
		}	
		
		Log.d("SheetCopyUtils","end:"+sheetCode);
	}	
	
	/**
	 * 清除因子任务计算而产生的Return代码参数.
	 * @param mapTarget
	 */
	private void removeReturnKeys(HashMap<String,Object> mapTarget) {
		Iterator<Map.Entry<String,Object>> itr =mapTarget.entrySet().iterator();
		String key;
		while(itr.hasNext()) {
			key=itr.next().getKey();
			if(key.startsWith("@P_Return")||key.equals("@ResultTotal")||key.equals("@ResultBizTime"))
			itr.remove();
		}
	}
	
	/**
	 * Wraps JSONObject.put: a JSONException, for example from a NaN or infinite double, is logged
	 * and the field is left as it was. A null value removes the key, so a null cursor string
	 * deletes that field.
	 */
	private void putJsonSafe(JSONObject json,String name,Object value) {
		try {
			json.put(name,value);
		} 
		catch (JSONException e) {
			Log.e(logTag,"putDataToJson:"+e.getMessage());
		}
	}
	
	/**
	 * Parameterizes the SQL against this item's detail, sends it as a loadSqlData request whose
	 * parameters are the collected values as JSON strings, and applies the first SqlResult row to
	 * the item. A parameterize failure logs and returns before any request is sent.
	 */
	private void loadSvrSqlValue(int index,String sql) {
		if(StringUtils.isNullOrEmpty(sql))
		return;
		
		JSONObject detail =getSheetDetails().optJSONObject(index);
		handler.obtainMessage(1,"").sendToTarget();
		
		List<Object> paramList =new ArrayList<Object>();
		try {
			sql =getExpressionEngine().parameterize(sql,paramList,false,detail);
		}
		catch(Exception ex) {
			String topMsg= describeItem(index);
			Log.e(logTag,topMsg+""+ex.getMessage());
			return;
		}	

		StringBuilder queryBuilder =new StringBuilder("{");
		
		queryBuilder.append("\"loadSqlData\":{").append("")
			.append("\"Sql\":").append(ConvertUtils.str2Json(sql)).append("")
			.append(",\"Params\":[");
		
		String commaText="";
		for(int k=0;k<paramList.size();k++) {
			queryBuilder.append(commaText).append("{")
				.append("\"Value\":").append(ConvertUtils.str2Json(paramList.get(k).toString())).append("")
				.append("}");
			
			commaText=",";
		}
		
		queryBuilder.append("]}")
		.append("}");
		
		try {
			TransDataResult result=serverApi.request(sessionToken,queryBuilder.toString());
			if(result.getRet()==1)		
			applyFirstRow(index,result.getRows("SqlResult"));
			else
			Log.e(logTag,"loadSvrSqlValue:"+result.getMsg());
		}
		catch(Exception ex) {			
			Log.e(logTag,"loadSvrSqlValue:"+ex.getMessage());
		}
	}
	
	/**
	 * Negative indices do nothing here, because sheet-level sources go through refreshTriggered.
	 * Each dependent in the item's indices list is recalculated, but an item listed as its own
	 * dependent only recomputes visibility (triggerEditor false), so it cannot re-run its own load
	 * script.
	 */
	private void triggerDependents(int itemIndex) {
		if(itemIndex>=0) {
			ArrayList<ItemModel> exprList =getSheetItems();
			List<Integer> subList=exprList.get(itemIndex).indices;
			for(int i=0;i<subList.size();i++) {
				int indexTrigerred=subList.get(i);
				calcItem(indexTrigerred,itemIndex!=indexTrigerred);
			}
		}
	}
	
	/**
	 * The first whitespace-delimited token must have the form Class:Method; for example
	 * "Orders:Load $x" calls class Orders, method Load. The whole string is still parameterized,
	 * but only the collected parameter values are sent with the request. A token without a colon
	 * is logged and skipped.
	 */
	private void loadSvrMethodValue(int index,String method) {
		if(StringUtils.isNullOrEmpty(method))
		return;
		
		JSONObject detail =getSheetDetails().optJSONObject(index);
		// The appended space makes sure indexOf finds a space even when the script is a single
		// token.
		method =method.trim()+" ";
		String methodCode=method.substring(0,method.indexOf(" "));
		
		int dropIndex=methodCode.indexOf(":");
		if(dropIndex==-1) {
			String topMsg= describeItem(index);
			Log.d(logTag,topMsg+"调用方法配置不正确!");
			return;	
		}
		
		String className= methodCode.substring(0,dropIndex).trim();
		String methodName= methodCode.substring(dropIndex+1).trim();
		
		handler.obtainMessage(1,"").sendToTarget();
		
		List<Object> paramList =new ArrayList<Object>();
		try {
			method =getExpressionEngine().parameterize(method,paramList,false,detail);
		}
		catch(Exception ex) {
			String topMsg= describeItem(index);
			Log.e(logTag,topMsg+""+ex.getMessage());
			return;
		}	

		StringBuilder queryBuilder =new StringBuilder("{");
		
		queryBuilder.append("\"loadWebMethod\":{").append("")
			.append("\"Class\":\"").append(className).append("\"")
			.append(",\"Method\":\"").append(methodName).append("\"")
			.append(",\"Params\":[");
		
		String commaText="";
		for(int k=0;k<paramList.size();k++) {
			queryBuilder.append(commaText).append("{")
				.append("\"Value\":").append(ConvertUtils.str2Json(paramList.get(k).toString())).append("")
				.append("}");
			
			commaText=",";
		}
		
		queryBuilder.append("]}")
		.append("}");
		
		try {
			TransDataResult result=serverApi.request(sessionToken,queryBuilder.toString());
			if(result.getRet()==1)		
			applyFirstRow(index,result.getRows("SqlResult"));
			else
			Log.e(logTag,"loadSvrMethodValue:"+result.getMsg());
		}
		catch(Exception ex) {			
			Log.e(logTag,"loadSvrMethodValue:"+ex.getMessage());
		}		
	}
	
	/**
	 * 读取已复制或本地缓存的表单子项目，并放入表单与子项结构.
	 * @param sheet
	 * @param keyValue
	 */
	private void loadSheetDetails(JSONObject sheet,String keyValue) {	
		String sheetID=sheet.optString("ID");
		String resId=sheet.optString("Reserved1");
		String sheetCode=sheet.optString("SheetCode");

		// Filled items are read by fixed column positions (2 to 18), so the cursor's column order
		// is part of the contract with queryFilledItems.
		Cursor cr =sheetDao.queryFilledItems(resId,sheetCode,keyValue);
		
		JSONArray details =new JSONArray();
		if(cr!=null) {	
			cr.moveToFirst();
			while(!cr.isAfterLast()) {
				String loadType=cr.getString(12);
				String loadResult =StringUtils.emptyIfNull(cr.getString(13));
				// Each row becomes a fresh detail with a new ID, this sheet's ID, Status 0 and
				// default Visible, ReadOnly and AllowNull flags; later script steps and
				// resetCloneItems change these values.
				JSONObject detail =new JSONObject();
				
				putJsonSafe(detail,"TenantID", DisplayUtils.tenantId);
				putJsonSafe(detail,"ID",StringUtils.getNewID(StringUtils.ID_ATSTART));
				putJsonSafe(detail,"SheetID", sheetID);
				putJsonSafe(detail,"Item", cr.getString(2));
				putJsonSafe(detail,"Name", cr.getString(3));
				putJsonSafe(detail,"AnswerType", cr.getString(5));
				putJsonSafe(detail,"Value", cr.getString(6));
				putJsonSafe(detail,"WeightedValue", cr.getDouble(7));
				putJsonSafe(detail,"ValueText", cr.getString(8));
				putJsonSafe(detail,"AdditionalText", cr.getString(9));
				putJsonSafe(detail,"NeedAdditional", cr.getString(10));
				putJsonSafe(detail,"Reserved1",resId);					
				putJsonSafe(detail,"Image", cr.getBlob(11));
				putJsonSafe(detail,"LoadScript", cr.getString(14));
				putJsonSafe(detail,"LoadType", loadType);
				putJsonSafe(detail,"LoadResult", loadResult);
				putJsonSafe(detail,"Content", cr.getString(18));
				putJsonSafe(detail,"Visible", 1);
				putJsonSafe(detail,"ReadOnly", 0);
				putJsonSafe(detail,"AllowNull", 1);
				putJsonSafe(detail,"Status", 0);
				putJsonSafe(detail,"DownState", 0);
				
				// The ItemModel is appended in the same order as the detail, so an index means the
				// same item in getSheetItems and in the details array; calcItem and findItemIndex
				// depend on this.
				getSheetItems().add(new ItemModel(cr.getString(2),cr.getString(15),cr.getString(16),cr.getString(17)));				
				
				details.put(detail);				
				cr.moveToNext();
			}
			
			cr.close();
		}

		// each item's options and the items that trigger it, registered as the sheet editor does
		Cursor oc =sheetDao.queryItemOptions(sheetCode,"-1");
		// Options are grouped by item code, the cursor's column 1, so findOption can look them up
		// by item code and option code.
		while(oc.moveToNext()) {
			if(!getSheetOptions().containsKey(oc.getString(1)))
			getSheetOptions().put(oc.getString(1), new ArrayList<HashMap<String,String>>());
			HashMap<String,String> option =new HashMap<String,String>();
			option.put("Code", oc.getString(2));
			option.put("Name", oc.getString(3));
			// A missing option value becomes "0", so Double.parseDouble in applyOptionValue never
			// receives an empty string.
			option.put("Value", StringUtils.isNullOrEmpty(oc.getString(4))?"0":oc.getString(4));
			option.put("NeedAdditon", oc.getString(5));
			getSheetOptions().get(oc.getString(1)).add(option);
		}
		oc.close();
		ArrayList<ItemModel> models =getSheetItems();
		// Only models with a visibility expression (summary) or a load script (link) are wired up
		// and marked selected; calcItem returns at once for any other model.
		for(int j=0; j<models.size(); j++) {
			ItemModel model =models.get(j);
			if(StringUtils.isNullOrEmpty(model.summary)&&StringUtils.isNullOrEmpty(model.link))
			continue;
			for(String from: StringUtils.emptyIfNull(model.subtitle).split(",")) {
				int source =findItemIndex(from.trim());
				// Each comma-separated source code in subtitle registers this item as a dependent.
				// Example: "SAVE, A01" puts j under trigger key -102 and adds j to the indices of
				// item A01. Unknown or empty codes map to -1 and are ignored.
				if(source<-1) {
					if(getTriggerMap().indexOfKey(source)<0)
					getTriggerMap().put(source, new ArrayList<Integer>());
					getTriggerMap().get(source).add(j);
				}
				else if(source!=-1)
				models.get(source).indices.add(j);
			}
			// selected is what allows calcItem to evaluate this item.
			model.selected=true;
		}
		
		//添加初始值
		sheetState.put("sheetdetails",details);
	}	
	
	/**
	 * Runs the parameterized SQL against the local database and applies the first row to the item.
	 * toArray into a String[] throws ArrayStoreException if any parameter is not a String; like
	 * any other failure it is only logged, and the cursor is always closed.
	 */
	private void loadLocalSqlValue(int index,String sql) {
		if(StringUtils.isNullOrEmpty(sql))
		return;
		
		JSONObject detail =getSheetDetails().optJSONObject(index);
		List<Object> paramList =new ArrayList<Object>();
		Cursor result =null;
		try {			
			sql =getExpressionEngine().parameterize(sql,paramList,false,detail);

			String[] args =new String[paramList.size()];
			paramList.toArray(args);
		     
		    result =localDb.queryAny(sql,args);	
		    if(result!=null) {
			    if(result.getCount()>0) {
			    	result.moveToFirst();
			    	applyCursorRow(index,result);
			    }
		    }
		    else {
		    	Log.d(logTag, "loadLocalSqlValue result is null");
		    }
		}
		catch(Exception ex) {			
			Log.e(logTag,"loadLocalSqlValue:"+ex.getMessage());
		}
		finally {				
			if(result!=null)
			result.close();
		}
	}
	
	/**
	 * Creates the dialog on the first call, but only while the activity is still alive, and reuses
	 * it afterwards; only the message changes.
	 */
	private void showProgress(String message) {	
		if(progressDialog==null) {
			Activity activity =null;
			if(activityRef!=null)
			activity =activityRef.get();

			if(activity!=null)
			progressDialog=MessageDialogs.createProgressDialog(activity,message);
			else
			return;
		}
		
		progressDialog.setMessage(message);
		progressDialog.show();		
	}
	
	/**
	 * Clears both state maps and lets the next startCopy run; handleMessage calls it when what 2
	 * arrives.
	 */
	private void resetState() {
		sheetState.clear();		
		detailsBySheet.clear();
		copying=false;
	}
	
	/**
	 * hide keeps the dialog for reuse; release() is what dismisses it.
	 */
	private void hideProgress() {
		if(progressDialog!=null&&progressDialog.isShowing())
		progressDialog.hide();
	}
	
	/**
	 * Returns -1 for empty or unknown codes, and -100 to -103 for the reserved sheet-level sources
	 * SHEET, TOTAL, SAVE and NEWINIT. Any other code gives the index of the first item whose title
	 * matches. In this class refreshTriggered is called with -101 from addTotalValue and with -102
	 * from cloneSheet.
	 */
	protected int findItemIndex(String symbolCode) {
		int itemIndex=-1;
		if(StringUtils.isNullOrEmpty(symbolCode))
		itemIndex=-1;
		else
		if(symbolCode.equals("SHEET")) {
			itemIndex=-100;
		}
		else
		if(symbolCode.equals("TOTAL")) {
			itemIndex=-101;
		}
		else
		if(symbolCode.equals("SAVE")) {
			itemIndex=-102;
		}
		else
		if(symbolCode.equals("NEWINIT")){
			itemIndex=-103;
		}
		else {
			ArrayList<ItemModel> exprList =getSheetItems();
			for (int i = 0,length=exprList.size(); i < length; i++) {
				if(symbolCode.equals(exprList.get(i).title)) {
					itemIndex=i;
					break;
				}
			}
		}
		
		return itemIndex;
	}
	
	/**
	 * 读取单张表单记录，转换为Json格式.
	 * @param sheetCode
	 * @param parentSheetID
	 * @param syncTime
	 * @return
	 */
	protected JSONObject newSheetRecord(String sheetCode,String parentSheetID,long syncTime) {
		// Returns null when the cache has no record, and cloneSheet then gives up on that sheet.
		JSONObject result =null;
		
		int sheetProperties;	
		Cursor cr =sheetDao.querySheetRecord(sheetCode);
		if(cr!=null) {		
			if(cr.moveToFirst()) {
				String realSheetCode=cr.getString(cr.getColumnIndex("SheetCode"));	
				String resId=cr.getString(cr.getColumnIndex("CureNo"));	
				String deptCode =cr.getString(cr.getColumnIndex("Ward"));
				// ParentSheetID is kept only when bit value 4 of Properties is set: Properties 6
				// gives 6&4=4 and keeps the parent ID, while 3 gives 0 and stores "-1".
				sheetProperties=cr.getInt(cr.getColumnIndex("Properties"));
				// The copy always gets a new ID, so it never overwrites the source sheet.
				String sheetID= StringUtils.getNewID(StringUtils.ID_ATSTART);
				
				result=new JSONObject();
				putJsonSafe(result,"SheetCode", realSheetCode);
				putJsonSafe(result,"ID",sheetID);
				putJsonSafe(result,"TenantID", DisplayUtils.tenantId);
				//属性第3位标记为子表单时才记录母表单ID
				putJsonSafe(result,"ParentSheetID",(sheetProperties&4)==4?parentSheetID:"-1");
				putJsonSafe(result,"BizTime",syncTime);
				putJsonSafe(result,"Status",0);
				putJsonSafe(result,"Reserved1",resId);
				putJsonSafe(result,"Reserved2",deptCode);
				putJsonSafe(result,"OP_Create",serverApi.getUserCode());
				putJsonSafe(result,"OP_Update", serverApi.getUserCode());
				putJsonSafe(result,"TS_Update", DisplayUtils.serverTimeMillis());
				putJsonSafe(result,"UpdateFlag", 3);
				putJsonSafe(result,"NewFlag",12);
				
				putArg("SheetStatus", 0);
				
				putArg("SheetCheck", cr.getString(cr.getColumnIndex("NeedCheck")));
			}
			cr.close();
		}	
		
		return result;
	}
	
	protected CopyResult cloneSheet(String sheetCode,String parentSheetID,String keyName,String keyValue,long syncTime,boolean isSub) {
		// The cache is refreshed before the record is read, so the new sheet is built from the
		// latest template available.
		loadSheetByCode(sheetCode,keyName,keyValue);
		handler.obtainMessage(1,""+sheetCode).sendToTarget();				
		
		JSONObject sheet =newSheetRecord(sheetCode,parentSheetID,syncTime);
		if(sheet==null) return null;
		
		String sheetID=sheet.optString("ID");		

		// Clearing here also drops any arguments newSheetRecord just put through putArg; the
		// arguments are seeded afresh by initSheetArgs.
		sheetState.clear();
		initSheetArgs(keyValue,sheetID,sheet.optString("SheetCode"),syncTime);	
		// Called on the worker thread while the state is being built, so listener code must not
		// touch views directly.
		if(listener!=null)
		listener.onArgsReady(getSheetArgs());
		
		// Loading must come before initItemsLoad, which evaluates the details and model lists
		// built here.
		loadSheetDetails(sheet,sheetCode);	
		initItemsLoad();
		
		// Shallow snapshot of this level's state entries, which keeps references to its details,
		// models and argument map. Each nested cloneSheet clears sheetState, and the isSub branch
		// restores this sheet's state from the snapshot.
		HashMap<String,Object> argGlobal =new HashMap<String,Object>();
		argGlobal.putAll(sheetState);
		HashMap<Integer,HashMap<String,Object>> argSub =new HashMap<Integer,HashMap<String,Object>>();
		
		// The sub-sheet index list and details array are held in locals for the same reason: the
		// recursive calls below replace the shared entries.
		ArrayList<Integer> subTriggers =getSubSheetIds();
		JSONArray details =getSheetDetails();		
		if(!subTriggers.isEmpty()) {
			for (Integer index: subTriggers) {
				JSONObject target=details.optJSONObject(index);
				//递归多级嵌套
				CopyResult subRs =cloneSheet(target.optString("AdditionalText"),sheetID,keyName,keyValue,syncTime,true);
				// After the sub-sheet is copied, the parent item's AdditionalText holds the new
				// sub-sheet ID instead of its sheet code ("" if the sub-sheet could not be built),
				// and its own weight is set to 0.
				String subSheetID =subRs!=null?subRs.sheet.optString("ID"):"";
				if(subRs!=null&&!subRs.args.isEmpty())
				argSub.put(index,subRs.args);	
				
				putJsonSafe(target,"AdditionalText",subSheetID);			
				putJsonSafe(target,"WeightedValue",0);
			}
		}
		
		// Only sub-sheets restore their state and re-run the items that depend on their own
		// sub-sheets' returned values, then refresh the items registered under SAVE (-102); the
		// top-level sheet does neither.
		if(isSub) {
			//按各子表单返回的参数重新计算其母项目的关联项目
			if(!argSub.isEmpty()) {
				sheetState.clear();
				sheetState.putAll(argGlobal);
				
				// Before each sub-sheet's values are added, the keys removeReturnKeys matches are
				// cleared, and then the parent item's dependents are recalculated.
				for (Integer index: argSub.keySet()) {
					removeReturnKeys(sheetState);
					sheetState.putAll(argSub.get(index));					
					triggerDependents(index);
				}
			}
			refreshTriggered(-102);
		}
		
		// TotalValue is the sum of detail weights at this point, not the running total in
		// sheetState.
		double totalValue=sumWeightedValues(details);
		putJsonSafe(sheet,"TotalValue",totalValue);
		// Registers the sheet so handleMessage saves it with its details, parent and sub-sheets
		// alike.
		detailsBySheet.put(sheet, details);
		
		CopyResult result =new CopyResult();
		result.sheet=sheet;
		result.subResults.putAll(argSub);
		if(isSub) {
			// Example: a sub-sheet argument @P_Return_Score=5 is returned as @P_Result_Score=5,
			// and @P_Return_State comes back as ResultState.
			HashMap<String,Object> returnMap =collectReturnValues();	
			returnMap.put("@ResultTotal", totalValue);
			returnMap.put("@ResultBizTime", syncTime);
			
			result.args.putAll(returnMap);
		}
		
		// subResults already holds its own mappings, so clearing the locals does not empty the
		// returned result.
		argSub.clear();
		subTriggers.clear();
		argGlobal.clear();
		
		return result;
	}		
	
	/**
	 * 本地已有表单时按上次同步时间下载明细，否则下载整张表单.
	 * @param sheetCode
	 * @param keyName
	 * @param keyValue
	 */
	protected void loadSheetByCode(String sheetCode,String keyName,String keyValue) {
		// A cached sheet downloads only the details changed since its stored timestamp, and a
		// negative timestamp skips the download entirely. An uncached sheet is fetched in full,
		// template included, from the minimum date.
		if(sheetDao.hasSheet(sheetCode)) {
			long lastTime =sheetDao.getDetailTimestamp(sheetCode);
			if(lastTime>=0)
			downloadSheetCopy(sheetCode,keyName,keyValue,lastTime,false);
		}
		else {
			downloadSheetCopy(sheetCode,keyName,keyValue,ConvertUtils.minDateTime.longValue(),true);
		}
	}
	
	/**
	 * 构建与表单相关的通用变量参数.
	 * @param keyValue
	 * @param sheetID
	 * @param sheetCode
	 * @param syncTime
	 */
	protected void initSheetArgs(String keyValue,String sheetID,String sheetCode,long syncTime) {
		//常用参数均以@前缀方式配置
		putArg("KeyValue",keyValue);
		// putArg stores every name with an "@" prefix, so scripts read these as @KeyValue,
		// @SheetID and so on.
		putArg("SheetID",sheetID);
		putArg("SheetCode",sheetCode); 
		
		putArg("ParentID","");//预留
		putArg("ParentSheetCode","");
		
		putArg("OperCode",serverApi.getUserCode()); 	
		putArg("UserCode",serverApi.getUserCode()); 	
		putArg("UserName", serverApi.getUserName());	
		putArg("TenantID", DisplayUtils.tenantId);
		
		putArg("AppCode",app.getAppCode());
		putArg("AppName",app.getAppName());
		putArg("DeviceID",app.getDeviceKey());
		
		// BizTime is stored as a long; resolveValue turns it into text and also answers
		// @Sheet_BizTime with it.
		putArg("BizTime", syncTime);
		
		// These millisecond constants are stored as text, like most arguments, so they can be
		// substituted into SQL parameters.
		putArg("DayMillis", "86400000");
		putArg("HrMillis", "3600000");
		
		putArg("msPerDay", "86400000");
		putArg("msPerHour", "3600000");
		
		// initItemsLoad switches this to "1" before the first evaluation pass.
		putArg("InitLoad","0");
		
		//系统参数
		putArg("P_CloneSheet",1);
	}	
	
	/**
	 * Used only as a log prefix; an index outside the item list gives "".
	 */
	protected String describeItem(int index) {
		ArrayList<ItemModel> exprList =getSheetItems();
		return index>=0&&index<exprList.size()?""+exprList.get(index).title+"]":"";
	}
	
	/**
	 * 读取指定项目的属性值.
	 * @param index 项目序号
	 * @param property 属性名
	 * @return
	 */
	protected String itemProperty(int index,String property) {
		// Maps script property names to detail fields, and any other name reads the field of that
		// name directly. An out-of-range index, including -1 from an unknown item code, gives "".
		// Missing fields read as "" through optString.
		JSONObject detail =getSheetDetails().optJSONObject(index);
		String value;
		if(detail!=null) {
			// HasData is "1" when either the selected value or the free text is non-empty.
			if("HasData".equals(property)) {
				if(StringUtils.isNullOrEmpty(detail.optString("Value"))
						&&StringUtils.isNullOrEmpty(detail.optString("AdditionalText")))
				value="0";
				else
				value="1";
			}
			else
			if("SelectedIndex".equals(property)||"Index".equals(property)) {
				value=detail.optString("Value");
			}
			else
			if("Weight".equals(property)) {
				value=detail.optString("WeightedValue");
			}
			else
			if("OptionText".equals(property)) {
				value=detail.optString("ValueText");
			}
			else
			if("Text".equals(property)) {
				value=detail.optString("AdditionalText");
			}
			else
			if("Code".equals(property)) {
				value=detail.optString("Item");
			}
			else
			if("Caption".equals(property)) {
				value=detail.optString("Name");
			}
			else
			if("Visible".equals(property)) {
				value=detail.optString("Visible");
			}
			else
			if("Data".equals(property)) {
				// Example: ValueText "Yes" with AdditionalText "left" gives "Yes:left"; empty text
				// gives just "Yes", and no option text gives just the free text.
				String optionText=detail.optString("ValueText");
				value=detail.optString("AdditionalText");
				if(!StringUtils.isNullOrEmpty(optionText)) {
					if(StringUtils.isNullOrEmpty(value))
					value=optionText;
					else
					value=optionText+":"+value;
				}
			}
			else
			if("Format".equals(property)) {
				value=detail.optString("LineFormat");
			}
			else
			if("Answer".equals(property)) {
				value=detail.optString("AnswerType");
			}
			else
			if("ReadOnly".equals(property)) {
				value=detail.optString("ReadOnly");
			}
			else
			if("AllowNull".equals(property)) {
				value=detail.optString("AllowNull");
			}
			else
			if("Status".equals(property)) {
				value=detail.optString("Status");
			}
			else {
				value=detail.optString(property);
			}
		}
		else {
			value="";
		}
		
		return value;
	}
	
	/**
	 * Only the first row is applied; a null or empty result leaves the item unchanged.
	 */
	protected void applyFirstRow(int index, JSONArray data) {
		if(data!=null&&data.length()>0) {
			JSONObject firstRow=data.optJSONObject(0);
			applyLoadedItem(index, firstRow);
		}		
	}
	
	/**
	 * 将本地查询结果的当前行赋值到指定项目.
	 * @param index
	 * @param cursor
	 */
	protected void applyCursorRow(int index,Cursor cursor) {
		JSONObject detail =getSheetDetails().optJSONObject(index);
		String itemCode=detail.optString("Item");
		
		int columnIndex=cursor.getColumnIndex("Value");
		if(columnIndex!=-1)
		applyOptionValue(detail,itemCode,cursor.getString(columnIndex),"");
		
		columnIndex=cursor.getColumnIndex("Text");
		if(columnIndex!=-1)
		setAdditionalText(detail,cursor.getString(columnIndex));
		
		columnIndex=cursor.getColumnIndex("Caption");
		if(columnIndex!=-1)
		setItemName(detail,cursor.getString(columnIndex));
		
		int visible=-1;
		columnIndex=cursor.getColumnIndex("Visible");
		if(columnIndex!=-1)
		visible=cursor.getInt(columnIndex);
		
		int readonly=-1;
		columnIndex=cursor.getColumnIndex("ReadOnly");
		if(columnIndex!=-1)
		readonly=cursor.getInt(columnIndex);
		
		int allowNull=-1;
		columnIndex=cursor.getColumnIndex("AllowNull");
		if(columnIndex!=-1)
		allowNull=cursor.getInt(columnIndex);
		
		int denyClone=-1;
		columnIndex=cursor.getColumnIndex("DisableClone");
		if(columnIndex!=-1)
		denyClone=cursor.getInt(columnIndex);
		
		int triggerItem=-1;
		columnIndex=cursor.getColumnIndex("TrigerEvent");
		if(columnIndex!=-1)
		triggerItem=cursor.getInt(columnIndex);
		
		if(visible!=-1||readonly!=-1||allowNull!=-1||denyClone!=-1||triggerItem!=-1)
		applyFlags(detail,visible,readonly,allowNull,denyClone,triggerItem);
		
		columnIndex=cursor.getColumnIndex("WeightedValue");
		if(columnIndex!=-1) {
			double newScore=cursor.getDouble(columnIndex);
			// -1 is the sentinel for no new score; any other value replaces the weight and marks
			// the item changed.
			if(newScore!=-1) {
				double oldScore=detail.optDouble("WeightedValue",0);
				
				putJsonSafe(detail,"WeightedValue",newScore);
				putJsonSafe(detail,"Status",1);
				
				// Only the difference is added: an old weight of 2 and a new one of 5 add 3 to the
				// running total.
				addTotalValue(newScore-oldScore);//设置分值每次都会触发合计变化
			}
		}
		
		// Every column whose name starts with P_ becomes an @P_ argument that later scripts can
		// read.
		for(int i=0;i<cursor.getColumnCount();i++) {
			String columnName=cursor.getColumnName(i);
			if(columnName.startsWith("P_")) {
				putArg(columnName, cursor.getString(i));
			}
		}
		
		// Dependents are recalculated after all fields are set, so they see the new values.
		triggerDependents(index);
	}
	
	/**
	 * Adds the delta to the running total and recalculates the items registered under TOTAL
	 * (-101). The flag stops recursion: a TOTAL dependent that changes a score adds its own delta
	 * here, but that call does not refresh again. The flag is cleared on both the normal and the
	 * exception path.
	 */
	protected void addTotalValue(double value) {
		double currentVal =getTotalValue();
		
		sheetState.put("totalval",currentVal+value);
		
		if(!isTotalTriggering()) {
			sheetState.put("totaltriggering",true);
			try {
				refreshTriggered(-101);
				sheetState.put("totaltriggering",false);
			} 
			catch (Exception ex) {
				Log.e(logTag,"addTotalValue:" + ex.getMessage());
				sheetState.put("totaltriggering",false);
			}		
		}
	}	
	
	protected void applyLoadedItem(int index,JSONObject data) {
		JSONArray details=getSheetDetails();
		JSONObject detail =details.optJSONObject(index);
		String itemCode=detail.optString("Item");
		
		if(data.has("Value")) 
		applyOptionValue(detail,itemCode,data.optString("Value"),"");
		
		if(data.has("Text")) 
		setAdditionalText(detail,StringUtils.emptyIfNull(data.optString("Text")));
		
		if(data.has("Caption")) 
		setItemName(detail,data.optString("Caption"));
		
		int visible=-1;
		if(data.has("Visible")) 
		visible=data.optInt("Visible");
		
		int readonly=-1;
		if(data.has("ReadOnly")) 
		readonly=data.optInt("ReadOnly");
		
		int allowNull=-1;
		if(data.has("AllowNull")) 
		allowNull=data.optInt("AllowNull");
		
		int denyClone=-1;
		if(data.has("DisableClone")) 
		denyClone=data.optInt("DisableClone");
		
		int triggerItem=-1;
		if(data.has("TrigerEvent")) 
		triggerItem=data.optInt("TrigerEvent");	
		
		if(visible!=-1||readonly!=-1||allowNull!=-1||denyClone!=-1||triggerItem!=-1)
		applyFlags(detail,visible,readonly,allowNull,denyClone,triggerItem);	
		
		// Unlike the cursor path, optDouble here has no fallback, so a non-numeric value reads as
		// NaN, passes the -1 check, and the JSON put of NaN is only logged.
		if(data.has("WeightedValue")) {
			double newScore=data.optDouble("WeightedValue");
			if(newScore!=-1) {
				double oldScore=detail.optDouble("WeightedValue",0);
				
				putJsonSafe(detail,"WeightedValue",newScore);
				putJsonSafe(detail,"Status",1);	
				
				addTotalValue(newScore-oldScore);//设置分值每次都会触发合计变化
			}
		}
		
		JSONArray keys =data.names();
		for(int i=0;i<keys.length();i++) {
        	String key=keys.optString(i);
        	if(key.startsWith("P_")) {
        		putArg(key, StringUtils.emptyIfNull(data.optString(key)));
        	}
        } 	
		
		triggerDependents(index);
	}
	
	/**
	 * 记录加载脚本为Sheet事件且已指定子表单的项目序号.
	 * @param index
	 * @param detail
	 */
	protected void checkSubCloneSheet(int index,JSONObject detail) {
		String loadType = detail.optString("LoadType");
		String loadScript =detail.optString("LoadScript");
		if(!StringUtils.isNullOrEmpty(loadScript)&&eventLoadType.equals(loadType)) {
			try {						
				JSONObject jsonLoad=new JSONObject(loadScript);
				String callbackType=jsonLoad.optString("Event");
				
				if(sheetType.equals(callbackType)&&!StringUtils.isNullOrEmpty(detail.optString("AdditionalText").trim())) {
					getSubSheetIds().add(index);
				}
			}
			catch (JSONException ex) {
				Log.e(logTag,"checkSubCloneSheet:"+ex.getMessage());
			}
		}
	}
	
	/**
	 * Folds query rows into arguments. P_NUM_ columns are summed as numbers and kept as text (1.5
	 * and 2 give "3.5"), other P_ columns are joined with space, Text values are joined with no
	 * separator, and WeightedValue is summed (2 and 3 give 5). textTemplate, when given, replaces
	 * the joined text, and a P_Text aggregate takes priority over plain Text.
	 */
	protected void aggregateRows(int index,JSONObject detail,String code,String textTemplate,List<Object> data,String space) {
		try {
			double resVal =-1;
			String resText ="";
			if(data.size()>0) {
				HashMap<String,String> map=new HashMap<String,String>();			
				resVal =-1;
				resText ="";
				
				JSONObject coli;			
				JSONArray keys;
				String colKey;
				String countText;
				for(int i=0;i<data.size();i++) {
					coli =(JSONObject)data.get(i);	
					keys =coli.names();
					for(int k=0;k<keys.length();k++) {
						colKey =keys.getString(k);					
						
						if(colKey.startsWith("P_NUM_")) {
			                double d = coli.optDouble(colKey);
			                if(map.containsKey(colKey))
			                map.put(colKey,""+(d+Double.parseDouble(map.get(colKey))));
			                else
			                map.put(colKey,""+d);
						}
						else
						if(colKey.startsWith("P_")) {
							countText=colKey.endsWith("")?""+(k+1):"";
							
							if(map.containsKey(colKey))
							map.put(colKey,map.get(colKey)+space+countText+StringUtils.emptyIfNull(coli.optString(colKey)));
							else
							map.put(colKey,countText+StringUtils.emptyIfNull(coli.optString(colKey)));
						}
						else
						if("Text".equals(colKey)) {
							if(resText.length()>0)
							resText+=StringUtils.emptyIfNull(coli.optString(colKey));
							else
							resText=StringUtils.emptyIfNull(coli.optString(colKey));
						}				
						else
						if("WeightedValue".equals(colKey)) {
							if(resVal==-1)
							resVal=coli.optDouble("WeightedValue");
							else
							resVal+=coli.optDouble("WeightedValue");
						}	
					}
				}	
				
				// Each aggregated P_ column is written as an @P_ argument before the text and
				// weight are applied.
				for (Map.Entry<String, String> entry : map.entrySet()) {
					putArg(entry.getKey(),entry.getValue());
				}
				
				if(map.containsKey("P_Text"))
				resText=map.get("P_Text");
			}
			
			// With no rows and no template, @P_Text and the item text become "".
			if(textTemplate!=null) {
				putArg("P_Text",textTemplate);				
				if(detail!=null)
				setAdditionalText(detail,textTemplate);
			}
			else {
				putArg("P_Text",resText);
				if(detail!=null)
				setAdditionalText(detail,resText);
			}
			
			// -1 means no row carried a weight, so the item's score and the total stay as they
			// are.
			if(resVal!=-1) {
				if(detail!=null) {
					double oldScore=detail.optDouble("WeightedValue",0);
					double newScore=resVal;
					detail.put("WeightedValue",resVal);
					if(newScore!=oldScore)
					detail.put("Status",1);					
					
					addTotalValue(newScore-oldScore);//设置分值每次都会触发合计变化
				}				
			}
			
			// mergeQuery passes index -1 and a null detail, so in that case only arguments change
			// and no dependents run.
			triggerDependents(index);		
		}
		catch (Exception ex) {		
			ex.printStackTrace();
		}
	}
	
	/**
	 * Set this before startCopy: onArgsReady runs on the worker thread during cloneSheet, and
	 * onCopyFinished runs from handleMessage.
	 */
	public void setListener(CopyListener pListener) {
		this.listener=pListener;
	}
	
	protected void putArg(String name,Object value) {
		if(value==null) 
		value="";
		
		HashMap<String,Object> mapSum =getSheetArgs();
		mapSum.put("@"+name,value);
	}	
	
	/**
	 * 启动复制执行任务.
	 * @param sheetCode
	 * @param keyName
	 * @param keyValue
	 */
	public void startCopy(String sheetCode,String keyName,String keyValue) {
		Activity driver=null;
		
		if(activityRef!=null)
		driver = activityRef.get();
		// copying stays true until handleMessage handles what 2 and calls resetState; if the
		// activity has gone or is finishing by then, handleMessage returns first and the flag is
		// not cleared.
		if(!copying) {
			resetState();
			copying=true;
			new Thread() {
	            @Override
	            public void run() {	            	
	            	handler.obtainMessage(1,"").sendToTarget();

	            	// The top-level sheet has parent "-1" and takes the current server time as its
	            	// business time. The result is null if its record is not in the cache.
	            	CopyResult copyRs=cloneSheet(sheetCode,"-1",keyName,keyValue,DisplayUtils.serverTimeMillis(),false);
	            	
	            	handler.obtainMessage(2,copyRs).sendToTarget();	            	
	            }
			}.start();	
		}
		else {
			if(driver!=null) {
				MessageDialogs.showAlert(driver, "正在复制表单...");
			}
		}
	}
	
	/**
	 * -1 leaves a flag unchanged. Visible becomes 1 for any non-zero value, while ReadOnly,
	 * DisableClone and TrigerEvent become 1 only for exactly 1. AllowNull is written only as 0, so
	 * a later non-zero value never restores it on an item set to 0. resetCloneItems reads
	 * DisableClone.
	 */
	protected void applyFlags(JSONObject detail,int configVisible,int configReadOnly,int configAllowNull,int configDenyClone,int configTriggerItem) {	
		if(configVisible!=-1)
		putJsonSafe(detail,"Visible",configVisible==0?0:1);		
		
		if(configReadOnly!=-1)
		putJsonSafe(detail,"ReadOnly",1==configReadOnly?1:0);		
		
		if(configAllowNull!=-1) {
			int val=configAllowNull==0?0:1;
			if(val==0)//默认均允许空，仅在不允许空时写入	
			putJsonSafe(detail,"AllowNull",val);		
		}
		
		if(configDenyClone!=-1) {
			int val=1==configDenyClone?1:0;
			putJsonSafe(detail,"DisableClone",val);					
		}
		
		if(configTriggerItem!=-1) {
			int val=1==configTriggerItem?1:0;
			putJsonSafe(detail,"TrigerEvent",val);					
		}
	}
	
	protected void setItemName(JSONObject detail,String itemName) {
		putJsonSafe(detail,"Name",itemName);
	}
	
	/**
	 * Evaluates an item's visibility expression. An @ argument or a $ expression decides Visible
	 * alone, where "0" hides and anything else shows. Any other text is run as local SQL whose
	 * first row can also set ReadOnly, AllowNull, DisableClone and TrigerEvent. An empty
	 * expression changes nothing.
	 */
	protected void calcItemVisible(JSONObject detail,String itemCode,String calcExpre) {		
		boolean isDefaultSql=true;
		String sql=""; 
		List<Object> paramList =new ArrayList<Object>();
		
		if(StringUtils.isNullOrEmpty(calcExpre))
		return;
		
		if(calcExpre.startsWith("@")) {
			isDefaultSql=false;
			// An unknown argument resolves to "", which is not "0", so the item is shown.
			calcExpre=resolveValue(calcExpre);
			if(!"0".equals(calcExpre))//不为0时全部视为可见
			putJsonSafe(detail,"Visible", 1);
			else
			putJsonSafe(detail,"Visible", 0);
		}
		else {
			isDefaultSql=true;
			sql =calcExpre;
		}
		
		if(isDefaultSql) {
			if(sql.startsWith("$")) {
				try {
					sql =getExpressionEngine().parameterize(sql,paramList,false,detail);					
					
					// The first collected parameter value decides when there is one; otherwise the
					// expression's resulting text is compared with "0".
					if(paramList.size()>0)
					calcExpre=paramList.get(0).toString();
					else
					calcExpre=sql;
					
					int visible =1;
    				if("0".equals(calcExpre))//不为0时全部视为可见
					visible =0;
					
    				putJsonSafe(detail,"Visible",visible);
				}
				catch(Exception ex) {					
					Log.e(logTag,"calcItemVisibleExpr:"+ex.getMessage());
				}
			}
			else {
				Cursor resultCursor =null;
				
				try {
					sql =getExpressionEngine().parameterize(sql,paramList,false,detail);
					String[] args =new String[paramList.size()];
					paramList.toArray(args);						
					
					// No rows leaves every flag as it was; only the first row is read.
					resultCursor =localDb.queryAny(sql,args);
					
					if(resultCursor==null) {
						Log.d(logTag, "calcItemVisibleExpr result is null");
						return;
					}
					
					if(resultCursor.getCount()>0) {
						resultCursor.moveToFirst();
    					
						int visible = -1;
    					int columnIndex=resultCursor.getColumnIndex("Visible");
    					if(columnIndex!=-1) {
    						visible =resultCursor.getInt(columnIndex);
    					}
    					
    					int readOnly = -1;
    					columnIndex=resultCursor.getColumnIndex("ReadOnly");
    					if(columnIndex!=-1) {
    						readOnly =resultCursor.getInt(columnIndex);
    					}
    					
    					int allowNull = -1;
    					columnIndex=resultCursor.getColumnIndex("AllowNull");
    					if(columnIndex!=-1) {
    						allowNull =resultCursor.getInt(columnIndex);
    					}
    					
    					int denyClone = -1;
    					columnIndex=resultCursor.getColumnIndex("DisableClone");
    					if(columnIndex!=-1) {
    						denyClone =resultCursor.getInt(columnIndex);
    					}
    			    	
    					int triggerItem = -1;
    					columnIndex=resultCursor.getColumnIndex("TrigerEvent");
    			    	if(columnIndex!=-1) {
    			    		triggerItem =resultCursor.getInt(columnIndex);  
    			    	} 
    			    	
    			    	//无命名列时按列顺序读取
    			    	if(visible==-1&&readOnly==-1&&allowNull==-1&&denyClone==-1&&triggerItem==-1) {
    			    		// Example: a row ('0','1') hides the item and makes it read-only, and
    			    		// the missing third to fifth columns leave those flags unchanged.
    			    		visible = "0".equals(resultCursor.getString(0))?0:1;
    			    		
    			    		if(resultCursor.getColumnCount()>1) {
    			    			readOnly = "1".equals(resultCursor.getString(1))?1:0;
    			    		}
    			    		
    			    		if(resultCursor.getColumnCount()>2) {
				    			allowNull ="0".equals(resultCursor.getString(2))?0:1;		    			    			
			    			}
    			    		
    			    		if(resultCursor.getColumnCount()>3) {
    			    			denyClone = "1".equals(resultCursor.getString(3))?1:0;
    			    		}
    			    		
    			    		if(resultCursor.getColumnCount()>4) {
    			    			triggerItem ="1".equals(resultCursor.getString(4))?1:0;
    			    		}
    			    	}
    					
    					if(visible!=-1||readOnly!=-1||allowNull!=-1||denyClone!=-1||triggerItem!=-1)
    					applyFlags(detail,visible,readOnly,allowNull,denyClone,triggerItem);	    					
    				}	    				
				}
				catch(Exception ex) {					
					Log.e(logTag,"calcItemVisibleExpr:"+ex.getMessage());
				}
				finally {				
					if(resultCursor!=null)
					resultCursor.close();						
				}
			}
		}
	}		
	
	/**
	 * A matching option sets Code, a numeric weight from its Value, and Name, and marks the item
	 * changed only if the code or text differs. Without an option, only Bool items change: "0"
	 * zeroes the weight and the raw value is stored. The weight delta always goes to the total,
	 * for example option weight 3.5 over an old 1 adds 2.5.
	 */
	protected void applyOptionValue(JSONObject detail,String itemCode,String optionValue,String optionText) {
		HashMap<String,String> optionNode=findOption(itemCode,optionValue);
		double oldScore=detail.optDouble("WeightedValue",0);
		if(optionNode!=null) {		
			if(!optionNode.get("Code").equals(detail.optString("Value"))
					||!optionText.equals(detail.optString("AdditionalText"))) {
				putJsonSafe(detail,"Status", 1);
			}
			
			putJsonSafe(detail,"Value", optionNode.get("Code"));
			putJsonSafe(detail,"WeightedValue", Double.parseDouble(optionNode.get("Value")));
			putJsonSafe(detail,"ValueText",optionNode.get("Name"));
			putJsonSafe(detail,"AdditionalText", optionText);
		}			
		else {//Bool类型：值为0时分值置0
			if("Bool".equals(detail.optString("AnswerType"))) {
				if("0".equals(optionValue))
				putJsonSafe(detail,"WeightedValue",0);

				if(!optionValue.equals(detail.optString("Value"))||oldScore!=detail.optDouble("WeightedValue",0))
				putJsonSafe(detail,"Status", 1);				
				putJsonSafe(detail,"Value", optionValue);				
			}			
		}		
		
		addTotalValue(detail.optDouble("WeightedValue",0)-oldScore);
	}
	
	protected boolean calcItem(int index,boolean triggerEditor) {
		JSONArray details=getSheetDetails();
		ArrayList<ItemModel> exprList=getSheetItems();
		JSONObject detail =details.optJSONObject(index);
		ItemModel item =exprList.get(index);
		
		if(!item.selected)
		return false;

		String itemCode =detail.optString("Item");//临时变量
		// Each call overwrites @Item, so after a nested dependent runs it holds that dependent's
		// code.
		putArg("Item",itemCode); 		
		
		calcItemVisible(detail,itemCode,item.summary);
		
		if(!triggerEditor)
		return false;
		
		String script =item.link;
		if(StringUtils.isNullOrEmpty(script))
		return false;
		
		script =script.trim();
		
		//读取后置项目值
		String loadVal="";	
		if(!script.startsWith("@")&&!script.startsWith("$")) {
			if(script.startsWith("SQL:")){//SQL方式
				// The prefix is cut off: "SQL:select 1" sends "select 1". Server and local paths
				// apply results and trigger dependents themselves.
				loadSvrSqlValue(index,script.substring(4));	
			}
			else
			if(script.startsWith("METHOD:")){//调用方法
				loadSvrMethodValue(index,script.substring(7));	
			}
			else {
				loadLocalSqlValue(index,script);
			}
		}
		else {
			if(script.startsWith("@")) {//参数
				loadVal=resolveValue(script);
			}
			else {//表达式(包含字符串表达式)
				List<Object> paramList =new ArrayList<Object>();
				try {
					loadVal =getExpressionEngine().parameterize(script,paramList,false,detail);				
				
					if(paramList.size()>0)
					loadVal=paramList.get(0).toString();
				}
				catch(Exception ex) {					
					Log.d(logTag, "calcItemValue:"+ex.getMessage());
					return false;
				}
			}	
			
			// With LoadResult SetValue the value is treated as an option code. Otherwise a script
			// that mentions Caption renames the item, and any other script sets its free text.
			String fieldType=detail.optString("LoadResult");
			if(setValueType.equals(fieldType)) {
				applyOptionValue(detail,itemCode,loadVal,"");
			}
			else {
				if(script.contains("Caption")) {
					setItemName(detail, loadVal);
				}
				else {
					setAdditionalText(detail, loadVal);
				}
			}
			
			triggerDependents(index);
		}
		
		return true;
	}
	
	protected String resolveValue(String field) {		
		HashMap<String,Object> mapSum =getSheetArgs();
		if(field.startsWith("@&")) {//原样取@&之后的内容
			field=field.substring(2);
		}
		else
		if(field.contains(".")&&field.startsWith("@")) {
			field=resolveItemRef(field.substring(1));
		}
		else
		if("@OperMode".equals(field)) {
			field="1";
		}
		else
		if("@Sheet_BizTime".equals(field)) {
			field=""+mapSum.get("@BizTime");
		}
		else
		if(mapSum.containsKey(field)) {	
			field=""+mapSum.get(field);
		}
		else
		if(field.startsWith("@")) {
			field="";
		}
		
		return field;
	}
	
	protected String mergeQuery(JSONObject task,String where,String space) {
		Activity driver=null;
		if(activityRef!=null)
		driver = activityRef.get();
		
		StringBuilder allText =new StringBuilder();
		List<Object> queryParam =new ArrayList<Object>();
		try {
			where=buildSql(where,queryParam,false,task);
			
			String[] args =new String[queryParam.size()];
			queryParam.toArray(args);	    
		    Cursor result =localDb.queryAny(where,args);

		    List<Object> rows =new ArrayList<Object>();
			String[] keys =result.getColumnNames();
			result.moveToFirst();
			while(!result.isAfterLast()) {
				rows.add(localDb.cursorRowToJson(result,keys));			
				result.moveToNext();
			}
			result.close();			
			
			aggregateRows(-1,null,null,null,rows,space);			
			allText = new StringBuilder(resolveValue("@P_Text"));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			if(driver!=null) {
				MessageDialogs.showAlert(driver, ""+ex.getMessage());
			}
			
			Log.d(logTag, "MergeQuery:"+ex.getMessage());
		}	

		return allText.toString();
	}
	
	/**
	 * Linear search within one item's options. Returns null when the item has no options, when the
	 * code is "-1", or when no option code matches.
	 */
	protected HashMap<String,String> findOption(String optionCategory,String optionCode) {
		HashMap<String,ArrayList<HashMap<String,String>>> mapOption =getSheetOptions();
		if(mapOption.containsKey(optionCategory)&&!"-1".equals(optionCode)) {
			ArrayList<HashMap<String,String>> listOption =mapOption.get(optionCategory);			
			HashMap<String,String> map;
			
			int k;
			for (k = 0; k < listOption.size(); k++) {
				map =listOption.get(k);			
				if(optionCode.equals(map.get("Code")))
				break;
			}
			
			return k<listOption.size()?listOption.get(k):null;
		}
		
		return null;
	}
	
	/**
	 * 初始化加载：逐项计算可见性等属性（不触发取值），然后重置复制项目.
	 */
	protected void initItemsLoad() {
		// Marks the first pass for scripts, then computes visibility and flags for every item
		// without running load scripts. The detail count must match the model list, because
		// calcItem indexes both.
		putArg("InitLoad", "1");
		int exprCount=getSheetDetails().length();
		for(int i=0; i < exprCount; i++) {
			calcItem(i,false);
		}		
		
		// Runs after the visibility pass, because that pass can set DisableClone, which decides
		// what is kept.
		resetCloneItems();
	}
	
	/**
	 * 计算指定触发源登记的所有项目.
	 * @param index
	 */
	protected void refreshTriggered(int index) {
		SparseArray<List<Integer>> triggerMap=getTriggerMap();
		
		if(triggerMap.indexOfKey(index)<0) 
		return;
		
		List<Integer> triggerList=triggerMap.get(index);
		for(int i=0;i<triggerList.size();i++) {			
			calcItem(triggerList.get(i),true);
		}
	}
	
	/**
	 * A null text or one equal to the stored text is ignored. Otherwise the text is formatted for
	 * the answer type, for example millisecond text on a Date item becomes yyyy-MM-dd. The item is
	 * marked changed only when the stored value actually differs.
	 */
	protected void setAdditionalText(JSONObject detail,String newText) {	
		if(newText!=null&&!newText.equals(detail.optString("AdditionalText"))) {
			String newValue=formatValue(detail.optString("AnswerType"),newText);
			if(!newValue.equals(detail.optString("AdditionalText"))) {
				putJsonSafe(detail,"Status", 1);
			}		
			
			putJsonSafe(detail,"AdditionalText", newValue);
		}
	}
	
	/**
	 * Splits at the first dot: "A01.Text" reads property Text of item A01, while "Item.Code" is
	 * returned unchanged so mergeItems can fill it per item. An unknown item code resolves through
	 * index -1 to "".
	 */
	protected String resolveItemRef(String refParam) {
		int dotIndex =refParam.indexOf(".");
		String itemCode =refParam.substring(0,dotIndex);
		
		if(!"Item".equals(itemCode)) {//指定项目代码的属性引用
			String property =refParam.substring(dotIndex+1);		
			refParam =itemProperty(findItemIndex(itemCode),property);
		}
		
		//Item.开头时原样返回
		return refParam;
	}
	
	/**
	 * Kept items get Status 1, which copySheetDetail needs before it saves them, and are checked
	 * for sub-sheet events. Items flagged DisableClone lose their value, weight, texts and image,
	 * so the copy starts them empty.
	 */
	protected void resetCloneItems() {
		JSONArray details=getSheetDetails();
		JSONObject detail;
		for(int i=0,length=details.length();i<length;i++) {
			detail =details.optJSONObject(i);
			int denyClone=detail.optInt("DisableClone",0);
			if(denyClone==0) {
				putJsonSafe(detail,"Status",1);
				
				checkSubCloneSheet(i, detail);
			}
			else {// 禁止复制的项目清空值
				putJsonSafe(detail,"Value", "");
				putJsonSafe(detail,"WeightedValue", "");
				putJsonSafe(detail,"ValueText", "");
				putJsonSafe(detail,"AdditionalText", "");
				putJsonSafe(detail,"Image", new byte[0]);
			}
		}
	}
	
	/**
	 * Only Date, Time and DateTime items with numeric text are converted, taking the number as
	 * epoch milliseconds; a parse failure leaves the text unchanged.
	 */
	protected String formatValue(String answerType,String text) {
		if(("Date".equals(answerType)
				||"Time".equals(answerType)
				||"DateTime".equals(answerType))&&StringUtils.isNumber(text)) {
			try {
				Date date =new Date(Long.parseLong(text));
				text =formatDate(answerType,date);
			} 
			catch (Exception ex) {
				
			}
		}
		return text;
	}
	
	/**
	 * Chooses the pattern from the answer type, with any other type falling back to the date-only
	 * pattern.
	 */
	protected String formatDate(String answerType, Date d) {
		String formatText ="yyyy-MM-dd";
		if("Date".equals(answerType))
		formatText ="yyyy-MM-dd";
		else
		if("Time".equals(answerType))
		formatText ="HH:mm";
		else
		if("DateTime".equals(answerType))
		formatText ="yyyy-MM-dd HH:mm";
		
		return ConvertUtils.getDate2Str(d, formatText);
	}
	
	/**
	 * Turns script text into SQL with ? placeholders and adds the values to queryParam in order.
	 * Text with $ and a function call is split by the engine: computed pieces become placeholders,
	 * and other pieces are processed again by this method. Otherwise each variable match (group 2)
	 * becomes a placeholder bound to resolveValue, or is written inline when asText. Empty text is
	 * returned unchanged.
	 */
	protected String buildSql(String where,List<Object> queryParam,boolean asText,Object calcSource) throws Exception {
		if(!StringUtils.isNullOrEmpty(where)) {
			int start=0;
			StringBuffer whereBuilder =new StringBuffer();
			
			if(where.contains("$")&&getExpressionEngine().hasFuncCall(where)) {
				List<Object> inParam =new ArrayList<Object>();
				List<TypedValue2> pList=getExpressionEngine().parse(calcSource,where);				
				for(TypedValue2 p:pList) {
					if(p.isCalc){
						whereBuilder.append("?");
						queryParam.add(p.value);
					}
					else {
						inParam.clear();
						where = buildSql(""+p.value,inParam,false,calcSource);
						
						whereBuilder.append(where);
						queryParam.addAll(inParam);
					}
				}
				where=whereBuilder.toString();
			}
			else {
				Matcher matcher=getExpressionEngine().varMatcher(where);
				while(matcher.find()) {				
					if(asText) {
						whereBuilder.append(where.substring(start,matcher.start(2)))
							.append(resolveValue(matcher.group(2)));
					}
					else {
						whereBuilder.append(where.substring(start,matcher.start(2)))
							.append("?");
						queryParam.add(resolveValue(matcher.group(2)));
					}	
					
					start= matcher.end(2);
				}			
				
				//追加最后一个变量之后的剩余部分
				whereBuilder.append(where.substring(start));   
				where=whereBuilder.toString();
			}
		}
		
		return where;
	}
	
	/**
	 * Builds one text from all items. An optional pluginState query must return "1" before
	 * anything runs. The count and text SQL are built once, and for each detail any parameter
	 * reading "Item.X" is replaced by that item's property X. An item is included only when its
	 * count query returns "1", and non-empty texts are joined with space. Any failure shows a
	 * toast and returns "".
	 */
	protected String mergeItems(JSONObject task,String pluginState,String itemCount,String pluginText,String space) {
		Activity driver=null;
		if(activityRef!=null)
		driver = activityRef.get();		
		
		StringBuilder allText =new StringBuilder();
		List<Object> paramList =new ArrayList<Object>();
		try {
			boolean runStep2 =true;
			if(!StringUtils.isNullOrEmpty(pluginState)) {
	    		String state =queryScalar(task,pluginState,paramList,false);
	    		runStep2 ="1".equals(state);
			}
			
			if(runStep2) {
				List<Object> pCountList =new ArrayList<Object>();
				List<Object> pTextList =new ArrayList<Object>();
				
				String sqlCount =buildSql(itemCount,pCountList,false,task);
				String sqlText =buildSql(pluginText,pTextList,false,task);
				
				for(int i=0;i<getSheetDetails().length();i++) {
					boolean calc2 =true;
					if(!StringUtils.isNullOrEmpty(itemCount)) {
						paramList.clear();
						
						for(Object p:pCountList) {
							// buildSql's resolveValue turns an @Item.Code reference into the text
							// Item.Code, which is matched here and filled per item.
							if(p.toString().startsWith("Item.")) {
								p = itemProperty(i,p.toString().substring(5));
							}
							
							paramList.add(p);
						}
						
			    		String state =queryScalar(task,sqlCount,paramList,true);
			    		calc2 ="1".equals(state);					
					}
					
					if(calc2) {
						paramList.clear();
						
						for(Object p:pTextList) {
							if(p.toString().startsWith("Item.")) {
								p = itemProperty(i,p.toString().substring(5));
							}
							
							paramList.add(p);
						}
						
						String text = queryScalar(task,sqlText,paramList,true);
						if(!TextUtils.isEmpty(text)&&allText.length()>0)
						allText.append(space);//空串（答案为空情况）不加分隔符
						allText.append(text);
					}
				}
			}
		}
		catch (Exception ex) {
			if(driver!=null) {
				MessageDialogs.showToast(driver, ""+ex.getMessage());
			}	
			Log.d(logTag, "MergeItem:"+ex.getMessage());
			
			return "";
		}	

		return allText.toString();
	}
	
	/**
	 * Adds "select " in front of sql. When appliedSql is false, sql is parameterized first and
	 * paramList is rebuilt from scratch; when it is true, the caller's SQL and parameters are used
	 * as given. Returns the first column of the first row, or "" when there are no rows.
	 */
	protected String queryScalar(JSONObject task,String sql,List<Object> paramList,boolean appliedSql) throws Exception {
		Cursor result =null;
		String text ="";		
		
		String query ="select "+sql;	
		if(!appliedSql) {
			paramList.clear();
			query ="select "+getExpressionEngine().parameterize(sql,paramList,false,task);
		}
		
		String[] args =new String[paramList.size()];
		paramList.toArray(args);	    
		result =localDb.queryAny(query,args);	
	    
	    if(result.moveToFirst()&&result.getColumnCount()>0) {
	    	text=result.getString(0);
	    }
		result.close();		
		
		return text;
	}
	
	protected HashMap<String,Object> collectReturnValues() {
		HashMap<String,Object> mapSum =getSheetArgs();
		HashMap<String,Object> result =new HashMap<String,Object>();
		
		Iterator<Map.Entry<String,Object>> it =mapSum.entrySet().iterator();		
		String key;
		while(it.hasNext()) {
			Map.Entry<String,Object> detail=it.next();	
			key =detail.getKey();			
			if(key.equals("@P_Return_State")) {
				result.put("ResultState",mapSum.get("@P_Return_State"));
			}
			else
			if(key.startsWith("@P_Return"))
			result.put(key.replace("@P_Return","@P_Result"),mapSum.get(key));
		}
		
		return result;
	}
    
	protected FormulaEvaluator getExpressionEngine() {
		if(this.expressionEngine==null) {
			// Parameter codes are resolved through resolveValue, except @Item. references, which
			// are passed to the engine untouched.
			expressionEngine=new FormulaEvaluator(app, new FormulaEvaluator.ValueResolver() {
            	@Override
            	public Object resolve(Object source,String paramCode) {
            		if(!paramCode.startsWith("@Item.")) {
            			paramCode=resolveValue(paramCode);
            		}
            		
            		return paramCode;
            	}				
			});
			
			// Both functions cast the engine's current context to JSONObject, so they expect a
			// JSONObject context. MergeItem takes at least three arguments, plus an optional
			// fourth separator that defaults to "".
			expressionEngine.registerFunction("MergeItem",new ScriptFunction("MergeItem",3){
				@Override
				public Object invoke(Object[] paramList) {					
					JSONObject task =(JSONObject) expressionEngine.getContext();					
					String result=mergeItems(task,""+paramList[0],""+paramList[1],""+paramList[2],paramList.length>3?""+paramList[3]:"");
					return result;
				}
			});
			
			expressionEngine.registerFunction("MergeQuery",new ScriptFunction("MergeQuery",2){
				@Override
				public Object invoke(Object[] paramList) {					
					JSONObject task =(JSONObject) expressionEngine.getContext();					
					String result=mergeQuery(task,""+paramList[0],""+paramList[1]);
					return result;
				}
			});
		}
			
		return expressionEngine;
	}
	
	protected double getTotalValue() {
		// 0 until the first addTotalValue; like the rest of sheetState it starts again for each
		// sheet level.
		return !sheetState.containsKey("totalval")?0:(double)sheetState.get("totalval");
	}
	
	protected boolean isTotalTriggering() {
		return !sheetState.containsKey("totaltriggering")?false:(boolean)sheetState.get("totaltriggering");
	}

	/**
	 * Because cloneSheet clears sheetState, a call after a clear returns a new empty array, while
	 * references taken earlier keep pointing at the old one.
	 */
	protected JSONArray getSheetDetails() {
		if(!sheetState.containsKey("sheetdetails"))
		sheetState.put("sheetdetails", new JSONArray());
		
		return (JSONArray)sheetState.get("sheetdetails");
	}
	
	protected ArrayList<Integer> getSubSheetIds() {
		if(!sheetState.containsKey("sheetsubs"))
		sheetState.put("sheetsubs", new ArrayList<Integer>());
		
		return (ArrayList<Integer>)sheetState.get("sheetsubs");
	}
	
	protected HashMap<String,ArrayList<HashMap<String,String>>> getSheetOptions() {
		if(!sheetState.containsKey("sheetoptions"))
		sheetState.put("sheetoptions", new HashMap<String,ArrayList<HashMap<String,String>>>());
		
		return (HashMap<String,ArrayList<HashMap<String,String>>>)sheetState.get("sheetoptions");
	}
	
	protected HashMap<String,Object> getSheetArgs() {
		if(!sheetState.containsKey("sheetargs"))
		sheetState.put("sheetargs", new HashMap<String,Object>());
		
		return (HashMap<String,Object>)sheetState.get("sheetargs");
	}
	
	protected SparseArray<List<Integer>> getTriggerMap() {
		if(!sheetState.containsKey("sheettrigger"))
		sheetState.put("sheettrigger", new SparseArray<List<Integer>>());
		
		return (SparseArray<List<Integer>>)sheetState.get("sheettrigger");
	}
	
	protected ArrayList<ItemModel> getSheetItems() {
		if(!sheetState.containsKey("sheetexpr"))
		sheetState.put("sheetexpr", new ArrayList<ItemModel>());
		
		return (ArrayList<ItemModel>)sheetState.get("sheetexpr");
	}
	
    @Override
    public void handleMessage(Message message) {
		Activity driver=null;
		if(activityRef!=null)
		driver = activityRef.get();
		
		if(driver==null||driver.isFinishing()) {
			return;	
		}
		
		if(message.what==1) {
			showProgress(message.obj.toString());
		}
		else
		if(message.what==2) {
			// For each collected sheet, the record is converted whole, and its details pass
			// through copySheetDetail, so only changed items are saved and a repeated item code is
			// skipped. The CopyResult can be null when the top-level sheet record was missing.
			if(listener!=null) {
				List<ContentValues> sheetList=new ArrayList<ContentValues>();
				List<ContentValues> detailList=new ArrayList<ContentValues>();
					
		    	JSONArray detailSrc;
		    	JSONObject detailCopy;
		    	
				String lastImgCode;
				JSONObject sheet;
				for(Map.Entry<JSONObject,JSONArray> item:detailsBySheet.entrySet()) {
					sheet =item.getKey();	
					detailSrc =item.getValue();						
					
					sheetList.add(toContentValues(sheet));
					
					// The last-item code restarts for each sheet, so the repeat check never spans
					// two sheets.
					lastImgCode="";	
					for(int k=0,length=detailSrc.length();k<length;k++) {
						//只保存有变更的记录
						detailCopy =copySheetDetail(lastImgCode,detailSrc.optJSONObject(k));
						//跳过与上一条项目代码相同的记录
						if(detailCopy!=null) {
							detailList.add(toContentValues(detailCopy));
							lastImgCode=detailCopy.optString("Item");
						}	
					}
				}				
				
				CopyResult rs =(CopyResult)message.obj;
				
				listener.onCopyFinished(rs,sheetList,detailList);
			}	
			
			// Runs whether or not a listener is set, which frees the copier for the next
			// startCopy.
			resetState();	
			hideProgress();
		}	
		else
		if(message.what==3) {
			MessageDialogs.showToast(driver, message.obj.toString());
			hideProgress();
		}
    }
    
    /**
     * Removes pending messages, clears both state maps, dismisses the dialog and releases the
     * engines. It does not stop a worker thread that is still running, and it does not clear
     * copying.
     */
    public void release() {
		if(handler!=null)
		handler.removeCallbacksAndMessages(null);
		
    	sheetState.clear();
    	detailsBySheet.clear();
    	
		if(progressDialog!=null) 
		progressDialog.dismiss();  

		if(expressionEngine!=null) {    			
			expressionEngine.release();		
			expressionEngine=null;						
		}

		if(ownedEngine!=null) {    			
			ownedEngine.release();		
			ownedEngine=null;						
		}
    }
}
