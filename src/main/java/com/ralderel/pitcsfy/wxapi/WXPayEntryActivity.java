package com.ralderel.pitcsfy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.d.b.b.h.a_2;
import com.d.b.b.h.b_2;
import com.d.b.b.h.d;
import com.ralderel.pit.AppGlobal;
import com.ralderel.pitcsfy.R;

public class WXPayEntryActivity extends Activity implements b_2{
	
    private a_2 api;
    private AppGlobal appGlobal;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
    	appGlobal = (AppGlobal) getApplication();
    	api = d.a(this, appGlobal.getSetting("market_wxappid", ""));
    	api.a(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() matching the intent handled next.
		setIntent(intent);
		api.a(intent, this);
	}

	@Override
	public void a(com.d.b.b.d.a_2 req) {
	}

	@Override
	public void a(com.d.b.b.d.b_2 resp) {
		Log.d("WXPayEntryActivity", "onPayFinish, errCode = " + resp.a);
		String result = resp.b;
		// Only a response whose a() returns 5 posts a result; any other response just closes the
		// screen.
		if(resp.a() == 5){
			boolean succ = false;
			if(resp.a == 0){
				result = "支付成功!";
				succ = true;
			}
			else if(resp.a == -2){
				result = "中途取消支付！";
			}
			else if(TextUtils.isEmpty(result)){
				result = "支付失败！";
			}
			appGlobal.getMessenger().sendMessage("PayResultMsg", 18, 2004, succ ? 1 : 0, result);
		}
		finish();
	}
}
