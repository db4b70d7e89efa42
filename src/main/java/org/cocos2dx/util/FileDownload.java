/*
 * Runs each download on its own thread. The thread writes to path + "_tmp" and renames that file
 * to path only after reading the body to its end. The running map ties each URL to the thread
 * fetching it. stopDownload drops the entry, and the fetch loop checks after every chunk, ending
 * with onPaused and leaving the tmp file for a later resume. All callbacks run on the download
 * thread, and FileAllLength holds the latest connection's total for every download.
 */
package org.cocos2dx.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FileDownload {
	public static long FileAllLength = 0;
	private static FileDownload sInstance;
	private final Map<String, Thread> running = new ConcurrentHashMap<>();
	private int lastId = 0;

	public interface IFileDownloadCallback {
		void onConnected(int dID, long fileLeng, boolean isRangeSupport);
		void onDownloadStart(int dID);
		void onPaused(int dID);
		void onPercentage(int dID, float fileTotalLen, float curLeng, float percentCJ);
		void onComplete(int dID, String fileCacheUrl, String localpath);
		void onFaild(int dID, float curLeng, int dErrno);
	}

	public static synchronized FileDownload instance() {
		if (sInstance == null) sInstance = new FileDownload();
		return sInstance;
	}

	public synchronized void download(final String url, final String path, final boolean resume, final IFileDownloadCallback cb) {
		// Each id is assigned under the instance lock, so every call gets a new one. Downloading
		// the same URL again replaces the older thread in running, and that thread ends with
		// onPaused at its next chunk.
		final int id = ++lastId;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(id, url, path, resume, cb);
			}
		}, "FileDownload");
		running.put(url, t);
		t.start();
	}

	private void fetch(int id, String url, String path, boolean resume, IFileDownloadCallback cb) {
		File tmp = new File(path + "_tmp");
		// A resume starts from the bytes already in the tmp file: with a 4096-byte tmp, the
		// request carries Range: bytes=4096-.
		long done = resume && tmp.exists() ? tmp.length() : 0;
		try {
			tmp.getParentFile().mkdirs();
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0) c.setRequestProperty("Range", "bytes=" + done + "-");
			int code = c.getResponseCode();
			if (code != 200 && code != 206) {
				// The two-argument remove drops the entry only while it still maps to this thread,
				// so an ending older download never unregisters a newer one for the same URL.
				running.remove(url, Thread.currentThread());
				cb.onFaild(id, done, code);
				return;
			}
			boolean ranged = code == 206;
			// A 200 reply restarts from zero: done resets, and because the append flag below is
			// ranged, the tmp file is overwritten instead of extended.
			if (!ranged) done = 0;
			int len = c.getContentLength();
			// The total is the bytes already held plus the rest: 4096 done with a Content-Length
			// of 1000 gives 5096. An unknown length gives -1, and the reported percentage then
			// stays 0.
			FileAllLength = len < 0 ? -1 : done + len;
			cb.onConnected(id, FileAllLength, ranged);
			cb.onDownloadStart(id);
			InputStream in = c.getInputStream();
			OutputStream out = new FileOutputStream(tmp, ranged);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					cb.onPercentage(id, FileAllLength, done, FileAllLength > 0 ? done * 100f / FileAllLength : 0);
					if (running.get(url) != Thread.currentThread()) {
						cb.onPaused(id);
						return;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			File file = new File(path);
			file.delete();
			if (!tmp.renameTo(file)) throw new IOException("can't rename " + tmp);
			running.remove(url, Thread.currentThread());
			cb.onComplete(id, url, path);
		} catch (IOException e) {
			running.remove(url, Thread.currentThread());
			cb.onFaild(id, done, -1);
		}
	}

	public boolean DeleteFile(String path) {
		return new File(path).delete();
	}

	public void stopDownload(String url) {
		running.remove(url);
	}
}
