/*
 * Drives an abstract screen for buying one product. It loads the product's details, lets the user
 * pick one payment style, starts payment, and records the purchase once payment succeeds.
 * onActivityCreated runs three steps in order. findViews binds the views, initData reads the
 * "Code", "Name" and "Price" arguments and builds the payment list, and showProductInfo displays
 * the name and price. A subclass requests details through requestData with a row key, and the 3000
 * reply fills the detail list. Pressing buy calls pay when canPay allows it, and a message 18 with
 * arg1 2001 carries the order number to createOrder. An activity result for request 10 reporting
 * "success" sends the 3001 request, whose reply syncs user permissions and closes the activity.
 */
package com.ralderel.dp.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.ralderel.core.entity.TransDataResult;
import com.ralderel.doctorpatient.BaseFragment;
import com.ralderel.doctorpatient.DoctorPatientGlobal;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.dp.diagqa.DiagQADataSync;
import com.ralderel.dp.diagqa.ResponseMapper;
import com.ralderel.dp.dialog.DialogHelper;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.error.PaymentOrder;
import com.ralderel.dp.message.Message2;
import com.ralderel.dp.view.IconView;
import com.ralderel.dp.view.SlideListView;
import com.ralderel.media.DataCache;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 购买服务的基类
 * 
 */
public abstract class BuyServiceFragment extends BaseFragment {
	protected TextView priceView;
	protected TextView nameView;
	protected Button buyButton;

	// 详情列表
	protected List<Map<String, String>> infoItems;
	protected SlideListView infoList;

	// 购买选项列表
	protected SlideListView buyList;
	protected List<Map<String, Object>> payStyles = null;
	protected PayStyleAdapter payStyleAdapter = null;
	/**
	 * Position of the checked payment style in payStyles, or -1 while nothing has been chosen.
	 */
	protected int selectedIndex = -1;

	// 支付方式
	protected String payStyle = "";

	// 产品信息
	protected String productCode;
	protected String productName;
	protected String productPrice;

	protected DoctorPatientGlobal session;
	protected DiagQADataSync orderManager;

