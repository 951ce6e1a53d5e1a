/*
 * Base DialogFragment that, once the host activity exists, stores it, fetches the DrugGlobal
 * instance and creates a DataLoader for subclasses. DrugGlobal.init must have run before
 * onActivityCreated, otherwise getInstance throws ExceptionInInitializerError.
 */
package com.ralderel.drug.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ralderel.drug.DrugGlobal;
import com.ralderel.drug.net.DataLoader;

/**
 * BaseFragment：Fragment基类
 */
public class BaseFragment extends DialogFragment {
	protected Activity activity;
    protected DataLoader drugService;  // 数据查询
    protected DrugGlobal drugGlobal;  // 用药应用实体
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These fields are null until this point, so subclasses may use them only after calling
        // super.onActivityCreated.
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
}
