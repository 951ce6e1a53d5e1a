/*
 * Lets the user browse examination items page by page, filter them by category chips, tick items,
 * and apply the ticks to the shared bag before opening order confirmation. Category chips are read
 * from the local store: chip 0 is an "all" chip with an empty code, at most four chips sit in the
 * header row, and the rest go into a grid popup. Every change to the chip selection ends in
 * updateSelection, which joins the selected codes, bumps categoryGeneration, clears the list and
 * calls loadItems. Loader callbacks are posted to uiHandler tagged with that generation, and
 * showItems appends each page. Ticks are recorded as toggles in selectedCodes and selectedItemMap
 * until submitSelection applies them.
 */
package com.ralderel.pit.tj;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.media.DataCache;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseCompatActivity;
import com.ralderel.pit.tj.bag.BagItem;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查项目列表Activity
 *
 */
public class ItemListActivity extends BaseCompatActivity {

	/**
	 * pageNo is reset to this on every category change, so each new filter starts at page 1.
	 */
	private final int defaultPageNo = 1; //默认页号
	/**
	 * Counts the "all" chip at index 0, so at most three category chips normally share the header
	 * row with it.
	 */
	private final int maxHeaderItems = 4; //最大头部菜单数
	/**
	 * Not sent in the request; only compared with the returned row count. A page of exactly 20
	 * rows means another page may exist, and fewer ends paging.
	 */
	private final int pageSize = 20; //分页条目数
	
	/**
	 * Starts from the bag's value in onInitData, then moves up or down by the price of each tick
	 * or untick.
	 */
	private float totalPrice; //合计
	private int padHorizontal; //水平边距
	private int padVertical; //垂直边距
	private int headerMargin; //头部菜单项的间距
	
	private TextView priceView; //合计View
	private TextView dropView; //下拉View
	private Button addButton; //添加按钮View
	private PullToFreshLayoutList pullList; //可刷新列表
	private ListView listView; //ListView
	private LinearLayout headerLayout; //头部布局
	private GridView gridView; //Popup的GridView
	private BaseAdapter gridAdapter; //Popup的Adapter
	/**
	 * An entry's index here must equal its chip's child index in headerLayout and its chip's tag;
	 * every move of a chip keeps all three aligned.
	 */
	private List<Map<String, String>> headerItems; //头部菜单项
	private List<Map<String, String>> overflowItems; //下拉弹出菜单项
	private List<Map<String, String>> items; //项目列表项
	/**
	 * Holds codes toggled since the last submit or discard; a second toggle of the same code
	 * removes it, so only pending changes remain.
	 */
	private List<String> selectedCodes; //选中过的项目编码
	/**
	 * Holds the same map objects that the list shows, so showItems can reuse them on reload and
	 * keep their tick.
	 */
	private Map<String, Map<String, String>> selectedItemMap; //选中过的项目Map
	/**
	 * Set from the size of the last page in showItems.
	 */
	private boolean hasMorePages = true;
    /**
     * Key passed to queryBasicInfo to read the category rows.
     */
    private final String categoryItemKey = "TJ/Category/Item";
    /**
     * Comma-joined codes of the selected chips, empty for the "all" chip; it is sent as Category
     * and compared in updateSelection to detect a change.
     */
    private String categoryCode = "";
    /**
     * Incremented on each category change; each request captures the value at send time so that
     * late replies for an older filter are dropped.
     */
    private int categoryGeneration;
    /**
     * Next page to request; it advances only after a successful reply.
     */
    private int pageNo = defaultPageNo;
    /**
     * Carries loader callbacks to the main thread: what 1 holds a result and what 4004 holds an
     * exception.
     */
    private Handler uiHandler;

	private HospitalDataAccess database;
    private AppGlobal app;
	private DataLoader requestHelper;
	private BaseAdapter itemAdapter = null; //项目Adapter
	
