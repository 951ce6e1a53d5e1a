/*
 * Buys a product through the BuyServiceFragment flow. initData creates the PayHelper and requests
 * the product's items. loadPayStyles reads a bit mask from app config to build the list of pay
 * channels and preselect the first. getPayRequest turns the product and its items into a
 * PaymentOrder holding one Invoice whose service periods extend any the user already holds. pay
 * and createOrder go through PayHelper after checking that the channel is available, pay only
 * after a login check, and onActivityResult resumes that login callback.
 */
package com.ralderel.pit.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.ralderel.core.util.ConvertUtils;
import com.ralderel.data.HospitalDataAccess;
import com.ralderel.dp.buy.PayHelper;
import com.ralderel.dp.error.Invoice;
import com.ralderel.dp.error.InvoiceItem;
import com.ralderel.dp.error.PaymentOrder;
import com.ralderel.dp.page.BuyServiceFragment;
import com.ralderel.media.DataCache;
import com.ralderel.media.StringUtils2;
import com.ralderel.media2.DataSyncManager;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买产品。
 * 
 */
public class ProductPurchaseFragment extends BuyServiceFragment {
    /**
     * Assigned only in loadPayStyles, so getPayRequest needs loadPayStyles to have run first.
     */
    protected HospitalDataAccess dataAccess;
    protected AppGlobal appGlobal;
    /**
     * Created in initData and released in onDestroy; pay and createOrder also use it.
     */
    protected PayHelper payHelper;
    
    /**
     * The three values are stored as fragment arguments under Name, Code and Price, so they are
     * kept when the fragment is re-created.
     */
    public static ProductPurchaseFragment newInstance(String productName, String productCode,
    		String productPrice) {
		ProductPurchaseFragment f = new ProductPurchaseFragment();
		
		Bundle args = new Bundle();
		args.putString("Name", productName);
		args.putString("Code", productCode);
		args.putString("Price", productPrice);
		f.setArguments(args);
		
		return f;
	}
    
    @Override
    protected void pay(final PaymentOrder order){
		DataSyncManager syncManager = DataSyncManager.getInstance(this.appGlobal);
		syncManager.ensureLoggedIn(getActivity(), new DataSyncManager.LoginCallback() {
			@Override
			public void onLoggedIn() {   
				// The channel is checked and the order submitted only inside the login callback.
				if(payHelper.checkPayAvailable(order.getChannel())) {
			        // 把支付单提交到服务器
					payHelper.submitReceiptOrder(order);
			    }			
			}
		});         
    }
    
    @Override
    protected void createOrder(String receiptId, String payStyle){
		// An unavailable channel makes this a no-op; nothing is reported here.
		if(this.payHelper.checkPayAvailable(payStyle)) {
	        this.payHelper.pay2(receiptId, payStyle);		
	    }
    }

    @Override
    protected void initData() {
	    super.initData();
        // Must run before pay, createOrder or onDestroy, since all three dereference payHelper.
        this.payHelper = new PayHelper(getActivity(), messageHandler, false);
        this.appGlobal = (AppGlobal) getActivity().getApplication();
        
        // Example: product code P1 gives {"qryProductItems":{"ProductCode":"P1"}}.
        StringBuilder sb = new StringBuilder("{");
		sb.append("\"qryProductItems\":{")
			.append("\"ProductCode\":\"").append(this.productCode).append("\"")
			.append("}}");
		requestData("qryProductItems", sb.toString(), false, "ProductItems");
    }
    
