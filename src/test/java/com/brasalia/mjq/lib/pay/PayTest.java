/*
 * Robolectric tests for JsBridge's pay paths. Before each test, a fresh BaseActivity is built,
 * Global.SERVER is pointed at Session.SERVER and a guest login must answer code 0, so every pay
 * call runs logged in. After each test, WXAPIFactory.installed returns to false, which the failure
 * tests rely on.
 */
package com.brasalia.mjq.lib.pay;

import static org.junit.Assert.assertEquals;

import com.brasalia.mjq.lib.JsBridge;
import com.brasalia.mjq.lib.model.Global;
import com.brasalia.mjq.lib.sdk.MingyouSdk;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valvatix.game.BaseActivity;

import java.net.URLEncoder;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Session;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	@Before
	public void login() throws Exception {
		Robolectric.buildActivity(BaseActivity.class).setup();
		Global.SERVER = Session.SERVER;
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		JsBridge.mocksLogin();
		assertEquals(0, callback("weixinloginCallback(").getInt("code"));
	}

	@After
	public void reset() {
		WXAPIFactory.installed = false;
	}

	/**
	 * Unlike JsBridgeTest.callback, this prefix already includes "(", so only its length is cut
	 * before the JSON.
	 */
	private static JSONObject callback(String prefix) throws Exception {
		String text = Session.awaitEval(prefix);
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		return new JSONObject(text.substring(prefix.length(), text.length() - 1));
	}

	@Test
	public void payHandsServerOrderToWeChat() throws Exception {
		WXAPIFactory.installed = true;
		JsBridge.pay(3, 600, 2);
		assertEquals(0, callback("payCallback(").getInt("code"));
		PayReq r = WXAPIFactory.lastReq;
		assertEquals("wxstandin0001 1900000109 Sign=WXPay", r.appId + " " + r.partnerId + " " + r.packageValue);
		// Rebuilds the signed string from the six fields in alphabetical key order, each as
		// key=value followed by "&". The bridge's sign must be the SHA-1 of that string in
		// uppercase hex, two digits per byte, so 0x0a becomes 0A.
		String signed = "appid=" + r.appId + "&noncestr=" + r.nonceStr + "&package=" + r.packageValue + "&partnerid="
				+ r.partnerId + "&prepayid=" + r.prepayId + "&timestamp=" + r.timeStamp + "&";
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(signed.getBytes("UTF-8"))) {
			sign.append(String.format("%02X", b));
		}
		assertEquals(sign.toString(), r.sign);
	}

	@Test
	public void payFailuresReachScript() throws Exception {
		JsBridge.pay(3, 600, 2);
		JSONObject r = callback("payCallback(");
		assertEquals(103, r.getInt("code"));
		assertEquals(URLEncoder.encode("请确认安装并启动微信", "utf-8"), r.getString("humanTip"));
		// A 0 as the second argument gives 2001 even with WXAPIFactory not installed, so that
		// check comes before the install check.
		JsBridge.pay(3, 0, 2);
		assertEquals(2001, callback("payCallback(").getInt("code"));
		PaymentService.instance().remove(MingyouSdk.PAY_SIGN_WX_SDK);
		// With the PAY_SIGN_WX_SDK service removed, the same call gives 104 instead of 103.
		JsBridge.pay(3, 600, 2);
		assertEquals(104, callback("payCallback(").getInt("code"));
	}

	@Test
	public void payZGSendsItsValues() throws Exception {
		JsBridge.payZG("nonce", "wxapp", "prepay", "partner", "sign", "Sign=WXPay", "1700000000");
		assertEquals(103, callback("payCallback(").getInt("code"));
		// Although the call reports 103, lastReq holds exactly the seven values passed in.
		PayReq r = WXAPIFactory.lastReq;
		assertEquals("nonce wxapp prepay partner sign Sign=WXPay 1700000000", r.nonceStr + " " + r.appId + " "
				+ r.prepayId + " " + r.partnerId + " " + r.sign + " " + r.packageValue + " " + r.timeStamp);
	}
}
