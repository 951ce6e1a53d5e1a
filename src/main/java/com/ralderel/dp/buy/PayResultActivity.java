/*
 * Acts as a pass-through: onCreate sets RESULT_OK and finishes immediately, so no UI is shown.
 */
package com.ralderel.dp.buy;

import android.app.Activity;
import android.os.Bundle;

/**
 * 将启动本activity的Intent原样作为结果返回
 *
 */
public class PayResultActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setResult(RESULT_OK, getIntent());
		this.finish();		
	}
}