    @Override
    protected List<Map<String, Object>> loadPayStyles() {
        this.dataAccess = ((AppGlobal)(getActivity().getApplication())).getPrefStore();
        final String key = "Payment";
        final String parent = "MenuPIT/Phone";
        // Stays 0 when there is no config row, which leads to a null list below.
        int payStyle = 0;
        
        Cursor pys = dataAccess.queryAppConfig(parent, key, ThemeHelper.tenantId);
        if (pys != null) {
            pys.moveToFirst();
            while (!pys.isAfterLast()) {
            	// Reset for each row, so after the loop payStyle holds only the last row's value,
            	// or 0 if that value failed to parse.
            	payStyle = 0;
	            try {
	                payStyle = Integer.parseInt(pys.getString(pys.getColumnIndex("Val")));
	            } 
	            catch (NumberFormatException e) {
	            }
            	pys.moveToNext();
            }
            pys.close();
        }

        List<Map<String, Object>> listPayStyle = null;
        // Values 0 and 1 leave the list null. Each set bit from 2 to 32 appends one channel entry
        // in bit order; for example, 10 (8 + 2) adds the bit-2 entry and then the bit-8 entry.
        if (payStyle > 1) {
	        DataCache.getPayStyleList();
	        listPayStyle = DataCache.getPayStyleList();
	        
			Map<String, Object> tmpMap;
			if ((payStyle & 2) == 2) {
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("name", getString(R.string.dp__buy_service_alipay));
				tmpMap.put("img", R.drawable.icon_buy_alipay);
				tmpMap.put("isChoice", false);
				tmpMap.put("payStyle", "AliPay");
				listPayStyle.add(tmpMap);
			}
			if ((payStyle & 4) == 4) {
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("name", getString(R.string.dp__buy_service_unionpay));
				tmpMap.put("img", R.drawable.icon_buy_unionpay);
				tmpMap.put("isChoice", false);
				tmpMap.put("payStyle", "UnionPay");
				listPayStyle.add(tmpMap);
			}
			if ((payStyle & 8) == 8) {
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("name", getString(R.string.dp__buy_service_wechat));
				tmpMap.put("img", R.drawable.icon_buy_wechat);
				tmpMap.put("isChoice", false);
				tmpMap.put("payStyle", "WX_APP");
				listPayStyle.add(tmpMap);
			}
			if ((payStyle & 0x10) == 16) {
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("name", "长沙银行支付");
				tmpMap.put("img", R.drawable.pic_pay_cscb);
				tmpMap.put("isChoice", false);
				tmpMap.put("payStyle", "CSCBPay");
				listPayStyle.add(tmpMap);
			}
			if ((payStyle & 0x20) == 32) {
				tmpMap = new HashMap<String, Object>();
				tmpMap.put("name", "建设银行支付");
				tmpMap.put("img", R.drawable.pic_pay_ccb);
				tmpMap.put("isChoice", false);
				tmpMap.put("payStyle", "CCBPay");
				listPayStyle.add(tmpMap);
			}        	
        }

        // The first entry is marked chosen and its payStyle code becomes the current channel, with
        // selectedIndex 0 matching it; a null or empty list leaves both unchanged.
        if (listPayStyle != null && !listPayStyle.isEmpty()) {
			// 默认选中第一个
			listPayStyle.get(0).put("isChoice", true);
        	selectedIndex = 0;
        	this.payStyle = listPayStyle.get(0).get("payStyle").toString();
        }
        return listPayStyle;
    }
    
    @Override
    protected boolean canPay(){
    	return true;
    }
    
