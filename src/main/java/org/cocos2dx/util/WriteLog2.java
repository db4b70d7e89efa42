/*
 * Singleton guarding a single capture thread. startLog is synchronized and starts a new daemon
 * thread only when none is alive. Any failure inside the thread is logged under the tag WriteLog2
 * and ends that capture.
 */
package org.cocos2dx.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WriteLog2 {
	private static WriteLog2 sInstance;
	private Thread thread;

	public static synchronized WriteLog2 getInstance() {
		if (sInstance == null) sInstance = new WriteLog2();
		return sInstance;
	}

	// copies this process's logcat into <sdcard>/<BaseFloderName>_log/<date>.txt until the process ends
	public synchronized void startLog() {
		// A call while the thread is alive does nothing, so at most one capture runs at a time.
		if (thread != null && thread.isAlive()) return;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File dir = new File(Environment.getExternalStorageDirectory(), GameUtilJni.BaseFloderName + "_log");
					dir.mkdirs();
					String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".txt";
					// --pid limits the output to this process, and -v time puts a timestamp on
					// each line.
					Process p = Runtime.getRuntime().exec(new String[] {"logcat", "-v", "time", "--pid=" + android.os.Process.myPid()});
					InputStream in = p.getInputStream();
					OutputStream out = new FileOutputStream(new File(dir, name));
					try {
						byte[] buf = new byte[4096];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							// Flushing after every read keeps the file current, so lines written
							// before a crash are already on disk.
							out.flush();
						}
					} finally {
						out.close();
						p.destroy();
					}
				} catch (Exception e) {
					Log.e("WriteLog2", "log to file failed", e);
				}
			}
		}, "WriteLog2");
		// As a daemon, the thread does not keep the JVM alive while it blocks on logcat.
		thread.setDaemon(true);
		thread.start();
	}
}
