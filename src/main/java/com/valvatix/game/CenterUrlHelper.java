package com.valvatix.game;

import android.text.TextUtils;

import com.brasalia.mjq.lib.model.GameInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CenterUrlHelper {
	// The avatar host's api value: the logged-in user's uid and token, "" when nobody is logged in.
	public static String getUploadParam() {
		GameInfo g = GameInfo.instance();
		if (TextUtils.isEmpty(g.userid)) {
			return "";
		}
		try {
			return URLEncoder.encode("uid=" + g.userid + "&token=" + g.token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