    @SuppressLint("SimpleDateFormat")
	@Override
    protected PaymentOrder getPayRequest(){
		// This one timestamp is the biz time of the order and the invoice and the default start of
		// each service period.
		Date now = new Date();
		long nowTime = now.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");			
		sdf.setTimeZone(ConvertUtils.AppTimeZone);
		Calendar c = ConvertUtils.getCalendar();
		String cardNo = appGlobal.getUserSession2().getUserCode();
		String patName = appGlobal.getUserSession2().getPatName();
		// The same business number is set on the order, the invoice and every invoice item, which
		// ties them together.
		String productBizNo = StringUtils2.randomUuid();
		
		// 创建支付定单
        PaymentOrder payOrder = new PaymentOrder();
        payOrder.setChannel(payStyle);
        payOrder.setCategory("Pay");
        payOrder.setBizType("AskerService");
        payOrder.setBizNo(productBizNo); // 生成业务流水号 
  		payOrder.setBizTime(now);		
  		payOrder.setBody(this.productName);
		// Double.parseDouble throws for a null or non-numeric price, and that exception leaves
		// this method; the same price is used for total and amount here and on the invoice.
		payOrder.setTotal(Double.parseDouble(this.productPrice));
		payOrder.setAmount(Double.parseDouble(this.productPrice));
		payOrder.setPatName(patName);
		payOrder.setUserCode(cardNo);
		payOrder.setBizSource("MobPIT");
		payOrder.setSubject(this.productName);                     
        
        // 创建账单
        StringBuilder serviceDateTime = new StringBuilder("");
        String br = "";
        
        // For each stored permission, column 0 (the item code) maps to column 2 (a time in
        // milliseconds); the rows are written into the map that DataCache.getTimeCache returns.
        Map<String, Long> userPermissionMap = DataCache.getTimeCache();
		ArrayList<InvoiceItem> billItems = new ArrayList<InvoiceItem>();
		Cursor consults = dataAccess.queryUserPermissions();
		if (consults != null) {
			consults.moveToFirst();
			while (!consults.isAfterLast()) {
				userPermissionMap.put(consults.getString(0), consults.getLong(2));
				consults.moveToNext();
			}
			consults.close();
		}
		
        int length = infoItems.size();
		for (int i = 0; i < length; i++) {
			Map<String, String> info = infoItems.get(i);
			if (info != null) {
				// If ServiceDays does not parse, itemCode is never read and stays null, the name
				// becomes null and the period is zero days.
				String itemName = null;
				String itemCode = null;
		    	int serviceDays = 0;
		    	try {
		    		itemName = (String)info.get("ItemName");
		    		serviceDays = Integer.parseInt(info.get("ServiceDays"));
		    		itemCode = (String)info.get("ItemCode");
		    	} catch (Exception e) {
		    		itemName = null;
		    		serviceDays = 0;
		    	}
		    	long beginTimeInMillis = nowTime;
		    	// When the user already holds the item until a later time, the new period starts
		    	// there; for example, with an existing end 10 days ahead and 30 service days, the
		    	// period ends 40 days from now.
		    	if (userPermissionMap.containsKey(itemCode)) {
		    		long timeInMillis = userPermissionMap.get(itemCode);
		        	if (beginTimeInMillis < timeInMillis) {
		        		beginTimeInMillis = timeInMillis;
		        	}
		    	}
		    	c.setTime(new Date(beginTimeInMillis));
		    	c.add(Calendar.DAY_OF_YEAR, serviceDays);
		    	// Both ends are formatted as yyyy-MM-dd in ConvertUtils.AppTimeZone, and each line
		    	// reads name:begin~end.
		    	String tsBegin = sdf.format(beginTimeInMillis);
	    		String tsEnd = sdf.format(c.getTime());
		    	serviceDateTime.append(br).append(itemName).append(":").append(tsBegin)
		    	.append("~").append(tsEnd);
		    	// Lines are joined with newlines; br starts empty, so the first line has no
		    	// leading break.
		    	br = "\n";

                InvoiceItem billItem = new InvoiceItem();
                billItem.setBizType("AskerService");
                billItem.setBizNo(productBizNo); // 生成业务流水号
                billItem.setCode(itemCode);
                billItem.setName(itemName);
                // Each item gets its own time-prefixed id, unlike the shared business number.
                billItem.setDetailNo(StringUtils2.generateUuid(StringUtils2.MODE_TIME_PREFIX)); // 生成服务编号
				billItems.add(billItem);
			}
		}

        Invoice bill = new Invoice();
        bill.setUserCode(cardNo);
        bill.setPatName(patName);
        bill.setBizType("AskerService");
        bill.setBizNo(productBizNo); // 生成业务流水号
        bill.setBizTime(now);
        bill.setSubject(this.productName);
        bill.setBody(serviceDateTime.toString());
        bill.setTotal(Double.parseDouble(this.productPrice));
        // The product code goes into Reserved1 on the invoice; the order itself carries no product
        // code.
        bill.setReserved1(this.productCode);
        bill.setPayAmount(Double.parseDouble(this.productPrice));
        bill.setBizSource("MobPIT");
        bill.setItems(billItems);

        // 把支付请求填充支付订单，并返回
        payOrder.addInvoice(bill);       
        return payOrder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK for request 1000 resumes the login callback; any other result does not
    	// call invokeCallback.
    	if (resultCode == Activity.RESULT_OK){
    		if (requestCode == 1000){
    			// 登录返回后继续执行回调
    			DataSyncManager dsm = DataSyncManager.getInstance(this.appGlobal);
    			dsm.invokeCallback();
    		}
    	}
    }
    
    @Override
    public void onDestroy() {
    	// The helper is released before the base class runs its own teardown.
    	this.payHelper.release();
    	super.onDestroy();
    }
}
