/*
 * Lists the symptom codes held in the global code cache, lets the user delete them, and reports
 * the deletions back to the caller. onInitData copies the cache into `symptoms` and builds the
 * adapter. onInitListeners needs both, so it must run after onInitData: it inflates the list
 * layout, binds the adapter and adds a footer button that opens the disease list. A delete icon's
 * tag holds the row position. After a confirmation dialog, that position is posted to
 * `deleteHandler`, which removes the code from the cache and from the list and records it in
 * `removedCodes`. Both back paths return `removedCodes` as "removes" with RESULT_OK when it is
 * non-empty.
 */
package com.ralderel.pit.smart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 症状列表
 */
public class SmartSymptomExistActivity extends BaseActivity {
	private ListView symptomListView;
	private PullToFreshLayoutList pullRefreshLayout;	
	private SimpleAdapter symptomAdapter;
	
	/**
	 * One map per cached code, with keys "Code" and "Name". The adapter reads this same list
	 * object, so every removal must be followed by notifyDataSetChanged.
	 */
	private List<Map<String, String>> symptoms;
	/**
	 * Codes deleted on this screen, in deletion order; sent back to the caller as the "removes"
	 * extra.
	 */
	private ArrayList<String> removedCodes;
	
	/**
	 * Shows the empty-text panel and hides the list when there are no symptoms, and the reverse
	 * otherwise. It runs after setup and after each delete.
	 */
	private void refreshEmptyState(){
		View em = findViewById(R.id.loadpage_ry);
		View prog = findViewById(R.id.loadpage_prog);
		TextView txt = (TextView)findViewById(R.id.loadpage_txt);
		
		// The loading indicator is hidden and the text is shown first; whether the panel stays
		// visible is decided further down from `isEmpty`.
		em.setVisibility(View.VISIBLE);
		prog.setVisibility(View.GONE);
		txt.setVisibility(View.VISIBLE);
		boolean isEmpty = symptoms.isEmpty();
		txt.setText(R.string.exitsymptom_l_empty);
		em.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		pullRefreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
	}
	
