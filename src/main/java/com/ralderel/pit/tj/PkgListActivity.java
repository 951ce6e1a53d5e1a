/*
 * Lists the exam packages of one category page by page from a remote service and opens a detail
 * screen when a package is tapped. loadPage sends a query for the current page through DataLoader,
 * and the listeners post the reply to the handler. On success the handler appends the rows to the
 * list from DataCache and refreshes the adapter. On failure it shows the error and rolls the page
 * number back. Pulling up at the end of the list loads the next page until a short page arrives.
 * Title, category and description come from the launching intent or saved state.
 */
package com.ralderel.pit.tj;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.media.DataCache;
import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.common.view.pull.BasePullToFreshLayout;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PkgListActivity extends BaseActivity {
	private String title;
	private String category;
	private String describe;

	private int pageSize = 20;
	/**
	 * Number of the next page to request. loadPage post-increments it, and a failed request
	 * decrements it so the same page is asked for again.
	 */
	private int pageNo = 1;

	private PullToFreshLayoutList pullLayout; 
	private ListView listView;
	private List<Map<String, String>> items;
	
	/**
	 * Message code for successful replies. Errors use code 2, so this value must differ from 2 for
	 * the handler to tell them apart.
	 */
	private int requestId = 1;
	
	/**
	 * Limits the progress dialog to the first request, so later pull-up loads run without it.
	 */
	private boolean firstLoad = true;

	private BaseAdapter adapter = null;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing are dropped, including the
			// hideProgress call.
			if (!PkgListActivity.this.isFinishing()) {
				if (msg.what == requestId) {
					TransDataResult result = (TransDataResult) msg.obj;
					if (result.getRet() > 0) {
						// success
						showItems(result.getRows("ExaminePkg"));
					} else {
						// show alert
						showAlert(result.getMsg());
						// Stepping the page back means the next pull asks again for the page that
						// failed. Stopping the pull indicator lets the user retry.
						pageNo--;
						pullLayout.finishPulling();
					}
				} else if (msg.what == 2) {
					showError((Exception) msg.obj);
					pageNo--;
					pullLayout.finishPulling();
				}
				hideProgress();								
			}
		}
	};

	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int id, Exception ex) {
			// Errors go out as code 2 with the request id in arg1, while results use the request
			// id itself as the code.
			handler.obtainMessage(2, id, 0, ex).sendToTarget();
		}
	};

	private DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int id, TransDataResult result) {
			handler.obtainMessage(id, result).sendToTarget();
		}
	};

	private void readArguments(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("Title");
			category = savedInstanceState.getString("Category");
			describe = savedInstanceState.getString("Describe");
		} else {
			Intent intent = this.getIntent();
			title = intent.getStringExtra("Title");
			category = intent.getStringExtra("Category");
			describe = intent.getStringExtra("Describe");
		}
	}

	private void showItems(JSONArray rows) {
		int currCount;
		// A null or empty page turns off pull-up loading.
		if (rows == null || rows.length() == 0) {
			currCount = 0;
			pullLayout.setSupportPullUp(false);
		} else {
			currCount = rows.length();
		}		
		// Only a full page implies more rows: 20 rows keep pull-up on, while 7 rows turn it off.
		boolean bHasMore = currCount == pageSize;
		if (!bHasMore) {
			pullLayout.setSupportPullUp(false);
		}

		Map<String, String> item;
		JSONObject jo;
		for (int idx = 0; idx < currCount; idx++) {
			item = new HashMap<String, String>();
			jo = rows.optJSONObject(idx);
			// Missing fields become empty strings, except Price, which defaults to "0.0".
			item.put("Price", jo.optString("Price", "0.0"));
			item.put("Code", jo.optString("Code"));
			item.put("Category", jo.optString("Category"));
			item.put("Name", jo.optString("Name"));
			item.put("Describe", jo.optString("Describe"));
			item.put("ImgPath", jo.optString("ImgPath"));
			item.put("SuitPerson", jo.optString("SuitPerson"));
			// Rows are appended rather than replacing the list, so every loaded page stays in it
			// and the adapter shows them all.
			items.add(item);
		}

		refreshAdapter();
		pullLayout.finishPulling();
		pullLayout.setVisibility(View.VISIBLE);
	}

	private void refreshAdapter() {
		// The adapter is created and bound once, on the first page. Later pages only notify it
		// that the list has grown.
		if (this.adapter == null) {
			this.adapter = new PkgListAdapter(this, items, R.layout.phyexamine_pkglist_item, new String[] { "Name",
					"Price", "Describe", }, new int[] { R.id.phyexamine_pkglist_item_tv_name,
					R.id.phyexamine_pkglist_item_tv_price, R.id.phyexamine_pkglist_item_tv_desc });

			listView.setAdapter(this.adapter);
		}
		this.adapter.notifyDataSetChanged();
	}

	protected void loadPage() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"qryExaminePkg\":{");
		sb.append("\"Category\":").append(ConvertUtils.str2Json(category));
		// For pageNo 1 the body is {"qryExaminePkg":{"Category":<category from
		// str2Json>,"PageNo":1}}, and pageNo becomes 2 right after.
		sb.append(",\"PageNo\":").append(pageNo++).append("}");
		sb.append("}");
		
		DataLoader.getInstance(this.appGlobal).fetchData(requestId, "TJSvr", sb.toString(), this.successCallback,
				this.errorCallback, true);
		if (firstLoad) {
			firstLoad = false;
			showProgress("套餐加载中...");
		}
	}

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag holds the adapter position set in getView, not the ListView position, so the
			// header row does not shift the index.
			int position = (int) view.getTag();
			Map<String, String> data = items.get(position);

			Intent intent = new Intent(PkgListActivity.this, PkgDetailActivity.class);
			intent.putExtra("Price", data.get("Price"));
			intent.putExtra("Category", data.get("Category"));
			intent.putExtra("Code", data.get("Code"));
			intent.putExtra("Name", data.get("Name"));
			intent.putExtra("Describe", data.get("Describe"));
			intent.putExtra("SuitPerson", data.get("SuitPerson"));
			// If a detail screen is already in the task, CLEAR_TOP finishes the activities above
			// it instead of stacking another copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PkgListActivity.this.startActivity(intent);
		}
	};

	private BasePullToFreshLayout.OnPullFreshListener pullListener = new BasePullToFreshLayout.OnPullFreshListener() {
		@Override
		public void onLoad(BasePullToFreshLayout layout) {
			loadPage();
		}

		@Override
		public void onRefresh(BasePullToFreshLayout layout) {
		}
	};

	@Override
	protected void onInitViews() {
		super.onInitViews();
		titleText.setText(title);
		this.okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		items = DataCache.getPkgList();
	}

	@Override
	@SuppressLint("InflateParams")
	protected void onInitListeners() {
		super.onInitListeners();
		this.inflater.inflate(R.layout.phyexamine_pkglist, this.contentLayout);
		pullLayout = (PullToFreshLayoutList) findViewById(R.id.phyexamine_pkglist_list);
		listView = pullLayout.getRefreshListView();
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		
		View headerView = inflater.inflate(R.layout.phyexamine_pkglist_header, null, false);
		headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(headerView);
		TextView tvCategory = (TextView) PkgListActivity.this.findViewById(R.id.phyexamine_pkglist_header_tv_category);
		tvCategory.setText(describe);
		
		// Only pull-up is enabled, and it calls loadPage for the next page.
		pullLayout.setSupportPullUp(true);
		pullLayout.setSupportPullDown(false);
		pullLayout.setOnPullFreshListener(pullListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Title, category and describe are read first, so they are set before the base class's
		// creation and before loadPage builds its query from category.
		readArguments(savedInstanceState);
		super.onCreate(savedInstanceState);
		// The first page is requested as soon as the activity is created.
		loadPage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("Title", title);
		outState.putString("Category", category);
		outState.putString("Describe", describe);
	}

	/**
	 * Attaches itemClickListener to a view inside each row and keeps the row's current position on
	 * that view, so the listener can look up the tapped item.
	 */
	class PkgListAdapter extends MapListAdapter {
		public PkgListAdapter(Context context, List<Map<String, String>> items, int resource, String[] from, int[] to) {
			super(context, items, resource, from, to);
		}

		@Override
		public View newView(int position, int count, Map<String, ?> item, ViewGroup parentView) {
			View view = super.newView(position, count, item, parentView);

			View v = view.findViewById(R.id.phyexamine_pkglist_item_ry_view);
			v.setOnClickListener(itemClickListener);
			// The clickable view is stored on the row under a resource-id key, so getView can
			// reach it again when the row is reused.
			view.setTag(R.string.view_tag_idx, v);
			return view;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			View v = (View) view.getTag(R.string.view_tag_idx);
			// The position is reset on every bind, because a recycled row keeps the view set up in
			// newView but shows a different item.
			v.setTag(position);
			return view;
		}
	}
}
