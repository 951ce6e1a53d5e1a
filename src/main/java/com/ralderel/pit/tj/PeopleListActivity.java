/*
 * Lists the examinees stored for the current account and lets the user tick them in single or
 * multiple mode, depending on the tenant's Choice/Account setting. Each tick is stored in
 * selectedIds and selectedItems as a pending flip of bag membership, not as a plain selection.
 * saveSelection applies those flips to BagManager and opens OrderConfirmationActivity with
 * CLEAR_TOP. Both the header's add link and a tap on a name open PeopleDetailActivity with request
 * 100. A RESULT_OK return reloads the list and keeps the pending flips.
 */
package com.ralderel.pit.tj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.dp.view.SuspendListView;
import com.ralderel.media.DataCache;
import com.ralderel.media2.AppTextUtils;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.tj.bag.BagGroup;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeopleListActivity extends BaseActivity {
	
	/**
	 * "Single" turns on single-choice behaviour, and any other value, including the default
	 * "Mutile", allows several selections.
	 */
	private String choiceMode;
	private SuspendListView suspendListView;
	private ListView listView;
	private Button okButton4;
	private TextView addTextView;
	private List<Map<String, String>> items;
	private BaseAdapter adapter = null;
	/**
	 * IDs whose bag membership the user has flipped but not yet saved. It always holds the same
	 * keys as selectedItems, because toggleSelection changes both together.
	 */
	private List<String> selectedIds;
	private Map<String, Map<String, String>> selectedItems;
	
	/**
	 * ListViewItem选择变更事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CheckBox ckBox = (CheckBox) ((View[]) view.getTag(R.string.view_tag_idx))[0];
			// An item click leaves the box unchanged, so its current state is passed as the old
			// state. The position is reduced by one before it is used as an adapter index.
			onCheckChanged(ckBox.isChecked(), ckBox, position - 1);
		}
	};
	
	/**
	 * 复选框Click事件
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if (v instanceof CheckBox) {
				CheckBox ckBox = (CheckBox) v;
				int position = (Integer) v.getTag();
				// CheckBox toggles itself before onClick runs, so the negated state is the state
				// before the click.
				onCheckChanged(!ckBox.isChecked(), (CheckBox) v, position);
			} else {
				// 编辑个人信息
				String accountId = v.getTag().toString();
				openDetail(accountId);
			}
		}
	};
	
	/**
	 * 数据列表头尾部点击事件
	 */
	private View.OnClickListener actionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == okButton4) {
				saveSelection();
			} else if (v == addTextView) {
				openDetail("");
			}
		}
	};
	
	/**
	 * 添加页眉
	 */
	@SuppressLint("InflateParams")
	private void addHeader() {
		View header = inflater.inflate(R.layout.phyexamine_peoplelist_header, null);
		header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		suspendListView.addHeaderView(header);
		addTextView = (TextView)header.findViewById(R.id.phyexamine_peoplelist_header_tv_add);
		addTextView.setOnClickListener(actionClickListener);
	}
	
	/**
	 * 处理ListViewItem的选择
	 * 
	 * @param item 列表项
	 * @param operator 体检人ID
	 */
	private void toggleSelection(Map<String, String> item, String operator) {
		// Ticking an item twice cancels out. Example: unticking a bagged item adds its ID here,
		// and ticking it again removes the ID, so saving changes nothing for it.
		if (selectedIds.contains(operator)) {
			selectedIds.remove(operator);
			selectedItems.remove(operator);
		} else {
			selectedIds.add(operator);
			selectedItems.put(operator, item);
		}
	}
	
	/**
	 * 处理复选框选择变更
	 * 
	 * @param isOldChecked 变更前是否选中
	 * @param ckBox 复选框
	 * @param position 列表位置
	 */
	private void onCheckChanged(boolean isOldChecked, CheckBox ckBox, int position) {
		@SuppressWarnings("unchecked")
		Map<String, String> item = (Map<String, String>) adapter.getItem(position);
		String operator = item.get("ID");
		if (isOldChecked) {
			item.put("IsSelected", "false");
			adapter.notifyDataSetChanged();
		} else {
			item.put("IsSelected", "true");
			// This path skips the notify in the other branch because deselectOthers always calls
			// notifyDataSetChanged.
			deselectOthers(operator);
		}
		toggleSelection(item, operator);
	}
	
	/**
	 * 单选状态取消其他选项
	 * 
	 * @param operator 当前选中的体检人ID
	 */
	private void deselectOthers(String operator) {
		if ("Single".equals(choiceMode)) {
			int itemCount = items.size();
			for (int i = 0; i < itemCount; i++) {
				Map<String, String> item = items.get(i);
				String ID = item.get("ID");
				if ("true".equals((String) item.get("IsSelected"))) {
					// Each other item that is cleared is also recorded as a flip. Example: with A
					// in the bag, ticking B in single mode clears A, so a save removes A and adds
					// B.
					if (!operator.equals(ID)) {
						item.put("IsSelected", "false");
						toggleSelection(item, ID);
					}
				}
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 打开个人信息
	 */
	private void openDetail(String accountId) {
		Intent intent = new Intent(this, PeopleDetailActivity.class);
		intent.putExtra("AccountId", accountId);
		startActivityForResult(intent, 100);
	}
	
	/**
	 * 添加页尾
	 */
	@SuppressLint("InflateParams")
	private void addFooter() {
		View footer = inflater.inflate(R.layout.phyexamine_peoplelist_footer, null);
		footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		suspendListView.addFooterView(footer);
		okButton4 = (Button)footer.findViewById(R.id.phyexaminee_peoplelist_footer_btn_ok);
		okButton4.setOnClickListener(actionClickListener);
	}
	
	/**
	 * 记录列表适配器
	 */
	private class PeopleAdapter extends MapListAdapter {
		
		public PeopleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
		
		@Override
		public View newView(int position, int type, Map<String, ?> item, ViewGroup parent) {
			View view = super.newView(position, type, item, parent);
			// The tag holds this array. Index 0 is the checkbox, which the item listener reads,
			// and index 1 is the view that opens the detail page.
			View[] views = { view.findViewById(R.id.phyexamine_peoplelist_item_cbx), view.findViewById(R.id.phyexamine_peoplelist_item_tv_operator) };
			views[0].setOnClickListener(checkClickListener);
			views[1].setOnClickListener(checkClickListener);
			view.setTag(R.string.view_tag_idx, views);
			if ("Single".equals(choiceMode)) {
				((CheckBox) views[0]).setButtonDrawable(R.drawable.icon_selector_cbx_single_blue);
			}
			return view;
		}
		
		public Map<String, String> getItemMap(int position) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) super.getItem(position);
			return map;
		}
		
		@Override
		public Object getItem(int position) {
			return getItemMap(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			View[] views = (View[]) view.getTag(R.string.view_tag_idx);
			Map<String, String> item = getItemMap(position);
			((CheckBox) views[0]).setChecked(false);
			if ("true".equals(item.get("IsSelected"))) {
				((CheckBox) views[0]).setChecked(true);
			}
			// These tags give checkClickListener the row position for the checkbox and the record
			// ID for the name view.
			views[0].setTag(Integer.valueOf(position));
			views[1].setTag(item.get("ID"));
			return view;
		}
	}
	
	/**
	 * 加载列表数据
	 */
	private void loadItems() {
		items.clear();
		BagManager bag = BagManager.getInstance();
		String account = appGlobal.getToken();
		Cursor accounts = settings.queryExamineAccounts(account);
		if (accounts != null) {
			int pm0 = accounts.getColumnIndex("ID");
			int pm1 = accounts.getColumnIndex("Name");
			int pm2 = accounts.getColumnIndex("UserCode");
			int pm3 = accounts.getColumnIndex("TelPhone");
			int pm4 = accounts.getColumnIndex("Sex");
			int pm5 = accounts.getColumnIndex("Address");
			int pm6 = accounts.getColumnIndex("PersonId");

			for (accounts.moveToFirst(); !accounts.isAfterLast(); accounts.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				String personid = accounts.getString(pm6);
				String aid = accounts.getString(pm0);
				
				item.put("ID", aid);
				item.put("Name", accounts.getString(pm1));
				item.put("UserCode", accounts.getString(pm2));
				item.put("TelPhone", accounts.getString(pm3));
				item.put("Sex", accounts.getString(pm4));
				item.put("Address", accounts.getString(pm5));
				item.put("PersonId", personid);
				item.put("Age", "");
				int age = AppTextUtils.getAgeFromIdCard(personid);
				if (age != -1) {
					item.put("Age", age + " 岁");
				}
				// Items already in the bag start ticked.
				if (bag.indexOfGroup(aid) != -1) {
					item.put("IsSelected", "true");
				}
				
				// 已选列表
				if (selectedIds.contains(aid)) {
					// A pending flip survives a reload. The new map takes its IsSelected from the
					// old map, and selectedItems is pointed at the new map so saveSelection reads
					// current data.
					item.put("IsSelected", selectedItems.get(aid).get("IsSelected"));
					selectedItems.put(aid, item);
				}
				items.add(item);
			}
			accounts.close();
		}
	}
	
	/**
	 * 保存体检人选择信息
	 */
	private void saveSelection() {
		BagManager bag = BagManager.getInstance();
		List<BagGroup> bills = bag.getGroups();
		for (String operator : selectedIds) {
			Map<String, String> item = selectedItems.get(operator);
			// Each pending ID flips membership: a group already in the bag is removed, otherwise a
			// new group is built from the list item's name, sex and age.
			int idx = bag.indexOfGroup(operator);
			if (idx != -1) {
				bills.remove(idx);
			} else {
				String name = item.get("Name");
				String gender = item.get("Sex");
				String extra = item.get("Age");
				bills.add(new BagGroup(name, gender, extra, operator));
			}
		}

		// The result is RESULT_CANCELED only when there was nothing to apply. The pending sets are
		// cleared afterwards so exit() no longer prompts.
		setResult(selectedIds.isEmpty() ? RESULT_CANCELED : RESULT_OK);
		selectedIds.clear();
		selectedItems.clear();

		Intent intent = new Intent(this, OrderConfirmationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onInitViews() {
		super.onInitViews();
		okButton.setVisibility(View.INVISIBLE);
		titleText.setText("体检人");
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		Cursor settings = ((AppGlobal) getApplication()).getPrefStore().queryAppConfig("PIT/TJ", "Choice/Account", ThemeHelper.tenantId);
		if (settings != null) {
			if (settings.moveToFirst()) {
				// Column 3 of the first config row holds the choice mode.
				choiceMode = settings.getString(3);
			}
			settings.close();
		}
		
		choiceMode = AppTextUtils.isNullOrEmpty(choiceMode) ? "Mutile" : choiceMode;
		items = DataCache.newList();
		selectedIds = DataCache.newList();
		selectedItems = DataCache.newMap();
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		inflater.inflate(R.layout.phyexamine_peoplelist, contentLayout);
		suspendListView = (SuspendListView) findViewById(R.id.phyexamine_peoplelist_suslist);
		listView = suspendListView.getListView();
		suspendListView.setHeaderSuspendType(SuspendListView.SuspendType.Header_Always);
		suspendListView.setFooterSuspendType(SuspendListView.SuspendType.Footer_Always);
		listView.setOnItemClickListener(itemClickListener);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.diver_color)));
	}

	@Override
	protected void exit() {
		// Exits directly only when there are no pending flips. Otherwise it asks whether to save
		// them.
		if (selectedIds.isEmpty()) {
			super.exit();
		} else {
			MessageDialogs.buildDialog(this, "提示", "体检人选择有变更，是否保存？", "是", "否",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							saveSelection();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							selectedIds.clear();
							selectedItems.clear();
							// The sets are already empty at this point, so this call takes the
							// plain super.exit path.
							exit();
						}
					}).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK) {
			loadItems();
			adapter.notifyDataSetChanged();
			// PeopleDetailActivity always returns a non-null intent on success, so a change there
			// is passed on as this activity's RESULT_OK.
			if (data != null) {
				setResult(RESULT_OK);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addHeader();
		addFooter();
		// Uses the lists from onInitData and the views from onInitListeners, so both must have run
		// before this point.
		loadItems();
		setupAdapter();		
	}

	/**
	 * 加载体检人列表
	 */
	private void setupAdapter() {
		// Binds Name, Sex, Age, PersonId and TelPhone to the text views in the same order.
		adapter = new PeopleAdapter(
				this, items, R.layout.phyexamine_peoplelist_item, 
				new String[] { "Name", "Sex", "Age", "PersonId", "TelPhone" },
				new int[] { 
					R.id.phyexamine_peoplelist_item_tv_name, 
					R.id.phyexamine_peoplelist_item_tv_sex, 
					R.id.phyexamine_peoplelist_item_tv_age, 
					R.id.phyexamine_peoplelist_item_tv_personid, 
					R.id.phyexamine_peoplelist_item_tv_telphone 
				}
		);
		
		listView.setAdapter(adapter);
	}
}
