/*
 * Lists what an order group contains and shows each item's description on tap. onInitData reads
 * the group's rows from the settings cursors, buckets them by type and flattens them into
 * itemRows: a header and detail rows for the first package, then a header and rows for
 * individually chosen items. OrderContentAdapter draws that list, showing a header bar for group
 * rows and a clickable info view for the rest. A tap shows a description cached in describeMap, or
 * requests it from the "TJSvr" service. Both loader callbacks post to handler, which caches and
 * shows the first returned description.
 */
package com.ralderel.pit.tj;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.media.DataCache;
import com.ralderel.media2.DataLoader;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderContentDetailActivity extends BaseActivity {

    private ListView listView;

    /**
     * Flat display list shared with the adapter and the click listener; rows whose "Group" is "1"
     * are headers, and a row's index here is the position stored on its info view.
     */
    private List<Map<String, String>> itemRows;

    // 项目说明
    private Map<String, String> describeMap;

    private String title;
    private String groupNo;

    private DataLoader transClient;

    @Override
    protected void onInitViews() {
        super.onInitViews();

        Intent intent = getIntent();
        title = intent.getStringExtra("Title");

        groupNo = intent.getStringExtra("GroupNo");

        titleText.setText(title);

        okButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onInitData() {
        super.onInitData();

        transClient = DataLoader.getInstance(appGlobal);

        describeMap = DataCache.newMap();

        itemRows = DataCache.newList();

        // Groups subscription rows by the type in cursor column 4; each list keeps cursor order,
        // so the first "Pkg" row is the first one the cursor returned.
        Map<String, List<Map<String, String>>> itemMap = DataCache.newMap();

        Cursor cur = settings.queryOrderSubs(groupNo,null);
        if (cur != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
            // runs and itemMap stays empty.
            cur.moveToFirst();

            while(!cur.isAfterLast())
            {
                String itemType =cur.getString(4);
                String itemName = cur.getString(1);
                String code = cur.getString(2);

                Map<String,String> row = new HashMap<>();
                row.put("Name",itemName);
                row.put("Code",code);

                if (!itemMap.containsKey(itemType)) {
                    itemMap.put(itemType,new ArrayList<Map<String, String>>());
                }

                List<Map<String,String>>list = itemMap.get(itemType);
                list.add(row);

                cur.moveToNext();
            }

            cur.close();
        }

        if (itemMap.containsKey("Pkg")) {
            // Only the first package row is used; any further "Pkg" rows are ignored.
            Map<String,String> pkgObj = itemMap.get("Pkg").get(0);

            Map<String,String> map = new HashMap<>();
            map.put("Group", "1");
            map.put("Name", pkgObj.get("Name"));
            // Placeholder count: the map is added to itemRows before the details are read, and it
            // is overwritten once they have been counted.
            map.put("Num", "0");

            itemRows.add(map);

            int pkgItemCnt = 0;
            Cursor pkgCur = settings.queryOrderSubDetails(groupNo, pkgObj.get("Code"));
            if(pkgCur != null){
                pkgCur.moveToFirst();
                while (!pkgCur.isAfterLast()) {
                    Map<String, String> info = new HashMap<>();
                    // Detail rows carry no "Group" key, so the adapter shows them as clickable
                    // info rows rather than headers.
                    info.put("Code", pkgCur.getString(1));
                    info.put("Name", pkgCur.getString(2));

                    itemRows.add(info);
                    pkgItemCnt+=1;
                    pkgCur.moveToNext();
                }
                pkgCur.close();
            }

            // The header was already added, so updating it in place changes the shown count; with
            // three detail rows it reads "3".
            map.put("Num",""+pkgItemCnt);
        }

        if (itemMap.containsKey("Item")) {
            Map<String,String> map = new HashMap<>();
            map.put("Name", "自选项目");
            // The header count is the number of chosen items, so two "Item" rows give "2"; those
            // rows then follow in cursor order.
            map.put("Num", "" + itemMap.get("Item").size());
            map.put("Group", "1");

            itemRows.add(map);

            itemRows.addAll(itemMap.get("Item"));
        }

        // Only itemRows is kept; the temporary buckets are dropped once flattened.
        itemMap.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupAdapter uses listView and hands over itemRows, so both must already exist when it
        // runs.
        setupAdapter();
    }

    @Override
    protected void onInitListeners() {
        super.onInitListeners();

        listView = new ListView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        contentLayout.addView(listView, layoutParams);

        // Zero is a fully transparent colour, so the list has no scroll cache tint and no visible
        // divider.
        listView.setCacheColorHint(0);
        listView.setDivider(new ColorDrawable(0));
    }

    private class OrderContentAdapter extends MapListAdapter {

        public OrderContentAdapter(Context context, List<? extends Map<String, ?>> data,
                                   int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View newView(int position, int type, Map<String, ?> item, ViewGroup parent) {
            // Looks up the two child views once per created row and stores them in the tag, so
            // getView can reach them without searching again.
            View view = super.newView(position, type, item, parent);

            View groupBar = view.findViewById(R.id.phyexamine_ordercontent_item_group);
            View infoView = view.findViewById(R.id.phyexamine_ordercontent_item_info);
            View[] tagViews= new View[]{groupBar,infoView};

            // One shared listener serves every row; it tells rows apart only by the position tag
            // set in getView.
            infoView.setOnClickListener(infoClickListener);

            view.setTag(R.string.view_tag_idx, tagViews);

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            View[] tagViews = (View[]) view.getTag(R.string.view_tag_idx);
            Map<String, String> item = (Map<String, String>) getItem(position);

            // Rows are recycled between headers and items, so both parts are hidden first and
            // exactly one is shown again.
            tagViews[0].setVisibility(View.GONE);
            tagViews[1].setVisibility(View.GONE);

            // The listener reads this tag as an index into itemRows, which works because the
            // adapter was given that same list.
            tagViews[1].setTag(position);

            if("1".equals(item.get("Group"))){
                tagViews[0].setVisibility(View.VISIBLE);
            }else{
                tagViews[1].setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

    // 项目点击事件

    private View.OnClickListener infoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = (Integer) v.getTag();

            Map<String,String> item = itemRows.get(i);

            String itemCode = item.get("Code");
            String itemName = item.get("Name");
            // A cached description is shown directly; only a miss goes to the server.
            if (describeMap.containsKey(itemCode)) {
                showExamDescribe(itemName, describeMap.get(itemCode));
            } else {
                queryExamineItem("", itemCode);
            }
        }
    };

    private void setupAdapter(){
        OrderContentAdapter adapter = new OrderContentAdapter(this,itemRows, R.layout.phyexamine_ordercontent_item,
                new String[]{"Name","Num","Name"}, new int[]{R.id.phyexamine_ordercontent_item_tv_group, R.id.phyexamine_ordercontent_item_tv_num, R.id.phyexamine_ordercontent_item_tv_name});

        listView.setAdapter(adapter);
    }

    // 显示该项目的第一条描述信息
    private void showFirstItem(JSONArray array) {
        if (array != null && array.length() > 0) {
            JSONObject express = array.optJSONObject(0);

            // The cache key comes from the response's "Code", not from the code that was clicked,
            // so a response with a different code would not stop later requests for the clicked
            // item.
            String code = express.optString("Code");
            String describe = express.optString("Describe");

            describeMap.put(code, describe);
            showExamDescribe(express.optString("Name"), describe);
        }
    }

    // 弹出项目说明
    private void showExamDescribe(String title, String message) {
        MessageDialogs.showAlertWithTitle(this, title, message);

	}

    // 查询体检子项目
	protected void queryExamineItem(String category, String code) {
		// Builds the request body by hand in the form
		// {"qryExamineItemByCode":{"Category":…,"Code":…}}, with both values passed through
		// ConvertUtils.str2Json.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"qryExamineItemByCode\":");
		sb.append("{");
		sb.append("\"Category\":").append(ConvertUtils.str2Json(category))
				.append(",");
		sb.append("\"Code\":").append(ConvertUtils.str2Json(code));
		sb.append("}");
		sb.append("}");

        // Reference 1 is passed back by the result callback as the message code, so it must match
        // case 1 in the handler.
        transClient.fetchData(1, "TJSvr", sb.toString(),resultCallback,errorCallback, true);
		showProgress("项目详细加载中...");
	}

    private DataLoader.ErrorListener errorCallback = new DataLoader.ErrorListener() {
        @Override
        public void onError(int ref, Exception err) {
            // 4004 is the message code the handler treats as an error, with the exception as the
            // message object.
            handler.obtainMessage(4004, err).sendToTarget();
        }
    };

    // 交易结果回调
    private DataLoader.ResultListener resultCallback = new DataLoader.ResultListener() {

        @Override
        public void onResult(int ref, TransDataResult result) {
            handler.obtainMessage(ref, result).sendToTarget();
        }
    };

    // 交易消息句柄
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has begun finishing are dropped without
            // showing a dialog or hiding the progress.
            if (!isFinishing()) {
                switch (msg.what) {
                    case 1: {
                        TransDataResult result = (TransDataResult) msg.obj;
                        // A return code above zero counts as success; otherwise the server's
                        // message is shown as an alert.
                        if (result.getRet() > 0) {
                            JSONArray array = result.getRows("ExamineItem");

                            showFirstItem(array);
                        } else {
                            showAlert(result.getMsg());
                        }
                    }
                    break;
                    case 4004:
                        showError((Exception) msg.obj);
                        break;
                }

                // Runs for every message handled while the activity is not finishing, whatever its
                // code, so the progress shown by queryExamineItem is closed after both success and
                // failure.
                hideProgress();
            }
        }
    };
}
