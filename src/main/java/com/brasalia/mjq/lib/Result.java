/*
 * Holds a numeric code and three optional texts that the pay and network code here fill in. Every
 * text starts null, and toString joins all four for logging.
 */
package com.brasalia.mjq.lib;

/**
 * Outcome of an SDK call as the script sees it: a code (0 for success) and texts.
 */
public class Result {
	private int code;
	private String error;
	/**
	 * In the code shown, external holds an exception's toString, while error holds a message from
	 * the server or from the payment.
	 */
	private String external;
	private String humanTip;

	public Result(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getExternal() {
		return external;
	}

	public void setExternal(String external) {
		this.external = external;
	}

	public String getHumanTip() {
		return humanTip;
	}

	public void setHumanTip(String humanTip) {
		this.humanTip = humanTip;
	}

	@Override
	public String toString() {
		return "Result{code=" + code + ", error=" + error + ", external=" + external + ", humanTip=" + humanTip + "}";
	}
}
