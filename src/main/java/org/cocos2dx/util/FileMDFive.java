/*
 * Computes a file's MD5 as lowercase hex, reading 8 KB at a time; any failure, such as a missing
 * file, returns "".
 */
package org.cocos2dx.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileMDFive {
	public static String getFileMD5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) md.update(buf, 0, n);
			} finally {
				in.close();
			}
			// %032x puts back the leading zeros that BigInteger drops, so the result always has 32
			// digits.
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			return "";
		}
	}
}
