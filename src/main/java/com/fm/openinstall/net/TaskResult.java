/*
 * Outcome of one server task: its class, the HTTP or server code, a message, and the config and
 * data texts.
 */
package com.fm.openinstall.net;

public class TaskResult {
	private final ResultCode code;
	private final int status;
	private String message;
	/**
	 * Package-private, so only the net package writes config and data.
	 */
	String config;
	String data;

	public TaskResult(ResultCode code, int status) {
		this.code = code;
		this.status = status;
	}

	public ResultCode getCode() {
		return code;
	}

	public String getConfig() {
		return config;
	}

	public String getData() {
		return data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return code + "(" + status + ") " + message;
	}
}
