/*
 * Guesses an emulator from Build fingerprint, hardware and model text. Any one match returns true.
 */
package com.fm.openinstall.core;

import android.os.Build;

class SimulatorCheck {
	static boolean isSimulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
				|| Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
				|| Build.MODEL.contains("Android SDK built for");
	}
}
