/*
 * Shows an outpatient queue screen in two modes, chosen by the "Category" extra read in onCreate.
 * The top-level screen uses "-1" when no category is passed; it lists the user's own queue entries
 * and offers a grid of categories read from local settings. A nested screen lists the rows for one
 * category and code, and tapping a row with a further code opens a deeper instance of the same
 * activity. Each load sends a JSON query to "PersonSvr" through DataLoader, whose callbacks post
 * to a Handler that shows an error dialog or binds the "MJQueue" rows. The refresh button repeats
 * the load.
 */
package com.ralderel.pit.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 诊室队列
 */
public class RegQueueActivity extends BaseActivity {
	/**
	 * 得到列表的标题
	 */
	private TextView titleView;
	/**
	 * 得到无数据提示文本
	 */
	private TextView noDataView;
	/**
	 * 得到列表控件
	 */
	private ListView listView;
	/**
	 * 得到表格布局视图
	 */
	private GridView gridView;
	/**
	 * Grid视图提示文字
	 */
	private TextView gridTitleView;
	/**
	 * 传入参数：排队类别
	 */
	private String category;
	/**
	 * 传入参数：科室代码
	 */
	private String code;
	/**
	 * 传入参数：标题
	 */
	private String title;
	/**
	 * 挂号队列数据
	 */
	private JSONArray queueRows;
	/**
	 * 类别数据
	 */
	private List<JSONObject> categories;
	/**
	 * 数据获取服务
	 */
	private DataLoader repository;
	/**
	 * 请求标识
	 */
	private int requestId;
	/**
	 * 初始化数据
	 */
	@Override
	protected void onInitData(){
		// The shared loader instance is kept so every call to loadQueue reuses it.
		repository = DataLoader.getInstance(appGlobal);
	}
	/**
	 * 初始化监听器
	 */
	@SuppressWarnings("unused")
	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		onInitViews();		
		// The page must be inflated into contentLayout before the findViewById lookups below, or
		// they would find nothing.
		inflater.inflate(R.layout.regqueue_page, contentLayout);
		titleView = (TextView)findViewById(R.id.datalist_title);
		noDataView = (TextView)findViewById(R.id.datalist_nodata);
		listView = (ListView)findViewById(R.id.datalist_list);
		gridView = (GridView)findViewById(R.id.datalist_gridview);
		gridTitleView = (TextView)findViewById(R.id.datalist_gridtitle);
		Button refreshButton = (Button)findViewById(R.id.datalist_btnrefresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadQueue();
			} });
		// "-1" means no category was passed (onCreate substitutes it), so this is the top-level
		// screen and the categories come from locally stored basic info.
		if("-1".equals(category)){
			//得到类别
			Cursor c = settings.queryBasicInfo(ThemeHelper.tenantId, "RegistQueue", "-1", "1");
			categories = settings.cursorToJsonList(c, "");
			// The cursor is closed once its rows have been copied into the JSON list.
			c.close();
			// With no stored categories, both the grid and its caption are hidden rather than left
			// empty.
			if(categories.size() == 0){
				gridView.setVisibility(View.GONE);
				gridTitleView.setVisibility(View.GONE);
			} else {
				showCategories();
			}
		} else {
			// A nested screen shows the title passed in, hides the OK button and has no category
			// grid.
			titleText.setText(title);
			okButton.setVisibility(View.INVISIBLE);
			gridView.setVisibility(View.GONE);
			gridTitleView.setVisibility(View.GONE);
		}
		if(!"-1".equals(category)){
			// The list header title is shown only on the top-level screen.
			titleView.setVisibility(View.GONE);
		}
		//加载队列
		loadQueue();
		
	}
	/**
	 * 加载挂号排队
	 */
	@SuppressWarnings("unused")
	private void loadQueue(){
		// The progress indicator stays up until the handler receives either the success or the
		// error message.
		showProgress(R.string.queue_i_getnoinfo);
		String userCode = appGlobal.getUserCode();
		// When the current user code is empty, the last cached login user is queried instead.
		if(StringUtils.isNullOrEmpty(userCode)){
			userCode = settings.getCachedConfig("lastloginuser");
		}
		//查询内容
		StringBuilder queryContent = new StringBuilder("{");
		if("-1".equals(category)){
			queryContent.append("\"getMZQueueByPat\":{")
						.append("\"UserCode\":").append(ConvertUtils.str2Json(userCode))
						.append("}");
		} else {
			queryContent.append("\"getMZQueueByCategory\":{")
			.append("\"UserCode\":").append(ConvertUtils.str2Json(userCode)).append(",")
			.append("\"Category\":").append(JSONObject.quote(category)).append(",")			
			.append("\"Code\":").append(JSONObject.quote(code))
			.append("}");			
		}
		queryContent.append("}");
		// requestId is not assigned in this class, so it keeps its default of 0, and the handler
		// only accepts results whose what equals that same value.
		repository.fetchData(requestId, "PersonSvr", queryContent.toString(), this.successCallback, this.errorCallback, true);			
	}
	/**
	 * 显示类别
	 */
	private void showCategories(){
		// A null or empty list hides only the grid, leaving its caption as it is.
		if(categories != null && categories.size() != 0){
			CategoryGridAdapter adapter = new CategoryGridAdapter(this, 
					categories,
					R.layout.regqueue_griditem, 
					new String[] { "Name"}, 
					new int[] { R.id.txtname });
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override	
	            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					
					Intent intent = new Intent(RegQueueActivity.this, RegQueueActivity.class);
					Bundle args = new Bundle();
					// The opened screen gets the category's Code and Name but no "Code" extra, so
					// its onCreate sets code to "-1".
					args.putString("Category", categories.get(arg2).optString("Code"));
					args.putString("Title", categories.get(arg2).optString("Name"));
					intent.putExtras(args);
					RegQueueActivity.this.startActivity(intent);
				}	            
	        });				
		} else {
			gridView.setVisibility(View.GONE);
		}
	}
	/**
	 * 显示挂号排队
	 */
	private void showQueues(){
		
		// When the result has no rows, the no-data text is shown and any adapter from an earlier
		// load stays in place.
		if(queueRows != null && queueRows.length() != 0){
			noDataView.setVisibility(View.GONE);
			if("-1".equals(category)){
				// The patient view binds Period, Doctor, Dept, CurNo and OrdNo to the matching
				// views, position by position.
				PatientQueueAdapter adapter = new PatientQueueAdapter(this, 
						queueRows,
						R.layout.regqueue_listitem_pat, 
						new String[] { "Period", "Doctor", "Dept", "CurNo", "OrdNo"}, 
						new int[] { R.id.regqueue_period, R.id.regqueue_doctor,
								R.id.regqueue_dept, R.id.regqueue_curno, R.id.regqueue_ord });
				listView.setAdapter(adapter);
			} else {
				CategoryListAdapter adapter = new CategoryListAdapter(this, 
						queueRows,
						R.layout.regqueue_listitem_category, 
						new String[] { "Name", "CurNo", "Memo"}, 
						new int[] { R.id.regqueue_dept, R.id.regqueue_curno, R.id.regqueue_desc });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override	
		            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						JSONObject data = queueRows.optJSONObject(arg2);
						String code = data.optString("Code");
						// Rows whose Code is empty or "-1" are treated as leaves, and tapping them
						// does nothing.
						if(!StringUtils.isNullOrEmpty(code) && !"-1".equals(code)){
							Intent intent = new Intent(RegQueueActivity.this, RegQueueActivity.class);
							Bundle args = new Bundle();
							args.putString("Category", category);
							// With a title of "Internal" and a row Name of "Cardiology", the child
							// title becomes "Internal->Cardiology"; with an empty title it is just
							// "Cardiology".
							args.putString("Title", (StringUtils.isNullOrEmpty(title) ? "" : title + "->") + data.optString("Name"));
							args.putString("Code", code);
							intent.putExtras(args);
							RegQueueActivity.this.startActivity(intent);
						}
					}	            
		        });				}
		} else {
			noDataView.setVisibility(View.VISIBLE);
		}
	}	
	/**
	 * 读取传入参数
	 */
	@Override
	protected void onCreate(Bundle args) {
		// A saved state bundle takes priority over the intent extras, so a recreated activity
		// restores the same query; onSaveInstanceState writes the same three keys.
		Bundle params = args;
		if(params == null){
			params = getIntent().getExtras();
		}
		//获取类别
		this.category = params.getString("Category");
		if(StringUtils.isNullOrEmpty(this.category)){
			this.category = "-1";
		}
		this.code = params.getString("Code");
		if(StringUtils.isNullOrEmpty(this.code)){
			this.code = "-1";
		}
		//得到标题
		this.title = params.getString("Title");
		// The second argument is true only for nested screens, whose category is not "-1".
		super.init(args, !"-1".equals(this.category));
	}
	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		//保存查询条件
		savedInstanceState.putString("Category", this.category);
		savedInstanceState.putString("Code", this.code);
		savedInstanceState.putString("Title", this.title);
	}
	@SuppressWarnings("unused")
	private DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int requestId, TransDataResult transData) {
			// arg1 = 1 marks success and arg1 = 0 marks an error, while what carries the request
			// id; posting to the handler moves the result onto the thread that created it.
			handler.obtainMessage(requestId, 1, 0, transData).sendToTarget();
		}
	};
	@SuppressWarnings("unused")
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int requestId, Exception ex) {
			handler.obtainMessage(requestId, 0, 0, new AppException(ex))
					.sendToTarget();
		}
	};
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 只有界面还没有被关闭，才进行处理
			if (!isFinishing()) {
				hideProgress();
				// Errors are shown whatever their request id, whereas successes are checked
				// against requestId below.
				if (msg.arg1 == 0) {
					AppException exception = (AppException) msg.obj;
					MessageDialogs.createAlertDialogNoTitle(
							RegQueueActivity.this, exception.getMessage())
							.show();
				} else {
					if(msg.what == requestId){
						TransDataResult result = (TransDataResult) msg.obj;
						// A Ret of 0 is treated as a failure and its message is shown; any other
						// value reads the rows stored under "MJQueue".
						if (result.getRet() == 0) {
							MessageDialogs.createAlertDialogNoTitle(
									RegQueueActivity.this, result.getMsg())
									.show();
						} else {
							queueRows = result.getRows("MJQueue");
							showQueues();
						}
					}
				}
			}
		}
	};	
	/**
	 * 类别表格绑定器
	 */
	private class CategoryGridAdapter extends JsonListAdapter {

		/**
		 * @param context
		 *            上下文
		 * @param data
		 *            对象数据
		 * @param layout
		 *            对象布局
		 * @param from
		 *            对象属性集合
		 * @param to
		 *            对象组件集合
		 */
		public CategoryGridAdapter(Context context, List<JSONObject> data,
				int layout, String[] from, int[] to) {
			// All mapping of the "Name" field to the grid cell is done by JsonListAdapter; this
			// subclass only forwards its arguments.
			super(context, data, layout, from, to);
		}
	}	
	/**
	 * Binds a category's queue rows from a JSONArray, forwarding all arguments unchanged to
	 * JsonListAdapter.
	 */
	private class CategoryListAdapter extends JsonListAdapter {
		/**
		 * @param context
		 *            上下文
		 * @param rows
		 *            对象数据
		 * @param layout
		 *            对象布局
		 * @param from
		 *            对象属性集合
		 * @param to
		 *            对象组件集合
		 */
		public CategoryListAdapter(Context context, JSONArray rows,
				int layout, String[] from, int[] to) {
			super(context, rows, layout, from, to);
		}
	}	
	/**
	 * Binds the patient's own queue rows on the top-level screen; like the other adapters, it only
	 * forwards to JsonListAdapter.
	 */
	private class PatientQueueAdapter extends JsonListAdapter {
		/**
		 * @param context
		 *            上下文
		 * @param rows
		 *            对象数据
		 * @param layout
		 *            对象布局
		 * @param from
		 *            对象属性集合
		 * @param to
		 *            对象组件集合
		 */
		public PatientQueueAdapter(Context context, JSONArray rows,
				int layout, String[] from, int[] to) {
			super(context, rows, layout, from, to);
		}
	}	
}
