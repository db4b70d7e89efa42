// Stand-in for Baidu's single-player game SDK (com.duoku.platform.single.DKPlatform): no Baidu account
// or pay center here. Login fails and the pay center is closed unpaid unless a test sets bdUid/bdToken or paid.
package com.duoku.platform.single;

import android.app.Activity;
import android.content.Context;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DKPlatform {
	private static final DKPlatform instance = new DKPlatform();
	public static volatile String bdUid, bdToken;
	public static volatile boolean paid;

	public static DKPlatform getInstance() {
		return instance;
	}

	public void invokeBDInit(Activity activity, IDKSDKCallBack callback) {
		answer(activity, callback, "function_code", 5001);
	}

	public void invokeBDLogin(Activity activity, IDKSDKCallBack callback) {
		if (bdUid == null) {
			answer(activity, callback, "function_code", 7001);
		} else {
			answer(activity, callback, "function_code", 7000, "bd_uid", bdUid, "bd_token", bdToken);
		}
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object cmData, Object cmDoData, IDKSDKCallBack callback) {
		answer(activity, callback, "function_status_code", paid ? 3010 : 3014);
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
		answer(activity, callback, "function_code", 0);
	}

	public void resumeBaiduMobileStatistic(Context context) {
	}

	public void pauseBaiduMobileStatistic(Context context) {
	}

	// the SDK answers on the UI thread, as its own screens would
	private static void answer(Activity activity, final IDKSDKCallBack callback, Object... pairs) {
		final JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				o.put((String) pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				callback.onResponse(o.toString());
			}
		});
	}
}
