/*
 * Base fragment for a pull-to-refresh product list filled from one server request. When the
 * activity is created, the views are found and the request-code map is fetched. A subclass calls
 * requestData with a row key: it shows a loading page, stores the key under dataRequestCode and
 * sends the request. A reply with that code is mapped by ResponseMapper.addProductPrices into
 * items and shown. Error code 2 puts the error message into the empty view and clears the list.
 * Row taps are passed to the subclass's onItemSelected.
 */
package com.ralderel.dp.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.diagqa.ResponseMapper;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.message.MessageDispatcher;
import com.ralderel.media.DataCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 带有拉动列表的碎片
 * 
 */
public abstract class PullListFragment extends BaseFragment {
	protected TextView emptyView;
	protected PullToFreshLayoutList refreshLayout;
	protected ListView listView;
	protected SimpleAdapter listAdapter;
	protected MessageDispatcher pendingRequest = null;

	/**
	 * Map from message code to the JSON row key of its reply, fetched in initData; requestData
	 * needs it set.
	 */
	protected Map<Integer, String> requestCodes = null;
	protected List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	/**
	 * Message code used both for sending the request and as the requestCodes key of its row name.
	 */
	protected int dataRequestCode = 1;

	@Override
	protected void onMessageReceived(Message2 msg) {
		super.onMessageReceived(msg);
		// refresh() runs for every message before the reply is examined.
		refresh();
		
		if (msg.what == dataRequestCode) {
			TransDataResult sendData = msg.getSendData();
			JSONArray rows = sendData.getRows(requestCodes.get(dataRequestCode));
			setItems(rows);
		} else if (msg.what == 2) {
			AppException ae = msg.getErrorInfo();
			emptyView.setText(ae.getMessage());
			// Clears items so the list hides and the empty view shows the error text.
			setItems((JSONArray) null);
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param method
	 * @param params
	 * @param showDialog
	 * @param requestCode
	 */
	protected void requestData(String method, String params,
			boolean showDialog, String requestCode) {
		showPage(ResourceIds.StringIds.dp__load_data_product);
		
		requestCodes.put(dataRequestCode, requestCode);
		requestData(dataRequestCode, method, params, showDialog);
	}

	/**
	 * 列表项目点击事件
	 * 
	 * @param datas
	 * @param postion
	 */
	abstract public void onItemSelected(List<Map<String, String>> datas,
			int postion);

	public void setItems(JSONArray rows) {
		// Items are replaced rather than appended, so each reply shows only its own rows.
		this.items.clear();
		ResponseMapper.addProductPrices(rows, this.items);
		refreshList();		
	}

	protected void findViews() {
		refreshLayout = (PullToFreshLayoutList) getView().findViewById(
				ResourceIds.ViewIds.pull_fresh_layout_list);
		listView = refreshLayout.getRefreshListView();
		emptyView = (TextView) getView().findViewById(
				ResourceIds.ViewIds.tv_empty);		
	}

	protected void initData() {
		requestCodes = DataCache.getCache();
	}
	
	protected void refreshList() {
		// The adapter is created once and wraps the same items list; later calls only notify it of
		// changes.
		if(listAdapter == null) {
			listAdapter = new SimpleAdapter(getActivity(), this.items,
					ResourceIds.LayoutIds.product_list_item, new String[] { "Name",
							"Description", "PriceLabel" }, new int[] {
							ResourceIds.ViewIds.package_list_name, ResourceIds.ViewIds.package_list_invalid,
							ResourceIds.ViewIds.package_list_money});
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					// Passes the live items list and the tapped position to the subclass.
					onItemSelected(PullListFragment.this.items, position);
				}
			});
		}
		
		boolean empty = this.items.isEmpty();
		listAdapter.notifyDataSetChanged();
		// Exactly one of the list and the empty view is visible: the list when items exist,
		// otherwise the empty view.
		refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.LayoutIds.x_pulllist, container, false);
	}
	
	
}
