/*
 * Asks the game server for a pay order and passes it to the Payment registered for the answer's
 * sign type, reporting through MingyouSdk.PayListener. It reads the user id and token from
 * GameInfo, posts to Global.SERVER through MApiService and looks the payment up in PaymentService,
 * so all three must be set up first. Each call to create replaces the earlier instance.
 */
package com.brasalia.mjq.lib.pay;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.model.GameInfo;
import com.brasalia.mjq.lib.model.Global;
import com.brasalia.mjq.lib.model.response.ResPay;
import com.brasalia.mjq.lib.net.MApiRequest;
import com.brasalia.mjq.lib.net.MApiService;
import com.brasalia.mjq.lib.sdk.MingyouSdk;
import com.brasalia.mjq.lib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PayTask {
	private static PayTask instance;

	public static PayTask create(Context context) {
		instance = new PayTask();
		return instance;
	}

	public static PayTask instance() {
		return instance;
	}

	/**
	 * Asks the game server for an order and hands it to the payment kept for its sign type. The listener
	 * hears Result(2) once the payer's app has the order.
	 */
	public void pay(PayParams p, final MingyouSdk.PayListener listener, boolean shouldCache) {
		GameInfo g = GameInfo.instance();
		JSONObject data = new JSONObject();
		try {
			data.put("uid", g.userid);
			data.put("token", g.token);
			data.put("shopid", p.shopid);
			data.put("price", p.price);
			data.put("count", p.count);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		// Volley runs both listeners below on the main thread, so the payment app is started from
		// there.
		MApiService.instance().exec(new MApiRequest<ResPay>(ResPay.class, Global.SERVER, data, shouldCache, "pay", new Response.Listener<ResPay>() {
			@Override
			public void onResponse(ResPay res) {
				LogUtil.i("orderid=" + res.data.orderid);
				Payment payment = PaymentService.instance().get(res.data.signtype);
				Result r;
				// A sign type with no registered Payment answers 104 with a message naming the
				// sign type.
				if (payment == null) {
					r = new Result(104);
					r.setError("no payment for signtype " + res.data.signtype);
				} else {
					r = payment.pay(res.data);
				}
				// Only code 2 counts as success, meaning the order reached the payer's app.
				// WXPayment's 103 and the missing-payment 104 both report false.
				listener.onOrderComplete(r.getCode() == 2, r);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// Transport and HTTP failures report false with the Result that parseError builds.
				listener.onOrderComplete(false, MApiService.parseError(e));
			}
		}), "pay");
	}
}
