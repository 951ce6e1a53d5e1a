/*
 * Shows a patient's receipts awaiting payment (mode 0) or the paid orders of the last seven days
 * (mode 1), loaded from the "BookSvr" tenant service, and hands the chosen receipts to
 * UserPayDetailActivity. The radio group sets mode. Every reload goes through clearResults, which
 * resets the base list and starts a ListLoadTask; fetchData builds the request for the current
 * mode, and showList picks the adapter for that mode. Row checkboxes write "1" or "0" into each
 * record's "Status", and the footer pay button and updateFooterVisibility read it back. A
 * RESULT_OK return from request 1001 triggers a reload.
 */
package com.ralderel.pit.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralderel.common.adapter.JsonListAdapter;
import com.ralderel.common.dialog.MessageDialogs;
import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.core.util.ConvertUtils;
import com.ralderel.dp.buy.PayHelper;
import com.ralderel.dp.error.Invoice;
import com.ralderel.dp.error.PaymentOrder;
import com.ralderel.media.StringUtils2;
import com.ralderel.media2.JsonResponses;
import com.ralderel.media2.ThemeHelper;
import com.ralderel.model.ActionCallback;
import com.ralderel.pit.BaseDataListActivity;
import com.ralderel.pitcsfy.R;
import com.ralderel.view.LoadingIndicator;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病人待支付缴费单
 */
public class UserPayReceiptActivity extends BaseDataListActivity implements ActionCallback {

    // 交易模式 0待支付批量缴费 1缴费交易
    private int mode = 0;
	/**
	 * True only when the tenant setting "PayBatch" under "MenuPIT/Phone" is exactly "true";
	 * WaitPayAdapter uses it to show or hide the row checkboxes.
	 */
	private boolean batchPayEnabled;
	
	@Override
	public void execute() {
		// Entry point of ActionCallback; it reloads exactly as a query-button press would.
		this.clearResults(this.queryButton);
	}
	
