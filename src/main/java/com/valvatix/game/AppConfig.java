/*
 * Loads the channel ids from the asset channel.properties into static strings; until readChannelId
 * runs, they stay empty.
 */
package com.valvatix.game;

import android.content.Context;

import com.brasalia.mjq.lib.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
	public static String channelId = "";
	public static String childChannelId = "";
	public static String plat_id = "";

	public static void readChannelId(Context context) {
		Properties pro = new Properties();
		try {
			InputStream is = context.getAssets().open("channel.properties");
			pro.load(is);
			is.close();
		} catch (IOException e) {
			// If the asset cannot be opened, the error is only logged and all three fields fall
			// back to "".
			LogUtil.e(e);
		}
		channelId = pro.getProperty("channelId", "");
		childChannelId = pro.getProperty("childChannelId", "");
		plat_id = pro.getProperty("plat_id", "");
	}
}
