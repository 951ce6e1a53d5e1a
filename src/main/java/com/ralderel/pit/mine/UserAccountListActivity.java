/*
 * Lists the signed-in user's contacts from local storage by name. A tap opens
 * UserAccountInfoActivity with that row's ID for editing; the title bar button opens it with no ID
 * to add one. Both are started for a result, and a RESULT_OK reply reloads the list from the
 * database. An empty result shows a message view instead of the list.
 */
package com.ralderel.pit.mine;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 联系人信息列表
 */
public class UserAccountListActivity extends BaseActivity {
	/** 列表项 */
	protected ListView listView;
	/** 空数据显示 */
	protected TextView emptyView;	
	/** Json格式的联系人列表 */
	protected JSONArray accountArray;
	/** 事件RequestCode */
	protected int editRequestCode = 200;
	/**
	 * Add and edit replies are both handled the same way in onActivityResult.
	 */
	protected int addRequestCode = 201;
	
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// position indexes accountArray directly, the same array given to the adapter.
			JSONObject jo = accountArray.optJSONObject(position);
			String accountId = jo.optString("ID");
			Intent intent = new Intent(UserAccountListActivity.this, UserAccountInfoActivity.class);
			intent.putExtra("PatAccountID", accountId);
			startActivityForResult(intent, editRequestCode);
		}
	};
	
	/**
	 * 加载联系人
	 */
	protected void loadAccounts() {
		// Reset first, so a failed query cannot leave the old rows in place.
		accountArray = null;
		// 数据库操作，获取列表
		Cursor cur = settings.queryPatAccountsLimited(appGlobal.getUserCode(), -1);
		// A null cursor or a null conversion ends as an empty array, so refreshList shows the
		// empty message.
		if (cur != null) {
			String rep = "";
			accountArray = settings.cursorToJsonArray(cur, rep);
			cur.close();
		}
		
		// 无数据的情况，要设置空集
		if (accountArray == null) {
			// 空数组也是允许的
			accountArray = new JSONArray();
		}
		
		// 设置数据列表
		refreshList();
	}
	
	@Override
	protected void onInitViews() {
		// 超类方法使用
		super.onInitViews();
		// 设置Title
		titleText.setText(R.string.accountlist_title);
		// 添加按钮的事件监听
		okButton.setText(R.string.titlebar_add);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 跳转到新增联系人窗口
				Intent intent = new Intent(UserAccountListActivity.this, UserAccountInfoActivity.class);
				startActivityForResult(intent, addRequestCode);
			}
		});
	}

	@Override
	protected void onInitListeners() {
		// 超类方法使用
		super.onInitListeners();
		
		// 填充Layout
		inflater.inflate(R.layout.user_accountlist, contentLayout);
		
		// 初始化对象
		emptyView = (TextView) findViewById(R.id.accountlist_empty);
		listView = (ListView) findViewById(R.id.accountlist_list);
		
		// 设置列表事件监听器
		listView.setOnItemClickListener(itemClickListener);
		// 设置空显示内容
		emptyView.setText(R.string.accountlist_contact_empty);
		
		// 加载联系人列表
		loadAccounts();
	}
	
	/**
	 * 设置联系人列表
	 */
	protected void refreshList() {

		if (accountArray != null && accountArray.length() != 0) {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);

			// 设置适配器
			JsonListAdapter adapter = new JsonListAdapter(this, R.layout.user_accountlist_item,
				accountArray, new String[] { "Name" }, new int[] { R.id.accountlistitem_tv_name });
			// A new adapter is built on each refresh, so it always holds the latest array.
			listView.setAdapter(adapter);						
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 更新列表
		if((requestCode == editRequestCode || requestCode == addRequestCode) && resultCode == RESULT_OK) {
			// Reload only when the detail screen reported a change; a back press gives
			// RESULT_CANCELED and keeps the current list.
			loadAccounts();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Startup goes through the base class init with savedInstanceState rather than a direct
		// super.onCreate call.
		super.init(savedInstanceState, true);
	}
}
