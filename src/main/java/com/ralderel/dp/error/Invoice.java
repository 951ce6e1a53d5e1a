/*
 * Holds one invoice, either read from a JSON object whose keys match those written back out, or
 * filled in through chained setters that each return this. An invoice carries an optional list of
 * InvoiceItem lines. Nothing in this class reads that list from JSON or writes it back to JSON.
 * toJsonString turns the header fields into a JSON string marked with RowState "rsAdd". Some
 * fields that are read from JSON are never written back.
 */
package com.ralderel.dp.error;

import com.ralderel.core.util.ConvertUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Invoice implements Serializable{
	private String orderId;
	private String orderNo;
	private String module;
	private String userCode;
	private String patId;
	private String cardNo;
	private String patName;
	private Date bizTime;
	private String bizType;
	private String bizNo;
	private String bizSource;
	private String subject;
	private String body;
	private double total;
	private double payAmount;
	private String reserved1;
	private String reserved2;
	private int payType;
	/**
	 * Stays null until setItems is called. setItems stores the list it is given, not a copy.
	 */
	private ArrayList<InvoiceItem> items;

	public Invoice() {
	}

	/**
	 * Missing keys do not fail: strings become empty, PayType, Total and PayAmount become 0.
	 * The items list is not read here and stays null.
	 */
	public Invoice(JSONObject json) {
		orderId = json.optString("ID");
		orderNo = json.optString("OrderNo");
		module = json.optString("Module");
		userCode = json.optString("UserCode");
		patId = json.optString("PatID");
		cardNo = json.optString("CardNo");
		patName = json.optString("PatName");
		// BizTime is passed through ConvertUtils.Json2Date, so its format is whatever that helper
		// accepts.
		bizTime = ConvertUtils.Json2Date(json.optString("BizTime"));
		bizType = json.optString("BizType");
		bizNo = json.optString("BizNo");
		bizSource = json.optString("BizSource");
		subject = json.optString("Subject");
		body = json.optString("Body");
		total = json.optDouble("Total", 0);
		payAmount = json.optDouble("PayAmount", 0);
		reserved1 = json.optString("Reserved1");
		reserved2 = json.optString("Reserved2");
		payType = json.optInt("PayType");
	}

	public Invoice setTotal(double total) {
		this.total = total;
		return this;
	}

	public Invoice setModule(String module) {
		this.module = module;
		return this;
	}

	public Invoice setItems(ArrayList<InvoiceItem> items) {
		this.items = items;
		return this;
	}

	public Invoice setBizTime(Date bizTime) {
		this.bizTime = bizTime;
		return this;
	}

	public String getPatId() {
		return patId;
	}

	public Invoice setPayAmount(double payAmount) {
		this.payAmount = payAmount;
		return this;
	}

	public Invoice setUserCode(String userCode) {
		this.userCode = userCode;
		return this;
	}
	public String getPatName() {
		return patName;
	}

	public Invoice setPatId(String patId) {
		this.patId = patId;
		return this;
	}
	
	public Date getBizTime() {
		return bizTime;
	}

	public Invoice setPatName(String patName) {
		this.patName = patName;
		return this;
	}

	public String getBizType() {
		return bizType;
	}

	public Invoice setBizType(String bizType) {
		this.bizType = bizType;
		return this;
	}

	public String getBizNo() {
		return bizNo;
	}

	public Invoice setBizNo(String bizNo) {
		this.bizNo = bizNo;
		return this;
	}

	public String getSubject() {
		return subject;
	}

	public Invoice setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public String getBody() {
		return body;
	}

	public double getTotal() {
		return total;
	}

	public Invoice setBody(String body) {
		this.body = body;
		return this;
	}

	public double getPayAmount() {
		return payAmount;
	}

	/**
	 * Fills the Reserved1 key that toJsonString writes. No setter exists for Reserved2, so that
	 * value only comes from the JSON constructor.
	 */
	public Invoice setReserved1(String processString) {
		this.reserved1 = processString;
		return this;
	}
	
	public Invoice setBizSource(String appName) {
		this.bizSource = appName;
		return this;
	}

	public ArrayList<InvoiceItem> getItems() {
		return items;
	}

	public String getBizSource() {
		return bizSource;
	}

	public String getCardNo() {
		return cardNo;
	}

	public int getPayType() {
		return payType;
	}

	/**
	 * bizTime must be non-null before this call, because getTime is called on it directly. Under
	 * org.json, putting a null string removes the key, so unset string fields are left out of the
	 * output. CardNo, PayType and items are never written. If total or payAmount is NaN or
	 * infinite, put throws, the exception is printed, and the keys that come after it are missing
	 * from the returned string.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("RowState", "rsAdd");
			json.put("ID", orderId);
			json.put("OrderNo", orderNo);
			json.put("Module", module);
			json.put("UserCode", userCode);
			json.put("PatID", patId);
			json.put("PatName", patName);
			json.put("BizTime", ConvertUtils.Date2JsonStr(bizTime.getTime()));
			json.put("BizType", bizType);
			json.put("BizNo", bizNo);
			json.put("BizSource", bizSource);
			json.put("Subject", subject);
			json.put("Body", body);
			json.put("Total", total);
			json.put("PayAmount", payAmount);
			json.put("Reserved1", reserved1);
			json.put("Reserved2", reserved2);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
