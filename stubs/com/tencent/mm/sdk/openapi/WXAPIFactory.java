/*
 * Billing stand-in for the WeChat SDK (the SDK and the WeChat app can't be had here). It stands
 * for an installed WeChat that supports paying, but pays nothing: each pay request is answered,
 * the way WeChat answers, by opening the app's <package>.wxapi.WXPayEntryActivity with the
 * response in its Intent, and the response says not paid, user cancelled (errCode -2), unless a
 * test has set another errCode with answerWith.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	/** The lowest SDK level that pays (0x22000001); the stand-in reports exactly that. */
	static final int PAY_SUPPORTED_SDK_INT = 570425345;

	private static int errCode = BaseResp.ErrCode.ERR_USER_CANCEL;

	/** For tests only: the errCode of the following pay responses. */
	public static void answerWith(int code) {
		errCode = code;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			@Override
			public boolean registerApp(String id) {
				registered = id;
				return id != null && id.length() > 0;
			}

			@Override
			public int getWXAppSupportAPI() {
				return PAY_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq) || registered == null)
					return false;
				PayReq pay = (PayReq) req;
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXPayEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("_wxapi_command_type", pay.getType());
				intent.putExtra("_wxapi_baseresp_errcode", errCode);
				intent.putExtra("_wxapi_baseresp_errstr", errCode == 0 ? "" : "用户取消");
				intent.putExtra("_wxapi_baseresp_transaction", pay.transaction);
				intent.putExtra("_wxapi_payresp_prepayid", pay.prepayId);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					return false;
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || intent.getIntExtra("_wxapi_command_type", 0) != PayReq.COMMAND_PAY_BY_WX)
					return false;
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_COMM);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				resp.transaction = intent.getStringExtra("_wxapi_baseresp_transaction");
				resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
				handler.onResp(resp);
				return true;
			}

			@Override
			public void detach() {
				registered = null;
			}
		};
	}
}
