/*
 * Runnable base for each attribution server call. run waits on the manager's init result. When
 * that result is non-null, it is delivered as the task's own result without calling the server.
 * Otherwise the common, launch and subclass values are posted to the method's URL. Subclasses name
 * the method and fill params in their constructors, before the task runs.
 */
package com.fm.openinstall.core;

import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.net.TaskResult;
import com.fm.openinstall.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Waits for init, posts the common, launch and own values to the server's method, tells the listener.
 */
abstract class BaseTask implements Runnable {
	final OpenInstallManager owner;
	/**
	 * Values added by subclasses. They are merged last, so they override common or launch values
	 * with the same key.
	 */
	final Map params = new HashMap();
	private final Listener listener;
	private final long timeout;
	private final String method;
	private String taskName;
	private final Logger logger = Logger.getLogger(BaseTask.class);

	BaseTask(OpenInstallManager owner, Listener listener, long timeout, String method) {
		this.owner = owner;
		this.listener = listener;
		this.timeout = timeout;
		this.method = method;
	}

	void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	@Override
	public void run() {
		TaskResult result = owner.getInitResult(timeout);
		if (result == null) {
			result = owner.newTaskCallback().execute(owner.buildUrl(method), owner.getCommonParams(owner.context),
					owner.getLaunchParams(owner.context), params);
		}
		logger.d(taskName + ": " + result);
		final TaskResult r = result;
		if (listener != null) {
			// Posting to the main looper lets listeners update UI. With no listener the result is
			// only logged.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onResult(r);
				}
			});
		}
	}
}
