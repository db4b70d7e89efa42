/*
 * Static file helpers: the external storage root and its mount state, recursive deletion, and a
 * plain byte copy between paths.
 */
package com.brasalia.mjq.lib.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {
	/**
	 * External storage root, ending with "/".
	 */
	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void delFileDir(File dir) {
		// listFiles is null for a plain file or an unreadable folder, so the recursion stops and
		// only delete runs. A failed delete is ignored.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				delFileDir(child);
			}
		}
		dir.delete();
	}

	public static void copy(String from, String to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				int n;
				// Copies in 8192-byte chunks until read returns -1, overwriting any existing
				// target. The nested finally blocks close the output, then the input, even when a
				// write throws.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
