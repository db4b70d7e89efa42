/*
 * Builds the single manager on first use. Class loading makes this thread-safe.
 */
package com.fm.openinstall.core;

class InstanceHolder {
	static final OpenInstallManager INSTANCE = new OpenInstallManager();
}
