/*
 * Base fragment that lists the user's services with their expiry date and time left, plus a buy
 * button. When the activity is created, findViews binds the button to onBuyClick, finds the list
 * and calls loadServices. loadServices clears the data, shows a loading page and runs
 * fetchServices on a background thread through an AsyncTask. On the UI thread, the result is
 * appended, and the first append creates the adapter or shows the empty message.
 */
package com.ralderel.dp.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ServiceListFragment extends BaseFragment {
	protected BaseAdapter listAdapter;
	protected JSONArray services;
	protected ListView listView;	
	protected Button buyButton;

	/**
	 * Binds one service row: "PermissionName" as text, "InvalidDate" formatted as "yyyy-MM-dd
	 * HH:mm", and the remaining time in days and hours. It expects the row's tag to be an array of
	 * views in field order.
	 */
	class ServiceAdapter extends JsonListAdapter {
		
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		public ServiceAdapter(Context context, int res, JSONArray contents,
				String[] fieldName, int[] viewIds) {
			super(context, res, contents, fieldName, viewIds);
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public void bindView(View view, Context context, JSONObject o, int pos) {
			View[] viewCache = (View[]) view.getTag();
			TextView name = (TextView) viewCache[0];
			TextView invalidView = (TextView) viewCache[1];
			TextView leftDayView = (TextView) viewCache[2];

			name.setText(o.optString(fieldNames[0]));
			
			Date invalidDate = ConvertUtils.Json2Date(o
					.optString(fieldNames[1]));
			invalidView.setText(dateFormat.format(invalidDate));

			// Remaining milliseconds until expiry; integer division truncates. Example: 2 days 5
			// hours 30 minutes gives day 2 and hour 5, shown as "2 天5 时". An expired service has
			// negative parts and gets an empty string, as does one with under an hour left.
			long cdate = invalidDate.getTime() - (new Date()).getTime();
			long day = cdate / 1000 / 60 / 60 / 24;
			long hour = cdate / 1000 / 60 / 60 % 24;
			String hourstr = "";
			if (day > 0) {
				hourstr += day + " 天";
			}
			if (hour > 0) {
				hourstr += "" + hour + " 时";
			}
			leftDayView.setText(hourstr);
		}
	}
	
	protected void appendServices(JSONArray additems) {
		boolean isFirst = false;
		// loadServices resets services to null, so the first result after a load builds the list
		// view; later appends only add to the array.
		if (services == null) {
			services = new JSONArray();
			isFirst = true;
		}
		
		// A null result counts as empty, so the first call then shows the empty message.
		int size = additems != null ? additems.length() : 0;
		for (int i = 0; i < size; i++) {
			JSONObject item = additems.optJSONObject(i);
			services.put(item);
		}
		
		if(isFirst) {
			showServices();
		}
	}
	
	protected void findViews() {
		buyButton = (Button) getActivity().findViewById(
				ResourceIds.ViewIds.service_buy_btn);
		buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceListFragment.this.onBuyClick();
			}
		});

		listView = (ListView) getActivity().findViewById(
				ResourceIds.ViewIds.service_list_view);

		loadServices();
	}

	protected void loadServices() {
		services = null;
		showPage(ResourceIds.StringIds.dp__data_loading);
		LoadServicesTask task = new LoadServicesTask();
		task.execute();
	}

	public class LoadServicesTask extends AsyncTask<Void, Void, JSONArray> {
		
		@Override
		protected JSONArray doInBackground(Void... params) {
			return ServiceListFragment.this.fetchServices();
		}
		
		@Override
		protected void onPostExecute(JSONArray rows) {
		    // If the fragment has no activity by the time the task finishes, the result is
		    // dropped, since the UI steps below need it.
		    if (ServiceListFragment.this.getActivity() == null) {
		        return;
		    }
		    onServicesLoaded(rows);
		}
		
		protected void onServicesLoaded(JSONArray rows) {
			ServiceListFragment.this.appendServices(rows);
			super.onPostExecute(rows);
		}
	}
	
	/**
	 * 在后台线程中加载服务列表
	 */
	abstract public JSONArray fetchServices();
	
	abstract public void onBuyClick();

	protected void showServices() {
		// With no services, the empty text shows the "no services" message, and the list's
		// visibility is left unchanged.
		if (services != null && services.length() > 0) {
			listAdapter = new ServiceAdapter(
					getActivity(),
					ResourceIds.LayoutIds.service_list_item,
					services,
					new String[] { "PermissionName", "InvalidDate",
							"PermissionCode" },
					new int[] { ResourceIds.ViewIds.service_item_name,
							ResourceIds.ViewIds.service_item_invalid,
							ResourceIds.ViewIds.service_item_left});
			listView.setAdapter(listAdapter);
			listView.setVisibility(View.VISIBLE);
		} else {
			TextView empty = (TextView) getActivity().findViewById(
					ResourceIds.ViewIds.common_empty);
			empty.setVisibility(View.VISIBLE);
			empty.setText(ResourceIds.StringIds.dp__service_list_empty);
		}
		
		refresh();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.LayoutIds.service_list_page,
				container, false);
	}
}
