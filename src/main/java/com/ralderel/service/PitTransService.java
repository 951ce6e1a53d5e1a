/*
 * Sends requests through the base DataService, choosing the server handler path first. Each
 * transact method sets the method on the shared platform or tenant client and then delegates to
 * the base transact call. The path stays on the client after the call, so every method sets its
 * own path rather than relying on the last one. The constructor sets both clients to the default
 * paths and the same connect timeout.
 */
package com.ralderel.service;

import com.ralderel.common.data.DataService;
import com.ralderel.core.entity.TransDataResult;
import com.ralderel.pit.AppGlobal;

public class PitTransService extends DataService {

	private String tag = "";
	protected AppGlobal appGlobal;

	public PitTransService(AppGlobal appGlobal) {
		super(appGlobal);
		this.appGlobal = appGlobal;
		this.enabled = false;
		this.platformClient.setConnectTimeOut(5000);
		this.tenantClient.setConnectTimeOut(5000);
		this.platformClient.setMethod("WebPost/PitPlatformHandler.ashx");
		this.tenantClient.setMethod("WebPost/PitTenantHandler.ashx");
	}
	
	@Override
	public TransDataResult transactTenant(String serviceType, String dataIn) {
		// Reset on every call because transactDitTenant leaves the tenant client pointed at the
		// Dit handler.
		this.tenantClient.setMethod("WebPost/PitTenantHandler.ashx");
		return super.transactTenant(serviceType, dataIn);
	}
	
	@Override
	public TransDataResult transactPlatform(String serviceType, String dataIn) {
		// Reset on every call because transactDrugKb leaves the platform client pointed at the
		// DrugKB handler.
		this.platformClient.setMethod("WebPost/PitPlatformHandler.ashx");
		return super.transactPlatform(serviceType, dataIn);
	}
	
	/**
	 * Uses the tenant client with the Dit handler path, which stays set until the next
	 * transactTenant call.
	 */
	public TransDataResult transactDitTenant(String serviceType, String dataIn) {
		this.tenantClient.setMethod("WebPost/DitTenantHandler.ashx");
		return super.transactTenant(serviceType, dataIn);
	}
	
	@Override
	public void setThead(String thead){
		// Writes the inherited field, and the base class decides how it is used.
		this.thead=thead;
	}
	
	public void setQuery(String q){
		this.query=q;
	}
	
	/**
	 * @param tag the tag to set
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * 通过 DrugKBHandler 发送平台请求
	 */
	public TransDataResult transactDrugKb(String serviceType, String dataIn) {
		this.platformClient.setMethod("WebPost/DrugKBHandler.ashx");
		return super.transactPlatform(serviceType, dataIn);
	}

	/**
	 * The active network's type ("wifi", or the mobile APN), or null when none is up.
	 */
	public String getNetTypeName() {
		// A new client is built on each call, so the method settings of the tenant and platform
		// clients are left untouched.
		com.ralderel.core.webservice.HttpPostBase client = new com.ralderel.core.webservice.HttpPostBase();
		client.setGlobal(appGlobal, appGlobal.getAppCode(), "");
		return client.getNetType();
	}
	

}
