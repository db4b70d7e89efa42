/*
 * Keeps device facts in public static fields; initialize must run before memory is read.
 */
package com.valvatix.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceHelper {
	public static int memory;
	public static String mac_address;

	// memory: the device's total memory in MB.
	public static void initialize(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		// totalMem is in bytes, and dividing by 1048576 gives MB: 3221225472 bytes becomes 3072.
		memory = (int) (info.totalMem / (1024 * 1024));
	}
}
