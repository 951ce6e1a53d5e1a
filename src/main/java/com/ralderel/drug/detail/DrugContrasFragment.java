/*
 * Fetches the contraindication list for one drug and shows each entry's "Name" in a list.
 * onActivityCreated reads the "DrugID" argument, then initFields shows the loading indicator and
 * sends request 1004. The DataLoader callbacks post to handler. handler passes a result with
 * nonzero getRet() to showContent and turns an error (code 1111) into a toast. showContent binds
 * the "DrugContraindicationList" rows with the generic JsonListAdapter and hides the loading
 * indicator.
 */
package com.ralderel.drug.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.drug.AppResources;
import com.ralderel.drug.base.LoadingFragment;
import com.ralderel.drug.error.ErrorMessage;
import com.ralderel.drug.net.DataLoader;
import com.ralderel.drug.net.ToastHelper;

import org.json.JSONArray;

public class DrugContrasFragment extends LoadingFragment {

	/**
	 * Read from the "DrugID" argument and sent as the Drug value of request 1004.
	 */
	private String drugId;
	
	private ListView listView;
	
	/**
	 * msg.what carries the request code, so only code 1004 reaches showContent.
	 */
	DataLoader.ResultCallback resultCallback = new DataLoader.ResultCallback() {
		@Override
		public void onResult(int requestCode, TransDataResult tdr) {
			handler.obtainMessage(requestCode, tdr).sendToTarget();
		}
	};
	
	/**
	 * Failures from any request share code 1111.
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
			// Only a 1004 result with a nonzero getRet() is shown; a zero getRet() or an error
			// just closes the loading dialog.
			if (msg.what == 1004) {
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
				ToastHelper.show(DrugContrasFragment.this.activity, error.getMessage());
			}
		}
	}; 
	
	public static DrugContrasFragment newInstance(String drugId, String drugName) {
		DrugContrasFragment f = new DrugContrasFragment();
		Bundle bdl = new Bundle();
		// Only drugId is put in the arguments.
		bdl.putString("DrugID", drugId);
		
		f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(AppResources.LayoutIds.fragment_drug_contras, container, false);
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
        
        this.initFields();
    }
    
    private void showContent(TransDataResult result) {
    	// The result can arrive after the view is destroyed. In that case only the loading
    	// indicator is hidden.
    	if (getView() == null) {
    		this.hideLoading();
    		return;
    	}
    	this.listView = (ListView)getView().findViewById(AppResources.ViewIds.lv_durg_contras);
    	
    	JSONArray contrasJson = result.getRows("DrugContraindicationList");
    	// No adapter is set when the list is missing or empty, but loading is still hidden.
    	if (contrasJson != null && contrasJson.length() > 0) {
			// Uses JsonListAdapter directly with a single column that maps "Name" to
			// tv_drug_contras.
			JsonListAdapter adapter = new JsonListAdapter(getView().getContext(),
					AppResources.LayoutIds.item_drug_contras, contrasJson, new String[] {
							"Name" }, new int[] { AppResources.ViewIds.tv_drug_contras });
			this.listView.setAdapter(adapter);
		}
		
		this.hideLoading();
    }
    
    private void initFields() {
    	this.showLoading();
    	
		StringBuilder params = new StringBuilder("{");
		// Produces {"getDrugContraindicationList":{"Drug":...}}, with the id encoded through
		// ConvertUtils.str2Json.
		params.append("\"getDrugContraindicationList\":{").append("\"Drug\":").append(ConvertUtils.str2Json(this.drugId)).append("}}");
		
		// 1004 must match the code handleMessage checks.
		this.drugService.request(1004, 
				"CommonSvr", params.toString(), 
				this.resultCallback, this.errorCallback, false);
    }
    
}
