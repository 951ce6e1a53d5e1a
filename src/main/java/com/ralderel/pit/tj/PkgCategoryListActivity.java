package com.ralderel.pit.tj;

import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media2.DataLoader;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exam home: the hospital's package categories (basicinfo TJ/Category/Pkg), then the featured
 * items (ExamineItemSpec, refreshed with downExamineItemSpec). A category opens its packages, a
 * featured item its page. The title button adds optional items, unless ShowAddItem is false.
 */
public class PkgCategoryListActivity extends BaseActivity {

	private final String categoryPkgKey = "TJ/Category/Pkg";
	private ListView listView;
	private BaseAdapter adapter;
	private List<Map<String, String>> categories;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing() && msg.what == 1) {
				TransDataResult result = (TransDataResult) msg.obj;
				if (result.getRet() > 0) {
					appGlobal.getSyncService().syncExamineItemSpecs(result.getRows("ExamineItemSpec"),
							result.getTabAttr("ExamineItemSpec", "LastTime"));
					loadRows();
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private DataLoader.ResultListener successCallback = new DataLoader.ResultListener() {
		@Override
		public void onResult(int id, TransDataResult result) {
			handler.obtainMessage(id, result).sendToTarget();
		}
	};

	private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
		@Override
		public void onError(int id, Exception ex) {
		}
	};

	@Override
	protected void onInitViews() {
		super.onInitViews();
		titleText.setText(R.string.main_menu_phyexamine);
		okButton.setText("自选项目");
		okButton.setVisibility(getIntent().getBooleanExtra("ShowAddItem", true) ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		categories = DataCache.newList();
		loadRows();
		String userCode = appGlobal.getUserCode();
		StringBuilder sb = new StringBuilder("{");
		sb.append("\"downExamineItemSpec\":{")
				.append("\"LastTime\":").append(ConvertUtils.Date2Json(settings.getTenantTime(userCode, "lastexamineitemspecupdate")))
				.append("}}");
		DataLoader.getInstance(appGlobal).fetchData(1, "TJSvr", sb.toString(), successCallback, errorCallback, true);
	}

	private void loadRows() {
		categories.clear();
		// Column 1 holds the category code, 2 its name and 5 (Reserved1) its description.
		Cursor cursor = settings.queryBasicInfo(ThemeHelper.tenantId, categoryPkgKey, "-1", "1");
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("Category", cursor.getString(1));
				item.put("Title", cursor.getString(2));
				item.put("Describe", cursor.getString(5));
				categories.add(item);
				cursor.moveToNext();
			}
			cursor.close();
		}
		// Columns: 0 ItemCode, 1 Name.
		cursor = settings.queryExamineItems(null);
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("ItemCode", cursor.getString(0));
				item.put("Title", cursor.getString(1));
				item.put("Describe", "特色项目");
				categories.add(item);
			}
			cursor.close();
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		listView = new ListView(this);
		contentLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		adapter = new MapListAdapter(this, categories, android.R.layout.simple_list_item_2,
				new String[] { "Title", "Describe" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> item = categories.get(position);
				Intent intent;
				if (item.containsKey("ItemCode")) {
					intent = new Intent(PkgCategoryListActivity.this, ItemSpecDetailActivity.class);
					intent.putExtra("ItemCode", item.get("ItemCode"));
				} else {
					intent = new Intent(PkgCategoryListActivity.this, PkgListActivity.class);
					intent.putExtra("Title", item.get("Title"));
					intent.putExtra("Category", item.get("Category"));
					intent.putExtra("Describe", item.get("Describe"));
				}
				startActivity(intent);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PkgCategoryListActivity.this, ItemListActivity.class));
			}
		});
	}
}
