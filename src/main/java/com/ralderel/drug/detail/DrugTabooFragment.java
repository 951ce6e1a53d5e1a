/*
 * Shows a drug's taboo list, taking the drug id from the arguments bundle. initFields opens the
 * loading dialog and sends a JSON request through drugService with request code 1006. The loader's
 * callbacks run off the UI thread, so they only post messages to a Handler. For code 1006 the
 * Handler fills the ListView through a JsonListAdapter, and for code 1111 it closes the dialog and
 * toasts the error.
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

/**
 * 药品禁忌Fragment
 *
 */
public class DrugTabooFragment extends LoadingFragment {
    private String drugId;
    private ListView tabooListView;

    /**
     * @param drugId 药品id
     * @param name   未使用
     * @return 药品禁忌Fragment
     */
    public static DrugTabooFragment newInstance(String drugId, String name) {
        // The drug id is stored under the key DrugID, the same key onActivityCreated reads it back
        // from.
        DrugTabooFragment fragment = new DrugTabooFragment();

        Bundle ab = new Bundle();
        ab.putString("DrugID", drugId);
        fragment.setArguments(ab);

        return fragment;
    }

    /**
     * Runs on the loader's worker thread, so it only passes the result to the handler; the request
     * code becomes msg.what.
     */
    DataLoader.ResultCallback resultCallback = new DataLoader.ResultCallback() {
        @Override
        public void onResult(int requestCode, TransDataResult result) {
            handler.obtainMessage(requestCode, result).sendToTarget();
        }
    };
    /**
     * Every failure is posted as code 1111, whatever request code it came with, with the exception
     * wrapped in an ErrorMessage.
     */
    DataLoader.ErrorCallback errorCallback = new DataLoader.ErrorCallback() {
        @Override
        public void onError(int requestCode, Exception exception) {
            handler.obtainMessage(1111, new ErrorMessage(exception)).sendToTarget();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1006) {
                if (msg.obj != null) {
                    TransDataResult result = (TransDataResult) msg.obj;
                    // A result whose getRet() is 0 closes the loading dialog and returns here
                    // without reaching showTabooList.
                    if (result.getRet() == 0) {
                        hideLoading();
                        return;
                    }

                    showTabooList(result);
                }
            } else if (msg.what == 1111) {//失败
                hideLoading();
                ErrorMessage error = (ErrorMessage) msg.obj;
                ToastHelper.show(activity, error.getMessage());
            }
        }
    };

    /**
     * @param result 禁忌信息
     */
    private void showTabooList(TransDataResult result) {
        // getView returns null once the fragment's view is gone, so the dialog is closed and
        // nothing is bound.
        View v = getView();
        if (v == null) {
            hideLoading();
            return;
        }

        tabooListView = (ListView) v.findViewById(AppResources.ViewIds.lv_drug_taboo);
        JSONArray list = result.getRows("DrugTabooList");
        // A null or empty DrugTabooList leaves the ListView without a new adapter, and the loading
        // dialog is closed either way.
        if (list != null && list.length() > 0) {
            // The keys DrugName and Content are passed together with the title and content view
            // ids of each row layout.
            JsonListAdapter jsa = new JsonListAdapter(v.getContext(), AppResources.LayoutIds.item_drug_taboo, list, new String[]{"DrugName", "Content"}, new int[]{AppResources.ViewIds.tv_taboo_title, AppResources.ViewIds.tv_taboo_content});
            tabooListView.setAdapter(jsa);
        }
        hideLoading();
    }

    /**
     * 请求药品禁忌信息
     */
    private void initFields() {
        // The dialog opened here is closed by showTabooList or by the handler once the request
        // answers.
        showLoading();

        // 构造Json数据
        StringBuilder sb = new StringBuilder("{");

        // 请求禁忌信息
        sb.append("\"getDrugTabooList\":{");
        // Produces {"getDrugTabooList":{"Drug":X}}, where X is whatever ConvertUtils.str2Json
        // returns for drugId.
        sb.append("\"Drug\":").append(ConvertUtils.str2Json(drugId));
        sb.append("}");

        sb.append("}");

        // 请求数据
        drugService.request(1006, "CommonSvr", sb.toString(), resultCallback, errorCallback, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //从Arguments复制数据至成员
        Bundle ab = getArguments();
        // Without arguments drugId stays null, and initFields still sends the request.
        if (ab != null) {
            drugId = ab.getString("DrugID");
        }

        // onActivityCreated runs after onCreateView, so the list view already exists when the
        // request starts.
        initFields();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(AppResources.LayoutIds.fragment_drug_taboo, container, false);
        return v;
    }
}
