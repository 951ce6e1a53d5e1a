/*
 * Base Fragment that, in onActivityCreated, stores the host activity, fetches the DrugGlobal
 * instance (which must already be initialised) and creates a DataLoader for subclasses. It also
 * manages a loading dialog. Each showLoading builds and shows a new dialog and keeps only the
 * newest reference, so hideLoading and onDestroy dismiss only that one. Callers should check
 * isLoading before showing, as the search fragment does.
 */
package com.ralderel.drug.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralderel.drug.DrugGlobal;
import com.ralderel.drug.dialog.LoadingDialog;
import com.ralderel.drug.net.DataLoader;

/**
 * LoadingFragment：带载入框的Fragment基类
 */
public class LoadingFragment extends Fragment{
	protected Activity activity;
    protected DataLoader drugService;  // 数据查询
    protected DrugGlobal drugGlobal;  // 用药应用实体
    protected LoadingDialog loadingDialog;  // 载入框
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        initFields();
    }
    
    /**
     * 初始化控件对象
     */
    private void initFields() {
    	drugGlobal = DrugGlobal.getInstance();
    	drugService = new DataLoader();
    }
    
    /**
     * 开启载入框
     */
    public void showLoading() {
    	// A dialog already showing is not dismissed here; its reference is simply replaced.
    	loadingDialog = new LoadingDialog(activity);
    	loadingDialog.show();
    }
    
    /**
     * 载入框状态
     */
    public boolean isLoading() {
    	// False both before any dialog was created and after the current one is dismissed.
    	return loadingDialog != null ? loadingDialog.isShowing() : false;
    }
    
    /**
     * 关闭载入框
     */
    public void hideLoading() {
    	if (loadingDialog != null)
    		loadingDialog.dismiss();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Dismisses the dialog on teardown so it does not outlive the fragment's screen.
    	if (loadingDialog != null)
    		loadingDialog.dismiss();
    }
}
