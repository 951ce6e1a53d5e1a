/*
 * Abstract fragment that searches drugs by keyword and lets the user pick one, showing saved
 * search history while the input has focus or is empty. Each edit strips whitespace, resets the
 * list and paging offset, and sends a request through DataLoader. Replies come back through a
 * Handler tagged with a sequence number, so only rows from the latest request are appended, and a
 * pull-up loads the next page from startPos. One drugList backs the adapter for both history rows
 * (name only) and result rows (ID and name). Picking a result records the keyword and calls
 * onDrugSelected; picking a history row refills the input, which starts a new search.
 */
package com.ralderel.drug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.drug.base.LoadingFragment;
import com.ralderel.drug.dialog.ConfirmDialog;
import com.ralderel.drug.error.ErrorMessage;
import com.ralderel.drug.net.DataLoader;
import com.ralderel.drug.net.ToastHelper;
import com.ralderel.drug.search.SearchHistoryReader;
import com.ralderel.drug.search.SearchHistoryWriter;
import com.ralderel.drug.view.ClearEditText;
import com.ralderel.media.StringUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class DrugSearchFragment extends LoadingFragment {
    /**
     * Input text with all whitespace removed; empty means history is shown instead of results,
     * though the first search in onActivityCreated still sends it empty.
     */
    private String keyword = "";  // 关键词
	private DrugListAdapter adapter;  // 数据适配器
    private List<Map<String, Object>> drugList;  // 数据列表
    /**
     * Counts result rows already appended and is sent as StartPos, so a pull-up fetches the page
     * after them; it is reset to 0 whenever a new keyword or focus loss clears the list.
     */
    private int startPos = 0;  // 数据加载起点
    /**
     * Example: requests 3 and 4 are both in flight; the reply to 3 carries arg1 3, which no longer
     * equals 4, so its rows are dropped.
     */
    private int requestSeq = 0;  // Sequence number of the latest search request
		
    private SearchHistoryReader drugDao;  // 历史数据读取实体
    private SearchHistoryWriter historyStore; // 搜索历史写入操作实体
    
    private ClearEditText searchInput;
    private ListView listView;
    private PullToFreshLayoutList pullLayout;  // 下拉加载列表页面布局
    private TextView historyText;  // 历史记录标题栏
    private TextView emptyText;    // 数据为空时提示
    private Button clearButton;    // 清空内容按钮
    		    
    //************ Fragment接口实现 ****************//
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drug_search, container, false);
    }    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These need drugGlobal, which LoadingFragment sets in super.onActivityCreated. initFields
        // and initListView must run before searchDrugs, because it touches pullLayout, clearButton
        // and historyText.
        drugDao = drugGlobal.getDao();
        historyStore = drugGlobal.getCache();
        initFields();
        initListView();
        searchDrugs();
    }

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 1001 is the msgID given to request and echoed back in onResult; 1111 is the error
            // path.
            if (msg.what == 1001) {
            	if (msg.obj != null) {
            		TransDataResult result = (TransDataResult) msg.obj;
            		// Rows are shown only when getRet is nonzero and the reply belongs to the
            		// latest request, but the loading dialog is hidden for every 1001 message,
            		// stale ones included.
            		if (result.getRet() != 0 && msg.arg1 == requestSeq)
                		showResult(result);
            	}
            	hideLoading();
            } else if (msg.what == 1111) {
            	// refreshList is not reached on this path, so the pull animation is stopped here
            	// directly.
            	hideLoading();
            	pullLayout.finishPulling();
            	ErrorMessage result = (ErrorMessage) msg.obj;
            	ToastHelper.show(activity, result.getMessage());
            }
        }

    };

    DataLoader.ErrorCallback errorCallback = new DataLoader.ErrorCallback() {
    	@Override
		public void onError(int msgID, Exception ex) {
    		// Errors are sent as what 1111 so the toast is shown from the handler's thread.
    		Message msg = handler.obtainMessage(1111, new ErrorMessage(ex));
            msg.sendToTarget();
		}
    };

    /**
     * 展示返回内容
     * @param result
     */
    private void showResult(TransDataResult result) {
    	// Appends rather than replaces; callers clear the list for a new keyword. Each row adds 1
    	// to startPos: a first page of 20 rows gives 20, and the next pull-up sends StartPos 20. A
    	// missing or empty DrugList appends nothing but still refreshes, so an empty first page
    	// shows the empty text. optString yields "" for a missing key, so such a row still counts
    	// as a result row when clicked.
    	if (drugList == null)
    		drugList = new ArrayList<Map<String,Object>>();
    	if (result != null) {
            JSONArray drugArray = result.getRows("DrugList");
            if (drugArray != null && drugArray.length() > 0) {
            	int len = drugArray.length();
            	for (int i = 0; i < len; i++) {
                	Map<String, Object> map = new HashMap<String, Object>();
                	
                	JSONObject j = drugArray.optJSONObject(i);
                	String drugId = j.optString("DrugID");
                	String drugName= j.optString("DrugName");
                	
                	map.put("DrugID", drugId);
                	map.put("DrugName", drugName);
                	drugList.add(map);
                	startPos++;
            	}
            }
        }
    	refreshList();
    }

	
	/**
     * 初始化控件对象
     */
    private void initFields() {
    	searchInput = (ClearEditText) activity.findViewById(R.id.et_drug_input);
    	// Gaining focus switches to history; losing focus discards the list and restarts the
    	// search for the current keyword from offset 0.
    	searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showHistory();
				} else {
					if (drugList != null) {
			    		drugList.clear();
			    		startPos = 0;
			    	}
					searchDrugs();
				}
			}
		});
    	searchInput.addTextChangedListener(new TextWatcher() {
    		
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				String input = s.toString();
				// \s* matches every whitespace run, so " as pirin " becomes "aspirin"; the pattern
				// is compiled anew on every edit.
				Pattern p = Pattern.compile("\\s*|\t|\r|\n");
				Matcher m = p.matcher(input);
				keyword = m.replaceAll("");
				if (keyword.length() > 0) {
					// 搜索键值
					if (drugList != null) {
			    		drugList.clear();
			    		startPos = 0;
			    	}
					searchDrugs();
				} else {
					// 展示历史记录
					showHistory();
				}
			}
		});
    	
    	historyText = (TextView) activity.findViewById(R.id.tv_search_history);
    	
    	emptyText = (TextView) activity.findViewById(R.id.tv_list_empty);
    	
    	clearButton = (Button) activity.findViewById(R.id.btn_list_clear);
    	clearButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showClearDialog();
			}
		});
    }
    
    private void initListView() {
    	// The list stays hidden until refreshList has rows. Pull-down is off; only onLoad is
    	// handled, and it continues from startPos without clearing the list.
    	pullLayout = (PullToFreshLayoutList) activity.findViewById(R.id.lv_drug_list);
		listView = pullLayout.getRefreshListView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
    	
        pullLayout.setVisibility(View.GONE);
        pullLayout.setSupportPullDown(false);
        pullLayout.setOnPullFreshListener(new BasePullToFreshLayout.OnPullFreshListener() {
			
			@Override
			public void onLoad(BasePullToFreshLayout srl) {
				searchDrugs();
			}
			
			@Override
			public void onRefresh(BasePullToFreshLayout srl) {
			}
		});
    }
    
    private void showClearDialog() {
    	// Confirming deletes all stored history and reloads the now empty history list; cancelling
    	// does nothing.
    	ConfirmDialog dialog = new ConfirmDialog(R.layout.dialog_drug_custom, activity, R.style.CustomDialog);
        dialog.show();
        dialog.setTitle(R.string.drug_clear_title);
        TextView hint = (TextView) dialog.findViewById(R.id.tv_dialog_common);
        hint.setText(R.string.drug_clear_hint);
        dialog.setCancelCallback(new ConfirmDialog.CancelCallback() {
			@Override public void onCancel() {}
		});
        dialog.setConfirmCallback(new ConfirmDialog.ConfirmCallback() {
			@Override
			public void onConfirm() {
				historyStore.clearAll();
				showHistory();
			}
		});
    }
    
    /**
     * 展示历史数据
     */
    private void showHistory() {
    	// History mode: paging is off, and the header and clear button are shown. The header's
    	// visibility is also what tells the adapter to draw the history icon.
    	pullLayout.setSupportPullUp(false);
    	historyText.setVisibility(View.VISIBLE);
    	clearButton.setVisibility(View.VISIBLE);
    	
    	// History rows carry only DrugName. The cursor is walked once from its first row and
    	// closed afterwards; a null or empty cursor leaves the list empty.
    	Cursor cursor = drugDao.queryHistory();
    	if (drugList == null)
    		drugList = new ArrayList<Map<String,Object>>();
    	else
    		drugList.clear();
    	if (cursor != null && cursor.moveToFirst()) {
    		for (int i = 0; i < cursor.getCount(); i++) {
            	Map<String, Object> map = new HashMap<String, Object>();
            	String drugName = cursor.getString(cursor.getColumnIndex("DrugName"));
            	map.put("DrugName", drugName);
            	drugList.add(map);
            	cursor.moveToNext();
            }
    	}
    	if (cursor != null)
    		cursor.close();
    	refreshList();
    }
    
    /**
     * 搜索
     */
    private void searchDrugs() {
    	// Search mode: paging is on, and the history header and clear button are hidden.
    	pullLayout.setSupportPullUp(true);
    	clearButton.setVisibility(View.GONE);
    	
    	// showLoading creates a new dialog on each call, so this check keeps rapid edits from
    	// stacking several dialogs.
    	if (!this.isLoading()) {
    		showLoading();
    	}
    	historyText.setVisibility(View.GONE);
    	
    	// The body is {"getDrugList":{"Search":…,"StartPos":n}}, with the keyword passed through
    	// ConvertUtils.str2Json; with startPos 20 it ends "StartPos":20}}.
    	StringBuilder sb = new StringBuilder();
    	sb.append("{");
		sb.append("\"getDrugList\":");
			sb.append("{");
			sb.append("\"Search\":");
			sb.append(ConvertUtils.str2Json(keyword) + ",");
			sb.append("\"StartPos\":");
			sb.append(startPos);
			sb.append("}");
		sb.append("}");
    	
    	// Replies are forwarded through the handler, so list updates run on the thread that
    	// created the fragment; the sequence number lets only the latest search show.
    	final int seq = ++requestSeq;
    	drugService.request(1001, "CommonSvr", sb.toString(), new DataLoader.ResultCallback() {
            @Override
            public void onResult(int msgID, TransDataResult result) {
                handler.obtainMessage(msgID, seq, 0, result).sendToTarget();
            }
        }, errorCallback, false);
    }
    
    /**
     * 刷新数据列表
     */
    private void refreshList() {
    	// The adapter is built once around the drugList object, and later changes only notify it.
    	// drugList must therefore be cleared and refilled in place, never reassigned once the
    	// adapter exists. An empty list hides the list and the clear button, even in history mode.
    	if (drugList != null && drugList.size() > 0) {
    		if (adapter == null) {
    			adapter = new DrugListAdapter(activity, drugList);
    			listView.setAdapter(adapter);
    		} else {
    			adapter.notifyDataSetChanged();
    		}
    		listView.setOnItemClickListener(itemClickListener);
    		emptyText.setVisibility(View.GONE);
    		pullLayout.setVisibility(View.VISIBLE);
    	} else {
    		emptyText.setText(R.string.drug_search_empty);
    		emptyText.setVisibility(View.VISIBLE);
    		pullLayout.setVisibility(View.GONE);
    		clearButton.setVisibility(View.GONE);
    	}
    	// Runs on both branches, so a pull-up always ends, even when it brought no rows.
    	pullLayout.finishPulling();
    }
       
    /**
     * 药品选择
     * @param drugId 药品代码
     * @param drugName 药品名称
     */
    abstract protected void onDrugSelected(String drugId, String drugName);
    
    /*
     * 列表项点击监听事件 
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // Only a non-empty keyword is recorded before a result is handed to the subclass.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Map<?, ?> map = (Map<?, ?>) parent.getItemAtPosition(position);
        	String drugName = (String) map.get("DrugName");
        	
        	// History rows have no DrugID, so picking one puts its name in the input; the text
        	// watcher then searches for it.
        	if (map.get("DrugID") == null) {
        		searchInput.setText(drugName);
        	} else {
        		if (!StringUtils2.isEmpty(keyword))
        			historyStore.recordSearch(keyword);
        		String drugId = (String) map.get("DrugID");
        		onDrugSelected(drugId, drugName);
        	}
        }

    };

    //************ 内部类 ****************//
    /**
     * DrugListAdapter：数据适配器
     */
    class DrugListAdapter extends BaseAdapter {
        /**
         * The same list object as the fragment's drugList, so it reflects appends and clears after
         * notifyDataSetChanged.
         */
        private List<Map<String, Object>> items;
        private LayoutInflater inflater;

        public DrugListAdapter(Context context, List<Map<String, Object>> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context); 
        }

        @Override
        public int getCount() {
            return items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row position doubles as the ID, since rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse their cached TextView; only new rows are inflated.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_drug_list, parent, false);
                holder.nameView = (TextView) view.findViewById(R.id.tv_drugitem_name);
                view.setTag(holder);
            } else {
                holder = (ViewHolder)view.getTag();
            }
            
            Map<?, ?> data = (Map<?, ?>) items.get(position);
            String drugName = (String) data.get("DrugName");
            // The icon follows the current mode, not the row. Clearing it in the other branch
            // stops recycled views from keeping a history icon after switching to results.
            if (historyText.getVisibility() == View.VISIBLE) {
            	int padding = (int) getResources().getDimension(R.dimen.drug_padding_normal);
            	Drawable searchIcon = activity.getResources().getDrawable(R.drawable.icon_search_history);
            	searchIcon.setBounds(0, 0, searchIcon.getMinimumWidth(), searchIcon.getMinimumHeight());
            	holder.nameView.setCompoundDrawables(searchIcon, null, null, null);
            	holder.nameView.setCompoundDrawablePadding(padding);
            } else {
            	holder.nameView.setCompoundDrawables(null, null, null, null);
            }
            holder.nameView.setText(drugName);
            return view;
        }
        
        /**
         * ViewHolder: 视图缓存容器
         */
        class ViewHolder {
            TextView nameView;
        }
    }
}
