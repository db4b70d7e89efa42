/*
 * Static bridge from Java into the game's JavaScript. Each public notifier formats one script
 * call, and eval posts it to the GL thread of Global.mainActivity, where
 * Cocos2dxJavascriptJavaBridge.evalString runs it. init and setActivity only store references for
 * other helpers. StoreHelper reads context, so init must run before it, and WriteLog2 names its
 * folder after BaseFloderName.
 */
package org.cocos2dx.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.brasalia.mjq.lib.model.Global;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class GameUtilJni {
	public static String appDataPath = "";
	public static String HotDownloadName = "";
	public static String BaseFloderName = "kyqpjy";
	static Context context;
	static Activity activity;

	public static String getSdcardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static void init(Context c) {
		context = c.getApplicationContext();
	}

	public static void setActivity(Activity a) {
		activity = a;
	}

	public static void updateZIPDownloadPre(int percent) {
		eval("updateZIPDownloadPre(" + percent + ")");
	}

	public static void ZIPDownloadFailed() {
		eval("ZIPDownloadFailed()");
	}

	public static void WebStartRoomID(int roomId) {
		eval("WebStartRoomID(" + roomId + ")");
	}

	public static void onJsAlert(String text) {
		// JSONObject.quote wraps the text in double quotes and escapes quotes, backslashes and
		// control characters, so any text arrives as a single JavaScript string argument.
		eval("onJsAlert(" + JSONObject.quote(text) + ")");
	}

	static void eval(final String js) {
		Global.mainActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(js);
			}
		});
	}
}
