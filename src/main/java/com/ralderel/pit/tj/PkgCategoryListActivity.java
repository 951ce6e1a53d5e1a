package com.ralderel.pit.tj;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.media.DataCache;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The exam home: the hospital's package categories (basicinfo TJ/Category/Pkg). A tap opens the
 * packages of that category. The title button adds optional items, unless ShowAddItem is false.
 */
public class PkgCategoryListActivity extends BaseActivity {

	private final String categoryPkgKey = "TJ/Category/Pkg";
	private ListView listView;
	private List<Map<String, String>> categories;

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
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		listView = new ListView(this);
		contentLayout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setAdapter(new MapListAdapter(this, categories, android.R.layout.simple_list_item_2,
				new String[] { "Title", "Describe" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, String> item = categories.get(position);
				Intent intent = new Intent(PkgCategoryListActivity.this, PkgListActivity.class);
				intent.putExtra("Title", item.get("Title"));
				intent.putExtra("Category", item.get("Category"));
				intent.putExtra("Describe", item.get("Describe"));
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
