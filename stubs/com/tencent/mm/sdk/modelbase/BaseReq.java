/*
 * Part of the WeChat SDK billing stand-in (see WXAPIFactory): the base of requests.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
