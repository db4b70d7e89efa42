/*
 * Application subclass that passes its startup to MingyouSdk, first in attachBaseContext and then
 * through initInApplication in onCreate, followed by OpenInstall.init.
 */
package com.valvatix.game;

import android.app.Application;
import android.content.Context;

import com.brasalia.mjq.lib.sdk.MingyouSdk;
import com.fm.openinstall.OpenInstall;

public class GameApplication extends Application {
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MingyouSdk.instance().attachBaseContext(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MingyouSdk.instance().initInApplication(this);
		OpenInstall.init(this);
	}
}