	private PopupWindow popupWindow = null;
	
	
	public ItemListActivity(){
		
		// A Handler built without a Looper binds to the Looper of the thread that constructs this
		// activity.
		uiHandler = new Handler(){
			@Override
	        public void handleMessage(Message msg) {
	            // Once the activity is finishing, replies are ignored so no views are touched.
	            if(isFinishing()) return;
	            
	            if (msg.what == 1) {
	                // Replies for a category that is no longer selected are dropped.
	                if (msg.arg1 != categoryGeneration) return;
	                TransDataResult result = (TransDataResult) msg.obj;
	                // A positive ret counts as success. Because pageNo only advances here, a
	                // failed page is requested again by the next pull.
	                if (result.getRet() > 0) {
	                    pageNo++;
	                    JSONArray subjectJson = result.getRows("ExamineItem");
	                    showItems(subjectJson);
	                } else {
	                    pullList.finishPulling();
	                    showAlert(result.getMsg());
	                }
	            }else if (msg.what == 4004) {
	                pullList.finishPulling();
	                showError((Exception) msg.obj);
            	}
            	// Runs after either branch, so the waiting dialog is hidden on success and on
            	// error.
            	hideProgress();
	        }
		};
		
		//加载数据监听器
        errorListener = new DataLoader.ErrorListener() {

            @Override
            public void onError(int id, Exception error) {
                // Error callbacks may come from another thread, so they are forwarded to uiHandler
                // rather than shown here.
                uiHandler.obtainMessage(4004,id, 0, error).sendToTarget();
            }
        };
	}

	/**
	 * 添加单个头部菜单项
	 * @param item 菜单项数据
	 * @return TextView View对象
	 */
	private TextView createHeaderView(Map<String, String> item, int index) {
		// The index becomes the view tag that clickListener reads back to call selectHeader, so it
		// must match the entry's position in headerItems.
		String name = item.get("Name");
		TextView textView = new TextView(ItemListActivity.this);
		textView.setPadding(padHorizontal, padVertical, padHorizontal, padVertical);
		textView.setClickable(true);
		textView.setText(name);
		textView.setTag(index);
		textView.setOnClickListener(clickListener);
		textView.setBackgroundResource(R.drawable.nsdk_drawable_rg_assist_joint_left);
		textView.setTextColor(getResources().getColorStateList(R.color.txt_selector_phyexamine_item_category));
		// Only the literal "true" counts as selected; a missing key reads as unselected.
		boolean isSelected = "true".equals(item.get("IsSelected"));
		textView.setSelected(isSelected);
		return textView;
	}
	
	/**
	 * 增加合计
	 * @param addPrice 价格
	 */
	private void addPrice(float addPrice){
		// Float arithmetic printed with float toString; for example 100 plus 50.5 shows "150.5",
		// and a total of 100 shows "100.0".
		totalPrice += addPrice;
	    priceView.setText(totalPrice+"");
	}
	
	/**
	 * 选择头一级菜单
	 * @param index 头一级菜单索引
	 */
	private void selectHeader(int index){
		Map<String, String> item = headerItems.get(index);
		String isSelected = item.get("IsSelected");
		
		// Tapping the "all" chip clears every category filter. Tapping it when it is already
		// selected changes nothing, and updateSelection then sees no change.
		if (index == 0) { //全部类型菜单
			
			if (!"true".equals(isSelected)) {
			
				item.put("IsSelected", "true");
				int itemCount = headerItems.size();
				// Removes views from the end down to index maxHeaderItems, so indices not yet
				// visited stay valid; with six chips this removes views 5 and 4.
				for (int i=itemCount-1; i>=maxHeaderItems; i--) {
					headerLayout.removeViewAt(i);
				}
				
				// This also clears the "all" chip that was set just above. updateSelection then
				// finds nothing selected and selects chip 0 again.
				for (Map<String, String> it: headerItems) {
					it.put("IsSelected", "false");
				}
				
				// The same backward walk moves the surplus entries into the popup list, the last
				// chip first.
				for (int i=itemCount-1; i>=maxHeaderItems; i--) {
					overflowItems.add( headerItems.remove(i) );
				}
			}
			
		} else {
			
			// Deselecting a category chip moves it into the popup only when the header holds more
			// than maxHeaderItems chips; otherwise it stays as an unselected chip.
			if ("true".equals(isSelected)) {
				item.put("IsSelected", "false");
				
				if ( headerItems.size() > maxHeaderItems) {
					//先从头部视图中删除，同时加入到弹出菜单中
					int itemCount = headerItems.size();
					// Later chips are retagged down by one before removal so each tag keeps
					// matching its new index; removing index 2 of five chips retags chips 3 and 4
					// as 2 and 3.
					for (int i=index+1; i<itemCount; i++) {
						headerLayout.getChildAt(i).setTag(i-1);
					}
					//删除头部菜单
					headerLayout.removeViewAt(index);
					overflowItems.add( headerItems.remove(index) );
				}
			} else {
				// Selecting a category turns off the "all" chip, so the filter holds only named
				// categories.
				item.put("IsSelected", "true");
				
				//取消全部菜单项的选中
				Map<String, String> firstItem = headerItems.get(0);
				if ("true".equals(firstItem.get("IsSelected"))) {
					firstItem.put("IsSelected", "false");
				}
			}
		}
		
		// Pushes the new flags onto the chip views and reloads if the joined code changed.
		updateSelection();
	}
	
