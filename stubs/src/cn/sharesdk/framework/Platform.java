// Stand-in for ShareSDK's Platform: there is no WeChat app here, so only a test signs a user in or lets a share through.
package cn.sharesdk.framework;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public abstract class Platform {
	public static final int SHARE_IMAGE = 2;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	// The signed-in WeChat user's info (openid, unionid, token, nickname…), set by a test; null = nobody.
	public static HashMap<String, Object> user;
	public static boolean shareAllowed;
	public static ShareParams lastShare;
	private PlatformActionListener listener;

	public static class ShareParams extends HashMap<String, Object> {
		public void setShareType(int type) { put("shareType", type); }
		public void setTitle(String s) { put("title", s); }
		public void setText(String s) { put("text", s); }
		public void setUrl(String s) { put("url", s); }
		public void setImageUrl(String s) { put("imageUrl", s); }
		public void setImagePath(String s) { put("imagePath", s); }
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	public void SSOSetting(boolean disabled) {
	}

	public void showUser(String account) {
		if (user == null) {
			listener.onError(this, ACTION_USER_INFOR, new WechatClientNotExistException());
		} else {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>(user));
		}
	}

	public void share(ShareParams sp) {
		lastShare = sp;
		if (shareAllowed) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_SHARE, new WechatClientNotExistException());
		}
	}

	public void removeAccount(boolean removeCookie) {
		user = null;
	}

	public PlatformDb getDb() {
		return new PlatformDb();
	}
}
