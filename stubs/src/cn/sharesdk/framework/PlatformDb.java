// Stand-in for ShareSDK's PlatformDb: the signed-in user's data as JSON.
package cn.sharesdk.framework;

import org.json.JSONObject;

public class PlatformDb {
	public String exportData() {
		return new JSONObject(Platform.user).toString();
	}
}
