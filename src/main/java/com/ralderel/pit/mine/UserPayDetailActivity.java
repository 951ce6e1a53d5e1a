/*
 * Shows the invoices behind one payment order as an expandable list, each with its line items, and
 * lets the user pay an unpaid order or ask for a refund on a paid one. onInitData reads the order
 * and PayStatus from the intent extras. It then fetches data on a worker thread: the details of
 * passed-in invoices when unpaid, or the invoices by order number when paid. The results go to the
 * handler as what 20, which binds the list. Paying runs submitPay, then checkPayHint, then
 * payManager.submitReceiptOrder. The pay client answers through the handler with the order number
 * (18/2001), which runs startPay, and then with the outcome (18/2004), which runs handlePayResult.
 * The handler, the click listeners and onActivityResult all share payStatus and paying.
 */
package com.ralderel.pit.mine;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralderel.common.adapter.ExpandableRowAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.helper.WorkThread;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.core.util.StringUtils;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.error.Invoice;
import com.ralderel.dp.error.InvoiceItem;
import com.ralderel.dp.error.PaymentOrder;
import com.ralderel.media2.PayBookingClient;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPayDetailActivity extends BaseActivity {
	/**
	 * Adapter over the Invoice list: each invoice is a group and its items are children, with the
	 * fields looked up by key in getValue.
	 */
	private class ReceiptAdapter extends ExpandableRowAdapter {
		public ReceiptAdapter(Context context, List<Invoice> data, int groupResource, String[] groupFrom, int[] groupTo, int childResource, String[] childFrom, int[] childTo) {
			super(context, data, groupResource, groupFrom, groupTo, null, childResource, childFrom, childTo);
		}

		public InvoiceItem getChildData(int groupPosition, int childPosition) {
			Invoice group = getGroupData(groupPosition);
			// Returns null when the invoice has no item list, but getChildrenCount reports 0 in
			// that case, so no child position is asked for.
			return group.getItems() == null ? null : (InvoiceItem) group.getItems().get(childPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getChildData(groupPosition, childPosition);
		}

		@Override
		protected void prepareChildren(final int groupPosition) {
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			prepareChildren(groupPosition);
			Invoice group = getGroupData(groupPosition);
			return group.getItems() == null ? 0 : group.getItems().size();
		}

		public Invoice getGroupData(int groupPosition) {
			return (Invoice) groups.get(groupPosition);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getGroupData(groupPosition);
		}

		@Override
		protected Object getValue(Object data, String key, boolean isChild) {
			if (isChild) {
				InvoiceItem receiptDetail = (InvoiceItem) data;
				if ("Name".equals(key)) {
					return receiptDetail.getName();
				} else if ("Qty".equals(key)) {
					return receiptDetail.getQty();
				} else if ("Unit".equals(key)) {
					return receiptDetail.getUnit();
				} else if ("Total".equals(key)) {
					return formatAmount(receiptDetail.getTotal());
				} else if ("PayAmount".equals(key)) {
					return formatAmount(receiptDetail.getPayAmount());
				}
			} else {
				Invoice group = (Invoice) data;
				if ("BizTime".equals(key)) {
					return group.getBizTime().getTime();
				} else if ("PatName".equals(key)) {
					return group.getPatName();
				} else if ("Subject".equals(key)) {
					// The Subject column shows subject and body on two lines.
					return group.getSubject() + "\n" + group.getBody();
				} else if ("Body".equals(key)) {
					return group.getBody();
				} else if ("Total".equals(key)) {
					return formatAmount(group.getTotal());
				} else if ("PayAmount".equals(key)) {
					return formatAmount(group.getPayAmount());
				}
			}
			return null;
		}
	}

	private ArrayList<Invoice> receipts;//含单据信息
	private ExpandableListView detailList;
	private ReceiptAdapter adapter;
	private PaymentOrder payOrder;
	private LinearLayout payTypeLayout;
	private TextView selectedTypeView = null;
	private Button payButton;
	private EditText amountEdit;
	private boolean hasPayment;
	private int paymentValue;
	private boolean paying;
	private int payStatus;//0-待支付 1-已支付 2-刚支付成功 3-支付出错

	protected PayBookingClient payManager;
	/**
	 * Zero becomes an empty string so a blank cell shows instead of 0.0; for example 12.5 gives
	 * "12.5".
	 */
	private String formatAmount(double amount) {
		return amount == 0 ? "" : (amount + "");
	}

	// 支付方式
	@SuppressLint("InflateParams")
	private void addPayOption(int flag, int resId, String text, String tag) {
		// Bit test against the theme index: with themeIndex 10 (binary 1010), flag 2 and flag 8
		// pass and flag 4 fails, so only those two options are added.
		if ((ThemeHelper.themeIndex & flag) == flag) {
			View view = inflater.inflate(R.layout.phyexamine_orderpay_item, null);
			ImageView imgIcon = (ImageView) view.findViewById(R.id.phyexamine_orderpay_item_img_icon);
			TextView txtItem = (TextView) view.findViewById(R.id.phyexamine_orderpay_item_tv_name);
			View txtStatus = view.findViewById(R.id.phyexamine_orderpay_item_tv_status);
			// Tag chain: the row's tag is its status view, and the status view's tag is the
			// channel string. selectPayType and selectedPayType read these tags back.
			txtStatus.setTag(tag);
			view.setTag(txtStatus);
			imgIcon.setImageResource(resId);
			txtItem.setText(text);
			payTypeLayout.addView(view);
			view.setOnClickListener(payTypeClickListener);
		}
	}
	
	  // 切换选中项
	private void selectPayType(View selectedView) {
		int count = payTypeLayout.getChildCount();
		// Clears the old mark only when a different row is chosen, so tapping the current row
		// again leaves it marked.
		if (selectedTypeView != null && selectedTypeView != selectedView) {
			selectedTypeView.setText("");
			selectedTypeView.setBackgroundResource(R.drawable.nsdk_drawable_rg_demogps_pause);
		}
		for (int i = 0; i < count; i++) {
			View v = payTypeLayout.getChildAt(i);
			// Only a row that is a child of payTypeLayout becomes the selection; its status view
			// gets the check glyph and the highlighted background.
			if (v == selectedView) {
				selectedTypeView = (TextView) selectedView.getTag();
				selectedTypeView.setText("\u221A");
				selectedTypeView.setBackgroundResource(R.drawable.nsdk_drawable_rg_demogps_pause_night);
				break;
			}
		}
	}
	
	private View.OnClickListener payTypeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			selectPayType(arg0);
		}
	};
	
	@SuppressLint("HandlerLeak")
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops messages once the activity is finishing, so no dialog is shown on a closing
			// window; every other message first hides the progress indicator.
			if(isFinishing()) {
				return;
			}
			hideProgress();
			// Error or notice messages: paying is cleared so the user can try again, and the
			// AppException level decides between alert, message dialog and long toast.
			if(msg.what == 2 || msg.what == 2008) {
				paying = false;
				if(msg.obj != null) {
					AppException appException = (AppException) msg.obj;
					if (appException.getLevel() == AppException.ErrorLevel.ALERT){
						MessageDialogs.showAlert(UserPayDetailActivity.this, appException.getMessage());
					}else if (appException.getLevel() == AppException.ErrorLevel.PROMPT){
						MessageDialogs.showMessage(UserPayDetailActivity.this, appException.getMessage());
					}else if (appException.getLevel() == AppException.ErrorLevel.HINT) {
						MessageDialogs.showLongToast(UserPayDetailActivity.this, appException.getMessage());
						
					}
				}
			} else if(msg.what == 20) {
				bindDetailList();
			} else if(msg.what == 18) {
				// Messages from the pay client: arg1 2001 carries the new order number, 2004 the
				// outcome in arg2, and 2003 with arg2 0 an error text.
				if (msg.arg1 == 2001) {
					//提交订单成功，调用支付控件
					payOrder.setOrderNo((String) msg.obj);
					startPay(payOrder.getOrderNo());
				} else if (msg.arg1 == 2004) {
					String resultStatus;
					// Result codes map as 1 to success, -1 to fail and 0 to cancel; any other
					// value is treated as fail.
					if (msg.arg2 == 1) {
						resultStatus = "success";
					} else if (msg.arg2 == -1) {
						resultStatus = "fail";
					} else if (msg.arg2 == 0) {
						resultStatus = "cancel";
					} else {
						resultStatus = "fail";
					}
					handlePayResult(resultStatus, (String) msg.obj);
				} else if (msg.arg1 == 2003 && msg.arg2 == 0) {
					showPayError("",""+msg.obj);
				}
			}
		}

	};
	private void showPayError(String title, String message) {
		MessageDialogs.createMessageDialogNoTitle(this, message).show();
		// Status 3 disables paying for the rest of this screen and makes exit report RESULT_OK.
		payStatus = 3;
		payButton.setEnabled(false);
		payButton.setBackgroundColor(getResources().getColor(R.color.gray));
	}

	private void setPayTypesEnabled(boolean enabled) {
		// Disabled options get a gray background and stop taking clicks; enabled ones go back to
		// white.
		int color = getResources().getColor(enabled ? R.color.white : R.color.gray);
		for (int i = 0; i < payTypeLayout.getChildCount(); i++) {
			View view = payTypeLayout.getChildAt(i);
			view.setClickable(enabled);
			view.setBackgroundColor(color);
		}
	}

	/**
	 * The hint argument is 0 from the pay button and 2 from the agree button of the notice dialog.
	 * Any non-zero value skips checkPayHint, so agreeing does not open the dialog again.
	 */
	private void submitPay(int hint) {
		// A new order is submitted when there is no order number yet or the order takes a
		// user-entered amount (pay type 1); otherwise payment restarts on the order already
		// created.
		if (StringUtils.isNullOrEmpty(payOrder.getOrderNo()) || payOrder.getPayType() == 1) {
			if("None".equals(selectedPayType())) {
				MessageDialogs.showAlert(this, "\u8bf7\u9009\u62e9\u652f\u4ed8\u65b9\u5f0f\uff01");//选择支付方式
			} else if(hint != 0 || checkPayHint()) {
				// The order number is cleared before submitting; the server's new number comes
				// back through the handler as 18/2001.
				payOrder.setOrderNo("");
				payOrder.setInvoices(receipts);
				payOrder.setChannel(selectedPayType());
				payManager.submitReceiptOrder(payOrder);
			}
		} else {
			startPay(payOrder.getOrderNo());
		}
	}

	/**
	 * Returns true only when payment may go ahead at once. If the notice dialog opens it returns
	 * false, and agreeing resubmits with hint 2.
	 */
	private boolean checkPayHint() {
		boolean passCheck = true;
		if (payOrder.getPayType() == 1) {
			// For pay type 1, the typed amount is parsed into the order here. Non-numeric text, or
			// a value of 0 or below, shows an alert and stops the payment.
			try {
				payOrder.setAmount(Double.parseDouble(amountEdit.getText().toString()));
			} catch (Exception e) {
				MessageDialogs.showAlert(UserPayDetailActivity.this, "请输入支付金额！");
				return false;
			}
			if (payOrder.getAmount() <= 0) {
				MessageDialogs.showAlert(UserPayDetailActivity.this, "请输入支付金额！");
				return false;
			}
		}
		// The notice dialog appears only when the tenant has notice text and the user has not
		// checked the box, which stores "1" under PayReceipt/Hint and suppresses it from then on.
		if(!"1".equals(this.settings.getCachedConfig("PayReceipt/Hint"))) {
			String appHint = this.settings.getTenantValue("PIT/AppHint","BeforePay","");
			if(!TextUtils.isEmpty(appHint)) {
				View statementView = this.inflater.inflate(R.layout.lib_statement, null);
				TextView hintView = (TextView) statementView.findViewById(R.id.statement_hint);
				hintView.setText(appHint);
				CheckBox cb = (CheckBox) statementView.findViewById(R.id.statement_checkbox);
				cb.setTextColor(Color.WHITE);
				hintView.setTextColor(Color.WHITE);
				cb.setVisibility(View.VISIBLE);
				cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean value) {
						UserPayDetailActivity.this.settings.setCachedConfig("PayReceipt/Hint", value ? "1" : "0");
					}
					
				});
				new AlertDialog.Builder(UserPayDetailActivity.this)
					.setView(statementView).setIcon(ThemeHelper.getAppIconResId(this))
					.setTitle(R.string.dialog_title_info)
					.setPositiveButton(R.string.dialog_btn_agree, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							submitPay(2);
						}
					}).setNegativeButton(R.string.dialog_btn_exit, null).create().show();
				passCheck = false;
			}
		}
	    
		return passCheck;
	}
	
	private String selectedPayType() {
		// Returns the channel tag of the selected option, such as "WX_APP", or the literal "None"
		// when nothing is selected.
		return selectedTypeView == null ? "None" : selectedTypeView.getTag().toString();
	}

	/**
	 * Runs on the worker thread. It only attaches items to the invoices and leaves the list
	 * binding to the handler on the UI thread.
	 */
	private void handleReceiptResult(TransDataResult td) {
		if (td.getRet() == 1) {
			JSONArray jsonArray = td.getRows("ReceiptDetail");
			if(jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					// Each detail row joins the invoice whose BizNo matches; rows with no matching
					// invoice are dropped, and item lists are created on first use.
					InvoiceItem item = new InvoiceItem(json);
					Invoice parentReceipt = findReceipt(item.getBizNo());
					if (parentReceipt != null) {
						if (parentReceipt.getItems() == null) {
							parentReceipt.setItems(new ArrayList<InvoiceItem>());
						}
						parentReceipt.getItems().add(item);
					}
				}
			}
			handler.obtainMessage(20).sendToTarget();
		} else {
			handler.obtainMessage(2, new AppException(td.getMsg())).sendToTarget();
		}
	}
	/**
	 * Runs on the worker thread for an order that is already paid; the invoices are built from the
	 * response instead of taken from the extras.
	 */
	private void handlePaidReceiptResult(TransDataResult td) {
		if (td.getRet() == 1) {
			if(receipts == null) {
				receipts = new ArrayList<Invoice> ();
			}
			JSONArray jsonArray = td.getRows("PaidReceipt");
			if(jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					receipts.add(new Invoice(json));
				}
			}
			// Details are attached only after all PaidReceipt rows are added, because findReceipt
			// can match only invoices already in the list.
			jsonArray = td.getRows("PaidReceiptDetail");
			if(jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					InvoiceItem item = new InvoiceItem(json);
					Invoice parentReceipt = findReceipt(item.getBizNo());
					if (parentReceipt != null) {
						if (parentReceipt.getItems() == null) {
							parentReceipt.setItems(new ArrayList<InvoiceItem>());
						}
						parentReceipt.getItems().add(item);
					}
				}
			}
			handler.obtainMessage(20).sendToTarget();
		} else {
			handler.obtainMessage(2, new AppException(td.getMsg())).sendToTarget();
		}
	}
	
	private void handlePayResult(String payResult, String message) {
		
		// 处理交易结果
		if (payResult.equalsIgnoreCase("success")) {
			payStatus = 2;
			payTypeLayout.setEnabled(false);
			setPayTypesEnabled(false);
			payButton.setEnabled(false);
			payButton.setText(getString(R.string.c_pay));
			handler.obtainMessage(2, new AppException(getString(R.string.scheduledetail_i_pay_succ), AppException.ErrorLevel.PROMPT)).sendToTarget();
		} else if (payResult.equalsIgnoreCase("fail")) {
			handler.obtainMessage(2, new AppException(getString(R.string.scheduledetail_i_pay_fail) + "\n" + message, AppException.ErrorLevel.PROMPT)).sendToTarget();
		} else if (payResult.equalsIgnoreCase("cancel")) {
			handler.obtainMessage(2, new AppException(getString(R.string.scheduledetail_i_pay_cancel) + "\n" + message, AppException.ErrorLevel.PROMPT)).sendToTarget();
		}
	}
	
	/**
	 * Joins the invoice BizNos with commas (for example "A1,A2,A3"), hand-writes a
	 * getReceiptDetail JSON request, and sends it to BookSvr on a worker thread.
	 */
	private void loadReceiptDetail() {
		int i = 0;
		String bizNos = "";
		for(Invoice receipt : receipts) {
			if(i>0) {
				bizNos += ",";
			}
			bizNos += receipt.getBizNo();
			i++;
		}
		showProgress("获取单据明细，请稍候。。。");
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append('"').append("getReceiptDetail").append('"').append(':').append("{");
		// TenantID is written without quotes, while UserCode goes through str2Json; PatID and
		// Module are sent as the string "-1".
		sb.append('"').append("TenantID").append('"').append(':').append(ThemeHelper.tenantId);
		sb.append(',').append('"').append("UserCode").append('"').append(':').append(ConvertUtils.str2Json(appGlobal.getUserCode()));
		sb.append(',').append('"').append("PatID").append('"').append(':').append('"').append("-1").append('"');
		sb.append(',').append('"').append("BizType").append('"').append(':').append('"').append(payOrder.getBizType()).append('"');
		sb.append(',').append('"').append("BizNo").append('"').append(':').append('"').append(bizNos).append('"');
		sb.append(',').append('"').append("Module").append('"').append(':').append('"').append("-1").append('"');
		sb.append("}");
		sb.append("}");
		new WorkThread(sb.toString()) {
			@Override
			public void run() {
				try {
					TransDataResult td = appGlobal.getUserSession2().transactTenant("BookSvr",name);
					handleReceiptResult(td);
					release();
				} catch (Exception e) {
					// Any exception from the transaction is sent to the handler as an error
					// message, which hides the progress indicator.
					handler.obtainMessage(2, new AppException(e)).sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
		
	}


	/**
	 * Builds a getPaidReceiptByOrder request for the order number and handles the response on a
	 * worker thread, the same way loadReceiptDetail does.
	 */
	private void loadPaidReceipt(String orderNo) {
		showProgress("获取单据，请稍候。。。");
		final StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append('"').append("getPaidReceiptByOrder").append('"').append(':').append("{");
		sb.append('"').append("TenantID").append('"').append(':').append(ThemeHelper.tenantId);
		sb.append(',').append('"').append("UserCode").append('"').append(':').append(ConvertUtils.str2Json(appGlobal.getUserCode()));
		sb.append(',').append('"').append("OrderNo").append('"').append(':').append('"').append(orderNo).append('"');
		sb.append(',').append('"').append("Module").append('"').append(':').append('"').append("-1").append('"');
		sb.append("}");
		sb.append("}");
		new WorkThread(sb.toString()) {
			@Override
			public void run() {
				try {
					TransDataResult td = appGlobal.getUserSession2().transactTenant("BookSvr",name);
					handlePaidReceiptResult(td);
					release();
				} catch (Exception e) {
					handler.obtainMessage(2, new AppException(e)).sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
		
	}

	/**
	 * Linear search by BizNo; it returns the first match or null. receipts must not be null when
	 * it is called.
	 */
	private Invoice findReceipt(String bizNo) {
		Invoice result = null;
		for (Invoice receipt : receipts) {
			if (bizNo.equals(receipt.getBizNo())) {
				result = receipt;
				break;
			}
		}
		return result;
	}
	private void bindDetailList() {
		// With no invoices, both the hint panel and the list are hidden.
		if (receipts == null || receipts.size() == 0) {
			findViewById(R.id.userpay_detail_pnlreceipthint).setVisibility(View.GONE);
			detailList.setVisibility(View.GONE);
		} else {
			adapter = new ReceiptAdapter(
				UserPayDetailActivity.this, receipts,
				R.layout.userpay_list_item, 
				new String[] { "BizTime", "PatName", "Subject", "PayAmount", "Status" },
				new int[] { R.id.txt_date, R.id.txt_title, R.id.txt_body, R.id.txt_amount, R.id.chk_status },
				R.layout.userpaydetail_list_item,
				new String[] { "Name", "Qty", "Unit", "Total" },
				new int[] { R.id.txt_name, R.id.txt_qty, R.id.txt_unit, R.id.txt_amount });
			detailList.setAdapter(adapter);
			detailList.setChoiceMode(ExpandableListView.CHOICE_MODE_NONE);
			detailList.setVisibility(View.VISIBLE);

			// Every group is expanded so all line items show without tapping.
			for (int i = 0; i < receipts.size(); i++) {
				detailList.expandGroup(i);
			}
	
			// Measures each group row and each child row to sum the content height, so the list is
			// sized to show every row at once.
			int totalHeight = 0;
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				View groupItem = adapter.getGroupView(i, true, null, detailList);
				groupItem.measure(0, 0);
				totalHeight += groupItem.getMeasuredHeight();
				
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					View listItem = adapter.getChildView(i, j, false, null, detailList);
					listItem.measure(0, 0);
					totalHeight += listItem.getMeasuredHeight();
				}
			}
			ViewGroup.LayoutParams params = detailList.getLayoutParams();
			// Adds one divider per invoice; for example, 3 invoices with 2 px dividers add 6 px to
			// the measured rows.
			params.height = totalHeight + (detailList.getDividerHeight() * (receipts.size()));
			detailList.setLayoutParams(params);
		}
	}

	private void loadPayTypes() {
		payTypeLayout.removeAllViews();
		payTypeLayout.setVisibility(View.GONE);
		// Options appear only for the "PayTJ" theme with themeIndex above 1; each addPayOption
		// call then keeps its own flag bit.
		if (ThemeHelper.themeNames.contains("PayTJ")) {
			if (ThemeHelper.themeIndex > 1) {
				addPayOption(2, R.drawable.pic_pay_alix, "支付宝", "AliPay");
				addPayOption(4, R.drawable.pic_pay_union, "银联", "UnionPay");
				addPayOption(8, R.drawable.pic_pay_weixin, "微信", "WX_APP");
				addPayOption(16, R.drawable.pic_pay_cscb, "长沙银行", "CSCBPay");
				addPayOption(32, R.drawable.pic_pay_cscb, "建设银行", "CCBPay");
			}
		} 
		// The first added option is selected by default; with no options the row stays hidden.
		if (payTypeLayout.getChildCount() > 0) {
			payTypeLayout.setVisibility(View.VISIBLE);
			selectPayType(payTypeLayout.getChildAt(0));
		}
	}
	
	public String buildOrderInfo() {
		StringBuilder sb = new StringBuilder();
		// "%-8s" pads each label to 8 characters, left-aligned; the trade-number label is appended
		// without padding.
		sb.append(String.format("%-8s", "订单：")).append(payOrder.getOrderNo());
		sb.append(String.format("\n%-8s", "类型：")).append(payOrder.getBizTypeName());
		sb.append(String.format("\n%-8s", "金额：")).append(payOrder.getAmount());
		sb.append(String.format("\n%-8s", "状态：")).append(payOrder.getStatusName());
		sb.append(String.format("\n%s", "交易号：")).append(payOrder.getTradeNo());
		sb.append(String.format("\n%-8s", "说明：")).append(payOrder.getSubject());
		return sb.toString();
	}
	/**
	 * 开始支付
	 * 
	 * @param orderNo
	 *            订单号
	 */
	protected void startPay(String orderNo) {
		// The checks run in order: a missing order number, no selected option, then a payment
		// already in progress. paying is set only after checkPayAvailable accepts the channel.
		if (StringUtils.isNullOrEmpty(orderNo)) {
			MessageDialogs.createAlertDialogNoTitle(UserPayDetailActivity.this, "生成订单失败！").show();
		} else if (selectedTypeView == null) {
			MessageDialogs.createAlertDialogNoTitle(UserPayDetailActivity.this, getString(R.string.scheduledetail_i_choice_paystyle)).show();
		} else if (paying) {
			MessageDialogs.createMessageDialogNoTitle(this, getString(R.string.scheduledetail_i_paying)).show();
		} else {
			String payType = selectedPayType();
			if(payManager.checkPayAvailable(payType)) {
				paying = true;
				payManager.pay2(orderNo, payType);
			}
		}
	}

	/**
	 * 
	 * 实现业务逻辑
	 */
	@Override
	protected void onInitData() {
		Bundle bunde = this.getIntent().getExtras();
		// PayStatus 0 means unpaid with invoices passed in; any other value loads the invoices by
		// order number.
		payStatus = bunde.getInt("PayStatus");
		Object data = bunde.getSerializable("PayOrder");
		payOrder = (PaymentOrder) data;
		if (payStatus == 0) {
			data = bunde.getSerializable("ListReceipt");
			receipts = (ArrayList<Invoice>) data;
			loadReceiptDetail();
		} else {
			loadPaidReceipt(payOrder.getOrderNo());
		}
		// When needsConfigRefresh reports true, paymentValue is fixed at 6. Otherwise the tenant
		// value must be numeric and above 0 to enable payment, so the default "false" leaves it
		// off.
		hasPayment = this.settings.needsConfigRefresh("Payment", false);
		if (hasPayment) {
			paymentValue = 6;
		} else {
			String value = settings.getTenantValue("MenuPIT/Phone", "Payment","false");
			if (StringUtils.isNumber(value)) {
				paymentValue = Integer.parseInt(value);
				hasPayment = paymentValue > 0 ;
			}
		}
		// The pay client gets this handler, so its results arrive as the what 18 and what 2008
		// messages handled above.
		payManager = new PayBookingClient(this,handler,true); 
	}
	/**
	 * 实现页面逻辑事件
	 */
	@Override
	protected void onInitListeners() {
		// Uses payOrder, so onInitData must already have run.
		this.titleText.setText(R.string.user_pay_title_receiptdetail);
		okButton.setVisibility(View.INVISIBLE);
		
		View retailView = this.inflater.inflate(R.layout.userpay_detail, null);
		this.contentLayout.addView(retailView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		
		detailList = (ExpandableListView) findViewById(R.id.userpay_detail_listorder);
		detailList.setGroupIndicator(null);
		payTypeLayout = (LinearLayout) this.findViewById(R.id.userpay_detail_rgpaytype);
		payButton = (Button) findViewById(R.id.btn_pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// While unpaid the button pays; after a payment (status 1) it starts a refund, but
				// only if the tenant setting Refund is "true", and only after the user confirms.
				if (payStatus == 0) {
					submitPay(0);
				} else if(payStatus == 1){
					if(!"true".equals(UserPayDetailActivity.this.settings.getTenantValue("MenuPIT/Phone","Refund","false"))) {
						MessageDialogs.showAlert(UserPayDetailActivity.this, UserPayDetailActivity.this.settings.getTenantValue("PIT/AppHint","NotAllowRefund",
								UserPayDetailActivity.this.getResources().getString(R.string.scheduledetail_i_notallowrefund)));
					} else {
						MessageDialogs.createConfirmDialog(UserPayDetailActivity.this, "确认申请退款吗？\n在审核通过后款项才会返回到您的账户。",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								UserPayDetailActivity.this.payManager.refund(payOrder.getOrderNo(), payOrder.getAmount(), UserPayDetailActivity.this.appGlobal.getUserCode(), payOrder.getChannel(), "BookSvr");
							}}, null).show();
					}
				}
			}
		});
		
		amountEdit = (EditText) findViewById(R.id.txt_payamount);
		// The amount is shown with two decimals and can be edited only when unpaid and the order's
		// pay type is 1.
		amountEdit.setText(ConvertUtils.getNum2Str(payOrder.getAmount(), "0.00"));
		amountEdit.setEnabled(false);
		amountEdit.setTextColor(Color.BLACK);
		amountEdit.setClickable(false);
		if (payStatus == 0) {
			if (this.hasPayment) {
				loadPayTypes();
			}
			if (payOrder.getPayType() == 1) {
				amountEdit.setEnabled(true);
				amountEdit.setClickable(true);
			} else {
				amountEdit.setBackgroundDrawable(null);
			}
			// Binds the invoices from the extras right away; the what 20 message rebinds them once
			// their details arrive.
			payButton.setEnabled(this.hasPayment);
			bindDetailList();
		} else {
			amountEdit.setBackgroundDrawable(null);
			findViewById(R.id.userpay_detail_pnlorderhint).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.userpay_detail_txtorder)).setText(buildOrderInfo());
			payTypeLayout.setVisibility(View.GONE);
			TextView lblAmount = (TextView)findViewById(R.id.txt_lblamount);
			// A refund can be requested only when the order status is 2; otherwise the button
			// shows the status name and stays disabled.
			if(payOrder.getStatus() == 2) {
				payButton.setEnabled(true);
				payButton.setText(getString(R.string.user_reqrefund));
			} else {
				payButton.setEnabled(false);
				payButton.setText(payOrder.getStatusName());
				payButton.setBackgroundColor(getResources().getColor(R.color.gray));
			}
			if(!"true".equals(this.settings.getTenantValue("MenuPIT/Phone","Refund","false")))
				payButton.setVisibility(View.GONE );
		}
	}

	@Override
	public void exit() {
		// RESULT_OK is set only after a payment succeeds here (2) or fails with an error (3);
		// statuses 0 and 1 leave the result unset.
		if (payStatus == 2 || payStatus == 3) {
			setResult(RESULT_OK);
		}
		super.exit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10 with RESULT_OK reads the "pay_result" extra; every path clears
		// paying so another attempt is possible.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			paying = false;
			if (data != null && data.getExtras() != null) {
				handlePayResult(data.getExtras().getString("pay_result"),"");
			}
		} else {
			paying = false;
		}
	}

	@Override
	public void onDestroy() {
		// Releases the pay client and removes the handler from the app message center before the
		// activity is torn down.
		payManager.release();
		this.appGlobal.getMessageCenter().removeHandler(handler);
		super.onDestroy();
	}
	
}
