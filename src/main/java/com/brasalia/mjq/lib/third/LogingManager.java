/*
 * Connects WeChat authorization and sharing, done through ShareSDK, to the game's script layer
 * through JsBridge callbacks. login() asks the Wechat platform for user info. ShareSDK then calls
 * this object's onComplete, onError or onCancel, which tell login results from share results by
 * the action code. Fetched user info is turned into a wxinfo JSON by genWeixinInfo and posted
 * through MingyouSdk.login, and the outcome goes to jsLoginCallback. A failed authorization is
 * retried once after the stored account is removed. Share and clipboard paths report to
 * jsShareCallback.
 */
package com.brasalia.mjq.lib.third;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;
import cn.sharesdk.wechat.utils.WechatFavoriteNotSupportedException;
import cn.sharesdk.wechat.utils.WechatTimelineNotSupportedException;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasalia.mjq.lib.JsBridge;
import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.model.GameInfo;
import com.brasalia.mjq.lib.model.Global;
import com.brasalia.mjq.lib.model.response.ResShare;
import com.brasalia.mjq.lib.net.MApiRequest;
import com.brasalia.mjq.lib.net.MApiService;
import com.brasalia.mjq.lib.sdk.MingyouSdk;
import com.brasalia.mjq.lib.util.LogUtil;
import com.brasalia.mjq.lib.util.SystemUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogingManager implements PlatformActionListener{
	/**
	 * The first instance() call initializes ShareSDK with Global.mainActivity, so
	 * MingyouSdk.initInActivity must have set it before then.
	 */
	private static LogingManager instance;
	/**
	 * Counts retries of a failed user-info request; it is reset to 0 on success, on cancel and
	 * after the final failure.
	 */
	private int logincount=0;

	String gToken = "";
	/**
	 * Overwritten by genWeixinInfo from the platform's stored data and then copied into each
	 * wxinfo.
	 */
	public static String unionid = null;
	public static String access_token = null;
	public static String openid = null;

	private IWXAPI api;
	
	private LogingManager(){
		
	}
	
	public static LogingManager instance(){
		if(instance==null){
			instance = new LogingManager();
			ShareSDK.initSDK(Global.mainActivity);
		}
		return instance;
	}

	public void mocksLogin(){
		// Without a network the script layer gets Result 1002 and nothing else happens.
		if( !SystemUtil.checkNet(Global.mainActivity) ){
			Result result  = new Result(1002);
			JsBridge.jsLoginCallback(result, null,  null);
			return;
		}
		JSONObject wxinfo = new JSONObject();
	
		// Gives a value from 10000 to 109999; for example, Math.random() = 0.5 gives 60000, which
		// is reused as openid, nickname, unionid and access_token.
		int oid = (int) (Math.random()*100000+10000);
		
		// Picks one of ten head images, numbered 0 to 9.
		int imgid = (int) (Math.random()*10);
		String imgurl = "http://head.example/static/head/"+imgid+".jpg";
		try {
			wxinfo.put("openid",oid+"");//String openid
			wxinfo.put("nickname",oid+"");//String
			wxinfo.put("sex",1);// int
			wxinfo.put("province","mocks");//String
			wxinfo.put("city","mocks");//String
			wxinfo.put("country","CN");//String
			wxinfo.put("headimgurl",imgurl);//String
			wxinfo.put("privilege","");//String[]
			wxinfo.put("unionid",oid+"");//String
			wxinfo.put("access_token",oid+"");//accessToken

		} catch (JSONException e) {
			LogUtil.e(e);
		}
		LogUtil.v("mocksLogin:" + wxinfo);
		// Goes straight to the server login and never touches ShareSDK.
		loginGame(wxinfo);
	}
	/**
	 * 调起微信授权登录界面，取得用户授权。
	 */
	public void login(){
		if( !SystemUtil.checkNet(Global.mainActivity) ){
			Result result  = new Result(1002);
			JsBridge.jsLoginCallback(result, null, null);
			return;
		}
		LogUtil.d("authorize");
		// The result arrives later in onComplete, onError or onCancel with ACTION_USER_INFOR.
		authorize(new Wechat(Global.mainActivity));
		LogUtil.d("authorize end");
	}

	public void logout(){
		// Removes the stored account and tells the script layer right away, without any server
		// call.
		unAuthorize(new Wechat(Global.mainActivity));
	}

	public void sharePic(boolean isTimeline, String title, String imagePath){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setTitle(title);
		sp.setImagePath(imagePath);

		// isTimeline picks the moments platform; otherwise the share goes to a friend chat.
		Platform platform= ShareSDK.getPlatform(isTimeline ? WechatMoments.NAME : Wechat.NAME);
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	public void share( boolean isTimeline, String title, String text, String shortUrl, String imageUrl){
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// Title and image are optional and are skipped when empty; text and URL are always set.
		if(!TextUtils.isEmpty(title)){
			sp.setTitle(title);
		}
		sp.setText(text);
		sp.setUrl(shortUrl);
		if(!TextUtils.isEmpty(imageUrl)){//支持流媒体图片
			sp.setImageUrl(imageUrl);
		}
		
		Platform platform= ShareSDK.getPlatform(isTimeline ? WechatMoments.NAME : Wechat.NAME);
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	public void copyRoomInfoToClipboard(String matchid,String ext){
		JSONObject data = new JSONObject();

		GameInfo g = GameInfo.instance();
		// If the JSON cannot be built, the method returns without any share callback.
		try{
			data.put("uid",g.userid);
			data.put("token",g.token);
			data.put("type", "wx");
			data.put("roomid", matchid);
			data.put("ext", ext);
		}catch (JSONException e){
			LogUtil.e(e);
			return;

		}

		// Sends action "share" with uid, token, roomid and ext; the server answers with the text
		// to copy and an app id.
		MApiService.instance().exec(new MApiRequest<ResShare>(ResShare.class,  Global.SERVER, data, false, "share", new Response.Listener<ResShare>(){

			@Override
			@SuppressLint("NewApi")
			public void onResponse(ResShare res) {
				// API level 11 and above uses the content ClipboardManager, older levels the text
				// one; both copy the same trimmed message.
				if (android.os.Build.VERSION.SDK_INT>=11){
					ClipboardManager cmb = (ClipboardManager) Global.mainActivity.getSystemService(Global.mainActivity.CLIPBOARD_SERVICE);

					cmb.setText(res.data.msg.trim());
				}else {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) Global.mainActivity.getSystemService(Global.mainActivity.CLIPBOARD_SERVICE);

					cmb.setText(res.data.msg.trim());
				}

				// The app id from the response is registered before WeChat is opened, and then the
				// share is reported as successful.
				IWXAPI api = WXAPIFactory.createWXAPI(Global.mainActivity, res.data.appid);
				api.registerApp(res.data.appid);
				api.openWXApp();
				JsBridge.jsShareCallback(true);

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError ve) {
				Result result = MApiService.parseError(ve);
			    LogUtil.e(result.toString());
				JsBridge.jsShareCallback(false);
			}
		}),  "share");

	}
	/**
	 * 微信分享
	 * @param isTimeline 是否是朋友圈
	 */
	public void share(boolean isTimeline){
		JSONObject data = new JSONObject();
		
		GameInfo g = GameInfo.instance();
		 
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(g.g_ShareTitle );
		sp.setText( g.g_ShareText );
		// The link is set only when a download URL is configured; title, text and image come from
		// GameInfo.
		if( g.g_shareDownloadUrl.length()>0 ){
			sp.setUrl( g.g_shareDownloadUrl );
		}
		String url_res = g.g_url_res;
		Log.e("url_res","url_res..."+url_res);
		sp.setImageUrl(url_res);
		Platform platform= ShareSDK.getPlatform(isTimeline ? WechatMoments.NAME : Wechat.NAME);
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}

	/**
	 * 微信分享
	 * @param isTimeline 是否是朋友圈
	 */
	public void shareRoom(boolean isTimeline,String roomid,String ext,String gameName){
		GameInfo g = GameInfo.instance();
		String url_1="https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WX_APP_ID&redirect_uri=http%3a%2f%2fshare.example%2fweixin.php%3f";
		url_1=url_1+"share_uid%3d";
		url_1 = url_1+g.userid;
		url_1 = url_1+"&share_token%3d";
		url_1 = url_1+g.token+"&response_type=code&scope=snsapi_userinfo&state=STATE#wechat_redirect";

		String url_xx="http://share.example/weixin.php?";
		url_xx=url_xx+"share_uid=";
		url_xx=url_xx+g.userid;
		url_xx=url_xx+"&share_token=";
		url_xx=url_xx+g.token;
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		// The title is gameName, then roomid, then "-"; for example, "Game" and "42" give
		// "Game42-".
		sp.setTitle(gameName+roomid+"-");//[手心麻将]房间号:
		sp.setText(""+ext);

		Log.e("urlXX....","urlXX..."+g.g_shareDownloadUrl);
		if( g.g_shareDownloadUrl.length()>0 ){
			// For example, download URL "u" and room "42" give "u?roomid=42".
			sp.setUrl(g.g_shareDownloadUrl+"?roomid="+roomid);
		}
		String url_res = g.g_url_res;
		Log.e("url_res","url_res..."+url_res);
		sp.setImageUrl(url_res);
		Platform platform= ShareSDK.getPlatform(isTimeline ? WechatMoments.NAME : Wechat.NAME);
		platform.setPlatformActionListener(this);
		platform.share(sp);
	}
	
	private void authorize(Platform plat){
		plat.setPlatformActionListener(this);
        // SSO is turned on, and showUser(null) asks for the current user, which triggers the
        // ACTION_USER_INFOR callbacks.
        plat.SSOSetting(true);
        plat.showUser(null);
	}
	
	private void unAuthorize(Platform plat){
		// The stored authorization is cleared first, so the next authorize must ask again.
		plat.removeAccount(true);
		plat.setPlatformActionListener(this);
		JsBridge.jsLogoutCallback();
	}
	
	@Override
	public void onCancel(Platform platform, int action) {
		// A cancelled login reports Result 107 and a cancelled share reports false; other actions
		// are only logged.
		logincount = 0;
		LogUtil.v("sharesdk user cancel,action=" + action);
		
		if(action == Platform.ACTION_USER_INFOR){
		    
		    Result res = new Result(107);
			JsBridge.jsLoginCallback(res, null,  null);
		}else if(action == Platform.ACTION_SHARE){
			LogUtil.w("用户取消分享");
			JsBridge.jsShareCallback(false);
		}
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
		
			LogUtil.v(" novalided exportData received");
		
			logincount = 0;
			// Builds wxinfo from the returned fields and starts the server login.
			JSONObject wxinfo = genWeixinInfo(res,platform);
			loginGame(wxinfo);
		}else if(action == Platform.ACTION_SHARE){
			JsBridge.jsShareCallback(true);
		}
	}
	
	private void loginGame(JSONObject wxinfo){
		MingyouSdk.instance().login(wxinfo, new MingyouSdk.LoginListener() {
			@Override
			public void onComplete(boolean success, Result r, String userid, String token) {
				// Success and failure both go to the script layer, with userid and token null on
				// failure.
				JsBridge.jsLoginCallback(r, userid, token);
			}
		});
	}
	
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		LogUtil.e(t);
		if (action == Platform.ACTION_USER_INFOR) {
			// The first failure (count 0) sets the count to 1, logs out (which fires
			// jsLogoutCallback) and authorizes again; a second failure finds count 1, resets it
			// and reports Result 102.
			if(logincount<1){
				LogUtil.w("微信登录400系列错误，尝试删除登录信息重新登录");
				logincount++;
				logout();
				login();
			}else{
				logincount = 0;
				Result res = new Result(102);
				// external holds the exception text; a tip is chosen by exception type, and
				// otherwise external is appended to the default tip.
				res.setExternal(t.toString() + t.getMessage());
				if(t instanceof WechatClientNotExistException ){
					res.setHumanTip("请确认安装并启动微信");

				}else if(t instanceof WechatFavoriteNotSupportedException){
					res.setHumanTip("暂未支持收藏功能");
				}else if(t instanceof WechatTimelineNotSupportedException){
					res.setHumanTip("暂未支持朋友圈");
				}else{
					res.setHumanTip(res.getHumanTip()+"\n"+res.getExternal());
				}
				JsBridge.jsLoginCallback(res, null,  null);
			}
		}else if(action == Platform.ACTION_SHARE){
			JsBridge.jsShareCallback(false);
		}
	}
	
	
	private JSONObject genWeixinInfo(HashMap<String,Object> res,Platform platform){
		try {
			// Reads unionid, token and openid from the platform's exported data; if parsing fails,
			// the static fields keep their earlier values.
			JSONObject ext = new JSONObject(platform.getDb().exportData());
		    unionid = ext.optString("unionid", null);
		    access_token = ext.optString("token", null);
		    openid = ext.optString("openid", null);
		} catch (JSONException e1) {
			e1.printStackTrace();
		} 
	
		JSONObject wxinfo = new JSONObject();
		// Copies every field of the ShareSDK user map into wxinfo; a value that put rejects is
		// logged and skipped.
		Iterator<Map.Entry<String, Object>> ite = res.entrySet().iterator();
	
		while (ite.hasNext()) {
		    Map.Entry<String,Object> entry = ite.next();
			String key = entry.getKey();
			Object value = entry.getValue();
		    try {
		    	wxinfo.put(key, value);
		    } catch (JSONException e) {
					LogUtil.e(e);
		    }
		    LogUtil.v(key + "： " + value);
		    
		}

		try {
			// Written after the loop so these values win over same-named keys from the map; a null
			// value removes the key.
			wxinfo.put("unionid",unionid);
			wxinfo.put("access_token",access_token);
			wxinfo.put("openid",openid);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 日志中不输出 access_token
		String logged = wxinfo.toString();
		// The token text is replaced with "***" in the string that is logged; the returned JSON
		// keeps it.
		if (access_token != null && access_token.length() > 0) {
			logged = logged.replace(access_token, "***");
		}
		LogUtil.v("genWxinfo:" + logged);
		return wxinfo;
	}
	
}