	@Override
	protected void onInitViews() {
		titleText.setText(R.string.exitsymptom_title);
		okButton.setVisibility(View.VISIBLE);
		okButton.setText(R.string.titlebar_add);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A result is set only when something was deleted; otherwise the caller gets the
				// default RESULT_CANCELED and nothing to uncheck.
				if (!removedCodes.isEmpty()){
					Intent intent = new Intent();
					intent.putStringArrayListExtra("removes", removedCodes);
					setResult(RESULT_OK, intent);
				}
				finish();
				SmartSymptomExistActivity.this.overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmartSymptomExistActivity.this,
						SmartMainActivity.class);
				// CLEAR_TOP finishes any activities above an existing SmartMainActivity instance,
				// including this one, instead of stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				SmartSymptomExistActivity.this.overridePendingTransition(R.anim.nsdk_anim_rg_down_out, R.anim.nsdk_anim_rg_slide_in_left);
			}
		});
	}

	@Override
	protected void onInitData() {
		removedCodes = new ArrayList<String>();
		
        Map<String, JSONObject> ret = this.appGlobal.getCodeCache();
        symptoms = new ArrayList<Map<String, String>>();
        for (Iterator<String> iter = ret.keySet().iterator(); iter.hasNext();)
        {
        	String code = iter.next();
        	JSONObject obj = ret.get(code);
        	Map<String, String> map = new HashMap<String, String>();
        	map.put("Code", code);
        	// optString yields "" when a cached object has no "Name", so the row shows blank
        	// rather than failing.
        	map.put("Name", obj.optString("Name"));
        	symptoms.add(map);
        }
        // Only "Name" is bound, to the comm_nbo_ward view; the delete icon in the same row is set
        // up in DeletableSymptomAdapter.getView.
        symptomAdapter = new DeletableSymptomAdapter(this, symptoms,
				R.layout.nsdk_layout_rg_hud_dialog, new String[] { "Name" },
				new int[] { R.id.comm_nbo_ward});   
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		
		// The shared data-list layout is reused; the query panel and both separators are hidden
		// because this screen only shows local cache contents.
		inflater.inflate(R.layout.nsdk_layout_rg_route_desc_window, contentLayout);
		findViewById(R.id.datalist_pnl_qry).setVisibility(View.GONE);
		findViewById(R.id.datalist_spider_1).setVisibility(View.GONE);
		findViewById(R.id.datalist_spider_2).setVisibility(View.GONE);
        pullRefreshLayout = (PullToFreshLayoutList)findViewById(R.id.datalist_list);
        // Pull-down and pull-up are both disabled since nothing is fetched from a server here.
        pullRefreshLayout.setSupportPullDown(false);
        pullRefreshLayout.setSupportPullUp(false);
        symptomListView = pullRefreshLayout.getRefreshListView();
        LinearLayout footer = (LinearLayout)findViewById(R.id.datalist_footer);
        RelativeLayout row = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.smart_disease_footer, null);
        Button btn = (Button)row.findViewById(R.id.smart_footer_btn);
		footer.addView(row);
		btn.setText(R.string.exitsymptom_l_disease);
		footer.setVisibility(View.VISIBLE);	
        symptomListView.setAdapter(symptomAdapter);
        btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				openDiseaseList();
			}
		});
        // Relies on `symptoms` already filled by onInitData, or this throws.
        refreshEmptyState();
	}
	
	/**
	 * Passes at most three cached symptoms to SmartDiseaseListActivity as SymptomCode1..3 and
	 * SymptomName1..3. Slots default to "", so two cached codes fill slots 1 and 2 and leave slot
	 * 3 empty. The code sent is the object's own "Code" field, not the map key.
	 */
	private void openDiseaseList(){
		Map<String, JSONObject> ret = appGlobal.getCodeCache();
		if (ret == null || ret.isEmpty()){
			MessageDialogs.showAlert(this, getString(R.string.exitsymptom_i_empty));
		}else{
			Intent intent = new Intent(this, SmartDiseaseListActivity.class);
			intent.putExtra("SymptomCode1", "");
			intent.putExtra("SymptomCode2", "");
			intent.putExtra("SymptomCode3", "");
			intent.putExtra("SymptomName1", "");
			intent.putExtra("SymptomName2", "");
			intent.putExtra("SymptomName3", "");
			int paramIndex = 1;
			for (Iterator<String> iter = ret.keySet().iterator(); iter.hasNext();)
			{
				String code = iter.next();
				intent.putExtra("SymptomCode" + paramIndex, ret.get(code).optString("Code"));
				intent.putExtra("SymptomName" + paramIndex, ret.get(code).optString("Name"));
				paramIndex++;
				// After the third entry the loop stops; further cached codes are not sent.
				if (paramIndex > 3){
					break;
				}
			}
			this.startActivity(intent);
			this.overridePendingTransition(R.anim.nsdk_anim_rg_routeinfo_slide_out_top, R.anim.nsdk_anim_rg_menu_enter);
		}
	}
	
	class DeletableSymptomAdapter extends SimpleAdapter{
	        public DeletableSymptomAdapter(Context context,
                                           List<? extends Map<String, ?>> data, int resource, String[] from,
                                           int[] to) {
			super(context, data, resource, from, to);
		}
		@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View ret = super.getView(position, convertView, parent);
	        ImageView delImg = (ImageView)ret.findViewById(R.id.comm_nbo_godetail);
	        // The position is re-tagged on every getView because recycled row views carry the tag
	        // of an earlier row.
	        delImg.setTag(Integer.valueOf(position));
	        delImg.setImageResource(ThemeHelper.getDrawableId(SmartSymptomExistActivity.this, "pic_btndel"));
	        delImg.setOnClickListener(deleteClickListener);
	        return ret;
	   }
	}
	
	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag set in getView identifies the row; it is captured final so the dialog's
			// callback can use it after this method returns.
			final Integer position = (Integer)v.getTag();
			Dialog dialog = new AlertDialog.Builder(SmartSymptomExistActivity.this)
			.setTitle(R.string.dialog_title_info)
			.setMessage(R.string.exitsymptom_dialog_delsymptom)
			.setPositiveButton(R.string.dialog_btn_positive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					// The position travels as the message's `what`, so deletion runs later on the
					// handler's thread rather than inside the dialog callback.
					deleteHandler.obtainMessage(position).sendToTarget();
				}
			})
			.setNegativeButton(R.string.dialog_btn_negative, null)
			.create();
			dialog.show();			
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler deleteHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int idx = msg.what;
			// An index outside the current list, for example one tagged before an earlier deletion
			// shrank it, is ignored.
			if (idx < 0 || idx >= symptoms.size())
			{
				return;
			}
			Map<String, String> m = symptoms.get(idx);
			String symptom = m.get("Code");
			// The order matters. The code is read before the row is removed, and it is dropped
			// from the global cache, the visible list and then added to `removedCodes`, so the
			// caller can uncheck it.
			SmartSymptomExistActivity.this.appGlobal.removeCode(symptom);
			symptoms.remove(idx);
			removedCodes.add(symptom);
			symptomAdapter.notifyDataSetChanged();
			refreshEmptyState();
		}			
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back is consumed and sent to exit(), after setting the same result as the
		// title-bar handler.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (!removedCodes.isEmpty()){
				Intent intent = new Intent();
				intent.putStringArrayListExtra("removes", removedCodes);
				setResult(RESULT_OK, intent);
			}
			exit();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
