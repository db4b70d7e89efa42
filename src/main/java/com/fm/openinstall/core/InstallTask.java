/*
 * Task for the install method, adding no values of its own.
 */
package com.fm.openinstall.core;

class InstallTask extends BaseTask {
	InstallTask(OpenInstallManager owner, Listener listener, long timeout) {
		super(owner, listener, timeout, "install");
	}
}
