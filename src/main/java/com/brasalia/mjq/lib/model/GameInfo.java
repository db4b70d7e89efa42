/*
 * Process-wide store of login, address and share settings kept in public fields, with PayTask
 * reading userid and token. instance() returns null until create has run. payMap maps a pay sign
 * type to the simple name of a Payment class, which is the form PaymentService.add takes.
 */
package com.brasalia.mjq.lib.model;

import android.content.Context;
import android.util.SparseArray;

import com.brasalia.mjq.lib.sdk.MingyouSdk;

public class GameInfo {
	private static GameInfo instance;
	public String userid = "";
	public String token = "";
	public boolean isLogined;
	public String g_url_sound_up_load = "";
	public String g_url_sound_down_load = "";
	public String g_shareDownloadUrl = "";
	public String g_url_res = "";
	public String g_ShareTitle = "";
	public String g_ShareText = "";
	/**
	 * Starts as an empty array so readers can loop over it without a null check.
	 */
	public int[] forbiddenSdk = new int[0];
	// 支付类型 → 支付类名
	private final SparseArray<String> payMap = new SparseArray<String>();

	/**
	 * Only the first call takes effect, so a later call keeps what the script stored.
	 */
	public static void create(Context context) {
		if (instance == null) {
			instance = new GameInfo();
			// Only the WX pay sign type is mapped in advance, to the WXPayment class name.
			instance.payMap.put(MingyouSdk.PAY_SIGN_WX_SDK, "WXPayment");
		}
	}

	public static GameInfo instance() {
		return instance;
	}

	public SparseArray<String> getPayMap() {
		return payMap;
	}
}
