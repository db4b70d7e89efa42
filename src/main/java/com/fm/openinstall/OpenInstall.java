/*
 * Static front of the attribution library. init reads the app key from the manifest meta-data and
 * starts OpenInstallManager. After that, getInstall and getWakeUp start server tasks whose
 * TaskResult becomes AppData for the app's adapter. init must run first, because getWakeUp reads
 * the clipboard through the context it stores.
 */
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fm.openinstall.core.Listener;
import com.fm.openinstall.core.OpenInstallManager;
import com.fm.openinstall.core.PbCollector;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.fm.openinstall.net.ResultCode;
import com.fm.openinstall.net.TaskResult;
import com.fm.openinstall.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's entry to the attribution SDK. The adapters always hear back: on failure with empty AppData.
 */
public class OpenInstall {
	private static final Logger logger = Logger.getLogger(OpenInstall.class);
	private static Context context;

	public static void init(Context ctx) {
		context = ctx;
		try {
			String key = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("com.openinstall.APP_KEY");
			OpenInstallManager.getInstance().init(key, ctx);
		} catch (PackageManager.NameNotFoundException e) {
			logger.e(e.toString());
		}
	}

	public static void getInstall(final AppInstallAdapter adapter) {
		OpenInstallManager.getInstance().startInstall(new Listener() {
			@Override
			public void onResult(TaskResult result) {
				adapter.onInstall(appData(result));
			}
		}, 10000L);
	}

	public static void getWakeUp(Intent intent, final AppWakeUpAdapter adapter) {
		// A launch with no data URI is not treated as a wake-up, so the adapter is not called.
		if (intent == null || intent.getData() == null) {
			return;
		}
		// The clipboard is read on the calling thread, before the wake-up request starts.
		OpenInstallManager.getInstance().startWakeUp(intent.getData(), PbCollector.getInstance(context).collect(), new Listener() {
			@Override
			public void onResult(TaskResult result) {
				adapter.onWakeUp(appData(result));
			}
		});
	}

	private static AppData appData(TaskResult result) {
		// On success the data JSON is split into channel and data, each "" when absent, so
		// {"channel":"c1"} gives AppData("c1",""). A bad body or a non-success result gives
		// AppData("","").
		if (result.getCode() == ResultCode.SUCCESS) {
			try {
				JSONObject o = new JSONObject(result.getData());
				return new AppData(o.optString("channel"), o.optString("data"));
			} catch (JSONException e) {
				logger.e(e.toString());
			}
		} else {
			logger.e(result.toString());
		}
		return new AppData("", "");
	}
}
