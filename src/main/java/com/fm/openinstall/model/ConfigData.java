/*
 * Round-trips the server's config JSON. parse leaves a field null when its key is absent, and
 * toJson skips null fields, so an absent key stays absent after a save and reload.
 */
package com.fm.openinstall.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's settings: stats timer period (ms) and switch, key, channel and the install id.
 */
public class ConfigData {
	private Long timeout;
	private String key;
	private Boolean timerFlag;
	private String channel;
	private String installId;

	public static ConfigData parse(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		ConfigData cd = new ConfigData();
		// getLong accepts a number or a numeric string. A present but non-numeric value throws,
		// which fails the whole parse.
		cd.timeout = o.has("timeout") ? o.getLong("timeout") : null;
		cd.timerFlag = o.has("timerFlag") ? o.getBoolean("timerFlag") : null;
		// A missing string key gives null rather than "", and toJson then leaves it out.
		cd.key = o.optString("key", null);
		cd.channel = o.optString("channel", null);
		cd.installId = o.optString("installId", null);
		return cd;
	}

	public String toJson() {
		JSONObject o = new JSONObject();
		try {
			o.putOpt("timeout", timeout).putOpt("key", key).putOpt("timerFlag", timerFlag)
					.putOpt("channel", channel).putOpt("installId", installId);
		} catch (JSONException e) {
			// only finite numbers and strings go in
		}
		return o.toString();
	}

	public boolean isTimerEnabled() {
		// An absent flag counts as off, so the timer runs only when the server sent true.
		return timerFlag != null && timerFlag;
	}

	public Long getTimeout() {
		return timeout;
	}

	public void setTimeout(Long timeout) {
		this.timeout = timeout;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Boolean getTimerFlag() {
		return timerFlag;
	}

	public void setTimerFlag(Boolean timerFlag) {
		this.timerFlag = timerFlag;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getInstallId() {
		return installId;
	}

	public void setInstallId(String installId) {
		this.installId = installId;
	}
}
