/*
 * Creates an IWebService for a service name; every name, including SVR_HTTPPOST, yields an
 * HttpPostServiceImpl built with the given method.
 */
package com.ralderel.core.webservice.support;

import com.ralderel.core.webservice.IWebService;

public class ServiceFactory {

	public static final String SVR_HTTPPOST = "httppost";
	
	public static IWebService getService(String svcName, String svcMethod) {
		IWebService svcImp = null;
		
		if(SVR_HTTPPOST.equals(svcName)) {
			svcImp = new HttpPostServiceImpl(svcMethod);	
		} else {
			svcImp = new HttpPostServiceImpl(svcMethod);
		}
		
		return svcImp;
	}
}
