/*
 * Hands a pay order to the WeChat app through its open SDK. The order comes either from the server
 * (pay) or from values the script passes directly (payZG), and payZG sends its Result to
 * JsBridge.jsPayCallback instead of returning it. It is a lazy singleton that PaymentService.add
 * reaches through its static instance(). send uses the context set by Payment's init methods.
 */
package com.brasalia.mjq.lib.pay;

import com.brasalia.mjq.lib.JsBridge;
import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.model.response.ResPay;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayment extends Payment {
	private static WXPayment instance;

	public static WXPayment instance() {
		if (instance == null) {
			instance = new WXPayment();
		}
		return instance;
	}

	// 脚本直接给出微信支付参数，结果经 payCallback 回传
	public void payZG(String noncestr, String appid, String prepayid, String partnerid, String sign, String packageValue, String timestamp) {
		JsBridge.jsPayCallback(send(noncestr, appid, prepayid, partnerid, sign, packageValue, timestamp));
	}

	@Override
	public Result pay(ResPay.Data o) {
		return send(o.noncestr, o.appid, o.prepayid, o.partnerid, o.sign, o.packageValue, o.timestamp);
	}

	private Result send(String noncestr, String appid, String prepayid, String partnerid, String sign, String packageValue, String timestamp) {
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.packageValue = packageValue;
		req.sign = sign;
		// The API object is created and registered for the order's appid on every send, so orders
		// with different app ids each register their own.
		IWXAPI api = WXAPIFactory.createWXAPI(context, appid);
		api.registerApp(appid);
		// A true from sendReq only means the request was handed to WeChat. Code 2 therefore says
		// nothing about whether the payment went through.
		if (api.sendReq(req)) {
			return new Result(2);
		}
		// A refused request answers 103 with an error text and a tip that can be shown to the
		// player.
		Result r = new Result(103);
		r.setError("WeChat refused the pay request");
		r.setHumanTip("请确认安装并启动微信");
		return r;
	}
}