	/**
	 * Appends one page to items; rowCount stays 0 for a null or empty array.
	 */
	private void showItems(JSONArray list) {
		int rowCount = 0;
		if (list != null && (rowCount = list.length()) > 0) {
			JSONObject row;
			String code;
			Map<String, String> item;
			
			BagManager bag = BagManager.getInstance();
			
			for (int i=0; i<rowCount; i++){
				row = list.optJSONObject(i);
				code = row.optString("Code");
				
				// An item already toggled here reuses its earlier map, so the user's tick wins
				// over fresh server data.
				if (selectedCodes.contains(code)) { //不更新选中过的项目
					item = selectedItemMap.get(code);
				}  else {
					item = new HashMap<String,String>();
					item.put("Code", code);
					item.put("Name", row.optString("ItemName"));
					item.put("Category", row.optString("Category"));
					item.put("Price", row.optString("Price"));
					item.put("Describe", row.optString("Describe"));
					
					// An item already in the bag starts ticked. Other new items get no IsSelected
					// key, which the adapter shows as unticked.
					if (bag.indexOfItem(code) != -1) { //默认标志是否选中，购物车中的视为选中
						item.put("IsSelected", "true");
					}
				}
				items.add(item);
			}
		} else {
			rowCount = 0;
		}
		refreshItemList();
		
		//是否有更多项目
		hasMorePages = (pageSize == rowCount);
		pullList.finishPulling();
		if(!hasMorePages){
			pullList.setSupportPullUp(false);
		}
		// The list stays hidden, as set in onInitListeners, until at least one item has arrived.
		if(!items.isEmpty()){
		    pullList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 加载项目
	 * @param showDialog 是否显示等待框
	 */
	private void loadItems(boolean showDialog){
		if (showDialog) showProgress("加载自选项目...");
		// Builds the body by hand as {"qryExamineItemByCategory":{"Category":...,"PageNo":n}},
		// with the category text passed through ConvertUtils.str2Json.
		StringBuilder params = new StringBuilder();
		//构造参数。
        params.append("{")
        	.append("\"qryExamineItemByCategory\":{")
                .append("\"Category\":")
                .append(ConvertUtils.str2Json(categoryCode))
            .append(",\"PageNo\":")
            .append(pageNo)
        	.append("}")
        .append("}");

        // The generation captured here comes back as arg1 of the message, so uiHandler can drop
        // the reply if the filter has changed since.
        final int generation = categoryGeneration;
        // Request id 1 comes back as msg.what, which matches the success branch in uiHandler.
        requestHelper.fetchData(1, 
        		"TJSvr", 
        		params.toString(), new DataLoader.ResultListener() {
        			@Override
        			public void onResult(int id, TransDataResult result) {
        				uiHandler.obtainMessage(id, generation, 0, result).sendToTarget();
        			}
        		}, errorListener, true);
	}

	/**
	 * 初始化头部菜单视图
	 */
	private void buildHeader(){
		// Adds one chip per entry with a left margin; each chip's tag is its list index.
		LinearLayout.LayoutParams layoutParams;
		int itemCount = headerItems.size();
		TextView headerView;
		Map<String, String> item;
		for (int i=0; i<itemCount; i++){
			item = headerItems.get(i);
			headerView = createHeaderView(item, i);
			layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = headerMargin;
			headerLayout.addView(headerView, layoutParams);
		}
		//给最后一菜单项增加边距
		layoutParams = (LinearLayout.LayoutParams) headerLayout.getChildAt(itemCount - 1).getLayoutParams();
		layoutParams.rightMargin = headerMargin;
	}
	
	/**
	 * 刷新关联列表的视图
	 */
	private void refreshItemList(){
		// The adapter is created on first refresh and bound to the items list itself, so later
		// changes only need a notify.
		if (itemAdapter == null) {
			itemAdapter = new ItemAdapter(ItemListActivity.this);
			listView.setAdapter(itemAdapter);
		}
		itemAdapter.notifyDataSetChanged();
	}

	//切换下拉弹出菜单
	private void toggleDropdown(){
		
		// Nothing opens when the popup list is empty. The popup and its grid are built once and
		// then reused.
		if (overflowItems.isEmpty())return;
		
        if(popupWindow == null){
        	
        	int cellHmargin = getResources().getDimensionPixelSize(R.dimen.pub_distance_m);
    		int colCount = 3; //菜单弹出层的列数
    		
    		gridView = new GridView(ItemListActivity.this);
    		// setOutsideTouchable together with a background drawable lets a touch outside close
    		// the popup.
    		popupWindow = new PopupWindow(gridView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    		popupWindow.setOutsideTouchable(true);
            
            ColorDrawable bgDrawable = new ColorDrawable(getResources().getColor(R.color.phyexamine_bg_color));
            popupWindow.setBackgroundDrawable(bgDrawable);
            
            gridView.setNumColumns(colCount);
            gridView.setHorizontalSpacing(cellHmargin);
            gridView.setVerticalSpacing(cellHmargin);
            gridAdapter = new PopupItemAdapter(ItemListActivity.this);
    		gridView.setAdapter(gridAdapter);
        }
        
        // The same drop view both opens and closes the popup.
        if (popupWindow.isShowing()){
        	popupWindow.dismiss();
        } else {
        	popupWindow.showAsDropDown(dropView);
        }
    }

	/**
	 * 刷新当前的选中情况
	 */
	private void updateSelection(){
		// Walks every chip in order, copies its flag onto the view and joins the selected codes.
		// Chips A and C give "A,C", and the "all" chip alone gives "" because its code is empty.
		int selectedNum = headerItems.size();
		Map<String, String> item;
		String code;
		boolean isSelected;
		StringBuilder strCode = new StringBuilder("");
		String strSplit = "";
		
		boolean hasSelected = false;
		for (int i = 0; i < selectedNum; i++) {
			item = headerItems.get(i);
			code = item.get("Code");
			isSelected = "true".equals(item.get("IsSelected"));
			if(isSelected){
				strCode.append(strSplit).append(code);
				strSplit = ",";
			}
			headerLayout.getChildAt(i).setSelected(isSelected);
			// Once any chip is selected, this stays true for the rest of the loop.
			hasSelected = hasSelected ? true : isSelected;
		}

		// The fallback keeps one chip selected at all times. The empty code of chip 0 leaves
		// selCode as "", which matches the "all" filter.
		if(!hasSelected){//一个菜单项都没有选中则选择第一个
			headerItems.get(0).put("IsSelected", "true");
			headerLayout.getChildAt(0).setSelected(true);
		}

		String selCode = strCode.toString(); //当前的选中情况
		strCode.setLength(0);
		// Reloads only on a real change: it resets the page, bumps the generation, empties the
		// list, turns pull-up back on and requests page 1 with a dialog.
		if (!selCode.equals(categoryCode)) {
			categoryCode = selCode;
			categoryGeneration++;
			pageNo = defaultPageNo;
			items.clear();
			refreshItemList();
			pullList.setSupportPullUp(true);
			loadItems(true);
		}
	}
	
	/**
	 * 提交选中的预约项目
	 */
	private void submitSelection(){
		
		// Edits the list returned by getItems in place. A pending code already in the bag is
		// removed from it; any other code is added as a new BagItem.
		final BagManager bag = BagManager.getInstance();
		List<BagItem> bagItems = bag.getItems();
		
		Map<String, String> item;
		String code;
		String category;
		String name;
		String price;
		int index;
		for (String itemCode: selectedCodes) {
			item = selectedItemMap.get(itemCode);
			index = bag.indexOfItem(itemCode);
			// indexOfItem is asked again for each code, because earlier removals shift later
			// positions.
			if (index != -1) {
				bagItems.remove(index);
			} else {
				code = itemCode;
				category = item.get("Category");
				name = item.get("Name");
				price = item.get("Price");
				bagItems.add(new BagItem(category, code, name, price));
			}
		}
		
		// RESULT_OK only when something was pending. The pending state is then cleared, so a
		// following exit() does not prompt again.
		setResult(selectedCodes.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
		selectedCodes.clear();
		selectedItemMap.clear();
		Intent intent = new Intent(ItemListActivity.this, OrderConfirmationActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing confirmation screen in
		// the task and brings that screen to the front.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onInitViews(){
		super.onInitViews();
		okButton.setVisibility(View.INVISIBLE); //不显示右边按钮
		titleText.setText("自选项目");
	}
	
	@Override
	protected void onInitData(){
		super.onInitData();
		
		headerMargin = getResources().getDimensionPixelSize(R.dimen.pub_distance_b);
		padHorizontal = getResources().getDimensionPixelSize(R.dimen.pub_btn_padding_lr);
		padVertical = getResources().getDimensionPixelSize(R.dimen.pub_btn_padding_tb);
		
		// The total starts at the bag's value, so the ticks made here adjust from that amount.
		totalPrice = BagManager.getInstance().getItemsValue();
		
		app = (AppGlobal) getApplication();
		database = app.getPrefStore();
		requestHelper = DataLoader.getInstance(app);
		
		headerItems = DataCache.newList();
		overflowItems = DataCache.newList();
		items = DataCache.newList();
		selectedCodes = DataCache.newList();
		selectedItemMap = DataCache.newMap();
		
		// The "all" chip is always at index 0 with an empty code. It starts selected, which
		// matches the initial categoryCode of "", so the first load is unfiltered.
		Map<String, String> item = new HashMap<String, String>();
		item.put("Code", "");
		item.put("Name", "全部");
		item.put("IsSelected", "true");
		headerItems.add(item);
		
		// Each row gives the code in column 1 and the name in column 2.
		Cursor cursor = database.queryBasicInfo(ThemeHelper.tenantId, categoryItemKey, "-1", "1");
		if (cursor != null) {
			cursor.moveToFirst();
	        while (!cursor.isAfterLast()) {
	            item = new HashMap<String, String>();
	            String code = cursor.getString(1);
	            item.put("Name", cursor.getString(2));
	            item.put("IsSelected", "false");
	            item.put("Code", code);
				// The first three categories fill the header after "all"; the rest go to the
				// popup.
				if (headerItems.size() < maxHeaderItems){
					headerItems.add(item);
				} else {
					overflowItems.add(item);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	@Override
	protected void onInitListeners(){
		super.onInitListeners();
		// buildHeader below needs headerItems already filled, because it reads the list and
		// indexes its last chip.
		inflater.inflate(R.layout.phyexamine_itemlist, contentLayout);
		headerLayout = (LinearLayout) findViewById(R.id.phyexamine_itemlist_header_lyselect);
		dropView = (TextView) findViewById(R.id.phyexamine_itemlist_header_tv_drop);
		pullList = (PullToFreshLayoutList) findViewById(R.id.phyexamine_itemlist_list);
		listView = pullList.getRefreshListView();
		addButton = (Button) findViewById(R.id.phyexamine_itemlist_btnadd);
		priceView = (TextView) findViewById(R.id.phyexamine_itemlist_tvprice);

		listView.setCacheColorHint(0);
		listView.setDivider(null);
		pullList.setOnPullFreshListener(pullListener);
		// Hidden until showItems receives at least one item.
		pullList.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(itemClickListener);

		dropView.setOnClickListener(clickListener);
		addButton.setOnClickListener(clickListener);
		// Only pull-up, which loads the next page, is enabled; the pull-down handler is empty.
		pullList.setSupportPullDown(false);
		pullList.setSupportPullUp(true);
		priceView.setText(totalPrice + "");
		buildHeader();
	}
	
	@Override
	protected void exit() {
		// With pending toggles, the user is asked whether to save. "Yes" runs submitSelection;
		// "No" discards the toggles and calls exit again, which then reaches super.exit.
		if(!selectedCodes.isEmpty()){
			MessageDialogs.buildDialog(this, "提示", "有未保存的添加项，是否保存？", "是", "否", 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {//是
							submitSelection();
						}
					},
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {//否
							selectedCodes.clear();
							selectedItemMap.clear();
							ItemListActivity.this.exit();
						}
					}).show();
		}else{
			super.exit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fragment is added only on first creation; after a recreation the FragmentManager
		// restores it, so no duplicate is added.
		if (savedInstanceState == null) {
			// 增加底部导航条目
			PayStatusFragment fragment = PayStatusFragment.newInstance(1);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.phyexamine_itemlist_footer, fragment).commit();
		}
		
		// Requests the first page with the current categoryCode, which is "" for the unfiltered
		// list.
		loadItems(true);
	}
	/**
	 * 弹出菜单项的Adapter
	 */
	private class PopupItemAdapter extends MapListAdapter {

		/**
		 * Backed by overflowItems itself, so changing that list and calling notifyDataSetChanged
		 * updates the grid.
		 */
		public PopupItemAdapter(Context context) {
			super(context, overflowItems, R.layout.phyexamine_itemlist_pop_item, 
				new String[]{"Name"}, new int[]{R.id.phyexamine_itemlist_pop_item_name});
		}
		
		@Override
		public View newView(int position, int itemLayout, Map<String, ?> data, ViewGroup parent) {
			View view = super.newView(position, itemLayout, data, parent);
			// The view tag is read as a View[] whose first element is the name view, following the
			// single id passed above.
			final View[] tag = (View[]) view.getTag();
			final View v = tag[0];
			v.setOnClickListener(popupItemClickListener);
			return view;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = super.getView(position, convertView, parent);
			Map<String, String> m = (Map<String, String>) getItem(position);
			final View[] tag = (View[]) item.getTag();
			final View nameView = tag[0];

			nameView.setSelected("true".equals(m.get("IsSelected")));
			// The name view's tag is replaced with the position so that popupItemClickListener can
			// find the entry; it is refreshed on every bind because cells are recycled.
			nameView.setTag(position);
			return item;
		}
	}

    /**
     * 关联项目的Adapter。
     */
    private class ItemAdapter extends MapListAdapter {

        public ItemAdapter(Context context) {
            super(context, items, R.layout.phyexamine_itemlist_item, 
            		new String[]{"Name","Price"}, 
            		new int[]{R.id.phyexamine_itemlist_item_tvname,R.id.phyexamine_itemlist_item_tvprice});
        }

        @Override
        public View newView(int position, int itemLayout, Map<String, ?> data, ViewGroup parent) {
        	View view = super.newView(position, itemLayout, data, parent);
            // The listener is attached once per new row. The checkbox is stored under a keyed tag
            // so that getView can reach it without a lookup.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.phyexamine_itemlist_item_cbxselect); //复选框
            checkBox.setOnClickListener(checkClickListener);
            view.setTag(R.string.view_tag_idx, checkBox);//选中框
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View item = super.getView(position, convertView, parent);
            Map<String, String> m = (Map<String, String>) getItem(position);
            CheckBox checkBox = (CheckBox) item.getTag(R.string.view_tag_idx);
            // The position is reset on every bind because rows are recycled; checkClickListener
            // reads it back.
            checkBox.setTag(position);
            checkBox.setChecked("true".equals(m.get("IsSelected")));
            return item;
        }
    }
    
    //添加弹出菜单项
    private android.view.View.OnClickListener popupItemClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the entry's position in overflowItems, as set in
			// PopupItemAdapter.getView.
			int index = (Integer) v.getTag();
			Map<String, String> popupItem = overflowItems.remove(index);
			popupItem.put("IsSelected", "true");
			
			Map<String, String> firstItem = headerItems.get(0);
			if("true".equals(firstItem.get("IsSelected"))){
				firstItem.put("IsSelected", "false");
			}
			
			// The promoted chip goes to index 1, right after "all", both in the list and in the
			// layout.
			headerItems.add(1, popupItem);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.leftMargin = headerMargin;
			TextView headerView = createHeaderView(popupItem, 1);
			headerLayout.addView(headerView, 1, layoutParams);

			// If the header is now over the limit, the first unselected chip from index 2 onward
			// moves to the popup. With all, A (new), B, C, D and only B selected, C at index 3
			// moves; if every chip is selected, none moves.
			index = -1;
			int headerCount = headerItems.size();
			if(headerCount > maxHeaderItems) {
				for(int i = 2; i < headerCount; i++) {
					Map<String, String> item = headerItems.get(i);
					if("true".equals(item.get("IsSelected"))) {
						continue;
					} else {
						index = i;
						break;
					}
				}
				if(index != -1) {
					headerLayout.removeViewAt(index);
					overflowItems.add(headerItems.remove(index));
				}
			}

			// Chips from index 2 onward are retagged because the insertion shifted them; chip 0
			// keeps tag 0 and the new chip was created with tag 1.
			headerCount = headerItems.size();
			for(int i = 2; i < headerCount; i++) {
				headerLayout.getChildAt(i).setTag(i);
			}

			// The grid is refreshed because overflowItems lost one entry and may have gained
			// another.
			gridAdapter.notifyDataSetChanged();
			//刷新选中状态。
			updateSelection();
		}
	};
	
	//头部菜单被点击监听器
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// One listener serves the drop view, the add button and every chip; chips are
			// identified by their integer tag.
			if (v == dropView) {
				toggleDropdown(); //切换下拉弹出菜单
			} else if (v == addButton) {
				// submitSelection clears the pending codes, so the exit() that follows reaches
				// super.exit without a prompt.
				submitSelection(); //提交选中的收费项目
				exit();
			} else {
				int index = (Integer) v.getTag();
				selectHeader(index);
			}
			
		}
	};
    
    //列表元素点击监听器
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Shows the item's name as the title and its description as the body.
			Map<String, String> item = items.get(position);
			String name = item.get("Name");
			String describe = (String) item.get("Describe");
			MessageDialogs.showAlertWithTitle(ItemListActivity.this, name, describe);
		}};
    
    //刷新监听器
	private BasePullToFreshLayout.OnPullFreshListener pullListener = new BasePullToFreshLayout.OnPullFreshListener() {

		@Override
		public void onRefresh(BasePullToFreshLayout layout) {
			
		}

		@Override
		public void onLoad(BasePullToFreshLayout layout) {
			// Requests pageNo, which a successful reply has already advanced, and shows no dialog.
			loadItems(false);
		}
	};
	
	//列表项选中
	private android.view.View.OnClickListener checkClickListener = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox)v;
			// The position set in ItemAdapter.getView locates the row's map.
			int position = (Integer) checkBox.getTag();
			Map<String, String> item = (Map<String, String>)  itemAdapter.getItem(position);
			String itemCode = (String) item.get("Code");
			// Float.parseFloat throws NumberFormatException when the price text is not numeric,
			// and NullPointerException when it is null.
			float itemPrice = Float.parseFloat(item.get("Price"));
			boolean isChecked = checkBox.isChecked();

			item.put("IsSelected", isChecked ? "true" : "false");
			// The membership is toggled, so ticking and then unticking the same item leaves
			// nothing pending.
			if (selectedCodes.contains(itemCode)) {
				selectedCodes.remove(itemCode);
				selectedItemMap.remove(itemCode);
			} else {
				selectedCodes.add(itemCode);
				selectedItemMap.put(itemCode, item);
			}
			// A price of "35.5" adds 35.5 when ticked and subtracts 35.5 when unticked.
			addPrice(isChecked ? itemPrice : -1 * itemPrice);
		}
	};
	
	/**
	 * Assigned in the constructor and passed to every fetchData call.
	 */
	private DataLoader.ErrorListener errorListener;
}
