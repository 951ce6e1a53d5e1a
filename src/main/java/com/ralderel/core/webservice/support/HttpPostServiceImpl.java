/*
 * Posts a JSON payload with a token through the inherited CallPost, always as the "TransMsgData"
 * call in UTF-8, with gzip accepted and sent. The target address is a base URL joined with a
 * method path. setUrl and setMethod keep svrAddr in step, while the overloads that take a url
 * build the address on each call.
 */
package com.ralderel.core.webservice.support;

import android.text.TextUtils;

import com.ralderel.core.webservice.HttpPostBase;
import com.ralderel.core.webservice.IWebService;
import com.ralderel.core.webservice.WebCallResult;

public class HttpPostServiceImpl extends HttpPostBase implements IWebService {
	
	private String svrURL;
	private String svrAddr;
	private String svrMethod;
	
	public HttpPostServiceImpl(String svcMethod) {
		svrMethod = svcMethod;
		isAcceptGzip = true;
		isOutGzip = true;
	}

	@Override
	public WebCallResult TransMsgData(String jsonString, String token) {
		return this.CallPost(svrAddr, "TransMsgData", jsonString, token, "UTF-8");
	}

	@Override
	public WebCallResult TransMsgData(String url, String jsonString,
			String token) {
		if(TextUtils.isEmpty(url)) {
			return TransMsgData(jsonString, token);
		}
		String targetAddr = url + svrMethod;
		return this.CallPost(targetAddr, "TransMsgData", jsonString, token, "UTF-8");
	}

	@Override
	public WebCallResult TransMsgData(String url, String method,
			String jsonString, String token) {
		// An empty method falls back to the stored svrMethod, and then to svrAddr if url is empty
		// too.
		if(TextUtils.isEmpty(method)) {
			return TransMsgData(url, jsonString, token);
		}
		String targetAddr = url + method;
		return this.CallPost(targetAddr, "TransMsgData", jsonString, token, "UTF-8");
	}

	@Override
	public String getMethod() {
		return svrMethod;
	}

	@Override
	public void setConnectTimeOut(Integer timeOut) {
		connectTimeOut = timeOut;		
	}

	@Override
	public void setMethod(String method) {
		svrMethod = method;
		svrAddr = svrURL + svrMethod;
	}

	@Override
	public void setTimeOut(Integer timeOut) {
		this.timeOut = timeOut;
	}

	@Override
	public void setUrl(String url) {
		svrURL = url;
		svrAddr = svrURL + svrMethod;
	}
	
	
}
