/*
 * Collects device values for server calls. getDeviceParams reads values that need a context, the
 * Android ID and screen size, while getStaticParams reads fixed Build fields.
 */
package com.fm.openinstall.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

class DeviceInfo {
	static Map getDeviceParams(Context ctx) {
		Map<String, String> m = new HashMap<String, String>();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		m.put("androidId", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
		// Width then height in the current orientation, for example 1080x1920 in portrait.
		m.put("screen", dm.widthPixels + "x" + dm.heightPixels);
		return m;
	}

	static Map getStaticParams() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("model", Build.MODEL);
		m.put("brand", Build.BRAND);
		m.put("manufacturer", Build.MANUFACTURER);
		m.put("sdkInt", String.valueOf(Build.VERSION.SDK_INT));
		return m;
	}
}
