package com.ralderel.pit.mine;

import static com.ralderel.pit.mine.MineTests.click;
import static com.ralderel.pit.mine.MineTests.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.ShadowTabActivity;
import com.ralderel.pitcsfy.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import server.PitServer;

/** The seed user's receipts: unpaid ones paid through the stand-ins, paid orders and refunds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { MineTests.RealTabHost.class, MineTests.RealTabSpec.class, MineTests.RealActivityGroup.class })
public class PayJobsTest {

	private PitServer server;
	private PersonActivity person;

	@Before
	public void openTheReceipts() throws Exception {
		ShadowTabActivity.allowTabs();
		SeedSession.loggedIn();
		server = AppTests.server();
		person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		((TabHost) person.findViewById(R.id.tabbottom_host)).setCurrentTabByTag("PayRecipt");
	}

	@Test
	public void anUnpaidReceiptIsPaidThroughAStandInThatLeavesItUnpaid() throws Exception {
		UserPayReceiptActivity receipts = (UserPayReceiptActivity) person.getCurrentActivity();
		assertEquals("2024-03-01 11:00:00", AppTests.rowText(rows(receipts, 2), 0, R.id.txt_date));
		click(rows(receipts, 2), 0);
		UserPayDetailActivity pay = SeedSession.next(receipts, UserPayDetailActivity.class);
		ExpandableListView items = (ExpandableListView) pay.findViewById(R.id.userpay_detail_listorder);
		AppTests.idleUntil(() -> items.getExpandableListAdapter() != null && items.getExpandableListAdapter().getChildrenCount(0) == 2);
		// the hospital's channels, the first one chosen
		assertEquals(2, ((LinearLayout) pay.findViewById(R.id.userpay_detail_rgpaytype)).getChildCount());
		pay.findViewById(R.id.btn_pay).performClick();
		// the notice before paying, then the order
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(MineTests.alert().startsWith("支付失败"));
		// back on the list, the receipt is still waiting
		pay.exit();
		receipts.onActivityResult(1001, -1, null);
		rows(receipts, 2);
	}

	@Test
	public void aReceiptWithoutItsTotalIsOrderedWithItsAmount() throws Exception {
		for (JSONObject receipt : server.rows("WaitPayReceipt"))
			receipt.remove("Total");
		UserPayReceiptActivity receipts = (UserPayReceiptActivity) person.getCurrentActivity();
		rows(receipts, 2);
		receipts.onActivityResult(1001, -1, null);
		AppTests.idleUntil(() -> rows(MineTests.list(receipts)) == 2 && !((JSONObject) MineTests.item(MineTests.list(receipts), 0)).has("Total"));
		click(rows(receipts, 2), 0);
		UserPayDetailActivity pay = SeedSession.next(receipts, UserPayDetailActivity.class);
		pay.findViewById(R.id.btn_pay).performClick();
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MineTests.alert();
		List<JSONObject> orders = server.rows("PaidOrder");
		assertTrue(orders.get(orders.size() - 1).optDouble("Amount") > 0);
	}

	@Test
	public void aPaidOrderOffersARefundWhereTheHospitalAllowsIt() throws Exception {
		long paidAt = System.currentTimeMillis() - 86400000L;
		server.rows("PaidOrder").add(new JSONObject().put("OrderNo", "PO0001").put("UserCode", "13800000000")
				.put("PatAccountID", "PA0001").put("Channel", "AliPay").put("BizType", "RECEIPT").put("BizNo", "RC0002")
				.put("BizTime", PitServer.jsonDate(paidAt)).put("Subject", "张三(C0001)门诊缴费")
				.put("Amount", 40).put("Status", 2).put("StatusName", "已支付"));
		JSONObject receipt = server.select("WaitPayReceipt", new JSONObject().put("BizNo", "RC0002"), "BizNo").get(0).put("IsPaid", 1);
		server.rows("PaidReceipt").add(new JSONObject(receipt.toString()).put("OrderNo", "PO0001").put("UserCode", "13800000000"));
		UserPayReceiptActivity receipts = (UserPayReceiptActivity) person.getCurrentActivity();
		// the paid receipt is no longer waiting
		rows(receipts, 1);
		receipts.findViewById(R.id.datalist_rb_chkpaid).performClick();
		ListView orders = MineTests.list(receipts);
		AppTests.idleUntil(() -> rows(orders) == 1 && ((JSONObject) MineTests.item(orders, 0)).has("OrderNo"));
		SimpleDateFormat shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		shown.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		assertEquals(shown.format(new Date(paidAt)), AppTests.rowText(orders, 0, R.id.txt_date));
		click(orders, 0);
		UserPayDetailActivity detail = SeedSession.next(receipts, UserPayDetailActivity.class);
		TextView order = (TextView) detail.findViewById(R.id.userpay_detail_txtorder);
		assertTrue(order.getText().toString().matches("(?s).*类型：\\s*门诊缴费\n.*"));
		Button refund = (Button) detail.findViewById(R.id.btn_pay);
		assertTrue(refund.isEnabled());
		assertEquals(detail.getString(R.string.user_reqrefund), refund.getText().toString());
		refund.performClick();
		((AlertDialog) SeedSession.dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(MineTests.alert().startsWith("退款申请已提交"));
		assertEquals(3, server.select("PaidOrder", new JSONObject().put("OrderNo", "PO0001"), "OrderNo").get(0).optInt("Status"));
		assertTrue(!refund.isEnabled());
	}
}
