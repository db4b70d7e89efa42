/*
 * Wraps android.util.Log so each class logs under the tag "OpenInstall." plus its simple name, for
 * example OpenInstall.Prefs.
 */
package com.fm.openinstall.util;

import android.util.Log;

public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> cls) {
		return new Logger("OpenInstall." + cls.getSimpleName());
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}
}
