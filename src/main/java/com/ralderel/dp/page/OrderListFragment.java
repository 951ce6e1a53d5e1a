/*
 * Shows the user's paid orders as an expandable list whose groups are orders, with each order's
 * receipt status filled in on demand. When the activity is created, the list view is found and
 * loadOrders runs. loadOrders hides the empty text, clears the data, shows a loading page and
 * sends request 4000 (qryPaidOrder for module "Dit" and the current user). The 4000 reply's
 * "PaidOrder" rows are appended as orders, and the first append builds the adapter. Tapping a
 * collapsed group records its position and sends request 4001 for that order's receipts. The 4001
 * reply expands the recorded group and stores the first receipt's "Body" as the text shown in its
 * child row.
 */
package com.ralderel.dp.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.diagqa.ResponseMapper;
import com.ralderel.dp.message.Message2;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单清单
 * 
 */
public class OrderListFragment extends BaseFragment {
	private DoctorPatientGlobal session;
	private Activity activity;

	private List<JSONObject> orders;
	/**
	 * Holds one single-entry map per order, in the same order as orders; each map is the single
	 * child of its group.
	 */
	private List<Map<Integer, JSONObject>> receipts;
	private ExpandableListView listView;

	private OrderListAdapter adapter;
	/**
	 * The group whose receipts were last requested; the 4001 reply expands this group and attaches
	 * its status text to it.
	 */
	private int expandedGroup = -1;

	/**
	 * 请求完成后更新状态
	 * 
	 * @param rows
	 */
	private void showReceiptBody(JSONArray rows) {
		// With no receipt rows, the group stays collapsed and no status is stored.
		if (rows != null && rows.length() > 0) {
			// 展开当前组
			listView.expandGroup(expandedGroup);
			JSONObject receipt = rows.optJSONObject(0);
			String body = receipt.optString("Body");
			adapter.putStatus(expandedGroup, body);
		}
	}

	static public OrderListFragment newInstance() {
		OrderListFragment fragment = new OrderListFragment();
		return fragment;
	}

	private void findViews() {
		listView = (ExpandableListView) activity
				.findViewById(ResourceIds.ViewIds.order_list_view);

		loadOrders();
	}

	/**
	 * 加载所有订单
	 */
	private void loadOrders() {
		TextView empty = (TextView) activity
				.findViewById(ResourceIds.ViewIds.common_empty);
		empty.setVisibility(View.GONE);

		// Clearing both lists makes the next 4000 reply count as the first append, so the adapter
		// is rebuilt.
		orders = null;
		receipts = null;
		showPage(ResourceIds.StringIds.dp__data_loading);

		requestOrders();
	}

	private void requestOrders() {
		StringBuilder sb = new StringBuilder("{");

		// Builds {"qryPaidOrder":{"Module":"Dit","UserCode":"<user name>"}} by string
		// concatenation.
		sb.append("\"qryPaidOrder\":{").append("\"Module\":\"")
				.append("Dit").append("\",\"UserCode\":\"")
				.append(session.getUserName()).append("\"}");
		sb.append("}");

		requestData(4000, "qryPaidOrder", sb.toString(), false);
	}

