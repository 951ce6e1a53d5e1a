/*
 * Lists pregnancy topics that match a typed filter and opens PregnancyDetailActivity for a tapped
 * row. Setting the query text restarts the search through clearResults, which shows the loading
 * view, collapses the tag panel, resets the base list and starts a ListLoadTask. That task calls
 * fetchData, which sends qryMDPregnancyList with the filter and page start and returns either rows
 * or an error wrapped in a JSON object. showList binds Name and Period and highlights matches in
 * Name.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class PregnancyListActivity extends BaseDataListActivity {

	@Override
	protected void setQueryText(Object data, View context) {
		super.setQueryText(data, context);

		// Each new query text triggers a full reload through clearResults.
		clearResults(queryButton);
	}

	@Override
	protected void clearResults(View v) {
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();

		if (tagsPanel != null) {
			collapseTags();
		}

		super.clearResults(v);

		search();
		// Each call starts a new ListLoadTask after the base reset and search().
		new ListLoadTask().execute();
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		titleText.setText(R.string.pregnancy_title);

		okButton.setVisibility(View.INVISIBLE);

		// The loading view gets a fixed height until the tag handle has been laid out.
		loadingView.getLayout().getLayoutParams().height = (int) getResources().getDimension(R.dimen.empty_margintoptags);

		loadTagIfEnabled("PIT/Tag", "Tag_Pregnancy");
		initTags();

		if (tagHandle != null) {
			tagHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {

					// The listener removes itself first, so the margin is set only once, after the
					// first layout, when tagHandle's height is known.
					tagHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) loadingView.getLayout().getLayoutParams();
					// Pushes the loading view below the tag handle so the two don't overlap.
					layoutParams.topMargin = tagHandle.getHeight();
					loadingView.getLayout().setLayoutParams(layoutParams);
				}
			});
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int p, long id) {

				// p indexes records directly, so the order of records must match the list's row
				// order.
				JSONObject record = records.optJSONObject(p);
				String code = record.optString("Code");
				String name = record.optString("Name");

				Intent intent = new Intent(PregnancyListActivity.this, PregnancyDetailActivity.class);
				intent.putExtra("Name", name);
				intent.putExtra("Code", code);
				startActivity(intent);
				overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top,
						R.anim.nsdk_anim_rg_menu_enter);
			}
		});
	}

	@Override
	protected void showList() {
		if (records != null) {
			String[] from = new String[] { "Name", "Period" };
			int[] to = new int[] { R.id.comm_nbo_ward, R.id.comm_nbo_qty };

			listAdapter = new JsonListAdapter(this, R.layout.nsdk_layout_rg_hud_dialog, records, from, to);
			listView.setVerticalScrollBarEnabled(false);
			listView.setAdapter(listAdapter);
		}

		Set<String> keywords = new HashSet<String>();
		// HighlightFilter highlights only Name; Period is shown plain.
		keywords.add("Name");
		((JsonListAdapter) listAdapter).setViewBinder(new HighlightFilter(keywords));
	}

	@Override
	protected JSONObject fetchData() {
		keyword = this.queryText.getText().toString();

		// the typed filter is quoted and escaped so it cannot break the request JSON
		StringBuilder parameters = new StringBuilder("{");
		parameters.append("\"qryMDPregnancyList\":{").append("\"FilterValue\":").append(JSONObject.quote(keyword)).append(",").append("\"StartPos\":")
				.append(pageCount).append("}").append("}");

		JSONObject recObj = new JSONObject();
		try {
			TransDataResult result = appGlobal.getUserSession2().request("qryMDPregnancyList", parameters.toString());
			if (result != null) {
				// A non-zero ret gives the PregnancyList rows. A zero ret gives the server
				// message, a null result gives the load_empty text, and any exception is written
				// into the same object.
				if (result.getRet() != 0) {
					JsonResponses.writeList(recObj, result.getRows("PregnancyList"));
				} else {
					JsonResponses.writeError(recObj, result.getMsg());
				}
			} else {
				JsonResponses.writeError(recObj, getString(R.string.load_empty));
			}
		} catch (Exception ex) {
			JsonResponses.writeException(recObj, ex);
		}
		return recObj;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		category = "Pregnancy";
	}
}
