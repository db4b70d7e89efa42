/*
 * Single daemon timer that repeats one task, an "active" event. start must run before schedule.
 * schedule first cancels any earlier task, so only one task repeats at a time.
 */
package com.fm.openinstall.stats;

import android.content.Context;

import com.fm.openinstall.core.OpenInstallManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * While the server's config turns it on, sends an "active" event every timeout ms (a minute when not given).
 */
public class StatsTimer {
	private static StatsTimer instance;
	private Timer timer;
	private TimerTask task;

	public static synchronized StatsTimer getInstance(Context context) {
		if (instance == null) {
			instance = new StatsTimer();
		}
		return instance;
	}

	public synchronized void start() {
		if (timer == null) {
			timer = new Timer("FM_stats", true);
		}
	}

	public synchronized void schedule(Long timeout) {
		cancel();
		// A null, zero or negative timeout falls back to 60000. For example, 30000 sends the first
		// event after 30 seconds and then one every 30 seconds.
		long period = timeout != null && timeout > 0 ? timeout : 60000L;
		task = new TimerTask() {
			@Override
			public void run() {
				OpenInstallManager.getInstance().sendEventStats("active", null);
			}
		};
		timer.schedule(task, period, period);
	}

	public synchronized void cancel() {
		if (task != null) {
			task.cancel();
			// Only the task is dropped; the timer thread stays for the next schedule.
			task = null;
		}
	}
}