	private void bindAdapter() {
		// With no orders, the list is hidden and the empty text shows the "no orders" message
		// instead.
		if (orders != null && orders.size() > 0) {
			adapter = new OrderListAdapter(activity, orders, receipts);
			listView.setAdapter(adapter);
			listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {
					expandedGroup = groupPosition;

					// Returning true consumes the click, so a collapsed group does not expand
					// until showReceiptBody expands it. Returning false for an expanded group lets
					// the list collapse it as usual.
					boolean shouldExpand = false;

					if (!parent.isGroupExpanded(groupPosition)) {
						shouldExpand = true;
						JSONObject order = orders.get(groupPosition);
						// 加载清单
						StringBuilder sb = new StringBuilder("{");
						// Builds {"qryPaidReceiptByOrder":{"OrderNo":"<order
						// no>","UserCode":"<user name>"}} for the tapped order.
						sb.append("\"qryPaidReceiptByOrder\":{")
								.append("\"OrderNo\":\"")
								.append(order.optString("OrderNo"))
								.append("\",\"UserCode\":\"")
								.append(session.getUserName()).append("\"}");
						sb.append("}");

						requestData(4001,
								"qryPaidReceiptByOrder", sb.toString(), false);
					}

					return shouldExpand;
				}
			});

			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			TextView empty = (TextView) activity
					.findViewById(ResourceIds.ViewIds.common_empty);
			empty.setVisibility(View.VISIBLE);
			empty.setText(ResourceIds.StringIds.dp__order_detail_empty);
		}
		
		refresh();
	}

	@Override
	protected void onMessageReceived(Message2 msg) {
		// refresh() is called for every incoming message before the code is examined.
		refresh();
		if (msg.what == 4000) {
			JSONArray rows = msg.getSendData().getRows("PaidOrder");
			List<JSONObject> fetchOrders = ResponseMapper.toJsonObjectList(rows);
			appendOrders(fetchOrders);
		} else if (msg.what == 4001) {
			JSONArray rows = msg.getSendData().getRows("PaidReceipt");
			showReceiptBody(rows);
		}
	}

	@SuppressLint("UseSparseArrays")
	protected void appendOrders(List<JSONObject> additems) {
		// The adapter is bound only on the first append after loadOrders; later batches are only
		// added to the lists.
		boolean isFirst = false;
		if (orders == null) {
			isFirst = true;
			orders = new ArrayList<JSONObject>();
		}

		if (receipts == null) {
			receipts = new ArrayList<Map<Integer, JSONObject>>();
		}

		// A null or empty batch gives size 0, so nothing is added, but a first call still binds
		// and shows the empty text.
		int size = (additems != null && additems.size() > 0) ? additems.size() : 0;
		for (int i = 0; i < size; i++) {
			JSONObject o = additems.get(i);

			orders.add(o);

			// 每个订单一个清单
			Map<Integer, JSONObject> map = new HashMap<Integer, JSONObject>();
			// Each order is keyed by its index within this batch (0, 1, 2, …).
			map.put(i, o);
			receipts.add(map);
		}

		if (isFirst) {
			bindAdapter();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.activity = getActivity();
		this.session = DoctorPatientGlobal.getInstance();
		findViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.LayoutIds.order_list_page, container, false);
	}

	/**
	 * Adapter over the fragment's orders and receipts fields; the constructor keeps only the
	 * context and does not store the lists passed to it. Group views show date, name and status,
	 * and child views show order number, amount and receipt status.
	 */
	public class OrderListAdapter extends BaseExpandableListAdapter {
		LayoutInflater inflater;
		Context context;

		@SuppressLint("UseSparseArrays")
		HashMap<Integer, String> statusTexts = new HashMap<Integer, String>();

		public OrderListAdapter(Context c, List<JSONObject> orders,
				List<Map<Integer, JSONObject>> details) {
			inflater = LayoutInflater.from(c);
			context = c;
		}

		public void putStatus(Integer orderId, String status) {
			statusTexts.put(orderId, status);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return OrderListFragment.this.receipts.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * One holder field shared by getGroupView and getChildView; each call reassigns it before
		 * use.
		 */
		OrderHolder holder;

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			if (null == convertView) {
				holder = new OrderHolder();
				convertView = inflater.inflate(
						ResourceIds.LayoutIds.order_child_item, null);
				holder.orderNoView = (TextView) convertView
						.findViewById(ResourceIds.ViewIds.order_list_number);
				holder.subjectView = (TextView) convertView
						.findViewById(ResourceIds.ViewIds.order_list_subject);
				holder.amountView = (TextView) convertView
						.findViewById(ResourceIds.ViewIds.order_list_money);
				holder.validView = (TextView) convertView
						.findViewById(ResourceIds.ViewIds.order_detail_valid);

				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}

			Map<Integer, JSONObject> map = OrderListFragment.this.receipts
					.get(groupPosition);
			// Looks up the order in the group's map using the group position as the key.
			JSONObject order = map.get(groupPosition);

			holder.orderNoView.setText(order.optString("OrderNo"));

			// 设置金额
			DecimalFormat df1 = new DecimalFormat("0.00");
			// "Amount" must be a numeric string, because an empty or missing value makes
			// parseDouble throw. The "0.00" pattern turns "12.5" into "￥12.50".
			Double amount = Double.parseDouble(order.optString("Amount"));
			holder.amountView.setText("￥" + df1.format(amount));

			// 设置状态

			if (statusTexts.containsKey(groupPosition)) {
				holder.validView.setText(statusTexts.get(groupPosition));
			}

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Each map holds one entry, so every group has exactly one child.
			return OrderListFragment.this.receipts.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return OrderListFragment.this.orders.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return OrderListFragment.this.orders.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		@SuppressLint("SimpleDateFormat")
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (null == convertView) {
				holder = new OrderHolder();
				convertView = inflater.inflate(
						ResourceIds.LayoutIds.order_group_item, null);
				holder.dateView = (TextView) convertView
						.findViewById(ResourceIds.ViewIds.order_list_date);
				holder.nameView = (TextView) convertView
						.findViewById(ResourceIds.ViewIds.order_list_name);
				holder.statusView = (TextView) convertView
						.findViewById(ResourceIds.ViewIds.order_list_status);
				holder.arrowView = (ImageView) convertView
						.findViewById(ResourceIds.ViewIds.expand_list_orientation);
				convertView.setTag(holder);
			} else {
				holder = (OrderHolder) convertView.getTag();
			}

			JSONObject order = OrderListFragment.this.orders.get(groupPosition);

			// 设置时间
			Date date1 = ConvertUtils.Json2Date(order.optString("BizTime"));

			// Shows BizTime in a form such as "2015-03-01 14:05:09", using the device's default
			// time zone.
			SimpleDateFormat dateformat1 = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			String time1 = dateformat1.format(date1);
			holder.dateView.setText(time1);
			// 设置名称
			holder.nameView.setText(order.optString("Body"));

			holder.statusView.setText(order.optString("StatusName"));
			// 设置展开箭头
			if (isExpanded) {
				holder.arrowView
						.setImageResource(ResourceIds.DrawableIds.pic_expandable_listview_top_icon);
			} else {
				holder.arrowView
						.setImageResource(ResourceIds.DrawableIds.pic_expandable_listview_bottom_icon);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, as getGroupId and getChildId return.
			return true;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}

		class OrderHolder {
			TextView dateView;
			TextView nameView;
			TextView statusView;

			TextView orderNoView;
			TextView subjectView;
			TextView amountView;

			TextView validView;

			ImageView arrowView;
		}
	}
}
