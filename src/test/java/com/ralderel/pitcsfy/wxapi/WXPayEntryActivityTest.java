package com.ralderel.pitcsfy.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralderel.pit.AppTests;
import com.ralderel.pit.SeedSession;
import com.ralderel.pit.product.ProductDetailActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

	@Test
	public void weChatsAnswerReachesThePaymentHelper() throws Exception {
		SeedSession.loggedIn();
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, new Intent()
				.putExtra("Name", "图文问诊月卡").putExtra("Code", "PK01").putExtra("Price", "30")).setup().get();

		// WeChat answers a pay request by opening the app's entry screen
		IWXAPI weChat = WXAPIFactory.createWXAPI(product, "wx0000000000000001");
		weChat.registerApp("wx0000000000000001");
		weChat.sendReq(new PayReq());
		Intent answer = shadowOf(product).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(entry.isFinishing());

		AppTests.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertEquals("支付未完成", message.getText().toString());
	}
}
