/*
 * Lists the questions for one counterpart code. newInstance stores "OtherCode" in the arguments,
 * initData reads it back, and the two cursor queries use it with the current user name. Opening an
 * item starts QADetailActivity without asking for a result.
 */
package com.ralderel.pit.asker;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.ralderel.dp.helper.AppConfig;
import com.ralderel.dp.qadetail.QaCloseListFragment;

import java.util.List;
import java.util.Map;

public class OpenQuestionsFragment extends QaCloseListFragment {
	protected String otherCode;

	public static OpenQuestionsFragment newInstance(String otherCode) {
		OpenQuestionsFragment fragment = new OpenQuestionsFragment();
		Bundle arguments = new Bundle();
		arguments.putString("OtherCode", otherCode);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	protected void openItem(int position, List<Map<String, String>> items) {
		Intent intent = new Intent(this.getActivity(), QADetailActivity.class);
		Map<String, String> item = this.items.get(position);
		String id = item.get("QA_ID");
		String code = item.get("OtherCode");
		String title = item.get("OtherName");
		intent.putExtra("QA_ID", id);
		intent.putExtra("Title", title);
		intent.putExtra("OtherCode", code);
		intent.putExtra("OtherName", title);
		// Unlike ClosedQuestionsFragment, this starts the detail screen without a request code, so
		// the read result is not returned here.
		startActivity(intent);
	}

	@Override
	protected void initData() {
		super.initData();
		otherCode = this.getArguments().getString("OtherCode");
	}

	@Override
	protected Cursor queryNewerCursor() {
		// Fetches the list rows using lastSyncTime, turned into a string.
		return this.dataReader.queryQaList(otherCode, this.appContext.getUserName(), this.lastSyncTime + "");
	}

	@Override
	protected Cursor queryOlderCursor() {
		// Loads the next page by sender, starting at count and holding at most AppConfig.pageSize
		// rows.
		return this.dataReader.queryQaBySender(otherCode, this.appContext.getUserName(), this.count, AppConfig.pageSize);
	}
}
