/*
 * Task for the statsEvent method, sending the given data string.
 */
package com.fm.openinstall.core;

class EventStatsTask extends BaseTask {
	EventStatsTask(OpenInstallManager owner, Listener listener, long timeout, String data) {
		super(owner, listener, timeout, "statsEvent");
		params.put("data", data);
	}
}
