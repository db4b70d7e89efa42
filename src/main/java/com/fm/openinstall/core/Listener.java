package com.fm.openinstall.core;

import com.fm.openinstall.net.TaskResult;

/**
 * Hears a task's outcome, on the main thread.
 */
public interface Listener {
	void onResult(TaskResult result);
}
