package com.ralderel.core.webservice;

/**
 * A transport that sends a command and its data to a server address built from a url and a
 * method (path).
 */
public interface IWebService {

	WebCallResult TransMsgData(String jsonString, String token);

	WebCallResult TransMsgData(String url, String jsonString, String token);

	WebCallResult TransMsgData(String url, String method, String jsonString, String token);

	String getMethod();

	void setConnectTimeOut(Integer timeOut);

	void setTimeOut(Integer timeOut);

	void setMethod(String method);

	void setUrl(String url);
}
