/*
 * Reports battery level and signal strength to the game script through GameUtilJni.eval.
 * telPhontLisntener registers a battery receiver and a telephony listener on m_activity, which
 * must be set first. unregister_telPhontLisntener removes both, so the two calls are meant to be
 * paired.
 */
package org.cocos2dx.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public class PowerAndSignal {
	public Activity m_activity;
	private BroadcastReceiver battery;
	private PhoneStateListener signal;

	public void telPhontLisntener() {
		battery = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Scales the level to a percentage: level 45 of scale 50 gives 90. A scale of 0
				// sends the raw level.
				GameUtilJni.eval("updateBattery(" + (scale > 0 ? level * 100 / scale : level) + ")");
			}
		};
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
		// right after registering.
		m_activity.registerReceiver(battery, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		signal = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength s) {
				GameUtilJni.eval("updateSignal(" + s.getLevel() + ")");
			}
		};
		telephony().listen(signal, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public void unregister_telPhontLisntener() {
		m_activity.unregisterReceiver(battery);
		telephony().listen(signal, PhoneStateListener.LISTEN_NONE);
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) m_activity.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
