/*
 * Shows a booking error screen with a fixed title and a hidden confirm button. It places the text
 * passed as MsgInfo in the launching intent into the inflated fail layout.
 */
package com.ralderel.pit.tj;

import android.view.View;
import android.widget.TextView;

import com.ralderel.pit.BaseActivity;
import com.ralderel.pitcsfy.R;

public class OrderFailActivity extends BaseActivity {
	private String msgInfo;
	private TextView msgText;

	@Override
	protected void onInitViews() {
		super.onInitViews();
		
		titleText.setText("预约出错");

		// 隐藏按钮
		okButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onInitData() {
		super.onInitData();
		// A missing extra gives null, which setText displays as empty text.
		msgInfo = getIntent().getStringExtra("MsgInfo");
	}

	@Override
	protected void onInitListeners() {
		super.onInitListeners();

		inflater.inflate(R.layout.phyexamine_orderpay_fail, contentLayout);
		msgText = (TextView) findViewById(R.id.phyexamine_orderpay_fail_tv_msg);
		msgText.setText(msgInfo);
	}
}