	@Override
	protected void clearResults(View sender) {
		// Selections are dropped by a reload, so the pay footer is hidden until
		// updateFooterVisibility finds a checked record again.
		footerLayout.setVisibility(View.GONE);
		// onInitListeners blanks this text, so it is restored here before each load.
		loadingView.setLoadingText(getString(R.string.load_loading));

		super.clearResults(sender);

		// Order matters: base state is reset, then search runs, then the asynchronous load starts.
		super.search();
		new BaseDataListActivity.ListLoadTask().execute();
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		LinearLayout filterLayout = (LinearLayout) findViewById(R.id.datalist_pnl_filter);
		filterLayout.removeAllViews();
		filterLayout.setVisibility(View.VISIBLE);

		// Because a parent is passed, inflate attaches the layout to filterLayout and returns
		// filterLayout, so the lookups below search inside it.
		View filterHeader = inflater.inflate(R.layout.userpay_header_filter, filterLayout);

		RadioGroup rgtype = (RadioGroup) filterHeader.findViewById(R.id.datalist_rgtype);
		rgtype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only the "paid" radio button selects mode 1; any other id selects mode 0, and
				// each switch reloads at once.
				mode = checkedId == R.id.datalist_rb_chkpaid ? 1 : 0;
				clearResults(queryButton);
			}
		});

		Button qryButton = (Button) filterHeader.findViewById(R.id.datalist_btn_qry);
		qryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				clearResults(arg0);
			}
		});
		// Kept so execute, the radio listener and onActivityResult can pass the same sender to
		// clearResults.
		queryButton = qryButton;

		footerLayout.removeAllViews();
		View filterFooter = inflater.inflate(R.layout.userpay_footer_filter, footerLayout);
		Button imgPayBtn = (Button) filterFooter.findViewById(R.id.btn_pay);
		imgPayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				payCheckedReceipts();
			}
		});

		// 等待标签
		loadingView = new LoadingIndicator(this, findViewById(R.id.loadpage_ry), getString(R.string.load_loading), getString(R.string.load_empty));
		// Blank before the first load so no loading message shows on an empty screen.
		loadingView.setLoadingText("");

		// 列表标签
		pullList = (PullToFreshLayoutList) findViewById(R.id.datalist_list);
		// Pull-down refresh is off; reloads come only from the query button, the radio group or a
		// returning payment screen.
		pullList.setSupportPullDown(false);
		listView = pullList.getRefreshListView();

		View spiderView = (View) findViewById(R.id.datalist_spider_1);
		spiderView.setVisibility(View.GONE);

		listView.setOnItemClickListener(itemClickListener);
		pullList.setOnPullFreshListener(pullListener);

		batchPayEnabled = "true".equals(settings.getTenantValue("MenuPIT/Phone", "PayBatch", "false"));
		footerLayout.setVisibility(View.GONE);
	}

	@Override
	protected void showList() {
		if (this.records != null) {
			if (mode == 0) {
				// The positions of the from/to arrays matter: WaitPayAdapter reads views[3] as the
				// amount view and views[4] as the Status checkbox.
				listAdapter = new WaitPayAdapter(activity, R.layout.userpay_list_item, this.records, new String[] { "BizTime", "PatName", "Subject", "PayAmount", "Status" }, new int[] {
						R.id.txt_date, R.id.txt_title, R.id.txt_body, R.id.txt_amount, R.id.chk_status });
			} else {
				// PaidAdapter overwrites views[1], the txt_payment view bound from "Channel", with
				// a readable channel name.
				listAdapter = new PaidAdapter(activity, R.layout.userpaid_list_item, this.records, new String[] { "BizTime", "Channel", "Amount", "Subject",
						"Body", "StatusName" },
						new int[] { R.id.txt_date, R.id.txt_payment, R.id.txt_amount, R.id.txt_title, R.id.txt_body, R.id.txt_status });
			}

			listView.setVerticalScrollBarEnabled(false);
			listView.setAdapter(listAdapter);

			pullList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected JSONObject fetchData() {
		String userCode = appGlobal.getUserCode(), patId = appGlobal.getPatAccountId();
		StringBuffer request = new StringBuffer("{");

		// Mode 0 pages by sending pageCount as StartPos; mode 1 sends no page position and instead
		// asks for the range from now minus seven days to now.
		if (mode == 0) {
			request.append("\"getWaitPayReceipt\":{").append("\"TenantID\":").append(ThemeHelper.tenantId)
					.append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
					.append(",\"PatAccountID\":\"").append(patId).append("\",\"Module\":\"-1")
					.append("\",\"StartPos\":\"").append(pageCount).append("\"")
					.append("}");
		} else if (mode == 1) {
			request.append("\"getPaidOrder\":{").append("\"TenantID\":").append(ThemeHelper.tenantId)
					.append(",\"UserCode\":").append(ConvertUtils.str2Json(userCode))
					.append(",\"PatAccountID\":\"").append(patId).append("\",\"Module\":\"-1")
					.append("\",\"FromTime\":").append(ConvertUtils.Date2Json(ThemeHelper.addDays(new Date(), -7)))
					.append(",\"ToTime\":").append(ConvertUtils.Date2Json(new Date()))
					.append("}");
		}
		
		request.append("}");
		JSONObject listObj = new JSONObject();
		try {
			TransDataResult result = appGlobal.getUserSession2().transactTenant("BookSvr", request.toString());
			if (result != null) {
				// A nonzero ret is read as success and the rows under "PaidOrder" or
				// "WaitPayReceipt" are written; a ret of 0 writes the service message as an error.
				if (result.getRet() != 0) {
					JsonResponses.writeList(listObj, result.getRows(mode == 1 ? "PaidOrder" : "WaitPayReceipt"));
				} else
					JsonResponses.writeError(listObj, result.getMsg());
			} else {
				// A null result is reported with the "empty" text.
				JsonResponses.writeError(listObj, getString(R.string.load_empty));
			}
		} catch (Exception e) {
			// Failures are stored in the returned object rather than thrown, so fetchData always
			// returns a JSONObject.
			JsonResponses.writeException(listObj, e);
		}
		
		return listObj;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.init(savedInstanceState, false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 后退键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key skips super.onKeyDown and is reported as not handled.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 列表选中事件
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// A tap pays or opens just that row, whatever checkboxes are set.
			onReceiptClick(position);
		}
	};
	
	/**
	 * 勾选记录事件
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		public void onClick(View sender) {
			// The position tag is set again in WaitPayAdapter.bindView on every bind, so it
			// matches the recycled row currently shown.
			int position = (Integer) sender.getTag(R.string.view_tag_id);
			JSONObject record = records.optJSONObject(position);
			CheckBox chk = (CheckBox) sender;
			try {
				// Stored on the record itself so the choice survives row recycling; "1" is the
				// value the footer scan and payCheckedReceipts look for.
				record.put("Status", chk.isChecked() ? "1" : "0");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			updateFooterVisibility(chk.isChecked());
		}
	};

	/**
	 * 支付某一条记录
	 */
	private void onReceiptClick(int listPosition) {
		// In mode 0 the row becomes the single Invoice and an empty PaymentOrder is filled by
		// openPayDetail; in mode 1 the row itself becomes the PaymentOrder and the receipt list
		// stays empty.
		JSONObject obj = (JSONObject) listView.getItemAtPosition(listPosition);
		
		ArrayList<Invoice> listReceipt = new ArrayList<Invoice>();
		PaymentOrder order;
		if (mode == 0) {
			listReceipt.add(new Invoice(obj));
			order = new PaymentOrder();
		} else 
			order = new PaymentOrder(obj);

		openPayDetail(order, listReceipt, mode);
	}
	
	/**
	 * 改变页脚显示
	 */
	private void updateFooterVisibility(boolean curChecked) {
		// If the clicked box was just checked, the footer is shown without a scan; otherwise every
		// record is scanned for any other "1".
		boolean selected = curChecked;
		if(!selected) {
			for(int i = 0; i < this.records.length(); i++) {
				JSONObject obj = this.records.optJSONObject(i);
				if("1".equals(obj.optString("Status"))) {
					selected = true;
					break;
				}
			}
		}
		footerLayout.setVisibility(selected ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * 选中支付缴费记录
	 */
	private void payCheckedReceipts() {
		ArrayList<Invoice> listReceipt = new ArrayList<Invoice>();
		for (int i = 0; i < this.records.length(); i++) {
			JSONObject obj = this.records.optJSONObject(i);
			if ("1".equals(obj.optString("Status"))) {
				listReceipt.add(new Invoice(obj));
			}
		}

		// With nothing checked an alert is shown and no screen opens; otherwise the batch always
		// opens with pay state 0.
		if(listReceipt.size() == 0)
			MessageDialogs.showAlert(this, getString(R.string.user_pay_needreceipt));
		else
			openPayDetail(new PaymentOrder(), listReceipt, 0);
	}
	
	/**
	 * 打开支付缴费详情
	 */
	private void openPayDetail(PaymentOrder payOrder, ArrayList<Invoice> listReceipt, int payState) {
		// Only mode 0 merges receipts into the order; in mode 1 the order built from the row is
		// passed on unchanged.
		if(mode == 0) {
	        // 分析缴费处方单
	        String subject = "", body = "", bizNo = "", cardNo = "", patLabel = "";
	        String separator = "";
	        double amount = 0, total = 0;
	        int payType = -1;
	        String patId = "";

	        for (Invoice invoice : listReceipt) {
	        	// The label comes from the first invoice with a non-empty name, e.g. name "P" and
	        	// card " 42 " give "P(42)", which also starts the subject.
	        	if(StringUtils2.isEmpty(patLabel)) {
	        		patLabel = invoice.getPatName();
	        		cardNo = invoice.getCardNo();
	        		if(!StringUtils2.isEmpty(cardNo.trim())) {
	        			patLabel += "(" + cardNo.trim() + ")";
	        		}
	        		subject += patLabel;
	        	}
	            bizNo += separator + invoice.getBizNo();
	            
        		// The patient label is removed from each invoice subject so the shared prefix
        		// appears once, and repeated subjects and bodies are added only once.
        		String bodyleft = invoice.getSubject().replace(patLabel, "");
	            if(!subject.contains(bodyleft))
	            	subject += separator + bodyleft;
	            if(!body.contains(invoice.getBody()))
	            	body += separator + invoice.getBody();
	            
	            // Empty only for the first invoice, so the joined values look like "A,B,C".
	            separator = ",";
	            
	            amount += invoice.getPayAmount();
	            total += invoice.getTotal();
	            invoice.setUserCode(appGlobal.getUserCode());
	            
	            // The first non-empty BizSource and BizType are kept; a later invoice with a
	            // different BizType aborts with an alert, while differing BizSource values are not
	            // checked.
	            if(TextUtils.isEmpty(payOrder.getBizSource()))
	            	payOrder.setBizSource(invoice.getBizSource());
	            if(TextUtils.isEmpty(payOrder.getBizType()))
	            	payOrder.setBizType(invoice.getBizType());
	            else if(!payOrder.getBizType().equals(invoice.getBizType())) {
	            	MessageDialogs.showAlert(this, "不同业务类型请分批支付！");
	            	return;
	            }
	            
	            // -1 marks "not set yet": the first invoice fixes the pay type, later ones must
	            // match, and a pay type of 1 is refused when more than one receipt is in the
	            // batch.
	            if (payType != -1) {
	                // 判断是否是同一个支付渠道生成的处方，不同渠道需要分开支付
	                if (payType != invoice.getPayType()) {
	                    MessageDialogs.showAlert(this, "不同业务类型请分批支付！");
	                    return;
	                } if (payType == 1 && listReceipt.size() > 1) {
	                    MessageDialogs.showAlert(this, "请分开单独支付！");
	                    return;
	                }
	            } else {
	                payType = invoice.getPayType();
	            }
	            
	            if(TextUtils.isEmpty(payOrder.getPatName()))
	            	payOrder.setPatName(invoice.getPatName());
	            
	            // Every invoice must carry the same patient id; the first mismatch aborts and
	            // nothing opens.
	            if (TextUtils.isEmpty(patId)) 
	                patId = invoice.getPatId();
	            else if (!patId.equals(invoice.getPatId())) {
	                // 判断是否同一个病人
	                MessageDialogs.showAlert(this, "不同就诊人员请分批支付！");
	                return;
	            }
	        }

	        // The joined number list is capped at 255 characters, e.g. 26 ten-character numbers
	        // plus 25 commas make 285 and are refused.
	        if (bizNo.length() > 255) {
	            // 判断是否超过订单长度
	            MessageDialogs.showAlert(this, "你选择的订单太多了！请分批支付！");
	            return;
	        }
	        
	        payOrder.setCategory("Pay");
	        payOrder.setUserCode(appGlobal.getUserCode());
	        payOrder.setPatAccountId(appGlobal.getPatAccountId());
	        // Defaults apply only when no invoice supplied a value.
	        if(TextUtils.isEmpty(payOrder.getBizSource()))
	        	payOrder.setBizSource("MobPIT");
	        if(TextUtils.isEmpty(payOrder.getBizType()))
	        	payOrder.setBizType("RECEIPT");
	        if(TextUtils.isEmpty(payOrder.getPatName()))
	        	payOrder.setPatName(appGlobal.getUserName());
	        payOrder.setBizNo(bizNo);
	        payOrder.setBizTime(new Date());
	        // Subject is cut to at most 60 characters and body to at most 510.
	        payOrder.setSubject(subject.substring(0, Math.min(60, subject.length())));
	        payOrder.setBody(body.substring(0, Math.min(510, body.length())));
	        payOrder.setTotal(total);
	        payOrder.setAmount(amount);
	        payOrder.setPayType(payType);
		}
        
        // The receiving screen reads the extras "ListReceipt", "PayOrder" and "PayStatus"; request
        // code 1001 must match the check in onActivityResult.
        Intent intent = new Intent(this, UserPayDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("ListReceipt", listReceipt);
        bundle.putSerializable("PayOrder", payOrder);
        bundle.putInt("PayStatus", payState);
        intent.putExtras(bundle);
        
        startActivityForResult(intent, 1001);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK return from the payment screen reloads the list.
		if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			this.clearResults(queryButton);
		}
	}
	
	/**
	 * 待支付单据列表
	 */
	private class WaitPayAdapter extends JsonListAdapter {

		public WaitPayAdapter(Context context, int resource, JSONArray data, String[] from, int[] to) {
			super(context, resource, data, from, to);
		}

		@Override
		public void bindView(View view, Context context, JSONObject record, int position) {
			super.bindView(view, context, record, position);

			// 选择显示
			View[] views = (View[]) view.getTag();
			// The base adapter keeps the bound views in the tag in the order of the "to" array, so
			// index 4 is chk_status.
			CheckBox chk = (CheckBox) views[4];
			// INVISIBLE rather than GONE keeps the row layout the same whether or not batch pay is
			// on.
			chk.setVisibility(batchPayEnabled ? View.VISIBLE : View.INVISIBLE);
			chk.setTag(R.string.view_tag_id, position);
			chk.setOnClickListener(checkClickListener);
			// 应付款如果为0，隐藏掉
			double curAmount = record.optDouble("PayAmount");
			// optDouble gives NaN for a missing "PayAmount", and NaN != 0, so a missing amount
			// stays visible; only an exact 0 hides it.
			views[3].setVisibility(curAmount != 0 ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * 已支付交易记录
	 */
	private class PaidAdapter extends JsonListAdapter {

		public PaidAdapter(Context context, int resource, JSONArray data, String[] from, int[] to) {
			super(context, resource, data, from, to);
		}

		@Override
		public void bindView(View view, Context context, JSONObject record, int position) {
			super.bindView(view, context, record, position);
			// The raw channel code is replaced by the name PayHelper gives for it.
			String channel = record.optString("Channel");
			View[] views = (View[]) view.getTag();
			((TextView)views[1]).setText(PayHelper.getPayTypeName(context, channel));
		}
	}
}
