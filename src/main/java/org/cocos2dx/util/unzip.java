/*
 * Extracts every entry of a zip file under dir, creating folders as needed and overwriting
 * existing files. Each entry's canonical path must lie inside the canonical dir. Otherwise a
 * ZipException stops the extraction, and the entries written before it stay in place.
 */
package org.cocos2dx.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class unzip {
	public static void unZipFile_new(File zipFile, String dir) throws ZipException, IOException {
		File root = new File(dir).getCanonicalFile();
		ZipFile zip = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> en = zip.entries(); en.hasMoreElements(); ) {
				ZipEntry entry = en.nextElement();
				File f = new File(root, entry.getName()).getCanonicalFile();
				// Canonical paths resolve ".." first. The added separator keeps a sibling such as
				// dir2 from passing the prefix test for dir.
				if (!f.getPath().startsWith(root.getPath() + File.separator)) throw new ZipException("entry outside " + dir + ": " + entry.getName());
				if (entry.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(f);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
				} finally {
					out.close();
					in.close();
				}
			}
		} finally {
			zip.close();
		}
	}
}
