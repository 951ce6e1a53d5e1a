/*
 * Fetches the "DRContentList" entries for one drug and lists them as title and content pairs.
 * onActivityCreated reads the drug id from the arguments and calls initFields, which shows the
 * loading indicator and sends request 1003. Both DataLoader callbacks post to handler, so results
 * and errors are handled on the thread the Handler was created on, not inside the callback.
 * handleMessage passes a usable result to showContent, which binds the rows through ContentAdapter
 * and hides the loading indicator. An error arrives under code 1111, hides loading and shows a
 * toast.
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

public class DrugContentFragment extends LoadingFragment {

	/**
	 * Set from the "DrugID" argument in onActivityCreated and sent as the Drug value of the
	 * request. It stays null if the fragment has no arguments.
	 */
	private String drugId;
	
	private ListView listView;
	
	/**
	 * Passes the request code through as msg.what, so handleMessage acts only on results tagged
	 * 1003 and ignores any other code.
	 */
	DataLoader.ResultCallback resultCallback = new DataLoader.ResultCallback() {
		@Override
		public void onResult(int requestCode, TransDataResult tdr) {
			handler.obtainMessage(requestCode, tdr).sendToTarget();
		}
	};
	
	/**
	 * Every failure is posted under the fixed code 1111, whichever request failed. The exception
	 * is wrapped so its message can be shown.
	 */
	DataLoader.ErrorCallback errorCallback = new DataLoader.ErrorCallback() {
		@Override
		public void onError(int requestCode, Exception ex) {
			handler.obtainMessage(1111, new ErrorMessage(ex)).sendToTarget();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a 1003 result with a nonzero getRet() reaches showContent. A result with a zero
			// getRet(), and every error, closes the loading dialog set in initFields.
			if (msg.what == 1003) {
				if (msg.obj != null) {
					TransDataResult result = (TransDataResult)msg.obj;
					if (result.getRet() != 0) {
						showContent(result);
					} else {
						hideLoading();
					}
				}
			} else if (msg.what == 1111) {
				hideLoading();
				ErrorMessage error = (ErrorMessage)msg.obj;
				ToastHelper.show(DrugContentFragment.this.activity, error.getMessage());
			}
		}
	}; 
	
	/**
	 * Only drugId goes into the arguments, under the "DrugID" key that onActivityCreated reads
	 * back.
	 */
	public static DrugContentFragment newInstance(String drugId, String drugName) {
		DrugContentFragment f = new DrugContentFragment();
		Bundle bdl = new Bundle();
		bdl.putString("DrugID", drugId);
		
		f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(AppResources.LayoutIds.fragment_drug_content, container, false);
    	return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The arguments must be read before initFields builds the request from drugId.
        Bundle bdl = getArguments();
        if (bdl != null) {
        	this.drugId = bdl.getString("DrugID");
        }
        
        initFields();
    }
    
    private void showContent(TransDataResult result) {
    	// Looked up on each result; a result arriving after the view is gone only hides loading.
    	if (getView() == null) {
    		this.hideLoading();
    		return;
    	}
    	// Looked up again for each result, so listView refers to the current view hierarchy.
    	this.listView = (ListView)getView().findViewById(AppResources.ViewIds.lv_durg_content);
    	
    	JSONArray drContent = result.getRows("DRContentList");
    	// A missing or empty row array leaves the list without an adapter. Loading is still hidden
    	// below.
    	if (drContent != null && drContent.length() > 0) {
	    	// Column names pair with view ids by position: DR_Title goes to tv_drug_title and
	    	// DR_Content to tv_drug_content. bindView relies on this order.
	    	ContentAdapter adapter = new ContentAdapter(getView().getContext(),
					AppResources.LayoutIds.item_drug_content, drContent, new String[] {
					"DR_Title", "DR_Content" }, new int[] { AppResources.ViewIds.tv_drug_title,
					AppResources.ViewIds.tv_drug_content });
			
			this.listView.setAdapter(adapter);
    	}
    	
    	this.hideLoading();
    }
    
    private void initFields() {
    	this.showLoading();
    	
		StringBuilder params = new StringBuilder("{");
		// Builds {"getDRContentList":{"Drug":...}} with the id encoded by ConvertUtils.str2Json.
		// The brace opened in the constructor and the one after the key are closed by the final
		// "}}".
		params.append("\"getDRContentList\":{").append("\"Drug\":").append(ConvertUtils.str2Json(this.drugId)).append("}}");
    	
		// Request code 1003 must match the check in handleMessage, or the result is ignored and
		// loading is never hidden.
		this.drugService.request(1003, 
				"CommonSvr", params.toString(), 
				this.resultCallback, this.errorCallback, false);
    }
    
    /***********************************************************
     * 业务方法
     ***********************************************************/
    
    class ContentAdapter extends JsonListAdapter {
    	
		public ContentAdapter(Context context, int resource, JSONArray dataRows, String[] srcCols, int[] descCtrls) {
			super(context, resource, dataRows, srcCols, descCtrls);
		}
		
		@Override
		public void bindView(View view, Context context,
				JSONObject jsObj, int position) {
			// The row tag must be a View[] holding the title view first and the content view
			// second, in the descCtrls order given in showContent. optString yields an empty
			// string for a missing field.
			View[] holder = (View[])view.getTag();
			
			// 绑定标题
			TextView v1 = (TextView)holder[0];
			v1.setText(jsObj.optString(fieldNames[0]));
			
			// 绑定内容
			TextView v2 = (TextView)holder[1];
			v2.setText(jsObj.optString(fieldNames[1]));
		}
		
    }
    
}
