/*
 * Static helpers that read and write strings in the private SharedPreferences file
 * "FM_openinstall". Each call fetches the file again from the given Context, and writes go through
 * apply(). getString without a default returns null for an absent key.
 */
package com.fm.openinstall.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences("FM_openinstall", Context.MODE_PRIVATE);
	}

	public static String getString(Context ctx, String key) {
		return getString(ctx, key, null);
	}

	public static String getString(Context ctx, String key, String def) {
		return prefs(ctx).getString(key, def);
	}

	public static void putString(Context ctx, String key, String value) {
		prefs(ctx).edit().putString(key, value).apply();
	}
}
