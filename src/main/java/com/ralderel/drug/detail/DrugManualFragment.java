/*
 * Fetches one drug's manual record and fills eight text views with its fields. onActivityCreated
 * reads the "DrugID" argument and calls initFields, which shows the loading indicator and sends
 * request 1002. The callbacks post to handler. A result with nonzero getRet() goes to showManual,
 * which reads only the first row of "DrugManual". An error under code 1111 hides loading and shows
 * a toast.
 */
package com.ralderel.drug.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.drug.AppResources;
import com.ralderel.drug.base.LoadingFragment;
import com.ralderel.drug.error.ErrorMessage;
import com.ralderel.drug.net.DataLoader;
import com.ralderel.drug.net.ToastHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class DrugManualFragment extends LoadingFragment {

	/**
	 * Set from the "DrugID" argument and used as the Drug value of request 1002.
	 */
	private String drugId;
	
	/**
	 * Carries the request code as msg.what so handleMessage can match 1002.
	 */
	DataLoader.ResultCallback resultCallback = new DataLoader.ResultCallback() {
		@Override
		public void onResult(int requestCode, TransDataResult tdr) {
			handler.obtainMessage(requestCode, tdr).sendToTarget();
		}
	};
	
	/**
	 * All failures share code 1111 and reach the user as a toast.
	 */
	DataLoader.ErrorCallback errorCallback = new DataLoader.ErrorCallback() {
		@Override
		public void onError(int requestCode, Exception ex) {
			handler.obtainMessage(1111, new ErrorMessage(ex)).sendToTarget();
		}
	};
	
	/**
	 * Moves result handling onto the thread that created this Handler before any view is touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only a 1002 result with a nonzero getRet() is shown; a zero getRet() or an error
			// just closes the loading dialog.
			if (msg.what == 1002) {
				if (msg.obj != null) {
					TransDataResult result = (TransDataResult)msg.obj;
					if (result.getRet() != 0) {
						showManual(result);
					} else {
						hideLoading();
					}
				}
			} else if (msg.what == 1111) {
				hideLoading();
				ErrorMessage error = (ErrorMessage)msg.obj;
				ToastHelper.show(DrugManualFragment.this.activity, error.getMessage());
			}
		}
	}; 
	
	public static DrugManualFragment newInstance(String drugId, String drugName) {
		DrugManualFragment f = new DrugManualFragment();
		Bundle bdl = new Bundle();
		// Only the id is kept in the arguments.
		bdl.putString("DrugID", drugId);
		
		f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View view = inflater.inflate(AppResources.LayoutIds.fragment_drug_manual, container, false);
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
    
    private void showManual(TransDataResult result) {
    	// All eight views are looked up per result; a result arriving after the view is gone only
    	// hides loading.
    	if (getView() == null) {
    		this.hideLoading();
    		return;
    	}
    	TextView name = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_name);
		TextView pinyin = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_pinyin);
		TextView comp = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_component);
		TextView char_ = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_character);
		TextView indic = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_indication);
		TextView spec = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_specification);
		TextView manu = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_manual);
		TextView note = (TextView)this.getView().findViewById(AppResources.ViewIds.tv_drug_notes);
		
		JSONArray manuDetail = result.getRows("DrugManual");
    	// Only the first row is used. With no rows, the views keep whatever text the layout gave
    	// them.
    	if (manuDetail != null && manuDetail.length() > 0) {
			JSONObject account = manuDetail.optJSONObject(0);
			
			// optString gives an empty string for any missing field, so an absent key blanks its
			// view rather than failing.
			name.setText(account.optString("CommonName"));
			pinyin.setText(account.optString("PinYin"));
			comp.setText(account.optString("EssentialComponent"));
			char_.setText(account.optString("Character"));
			indic.setText(account.optString("Indication"));
			spec.setText(account.optString("Specification"));
			manu.setText(account.optString("Manual"));
			note.setText(account.optString("Notes"));
		}
		
		this.hideLoading();
    }
    
    private void initFields() {
    	this.showLoading();
    	
		StringBuilder params = new StringBuilder("{");
		// Builds {"getDrugManual":{"Drug":...}} with the id passed through ConvertUtils.str2Json.
		params.append("\"getDrugManual\":{").append("\"Drug\":").append(ConvertUtils.str2Json(this.drugId)).append("}}");
		
		// The code 1002 must agree with the branch in handleMessage.
		this.drugService.request(1002, 
				"CommonSvr", params.toString(), 
				this.resultCallback, this.errorCallback, false);
    }
    
}
