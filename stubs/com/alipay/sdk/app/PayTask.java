/*
 * Billing stand-in for the Alipay SDK's PayTask (the SDK can't be had here). It pays nothing: pay()
 * answers every order as not paid, user cancelled (resultStatus 6001), unless a test has set
 * another answer with answerWith.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String resultStatus = "6001";
	private static String memo = "用户中途取消";
	private static String result = "";

	public PayTask(Activity activity) {
	}

	/** For tests only: the answer of the following pay() calls. */
	public static void answerWith(String status, String memoText, String resultText) {
		resultStatus = status;
		memo = memoText;
		result = resultText;
	}

	/**
	 * Answers in the SDK's form: resultStatus={..};memo={..};result={..}.
	 */
	public String pay(String orderInfo) {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
