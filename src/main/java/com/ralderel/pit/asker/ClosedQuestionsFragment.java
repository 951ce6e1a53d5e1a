/*
 * Lists the questions for one counterpart code. newInstance stores "OtherCode" in the arguments
 * and initData reads it back for both cursor queries, which are made together with the current
 * user name. Selecting an item opens QADetailActivity for a result.
 */
package com.ralderel.pit.asker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.qadetail.QaListFragment;

import java.util.List;
import java.util.Map;

public class ClosedQuestionsFragment extends QaListFragment {
	protected String otherCode;

	public static ClosedQuestionsFragment newInstance(String otherCode) {
		ClosedQuestionsFragment fragment = new ClosedQuestionsFragment();
		Bundle arguments = new Bundle();
		arguments.putString("OtherCode", otherCode);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void onItemSelected(int position, List<Map<String, String>> items) {
		Intent intent = new Intent(this.getActivity(), QADetailActivity.class);
		Map<String, String> item = this.items.get(position);
		String id = item.get("QA_ID");
		String code = item.get("OtherCode");
		String title = item.get("OtherName");
		intent.putExtra("QA_ID", id);
		intent.putExtra("Title", title);
		intent.putExtra("OtherCode", code);
		intent.putExtra("OtherName", title);
		// Request code 100; QADetailActivity sets RESULT_OK with the QA_ID when it marks unread
		// messages as read on exit.
		this.startActivityForResult(intent, 100);
	}

	@Override
	protected void initData() {
		super.initData();
		otherCode = this.getArguments().getString("OtherCode");
	}

	@Override
	protected Cursor queryCachedPage() {
		// Loads one page of cached rows by receiver, starting at loadedCount and holding at most
		// AppConfig.pageSize rows.
		return dbHelper.queryQaByReceiver(otherCode, dataManager.getUserName(), this.loadedCount, AppConfig.pageSize);
	}

	@Override
	protected Cursor queryCachedList() {
		// Fetches the cached rows using lastSyncTime, turned into a string.
		return dbHelper.queryQaList(otherCode, dataManager.getUserName(), this.lastSyncTime + "");
	}
}
