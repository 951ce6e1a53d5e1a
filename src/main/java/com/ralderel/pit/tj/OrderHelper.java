/*
 * Builds a payment order for a physical-exam booking from locally stored order data, hands it to a
 * payment client, and then reacts to that client's replies on the main thread. A caller runs
 * submitOrder, which checks the channel and remembers it. It then assembles a PaymentOrder with
 * one Invoice and submits it. The client reports back through the handler created in the
 * constructor. A reply carrying a non-empty value starts the second payment step with the
 * remembered channel, and client errors are shown as alert dialogs. release stops the client and
 * drops queued handler messages.
 */
package com.ralderel.pit.tj;

import android.app.Activity;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.dp.buy.PayHelper;
import com.ralderel.dp.error.AppException;
import com.ralderel.dp.error.Invoice;
import com.ralderel.dp.error.PaymentOrder;
import com.ralderel.media2.PayBookingClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderHelper {
	private Handler handler;
	private PayHelper paymentController;
	/**
	 * Holds the payChannel passed to the latest submitOrder call. The handler reads it when the
	 * reply arrives, so a second submitOrder before that reply replaces it.
	 */
	private String pendingOrderNo;
	
	public OrderHelper(Activity activity) {
		// The handler must exist before the client is built, because the client is given it to
		// post its results back.
		createHandler(activity);
		this.paymentController = new PayBookingClient(activity, handler, true);
	}
	
	private void createHandler(final Activity activity) {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Message code 18 with arg1 2001 is the reply to the submitted order. msg.obj is
				// turned into text and, when non-empty, passed as the first argument of pay
				// together with the stored channel. Other arg1 values under code 18 are ignored.
				if (msg.what == 18) {
					if (msg.arg1 == 2001) {
						String patId = (msg.obj == null) ? "" : "" + msg.obj;
						if (!TextUtils.isEmpty(patId)) {
							pay(patId, pendingOrderNo);
						} else {
							MessageDialogs.showAlertWithTitle(activity, "错误", "创建订单出错");
						}
					}				
				} else if (msg.what == 2) {
					// Codes 2 and 2008 are handled the same way: msg.obj is cast to AppException
					// and its message is shown under an error title.
					AppException ex = (AppException) msg.obj;
					MessageDialogs.showAlertWithTitle(activity, "错误", ex.getMessage());
				} else if (msg.what == 2008) {
					AppException ex = (AppException) msg.obj;
					MessageDialogs.showAlertWithTitle(activity, "错误", ex.getMessage());
				}
			}
		};
	}

	private void pay(String orderNo, String payChannel) {
		paymentController.pay2(orderNo, payChannel);
	}
	
	private boolean isPayable(String payChannel) {
		return paymentController.checkPayAvailable(payChannel);
	}
	
	/**
	 * Reads the order from three queries and flattens it. From the account rows it joins column 1
	 * into the patient names and keeps column 2 of the last row as the patient id. From the first
	 * group row it takes the business time, amount and body. From the sub-item rows it groups the
	 * column 1 names by the column 4 key. Null or empty cursors leave the defaults, for example
	 * amount 0.0 and empty names.
	 */
	private PaymentOrder buildOrder(HospitalDataAccess hda, String orderId, String payChannel, String userCode) {
    	String patients = "", patId = "";
    	Cursor cursor = null;
    	StringBuilder sb = new StringBuilder();
    	String divider = "";
    	
    	cursor = hda.queryOrderAccounts(orderId);    	
        if (cursor != null) {
        	// With no rows, isAfterLast is true at once, so nothing is appended.
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		sb.append(divider).append(cursor.getString(1));
        		// The divider is empty only before the first name, so rows A and B give "A,B" with
        		// no leading comma.
        		divider = ",";
        		patId = cursor.getString(2);
        		cursor.moveToNext();
        	}        	
        	cursor.close();
        }
        patients = sb.toString();
        sb.setLength(0);
        
        float amount = 0.0f;
        String body = "";
        Date bizTime = null;
        cursor = hda.queryOrderByGroup(orderId);
        if (cursor != null) {
        	if (cursor.moveToFirst()) {
	        	bizTime = new Date(cursor.getLong(1));
	        	amount = cursor.getFloat(3);
	        	body = cursor.getString(4);
	        }
        	cursor.close();
        }
        
        // group sub item names by kind
        String tjKey;
        HashMap<String, String> categories = new HashMap<String, String>();
        cursor = hda.queryOrderSubs(orderId, null);
        if (cursor != null) {
        	cursor.moveToFirst();
        	while (!cursor.isAfterLast()) {
        		tjKey = cursor.getString(4);
        		if (categories.containsKey(tjKey)) {
        			// Names with the same key are chained: rows (P1,Pkg), (P2,Pkg), (C1,X) give
        			// Pkg→"P1,P2" and X→"C1".
        			categories.put(tjKey, categories.get(tjKey) + "," + cursor.getString(1));      			
        		} else {
        			categories.put(tjKey, cursor.getString(1));
        		}
        		cursor.moveToNext();
        	}
        	cursor.close();
        }

		PaymentOrder order = new PaymentOrder();
		order.setChannel(payChannel);
		order.setCategory("Pay");
		order.setBizType("PITTJService");
		order.setBizNo(orderId);
		// The order gets the current time, while the invoice below uses the stored business time,
		// which stays null when the group query returns no row.
		order.setBizTime(new Date());
		order.setBody(body);
		order.setTotal(amount);
		order.setAmount(amount);
		order.setPatName(patients);
		order.setUserCode(userCode);
		order.setBizSource("MobPIT");
		order.setSubject("预约体检");

		ArrayList<Invoice> invoices = new ArrayList<Invoice>();
		Invoice invoice = null;
		String tjName = "", tjCodes = "", subject = "";
		// All three strings are built in one pass over the same keys, so their ;-separated parts
		// line up. Their order follows HashMap iteration, not row order. With Pkg→"P1,P2" and
		// X→"C1", tjName could be "P1,P2;C1" and tjCodes "Pkg;X", with the package label first in
		// subject.
		for (String code : categories.keySet()) {
			subject += (TextUtils.isEmpty(subject)) ? "" : ";";
	        subject += ("Pkg".equals(code)) ? "套餐项目" : "自选项目";
	        
			tjName += (TextUtils.isEmpty(tjName)) ? "" : ";";
	        tjName += categories.get(code);
	        
	        tjCodes += (TextUtils.isEmpty(tjCodes)) ? "" : ";";
	        tjCodes += code;
		}		
		// Only one invoice is built, covering every category and the full amount.
		invoice = new Invoice();
		invoice.setModule("TJ");
		invoice.setUserCode(userCode);
		invoice.setPatId(patId);
		invoice.setPatName(patients);
		invoice.setBizType("PITTJService");
		invoice.setBizNo(orderId);
		invoice.setBizTime(bizTime);
		invoice.setSubject(subject);
		invoice.setBody(tjName);
		invoice.setTotal(amount);
		invoice.setPayAmount(amount);
		invoice.setReserved1(tjCodes);
		invoice.setBizSource("MobPIT");
		invoices.add(invoice);
		order.setInvoices(invoices);
		return order;
	}
	
	public void release() {
		this.paymentController.release();
		// Clearing with null removes every pending message, so a late client reply cannot open a
		// dialog or start payment after release.
		handler.removeCallbacksAndMessages(null);
	}
	
	public void submitOrder(HospitalDataAccess hda, String orderId, String payChannel, String userCode) {
		// When the channel check fails, nothing is stored or submitted and the caller gets no
		// signal.
		if (isPayable(payChannel)) {
			this.pendingOrderNo = payChannel;
			PaymentOrder order = buildOrder(hda, orderId, payChannel, userCode);
			this.paymentController.submitReceiptOrder(order);		
		}
	}	
}
