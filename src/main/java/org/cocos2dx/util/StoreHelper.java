/*
 * Saves and reads a "mac" string in the private "store" preferences through GameUtilJni.context,
 * so GameUtilJni.init must run first. An absent value reads as "".
 */
package org.cocos2dx.util;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreHelper {
	private static SharedPreferences prefs() {
		return GameUtilJni.context.getSharedPreferences("store", Context.MODE_PRIVATE);
	}

	public static String getStoreMac() {
		return prefs().getString("mac", "");
	}

	public static void saveStoreMac(String mac) {
		prefs().edit().putString("mac", mac).apply();
	}
}
