/*
 * Receives payment results through the WeChat SDK and reports them to the app's message center
 * before closing. Both onCreate and onNewIntent hand the current intent to the SDK handler, which
 * calls back onResp. onResp then turns the response's errCode into a text and a success flag.
 */
package com.ralderel.pitcsfy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;
    private AppGlobal appGlobal;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	appGlobal = (AppGlobal) getApplication();
    	// The app id comes from the string resource "market_wxappid", with an empty default.
    	api = WXAPIFactory.createWXAPI(this, appGlobal.getStringResource("market_wxappid", ""));
    	api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() returning the newest intent. The api field was already set
		// in onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
		String result = resp.errStr;
		// Only a response whose getType() returns 5 posts a result; any other response just closes the
		// screen.
		if(resp.getType() == 5){
			boolean succ = false;
			if(resp.errCode == 0){
				result = "支付成功!";
				succ = true;
			}
			else if(resp.errCode == -2){
				result = "中途取消支付！";
			}
			else if(TextUtils.isEmpty(result)){
				result = "支付失败！";
			}
			// The flag is 1 only for errCode 0. For example, errCode -2 sends 0 with the cancel
			// text.
			appGlobal.getMessageCenter().sendMessage("PayResultMsg", 18, 2004, succ ? 1 : 0, result);
		}
		finish();
	}
}