	/**
	 * Map from message code to the JSON row key of its reply, taken from DataCache.getCache();
	 * entry 3000 holds the key for the detail reply.
	 */
	protected Map<Integer, String> requestCodes;

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// Wraps the JSON fragment from orderManager in braces and sends it to "BusinessSvr" as
		// request 3001 with no dialog; the 3001 branch of onMessageReceived handles the reply.
		StringBuilder sb = new StringBuilder("{");
		sb.append(orderManager.buildQryUserPermissionJson()).append("}");
		requestData(3001, "BusinessSvr",
				sb.toString(), false);
	}

	abstract protected void pay(PaymentOrder ppr);

	@Override
	protected void onMessageReceived(Message2 msg) {
		if (msg.what == 3000) {
			TransDataResult sendData = msg.getSendData();
			// Reads the rows under the key that requestData stored for code 3000.
			JSONArray rows = sendData.getRows(requestCodes
					.get(3000));

			showInfoList(rows);
			// The buy button stays hidden while there is no payment style to choose.
			if (payStyles != null && !payStyles.isEmpty()) {
				buyButton.setVisibility(View.VISIBLE);
			}
		} else if (msg.what == 3001) {
			TransDataResult result = msg.getSendData();
			// The permissions are synced before the activity closes, so the purchase is recorded
			// first.
			orderManager.syncUserPermissions(result);
			getActivity().finish();
		} else if (msg.what == 18) {
			// Only arg1 2001 is handled; it carries the order number, and a null number shows an
			// error dialog instead of creating an order.
			if (msg.arg1 == 2001) {
				String orderNo = msg.getStringInfo();

				if (orderNo != null) {
					createOrder(orderNo, payStyle);
				} else {
					showDialog("错误", "创建订单出错");
				}
			}
		} else if (msg.what == 2) {
			AppException ae = msg.getErrorInfo();
			showResult(ae);
		}
	}

	/**
	 * 查询产品详情，增加产品编码到缓存
	 * 
	 * @param method
	 * @param paraJson
	 * @param showDialog
	 * @param requestCode
	 */
	protected void requestData(String method, String paraJson,
			boolean showDialog, String requestCode) {
		// The row key is stored first so the 3000 reply can find its rows.
		requestCodes.put(3000, requestCode);
		requestData(3000, method, paraJson,
				showDialog);
	}

	/**
	 * 将调用返回的JSON数据映射到列表，并显示列表
	 */
	protected void showInfoList(JSONArray rows) {
		infoItems = ResponseMapper.buildProductItems(getActivity(), rows);

		// With no items, no adapter is set and the detail list stays as it was.
		if (!infoItems.isEmpty()) {
			SimpleAdapter adapter = new SimpleAdapter(getActivity(), infoItems,
					ResourceIds.LayoutIds.product_detail_infoitem, new String[] {
							"ItemName", "ServiceDayStr" },
					new int[] { ResourceIds.ViewIds.detail_info_name,
							ResourceIds.ViewIds.detail_info_servicedays });
			// Removes the divider lines between detail rows.
			infoList.setDivider(null);
			infoList.setAdapter(adapter);
		}
	}

	protected AdapterView.OnItemClickListener payStyleClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			onPayStyleSelected(position);
		}
	};

	protected void onPayStyleSelected(int position) {
		Map<String, Object> item = payStyles.get(position);

		// Tapping the row that is already selected does nothing.
		if (this.selectedIndex == position) {
			return;
		}

		// Example: with row 1 selected, tapping row 3 clears row 1's "isChoice", sets row 3's,
		// sets selectedIndex to 3 and copies row 3's "payStyle" value.
		if (this.selectedIndex != -1) {
			payStyles.get(this.selectedIndex).put("isChoice", false);
		}

		item.put("isChoice", true);
		this.selectedIndex = position;

		payStyle = item.get("payStyle").toString();

		// Redraws the rows so the checked and unchecked icons follow the new "isChoice" flags.
		payStyleAdapter.notifyDataSetChanged();
	}

	abstract protected void createOrder(String orderno, String paystyle);

	protected View.OnClickListener buyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The subclass decides in canPay whether payment may start; if it returns false, the
			// click does nothing.
			if (canPay()) {
				pay(getPayRequest());
			}
		}
	};

	/**
	 * Finds its views through the activity's view hierarchy. The buy button starts hidden and only
	 * appears after a 3000 reply when payment styles exist.
	 */
	protected void findViews() {
		priceView = (TextView) getActivity().findViewById(
				ResourceIds.ViewIds.buy_service_money);
		nameView = (TextView) getActivity().findViewById(
				ResourceIds.ViewIds.buy_service_name);
		buyButton = (Button) getActivity().findViewById(
				ResourceIds.ViewIds.buy_service_btn);
		infoList = (SlideListView) getActivity().findViewById(
				ResourceIds.ViewIds.buy_service_infolist);
		buyList = (SlideListView) getActivity().findViewById(
				ResourceIds.ViewIds.buy_service_buylist);

		buyButton.setOnClickListener(buyClickListener);

		buyButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Assumes a non-null arguments bundle. Must run after findViews, because initPayStyles
	 * attaches its adapter to buyList.
	 */
	protected void initData() {
		session = DoctorPatientGlobal.getInstance();
		this.orderManager = this.session.getUserService();
		requestCodes = DataCache.getCache();

		Bundle bundle = getArguments();
		productCode = bundle.getString("Code");
		productName = bundle.getString("Name");
		productPrice = bundle.getString("Price");

		initPayStyles();
	}

	protected void showProductInfo() {
		// Prefixes the price string with the yuan sign, so a price of "30" shows as "￥30".
		this.priceView.setText("￥" + this.productPrice);
		this.nameView.setText(this.productName);
	}

	protected void initPayStyles() {
		payStyles = loadPayStyles();

		// When loadPayStyles returns null or an empty list, no adapter or click listener is
		// attached.
		if (payStyles != null && !payStyles.isEmpty()) {
			payStyleAdapter = new PayStyleAdapter(
					ResourceIds.LayoutIds.product_detail_buyitem, payStyles,
					new String[] { "name", "img" },
					new int[] { ResourceIds.ViewIds.detail_paystyle_name,
							ResourceIds.ViewIds.detail_paystyle_image });
			this.buyList.setAdapter(payStyleAdapter);
			this.buyList.setOnItemClickListener(payStyleClickListener);
		}
	}

	abstract protected List<Map<String, Object>> loadPayStyles();

	/**
	 * 判断条件
	 */
	abstract protected boolean canPay();

	abstract protected PaymentOrder getPayRequest();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		initData();
		showProductInfo();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds.LayoutIds.product_detail,
				container, false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**
		 * 处理结果 resultCode 结果： RESULT_OK = -1; RESULT_CANCELED = 0;
		 */

		String pay_result = "";
		// Reacts only to request code 10 returning RESULT_OK with a "pay_result" extra of
		// "success"; other results are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 10) {
			pay_result = data.getStringExtra("pay_result");
			if (pay_result.equals("success")) {
				// 支付成功，提交订单
				DialogHelper.showToast(getActivity(),
						getString(ResourceIds.StringIds.dp__buy_service_success));
				submitOrder();
			}
		}
	}

	/**
	 * Binds the payment-style maps to rows. Each row shows the "name" text and the "img" drawable,
	 * plus a radio icon drawn from the map's "isChoice" flag.
	 */
	private class PayStyleAdapter extends BaseAdapter {
		private LayoutInflater inflater = LayoutInflater.from(getActivity());
		private int resLayout;
		private List<Map<String, Object>> list;
		private String[] keys;
		private int[] viewIds;

		public PayStyleAdapter(int resLayout, List<Map<String, Object>> objs,
				String[] keys, int[] viewIds) {
			this.resLayout = resLayout;
			this.list = objs;
			this.keys = keys;
			this.viewIds = viewIds;
		}

		/**
		 * Caches each row's child views in an array stored as the row's tag. It has one slot per
		 * view id plus a last slot for the radio icon, so two view ids give [name, image, radio].
		 */
		protected View createView(ViewGroup parent) {
			View newView = inflater.inflate(resLayout, parent, false);
			int count = this.viewIds.length;
			View[] cache = new View[count + 1];
			for (int i = 0; i < count; i++) {
				cache[i] = newView.findViewById(viewIds[i]);
			}

			cache[count] = newView
					.findViewById(ResourceIds.ViewIds.detail_paystyle_radio);

			newView.setTag(cache);
			return newView;
		}

		public Map<String, Object> getPayStyle(int position) {
			return this.list.get(position);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return getPayStyle(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = createView(parent);
			}
			// The cache indices follow the order of the view ids passed in (name at 0, image at
			// 1), with the radio icon at 2.
			View[] viewCache = (View[]) view.getTag();
			TextView style = (TextView) viewCache[0];
			ImageView styleImg = (ImageView) viewCache[1];
			IconView isChoice = (IconView) viewCache[2];

			Map<String, Object> payStyle = getPayStyle(position);
			style.setText(payStyle.get(keys[0]).toString());
			// The "img" value must be an Integer drawable resource id.
			styleImg.setBackgroundResource((Integer) payStyle.get(keys[1]));
			isChoice.setTag(position);
			// Every map from loadPayStyles needs a Boolean "isChoice" entry; unboxing a missing
			// one throws a NullPointerException.
			boolean b = (Boolean) payStyle.get("isChoice");
			isChoice.setImageRes(b ? ResourceIds.DrawableIds.icon_checked
					: ResourceIds.DrawableIds.icon_unchecked);
			return view;
		}
	}
}
