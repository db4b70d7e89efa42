// Stand-in for WeChat's API factory: no WeChat app is installed here unless a test sets installed.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	public static volatile boolean installed;
	public static volatile PayReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean openWXApp() {
				return installed;
			}

			public boolean sendReq(PayReq req) {
				lastReq = req;
				return installed;
			}
		};
	}
}
