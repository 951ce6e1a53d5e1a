/*
 * Lists the current user's physical-exam orders as one row per group number. onInitData reads the
 * user's order rows, merges consecutive rows with the same group number into one map (joining
 * their names with commas), and marks overdue unpaid orders as expired. onCreate binds these maps
 * through PayStatusAdapter, which labels and colours the status column. Tapping a row opens
 * OrderDetailActivity, and a RESULT_OK reply overwrites that row's PayStatus in place. payEnabled,
 * read from tenant settings, controls both the tip banner and how status "1" is labelled.
 */
package com.ralderel.pit.tj;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.adapter.MapListAdapter;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.media.DataCache;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends BaseActivity {
	private boolean payEnabled;
	private PullToFreshLayoutList pullList;
	private ListView listView;
	private PayStatusAdapter orderAdapter;
	private List<Map<String, String>> orders;

	/**
	 * Only status "1" can change here: if the day-of-year difference between today and bookTime is
	 * negative, it becomes "6", which getView shows as expired. Every other status is returned
	 * unchanged.
	 */
	private String resolvePayStatus(Date bookTime, String payStatus) {
		// 如果是代缴预约，并且当前日期大于体检日期，则处于已过期状态
		if ("1".equals(payStatus)) {
			if (ConvertUtils.getDateDiff(Calendar.DAY_OF_YEAR, ConvertUtils.getNowDay(), bookTime) < 0) {
				payStatus = "6";
			}
		}
		return payStatus;
	}

	/**
	 * Stays -1 until a row is tapped. onActivityResult indexes orders with it, so it must match
	 * the row whose detail screen returned.
	 */
	private int selectedPosition = -1;
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedPosition = position;
			Map<String, String> order = orderAdapter.getOrderAt(position);
			String groupNo = order.get("GroupNo");
			String describe = order.get("Describe");

			Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
			intent.putExtra("GroupNo", groupNo);
			intent.putExtra("Title", describe);
			// Request code 100 is the only code onActivityResult reacts to.
			startActivityForResult(intent, 100);
		}
	};

	private void initAdapter() {
		// The from and to arrays pair by index. The sixth pair binds PayStatus to the status
		// TextView, which getView reads back as holders[5], so the order of both arrays must be
		// kept.
		orderAdapter = new PayStatusAdapter(this, orders, R.layout.phyexamine_orderlist_item, new String[] {
				"BookTime", "Name", "Describe", "TS_Create", "Fee", "PayStatus" }, new int[] { R.id.phyexamine_orderlist_item_tv_booktime,
				R.id.phyexamine_orderlist_item_tv_name, R.id.phyexamine_orderlist_item_tv_desc, R.id.phyexamine_orderlist_item_tv_createtime,
				R.id.phyexamine_orderlist_item_tv_price, R.id.phyexamine_orderlist_item_tv_paystatus });
		// Relies on onInitData and onInitListeners having already set orders and listView, since
		// both are used here.
		listView.setAdapter(orderAdapter);
	}

	private class PayStatusAdapter extends MapListAdapter {
		private ColorStateList unpaidColor;
		private ColorStateList paidColor;
		private ColorStateList payableColor;
		private ColorStateList cancelledColor;

		public PayStatusAdapter(Context context, List<? extends Map<String, String>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);

			unpaidColor = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderlist_unpay);
			paidColor = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderlist_pay);
			// Uses the same colour selector as unpaidColor.
			payableColor = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderlist_unpay);
			cancelledColor = getResources().getColorStateList(R.color.txt_selector_phyexamine_orderlist_cancel_expire);
		}

		@SuppressWarnings("unchecked")
		public Map<String, String> getOrderAt(int position) {
			// The cast holds because every row is a String-to-String map built in onInitData.
			return (Map<String, String>) super.getItem(position);
		}

		@Override
		public Object getItem(int position) {
			return getOrderAt(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			Map<String, String> order = getOrderAt(position);
			String payStatus = order.get("PayStatus");
			// The row tag is read as an array of views, and index 5 is the status view.
			View[] holders = (View[]) view.getTag();
			TextView payStatusView = (TextView) holders[5];
			// Clearing text and background first matters because convertView may be recycled from
			// a row with another status. Any status not matched below, such as "5" or null, is
			// left blank.
			payStatusView.setText("");
			payStatusView.setBackgroundResource(0);
			if ("1".equals(payStatus)) {// 未支付
				// With payment disabled, an unpaid order reads as booked and uses the paid colour.
				payStatusView.setText(payEnabled ? "未支付" : "已预约");
				payStatusView.setTextColor(payEnabled ? payableColor : paidColor);
				payStatusView.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night);
			} else if ("2".equals(payStatus)) {
				payStatusView.setText("已支付");
				payStatusView.setTextColor(paidColor);
				payStatusView.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_night);
			} else if ("3".equals(payStatus)) {
				payStatusView.setText("退款中");
				payStatusView.setTextColor(cancelledColor);
				payStatusView.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj);
			} else if ("4".equals(payStatus)) {
				payStatusView.setText("已取消");
				payStatusView.setTextColor(cancelledColor);
				payStatusView.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj);
			} else if ("6".equals(payStatus)) {
				payStatusView.setText("已过期");
				payStatusView.setTextColor(cancelledColor);
				payStatusView.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj);
			}
			return view;
		}
	}

	/**
	 * 显示订单列表提示信息
	 */
	private void showOrderTip(ViewGroup container) {
		if (payEnabled) {
			// The tip is shown only when payment is enabled and the tenant value is non-empty;
			// otherwise the container is not touched.
			String tip = settings.getTenantValue("PIT/AppHint", "TJOrderValid", "");
			if (!TextUtils.isEmpty(tip)) {
				container.setVisibility(View.VISIBLE);
				container.removeAllViews();
				// Inflating with container as root attaches the layout and returns the container,
				// so the findViewById below searches inside it.
				View v = inflater.inflate(R.layout.user_pnl_tip, container);
				if (!TextUtils.isEmpty(tip)) {
					TextView tipView = (TextView) v.findViewById(R.id.tip_txt);
					tipView.setText(tip);
				}
			}
		}
	}

	@Override
	protected void onInitViews() {
		super.onInitViews();
		titleText.setText("体检订单列表");
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		// Any value other than exactly "true", including the default "false", disables payment.
		payEnabled = "true".equals(settings.getTenantValue("MenuPIT/Phone", "PayTJ", "false"));

		orders = DataCache.newList();
		// Columns used: 0 book time in millis, 1 description, 2 pay status, 3 fee, 4 name, 5 group
		// number, 6 creation time in millis.
		Cursor c = settings.queryOrdersByUserCode(appGlobal.getToken());
		if (c != null) {
			// Grouping only compares each row with the one before it, so rows of one group must be
			// adjacent. For example, rows (G1,A), (G1,B), (G2,C) give two orders with names "A,B"
			// and "C".
			String oldGroupNo = "";
			Map<String, String> order = null;
			String currName = null;
			String oldName = null;
			// On an empty cursor, isAfterLast is already true, so the loop does not run.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String gno = c.getString(5);
				currName = c.getString(4);
				if (!oldGroupNo.equals(gno)) {
					order = new HashMap<String, String>();
					Date bookTime = new Date(c.getLong(0));
					order.put("BookTime", ConvertUtils.getDate2Str(bookTime, "yyyy-MM-dd"));
					order.put("Describe", c.getString(1));
					order.put("Fee", c.getString(3));
					order.put("Name", currName);
					order.put("GroupNo", gno);
					// Expiry is decided once, at load time, against the current day.
					order.put("PayStatus", resolvePayStatus(bookTime, c.getString(2)));
					order.put("TS_Create", ConvertUtils.getDate2Str(new Date(c.getLong(6)), "yyyy-MM-dd HH:mm:ss"));
					orders.add(order);
				} else {
					oldName = order.get("Name");
					order.put("Name", oldName + "," + currName);
				}
				oldGroupNo = gno;
				c.moveToNext();
			}
			c.close();
		}
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();
		// 显示提示信息栏
		showOrderTip(topLayout);

		inflater.inflate(R.layout.phyexamine_orderlist, contentLayout);
		pullList = (PullToFreshLayoutList) findViewById(R.id.phyexamine_orderlist_pulllist);
		listView = pullList.getRefreshListView();
		// 不显示默认分隔线
		listView.setDivider(new ColorDrawable(0));
		listView.setOnItemClickListener(itemClickListener);

		// Both pull gestures are off, so the list is never refreshed by pulling.
		pullList.setSupportPullDown(false);
		pullList.setSupportPullUp(false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// The map is edited in place, and the adapter holds the same orders list, so
				// notifying the adapter is enough to redraw the row.
				orders.get(selectedPosition).put("PayStatus", data.getStringExtra("PayStatus"));
				orderAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAdapter();
	}
}
