package com.ralderel.dp.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.ralderel.common.ui.BaseGlobal;
import com.ralderel.common.ui.TestGlobal;
import com.ralderel.dp.DpTestEnvironment;
import com.ralderel.dp.error.AppException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import server.PitServer;

/**
 * Paying the seeded unpaid order DO1001 through each payment SDK stand-in: none pays, and
 * PayHelper reports the payment as not made (message 2008).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGlobal.class)
public class PayHelperTest {

	private FragmentActivity activity;
	private final List<Message> reported = new ArrayList<Message>();
	private PayHelper payHelper;

	@Before
	public void setUp() throws Exception {
		DpTestEnvironment.install();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reported.add(Message.obtain(msg));
			}
		};
		payHelper = new PayHelper(activity, handler, false);
	}

	private Message failure() throws Exception {
		DpTestEnvironment.idleUntil(() -> {
			for (Message m : reported)
				if (m.what == 2008)
					return true;
			return false;
		});
		for (Message m : reported)
			if (m.what == 2008)
				return m;
		return null;
	}

	@Test
	public void alipayAnswersUnpaidAndTheServerHearsOfTheFailure() throws Exception {
		payHelper.pay2("DO1001", "AliPay");

		Message m = failure();
		assertTrue(((AppException) m.obj).getMessage().contains("用户中途取消"));
		DpTestEnvironment.idleUntil(() -> "支付失败".equals(order().optString("StatusName")));
	}

	@Test
	public void alipayPaidButItsSignatureUncheckedIsNotShownAsPaid() throws Exception {
		// a paid, signed answer, whose signature the server does not confirm
		PayTask.answerWith("9000", "", "partner=\"p\"&sign_type=\"RSA\"&sign=\"s\"");
		try {
			payHelper.pay2("DO1001", "AliPay");
			DpTestEnvironment.idleUntil(() -> {
				for (Message m : reported)
					if (m.what == 2 && m.arg1 == 2008)
						return activity.getString(com.ralderel.doctorpatient.R.string.dp__check_sign_failed).equals(m.obj);
				return false;
			});
			assertNull(shadowOf(activity).getNextStartedActivity());
		} finally {
			PayTask.answerWith("6001", "用户中途取消", "");
		}
	}

	@Test
	public void wechatAnswersUnpaidThroughItsPayEntryScreen() throws Exception {
		assertTrue(payHelper.checkPayAvailable("WX_APP"));
		payHelper.pay2("DO1001", "WX_APP");
		DpTestEnvironment.idleUntil(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);

		// WeChat opens the app's pay entry screen with its answer, which that screen posts on
		Intent entry = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(activity.getPackageName() + ".wxapi.WXPayEntryActivity", entry.getComponent().getClassName());
		final BaseResp[] resp = new BaseResp[1];
		WXAPIFactory.createWXAPI(activity, "wx0000000000000001").handleIntent(entry, new IWXAPIEventHandler() {
			@Override
			public void onReq(BaseReq req) {
			}

			@Override
			public void onResp(BaseResp r) {
				resp[0] = r;
			}
		});
		assertEquals(BaseResp.ErrCode.ERR_USER_CANCEL, resp[0].errCode);
		((BaseGlobal) activity.getApplication()).getMessageSender()
				.sendMessage("PayResultMsg", 18, 2004, 0, "中途取消支付！");

		Message m = failure();
		assertEquals(activity.getString(com.ralderel.doctorpatient.R.string.dp__payhelper_hint_buy_error),
				((AppException) m.obj).getMessage());
	}

	@Test
	public void unionPayWithoutItsPluginOffersTheInstallAndReportsUnpaidOnCancel() throws Exception {
		payHelper.pay2("DO1001", "UnionPay");
		// the install offer, once the progress of the order has gone
		DpTestEnvironment.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Message m = failure();
		assertEquals(activity.getString(com.ralderel.doctorpatient.R.string.dp__payhelper_hint_buy_error),
				((AppException) m.obj).getMessage());
	}

	private static JSONObject order() throws Exception {
		for (JSONObject row : PitServer.start().rows("PaidOrder"))
			if ("DO1001".equals(row.optString("OrderNo")))
				return row;
		return null;
	}
}
