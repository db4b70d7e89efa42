// Stand-in for WeChat's open API (com.tencent.mm.sdk.openapi.IWXAPI); WXAPIFactory makes it.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean openWXApp();

	boolean sendReq(PayReq req);
}
