/*
 * Init states, each with a string form. fromValue maps an unknown or null string to IDLE.
 */
package com.fm.openinstall.model;

public enum InitState {
	IDLE("idle"), INITIALIZING("initializing"), SUCCESS("success"), FAIL("fail"), ERROR("error");

	private final String value;

	InitState(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public static InitState fromValue(String value) {
		for (InitState s : values()) {
			if (s.value.equals(value)) {
				return s;
			}
		}
		return IDLE;
	}
}
