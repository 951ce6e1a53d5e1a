/*
 * Holds a payment order and the invoices attached to it. It is read from a JSON object or built
 * with setters, and toJsonString turns it into a JSON string marked with RowState "rsAdd". Most
 * setters return this for chaining, but setTotal and setPayType return void, so a chain stops at
 * them. Fields such as Status, StatusName, TradeNo and BizTypeName only come from JSON and have no
 * setters. The invoices list is filled either by addInvoice, one at a time, or by setInvoices,
 * which replaces it.
 */
package com.ralderel.dp.error;

import com.ralderel.core.util.ConvertUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOrder implements Serializable {
	private String orderId;
	private String orderNo;
	private String channel;
	private String category;
	private String userCode;
	private String patAccountId;
	private String patName;
	private String bizType;
	private String bizTypeName;
	private String bizSource;
	private String bizNo;
	
	public ArrayList<Invoice> getInvoices() {
		return invoices;
	}

	/**
	 * toJsonString calls getTime on this, so an order built with the empty constructor needs
	 * setBizTime before it is serialized.
	 */
	private Date bizTime;
	private String subject;
	private String body;
	private double total;
	
	public void setTotal(double total) {
		this.total = total;
	}

	public void setPayType(int payType) {
		this.payType = payType;
	}

	private double amount;
	private int status;
	private String statusName;
	private String tradeNo;
	private int payType;
	/**
	 * Null until addInvoice or setInvoices is called, so getInvoices can return null.
	 */
	private ArrayList<Invoice> invoices;

	public PaymentOrder() {
	}

	/**
	 * Missing keys do not fail: optString gives an empty string, and optInt and optDouble give 0.
	 */
	public PaymentOrder(JSONObject json) {
		orderId = json.optString("ID");
		orderNo = json.optString("OrderNo");
		channel = json.optString("Channel");
		category = json.optString("Category");
		userCode = json.optString("UserCode");
		patAccountId = json.optString("PatAccountID");
		patName = json.optString("PatName");
		bizType = json.optString("BizType");
		bizTypeName = json.optString("BizTypeName");
		bizSource = json.optString("BizSource");
		bizNo = json.optString("BizNo");
		bizTime = ConvertUtils.Json2Date(json.optString("BizTime"));
		subject = json.optString("Subject");
		body = json.optString("Body");
		total = json.optDouble("Total", 0);
		amount = json.optDouble("Amount", 0);
		status = json.optInt("Status");
		statusName = json.optString("StatusName");
		tradeNo = json.optString("TradeNo");
		payType = json.optInt("PayType");
	}
	
	/**
	 * Null invoices are skipped, and the list is created on first use. If setInvoices stored a
	 * caller's list, later adds go into that same list.
	 */
	public PaymentOrder addInvoice(Invoice invoice) {
		if (invoice != null) {
			if (invoices == null) {
				invoices = new ArrayList<Invoice>();
			}
			invoices.add(invoice);
		}
		return this;
	}

	public PaymentOrder setOrderNo(String orderNo) {
		this.orderNo = orderNo;
		return this;
	}

	/**
	 * Stores the given reference as it is. Passing null clears the list, and the next addInvoice
	 * then starts a new one.
	 */
	public PaymentOrder setInvoices(ArrayList<Invoice> invoices) {
		this.invoices = invoices;
		return this;
	}
	
	public PaymentOrder setBizTime(Date time) {
		this.bizTime = time;
		return this;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public PaymentOrder setAmount(double amount) {
		this.amount = amount;
		return this;
	}
	
	public PaymentOrder setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public String getChannel() {
		return channel;
	}

	public PaymentOrder setCategory(String category) {
		this.category = category;
		return this;
	}

	public String getUserCode() {
		return userCode;
	}

	public PaymentOrder setUserCode(String userCode) {
		this.userCode = userCode;
		return this;
	}
	public String getPatName() {
		return patName;
	}

	public PaymentOrder setPatAccountId(String patAccountId) {
		this.patAccountId = patAccountId;
		return this;
	}
	
	public String getBizType() {
		return bizType;
	}

	public PaymentOrder setPatName(String patName) {
		this.patName = patName;
		return this;
	}
	
	public String getBizTypeName() {
		return bizTypeName;
	}

	public PaymentOrder setBizType(String bizType) {
		this.bizType = bizType;
		return this;
	}

	public String getSubject() {
		return subject;
	}
	
	public double getAmount() {
		return amount;
	}

	public PaymentOrder setBizNo(String bizNo) {
		this.bizNo = bizNo;
		return this;
	}

	public int getStatus() {
		return status;
	}

	public PaymentOrder setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public PaymentOrder setBody(String body) {
		this.body = body;
		return this;
	}

	public String getStatusName() {
		return statusName;
	}

	public PaymentOrder setBizSource(String appName) {
		this.bizSource = appName;
		return this;
	}
	
	public String getBizSource() {
		return bizSource;
	}

	public String getTradeNo() {
		return tradeNo;
	}

	public int getPayType() {
		return payType;
	}

	/**
	 * Writes only the fields that can be set here. Invoices, PayType, Status, StatusName, TradeNo
	 * and BizTypeName are not included. Null strings drop their key under org.json. A NaN or
	 * infinite Total or Amount makes put throw, and the exception is caught, so the returned
	 * string is missing that key and any keys after it.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("RowState", "rsAdd");
			json.put("ID", orderId);
			json.put("OrderNo", orderNo);
			json.put("Channel", channel);
			json.put("Category", category);
			json.put("UserCode", userCode);
			json.put("PatAccountID", patAccountId);
			json.put("PatName", patName);
			json.put("BizType", bizType);
			json.put("BizNo", bizNo);
			json.put("BizTime", ConvertUtils.Date2JsonStr(bizTime.getTime()));
			json.put("Subject", subject);
			json.put("Body", body);
			json.put("BizSource", bizSource);
			json.put("Total", total);
			json.put("Amount", amount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
