/*
 * Task for the statsRegister method, with no values of its own.
 */
package com.fm.openinstall.core;

class RegisterStatsTask extends BaseTask {
	RegisterStatsTask(OpenInstallManager owner, Listener listener, long timeout) {
		super(owner, listener, timeout, "statsRegister");
	}
}
