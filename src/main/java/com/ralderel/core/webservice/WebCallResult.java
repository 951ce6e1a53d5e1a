package com.ralderel.core.webservice;

/**
 * The outcome of one HTTP call: the status code and the reply text, or an error text and its
 * detail when the call failed before a status came back.
 */
public class WebCallResult {

	public int StatusCode;
	public String Msg;
	public String Detail;
	public String Command;
	public String SendMsg;

	public WebCallResult(int statusCode, String msg) {
		StatusCode = statusCode;
		Msg = msg;
	}

	/**
	 * A call that failed without a reply; its status is -1.
	 */
	public WebCallResult(String errText, String detail) {
		this(-1, errText);
		Detail = detail;
	}
}
