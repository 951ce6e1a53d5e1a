/*
 * Holds one line of an invoice. It is built from a JSON object or through chained setters that
 * return this, and toJsonString turns it back into a JSON string. The keys it writes match the
 * keys the JSON constructor reads, and it adds RowState "rsAdd".
 */
package com.ralderel.dp.error;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceItem implements Serializable{
	private String id;
	private String bizType;
	private String bizNo;
	private String detailNo;
	private String code;
	private String name;
	private String spec;
	private double price;
	private double qty;
	private String unit;
	private double total;
	private double payAmount;
	private String reserved1;

	public InvoiceItem() {
	}

	/**
	 * Missing keys leave strings empty and leave Price, Qty, Total and PayAmount as 0.
	 */
	public InvoiceItem(JSONObject json) {
		id = json.optString("ID");
		bizType = json.optString("BizType");
		bizNo = json.optString("BizNo");
		detailNo = json.optString("DetailNo");
		code = json.optString("Code");
		name = json.optString("Name");
		spec = json.optString("Spec");
		price = json.optDouble("Price", 0);
		qty = json.optDouble("Qty", 0);
		unit = json.optString("Unit");
		total = json.optDouble("Total", 0);
		payAmount = json.optDouble("PayAmount", 0);
		reserved1 = json.optString("Reserved1");
	}

	public InvoiceItem setBizType(String bizType) {
		this.bizType = bizType;
		return this;
	}

	public String getBizNo() {
		return bizNo;
	}

	public InvoiceItem setBizNo(String bizNo) {
		this.bizNo = bizNo;
		return this;
	}

	public String getName() {
		return name;
	}

	public double getQty() {
		return qty;
	}

	public InvoiceItem setDetailNo(String detailNo) {
		this.detailNo = detailNo;
		return this;
	}

	public InvoiceItem setCode(String code) {
		this.code = code;
		return this;
	}

	public String getUnit() {
		return unit;
	}

	public double getTotal() {
		return total;
	}

	public InvoiceItem setName(String name) {
		this.name = name;
		return this;
	}

	public double getPayAmount() {
		return payAmount;
	}

	/**
	 * Writes every field the JSON constructor reads. Null strings drop their key under org.json. A
	 * NaN or infinite number makes put throw, and then this method returns only the keys written
	 * before that point. For example, if qty is NaN, the output stops after Price.
	 */
	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("RowState", "rsAdd");
			json.put("ID", id);
			json.put("BizType", bizType);
			json.put("BizNo", bizNo);
			json.put("DetailNo", detailNo);
			json.put("Code", code);
			json.put("Name", name);
			json.put("Spec", spec);
			// Price, Qty and Total are stored independently, and nothing here checks that Total
			// equals Price times Qty.
			json.put("Price", price);
			json.put("Qty", qty);
			json.put("Unit", unit);
			json.put("Total", total);
			json.put("PayAmount", payAmount);
			json.put("Reserved1", reserved1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
