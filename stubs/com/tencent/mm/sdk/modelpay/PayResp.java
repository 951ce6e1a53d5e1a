/*
 * Part of the WeChat SDK billing stand-in (see WXAPIFactory): the answer to a pay request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public String prepayId;

	@Override
	public int getType() {
		return PayReq.COMMAND_PAY_BY_WX;
	}
}
