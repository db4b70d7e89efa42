/*
 * initialize keeps the application context that getOutputMediaFile needs. That method names a JPEG
 * in the app's external Pictures folder after the current time to the millisecond, so calls in
 * different milliseconds get different names. It returns the File without creating it.
 */
package org.cocos2dx.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext();
	}

	public static File getOutputMediaFile() {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
	}
}
