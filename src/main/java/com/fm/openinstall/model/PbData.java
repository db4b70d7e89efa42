/*
 * Immutable clipboard snapshot that round-trips through JSON. A null text or html is left out of
 * the JSON and comes back as null.
 */
package com.fm.openinstall.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the clipboard held: type 1 its text, type 2 its html.
 */
public class PbData {
	private final String text;
	private final String html;

	public PbData(String text, String html) {
		this.text = text;
		this.html = html;
	}

	public boolean hasType(int type) {
		// Any type other than 1 or 2 tests null and so gives false. An empty string also counts as
		// absent.
		return !TextUtils.isEmpty(type == 1 ? text : type == 2 ? html : null);
	}

	public String getText() {
		return text;
	}

	public String getHtml() {
		return html;
	}

	public static String toJson(PbData pb) {
		JSONObject o = new JSONObject();
		try {
			o.putOpt("text", pb.text).putOpt("html", pb.html);
		} catch (JSONException e) {
			// strings only
		}
		return o.toString();
	}

	public static PbData fromJson(String json) {
		// Empty or malformed input gives null rather than an empty PbData, so callers must check
		// the result.
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			return new PbData(o.optString("text", null), o.optString("html", null));
		} catch (JSONException e) {
			return null;
		}
	}
}
