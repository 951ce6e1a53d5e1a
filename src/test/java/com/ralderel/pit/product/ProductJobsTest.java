package com.ralderel.pit.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.ralderel.common.view.pull.PullToFreshLayoutList;
import com.ralderel.doctorpatient.ResourceIds;
import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.PitServer;

@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	@Test
	public void productBoughtThroughThePaymentStandIn() throws Exception {
		SeedSession.loggedIn();
		ProductActivity products = Robolectric.buildActivity(ProductActivity.class).setup().get();
		final ListView list = ((PullToFreshLayoutList) products.findViewById(ResourceIds.ViewIds.pull_fresh_layout_list)).getRefreshListView();
		AppTests.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		list.performItemClick(null, 1, 1);
		ProductDetailActivity detail = SeedSession.next(products, ProductDetailActivity.class);
		assertEquals("家庭医生年卡", ((TextView) detail.findViewById(ResourceIds.ViewIds.buy_service_name)).getText().toString());
		final ListView items = (ListView) detail.findViewById(ResourceIds.ViewIds.buy_service_infolist);
		AppTests.idleUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() == 2);

		detail.findViewById(ResourceIds.ViewIds.buy_service_btn).performClick();
		AppTests.idleUntil(() -> message(ShadowDialog.getLatestDialog()).contains("用户中途取消"));
		JSONObject order = null;
		for (JSONObject row : PitServer.start().rows("PaidOrder"))
			if ("AskerService".equals(row.optString("BizType")))
				order = row;
		assertEquals("家庭医生年卡", order.getString("Subject"));
		assertEquals("AliPay", order.getString("Channel"));
		assertEquals("支付失败", order.getString("StatusName"));
		assertTrue(order.getString("Body").length() > 0);
	}

	static String message(Dialog dialog) {
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
		return text == null ? "" : text.getText().toString();
	}
}
