/*
 * Fetches the drugs that interact with one drug and lists each one as a heading and a description.
 * onActivityCreated reads the "DrugID" argument and calls initFields, which shows the loading
 * indicator and sends request 1005. Both callbacks hand off to handler. A result with nonzero
 * getRet() goes to showInteractions, which binds the "DrugInteractList" rows through
 * InteractAdapter. An error, posted as 1111, hides loading and shows a toast.
 */
package com.ralderel.drug.detail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.drug.AppResources;
import com.ralderel.drug.base.LoadingFragment;
import com.ralderel.drug.error.ErrorMessage;
import com.ralderel.drug.net.DataLoader;
import com.ralderel.drug.net.ToastHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrugInteractFragment extends LoadingFragment {

	/**
	 * Read from the "DrugID" argument and used as the Drug value of request 1005.
	 */
	private String drugId;
	
	/**
	 * Assigned from the current view each time showInteractions runs.
	 */
	private ListView listView;
	
	/**
	 * The request code becomes msg.what, which handleMessage compares with 1005.
	 */
	DataLoader.ResultCallback resultCallback = new DataLoader.ResultCallback() {
		@Override
		public void onResult(int requestCode, TransDataResult tdr) {
			handler.obtainMessage(requestCode, tdr).sendToTarget();
		}
	};
	
	/**
	 * Every error uses code 1111, whatever request failed.
	 */
	DataLoader.ErrorCallback errorCallback = new DataLoader.ErrorCallback() {
		@Override
		public void onError(int requestCode, Exception ex) {
			handler.obtainMessage(1111, new ErrorMessage(ex)).sendToTarget();
		}
	};
	
	/**
	 * Posting through this Handler moves callback results onto the thread it was created on, where
	 * the views are updated.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a 1005 result with a nonzero getRet() is shown; a zero getRet() or an error
			// just closes the loading dialog set in initFields.
			if (msg.what == 1005) {
				if (msg.obj != null) {
					TransDataResult result = (TransDataResult)msg.obj;
					if (result.getRet() != 0) {
						showInteractions(result);
					} else {
						hideLoading();
					}
				}
			} else if (msg.what == 1111) {
				hideLoading();
				ErrorMessage error = (ErrorMessage)msg.obj;
				ToastHelper.show(DrugInteractFragment.this.activity, error.getMessage());
			}
		}
	}; 
	
	public static DrugInteractFragment newInstance(String drugId, String drugName) {
		DrugInteractFragment f = new DrugInteractFragment();
		Bundle bdl = new Bundle();
		// Only the drug id is stored, under the key onActivityCreated reads.
		bdl.putString("DrugID", drugId);
		
		f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(AppResources.LayoutIds.fragment_drug_interact, container, false);
    	return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        Bundle bdl = getArguments();
        if (bdl != null) {
        	this.drugId = bdl.getString("DrugID");
        }
        
        initFields();
    }
    
    private void showInteractions(TransDataResult result) {
    	// The view may already be destroyed when the message is handled.
    	if (getView() == null) {
    		this.hideLoading();
    		return;
    	}
    	this.listView = (ListView)getView().findViewById(AppResources.ViewIds.lv_durg_interact);
    	
    	JSONArray interactJson = result.getRows("DrugInteractList");
    	// A missing or empty array leaves the list unchanged. Loading is hidden either way.
    	if (interactJson != null && interactJson.length() > 0) {
			// Columns pair with views by position: DrugName feeds tv_interact_title and Content
			// feeds tv_interact_content. These match fieldNames[0] and fieldNames[1] in bindView.
			InteractAdapter adapter = new InteractAdapter(getView().getContext(),
					AppResources.LayoutIds.item_drug_interact, interactJson, new String[] {
							"DrugName", "Content" }, new int[] { 
							AppResources.ViewIds.tv_interact_title, 
							AppResources.ViewIds.tv_interact_content });
			
			this.listView.setAdapter(adapter);
		}
		
		this.hideLoading();
    }
    
    private void initFields() {
    	this.showLoading();
    	
		StringBuilder params = new StringBuilder("{");
		// Builds {"getDrugInteractList":{"Drug":...}} with the id passed through
		// ConvertUtils.str2Json.
		params.append("\"getDrugInteractList\":{").append("\"Drug\":").append(ConvertUtils.str2Json(this.drugId)).append("}}");
		
		// 1005 ties this request to its branch in handleMessage.
		this.drugService.request(1005, 
				"CommonSvr", params.toString(), 
				this.resultCallback, this.errorCallback, false);
    }
    
    /***********************************************************
     * 业务方法
     ***********************************************************/
    
    class InteractAdapter extends JsonListAdapter {
    	
		public InteractAdapter(Context context, int resource, JSONArray dataRows, String[] srcCols, int[] descCtrls) {
			super(context, resource, dataRows, srcCols, descCtrls);
		}
		
		@Override
		public void bindView(View view, Context context,
				JSONObject jsObj, int position) {
			// Requires the row tag to be a View[] in descCtrls order, with the title view first.
			View[] holder = (View[])view.getTag();
			
			// 绑定标题
			TextView v1 = (TextView)holder[0];
			// The title wraps the other drug's name, so a DrugName of A shows 与【A】联合用药. A missing
			// name gives 与【】联合用药, because optString returns an empty string.
			v1.setText("与【" + jsObj.optString(fieldNames[0]) + "】联合用药");
			
			// 绑定内容
			TextView v2 = (TextView)holder[1];
			v2.setText(jsObj.optString(fieldNames[1]));
		}
    }
    
}
