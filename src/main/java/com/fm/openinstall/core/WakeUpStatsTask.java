/*
 * Task for the statsWakeup method, sending the given data string.
 */
package com.fm.openinstall.core;

class WakeUpStatsTask extends BaseTask {
	WakeUpStatsTask(OpenInstallManager owner, Listener listener, long timeout, String data) {
		super(owner, listener, timeout, "statsWakeup");
		params.put("data", data);
	}
}
