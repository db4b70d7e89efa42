package com.fm.openinstall.net;

/**
 * SUCCESS: the server agreed; ERROR: the server refused; FAIL: no answer from the server.
 */
public enum ResultCode {
	SUCCESS, ERROR, FAIL
}
