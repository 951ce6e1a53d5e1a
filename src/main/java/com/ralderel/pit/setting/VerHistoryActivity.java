/*
 * Fetches the app's version history from the server and shows it as a list, one row per version.
 * onInitListeners inflates the page, turns off both pull directions on the refresh list, adds a
 * header built from the item layout, hides the query widgets, then sends a getVerList request
 * under code 20. Both listeners post to handler. A successful reply stores its VerList rows in
 * versions and rebuilds the adapter, and an error shows an alert. HistoryAdapter overwrites the
 * date and memo text of each row after the base adapter binds it.
 */
package com.ralderel.pit.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media2.AppLog;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class VerHistoryActivity extends BaseActivity {
	private PullToFreshLayoutList refreshLayout;
	private ListView historyList;
	private DataLoader requester;
	/**
	 * Holds the rows from the last successful reply; it is null until one arrives and is left
	 * unchanged when a reply reports an error.
	 */
	private JSONArray versions;

	// 数据读取回调函数
	private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int what, TransDataResult tranresult) {
			handler.obtainMessage(what, tranresult).sendToTarget();
		}

	};

	// 数据请求回调函数
	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {

		@Override
		public void onError(int what, Exception ex) {
			// 发送信息
			handler.obtainMessage(2, ex).sendToTarget();
		}
	};

	private JsonListAdapter adapter = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 如果窗口已经释放，则忽略消息
			if (VerHistoryActivity.this.isFinishing()) {
				AppLog.logDebug("VerHistoryActivity except finish");
				return;
			}
			// 收到消息后
			switch (msg.what) {
			case 20: // 从服务器更新历史
				// A null result is not an error here; it falls through to refreshList, which
				// rebuilds the list from the current versions, possibly null.
				TransDataResult tranresult = (TransDataResult) msg.obj;
				if (tranresult != null) {// 如果返回结果不为空
					// A non-zero Ret means success; a zero Ret shows the server's message and
					// leaves the list as it was.
					if (tranresult.getRet() != 0) { // 返回成功
						versions = tranresult.getRows("VerList");
					}else { // 返回错误，直接退出
						// 隐藏进度条
						hideProgress();
						// 提示错误
						MessageDialogs.createAlertDialogNoTitle(
								VerHistoryActivity.this, tranresult.getMsg())
								.show();
						return;
					}
				}
				// 刷新列表
				refreshList();
				// 隐藏进度条
				hideProgress();
				break;
			case 2: // 请求出错
				// 隐藏进度条
				hideProgress();
				// 提示错误
				MessageDialogs.createAlertDialogNoTitle(
						VerHistoryActivity.this, String.valueOf(msg.obj))
						.show();
				break;
			}
		}
	};

	// 取得更新列表
	private void requestVersionList() {
		// 显示进度条
		showProgress(R.string.load_loading);
		StringBuilder requestText = new StringBuilder();
		// The body is {"getVerList":{}}, sent under the name "QryInfo".
		requestText.append("{").append("\"getVerList\":{").append("}");
		requestText.append("}");
		// 从服务器获取ver list
		requester.fetchData(
				20, "QryInfo",
				requestText.toString(), resultCallback, errorCallback,
				false);
	}

	// 显示列表
	private void showList() {
		// 样式有特殊处理，需要Adapter
		adapter = new HistoryAdapter(VerHistoryActivity.this,
				R.layout.verhistory_item_page,
				versions,
				new String[] {
						"LastModify", "Version", "Build", // 更新时间、版本、编译号
						"Memo" // 记录
				},
				new int[] { R.id.verhis_item_update, R.id.verhis_item_ver,
						R.id.verhis_item_build, R.id.verhis_item_desc });
		// 设置Adapter
		historyList.setAdapter(adapter);

		// 显示列表
		historyList.setVisibility(View.VISIBLE);
		// 显示刷新
		JSONArray items = versions;
		// historyList comes from refreshLayout, so with no rows the whole list area, header row
		// excluded, is hidden.
		if (items != null && items.length() > 0)
			refreshLayout.setVisibility(View.VISIBLE);
		else
			refreshLayout.setVisibility(View.GONE);
	}

	private void refreshList() {
		showList();
	}

	@Override
	protected void onInitViews() {
		titleText.setText(R.string.history_title);
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		requester = DataLoader.getInstance(appGlobal);
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		inflater.inflate(R.layout.nsdk_layout_rg_route_desc_window, contentLayout);
		refreshLayout = (PullToFreshLayoutList) findViewById(R.id.datalist_list);
		// With both pull directions off, the only load is the request sent at the end of
		// onInitListeners.
		refreshLayout.setSupportPullDown(false);
		refreshLayout.setSupportPullUp(false);
		historyList = refreshLayout.getRefreshListView();
		// The header is built from the same item layout as the rows.
		historyList.setClickable(false);
		// 表头使用列表项的布局
		LinearLayout header = (LinearLayout) findViewById(R.id.datalist_header);
		((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.verhistory_item_page, header);
		header.setVisibility(View.VISIBLE);
		findViewById(R.id.loadpage_ry).setVisibility(View.GONE);
		findViewById(R.id.datalist_pnl_qry).setVisibility(View.GONE);
		findViewById(R.id.datalist_spider_1).setVisibility(View.GONE);
		// The request goes out only after every view it fills has been found, since the handler
		// uses historyList and refreshLayout.
		requestVersionList();
	}

	//表格适配器，目的是为了格式化日期
	private class HistoryAdapter extends JsonListAdapter {
		public HistoryAdapter(Context context, int resource,
				JSONArray data, String[] from, int[] to) {
			super(context, resource, data, from, to);
		}

		@Override 
		public View getView (int position, View convertView, ViewGroup parent) {
			// 取得View
			View view = super.getView(position, convertView, parent);
			// 更改格式化字段
			JSONObject line = getItemObject(position);
			// Entries 0 and 3 of the tag array are used as the LastModify and Memo views, matching
			// their positions in the to array given in showList.
			View[] holder = (View[])view.getTag();
			// 时期：转换为yy-MM-dd HH:mm:ss
			((TextView)holder[0]).setText(ConvertUtils.getDate2Str(ConvertUtils.Json2Date(line.optString("LastModify")), "yy-MM-dd HH:mm:ss"));
			// 记录：转换换行符
			((TextView)holder[3]).setText(ConvertUtils.replaceNewline(line.optString("Memo")));
			
			return view;
		}
	}
}
