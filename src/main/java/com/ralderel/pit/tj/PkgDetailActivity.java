package com.ralderel.pit.tj;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pit.tj.bag.BagItem;
import com.ralderel.pit.tj.bag.BagManager;
import com.ralderel.pit.tj.bag.BagPrimary;
import com.ralderel.pitcsfy.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One exam package as PkgListActivity passes it, with its items (qryExamineItemByCategory with the
 * package code as the category, page by page). Adding it makes it the bag's package, items
 * included, and opens the order confirmation.
 */
public class PkgDetailActivity extends BaseActivity {

	private final int pageSize = 20;

	private String price;
	private String category;
	private String code;
	private String name;
	private String describe;
	private String suitPerson;

	private int pageNo = 1;
	private List<BagItem> items;
	private TextView itemsView;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == 1) {
				TransDataResult result = (TransDataResult) msg.obj;
				if (result.getRet() > 0) {
					showItems(result.getRows("ExamineItem"));
				} else {
					showAlert(result.getMsg());
				}
			} else if (msg.what == 4004) {
				showError((Exception) msg.obj);
			}
			hideProgress();
		}
	};

	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int id, Exception ex) {
			handler.obtainMessage(4004, id, 0, ex).sendToTarget();
		}
	};

	private DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int id, TransDataResult result) {
			handler.obtainMessage(id, result).sendToTarget();
		}
	};

	private void loadItems() {
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"qryExamineItemByCategory\":{")
				.append("\"Category\":").append(ConvertUtils.str2Json(code))
				.append(",\"PageNo\":").append(pageNo++)
				.append("}}");
		DataLoader.getInstance(appGlobal).fetchData(1, "TJSvr", sb.toString(), successCallback, errorCallback, true);
	}

	/**
	 * Keeps the page's items and asks for the next page while pages come back full.
	 */
	private void showItems(JSONArray rows) {
		int count = rows == null ? 0 : rows.length();
		for (int i = 0; i < count; i++) {
			JSONObject row = rows.optJSONObject(i);
			items.add(new BagItem(row.optString("Category"), row.optString("Code"), row.optString("ItemName"),
					row.optString("Price")));
			itemsView.append((itemsView.length() == 0 ? "" : "\n") + row.optString("ItemName"));
		}
		if (count == pageSize) {
			loadItems();
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		Intent intent = getIntent();
		price = intent.getStringExtra("Price");
		category = intent.getStringExtra("Category");
		code = intent.getStringExtra("Code");
		name = intent.getStringExtra("Name");
		describe = intent.getStringExtra("Describe");
		suitPerson = intent.getStringExtra("SuitPerson");
		titleText.setText(name);
		okButton.setVisibility(View.INVISIBLE);
		items = DataCache.newList();
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		inflater.inflate(R.layout.phyexamine_pkgdetail, contentLayout);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_name)).setText(name);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_price)).setText(price);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_suitperson)).setText(suitPerson);
		((TextView) findViewById(R.id.phyexamine_pkgdetail_tv_desc)).setText(describe);
		itemsView = (TextView) findViewById(R.id.phyexamine_pkgdetail_tv_items);

		Button addButton = (Button) findViewById(R.id.phyexamine_pkgdetail_btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BagPrimary primary = new BagPrimary(price, name, describe, code, category);
				primary.getItems().addAll(items);
				BagManager.getInstance().setPrimary(primary);
				Intent intent = new Intent(PkgDetailActivity.this, OrderConfirmationActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		showProgress("套餐项目加载中...");
		loadItems();
	}
}
