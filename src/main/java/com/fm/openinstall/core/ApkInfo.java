package com.fm.openinstall.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.zip.ZipFile;

class ApkInfo {
	// SHA-1 of the signing certificate, in hex; "" when unsigned
	static String getCertFingerprint(Context ctx) {
		try {
			Signature[] sigs = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			StringBuilder sb = new StringBuilder();
			if (sigs != null && sigs.length > 0) {
				for (byte b : MessageDigest.getInstance("SHA-1").digest(sigs[0].toByteArray())) {
					sb.append(String.format("%02X", b));
				}
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	static String getVersionCode(Context ctx) {
		try {
			return String.valueOf(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	// the apk's zip comment, where a channel tool writes the channel; null when there is none to read
	static String getApkInfo(Context ctx) {
		try {
			ZipFile zip = new ZipFile(ctx.getApplicationInfo().sourceDir);
			String comment = zip.getComment();
			zip.close();
			return comment;
		} catch (Exception e) {
			return null;
		}
	}
}
