// Stand-in for ShareSDK's entry class: gives the WeChat platforms.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
	private static Context context;

	/**
	 * Unlike ShareSDK's initSDK, this only stores the context.
	 */
	public static void initSDK(Context c) {
		context = c;
	}

	public static Platform getPlatform(String name) {
		if (Wechat.NAME.equals(name)) {
			return new Wechat(context);
		}
		return WechatMoments.NAME.equals(name) ? new WechatMoments(context) : null;
	}
}
