/*
 * Searches vaccinations by a text filter and lists the matches. onInitListeners loads tags, places
 * the loading view below the tag handle once it has been laid out, and opens the detail screen on
 * item taps. Each new query text from setQueryText triggers clearResults, which collapses the
 * tags, shows loading and runs a ListLoadTask. fetchData sends the text as a quoted "Filter" with
 * pageCount as "StartPos". showList installs a HighlightFilter view binder on the Name field.
 */
package com.ralderel.pit.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class VaccinationLibKeyActivity extends BaseDataListActivity {	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, false);
		category = "Vaccination";
	}
	
	@Override
	protected void onInitListeners() {
		super.onInitListeners();
    	
    	// Fixes the loading area at 45dp, converted to pixels for the screen density.
    	loadingView.getLayout().getLayoutParams().height = ThemeHelper.dipToPixels(this, 45.0F);
    	
    	// 加载标签
    	this.loadTagIfEnabled("PIT/Tag", "Tag_Vaccination");
    	this.initTags();
    	
    	// tagHandle is null when no tags are set up, and the margin is then left alone.
    	if (tagHandle != null) {
    		tagHandle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed on the first callback, so the margin is set once, after tagHandle
					// has a measured height instead of 0.
					tagHandle.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// The cast requires the loading layout to sit inside a LinearLayout.
					android.widget.LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) loadingView.getLayout().getLayoutParams();
					lp.topMargin = tagHandle.getHeight();					
					loadingView.getLayout().setLayoutParams(lp);
				}
			});
    	}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(appGlobal, VaccinationDetailActivity.class);
				JSONObject obj = (JSONObject) listAdapter.getItem(position);
				intent.putExtra("Name", obj.optString("Name"));
				intent.putExtra("Code",obj.optString("Code"));
				startActivity(intent);
				getParent().overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);										
			}			
		});
	}
	
	@Override
    protected void setQueryText(Object text, View fill) {	
	    // Every new query text reloads at once.
	    super.setQueryText(text, fill);
	    this.clearResults(queryButton);
    }
	
	@Override
	protected JSONObject fetchData() {
		// keyword is refreshed from the field on each fetch.
		keyword = queryText.getText().toString();
		
		StringBuffer data = new StringBuffer("{");
		data.append("\"qryMDVaccinationList\":{");
		// JSONObject.quote escapes quotes and backslashes, so any keyword yields a valid JSON
		// string.
		data.append("\"Filter\":").append(JSONObject.quote(keyword));
		data.append(",\"StartPos\":").append(pageCount).append("}");
		data.append("}");
				
		JSONObject result = new JSONObject();
		try {
			TransDataResult dataResult = appGlobal.getUserSession2().request("qryMDVaccinationList", data.toString());
			if (dataResult != null) {
				// As in the date query, a non-zero ret means rows are present, here under
				// "VaccinationList".
				if (dataResult.getRet() != 0)
					JsonResponses.writeList(result, dataResult.getRows("VaccinationList"));
				else
					JsonResponses.writeError(result, dataResult.getMsg());
			} else {
				JsonResponses.writeError(result, getString(R.string.load_empty));
			}						
		}
		catch( Exception ex ) {
			JsonResponses.writeException(result, ex);
		}		
		
		return result;
	}
	
	@Override
	protected void showList() {
		super.showList();
		
		Set<String> keyFields = new HashSet<String>();
		keyFields.add("Name");
		
		((JsonListAdapter) listAdapter).setViewBinder(
			new HighlightFilter(keyFields)			
		);
    }

	@Override
	protected void clearResults(final View button) {
		loadingView.setLoadingText(getString(R.string.load_loading));
		loadingView.showLoading();
		
		// tagsPanel is null when tags are disabled, so collapsing is skipped.
		if (tagsPanel != null) {
		    this.collapseTags();
		}
		
		super.clearResults(button);
		new ListLoadTask().execute();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is reported as unhandled and skips the base handler.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	
}
