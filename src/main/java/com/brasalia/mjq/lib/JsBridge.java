/*
 * Connects the Cocos2d-x JavaScript layer to Android: JS calls the public static methods to check
 * the network and installed apps, launch other apps, drive voice recording and playback, start
 * login, sharing and payment, and store URLs, share text and login ids on the GameInfo and Global
 * singletons. Results go back the other way through the js*Callback methods. Each one URL-encodes
 * a Result's text fields, packs them into a JSONObject and evaluates a named global JS function
 * with that JSON on the GL thread. The platform-facing methods and every callback reach Android
 * through Global.mainActivity.
 */
package com.brasalia.mjq.lib;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.brasalia.mjq.lib.audio.AudioFunc;
import com.brasalia.mjq.lib.audio.AudioManager;
import com.brasalia.mjq.lib.model.GameInfo;
import com.brasalia.mjq.lib.model.Global;
import com.brasalia.mjq.lib.pay.WXPayment;
import com.brasalia.mjq.lib.sdk.MingyouSdk;
import com.brasalia.mjq.lib.third.LogingManager;
import com.brasalia.mjq.lib.util.IOUtil;
import com.brasalia.mjq.lib.util.LogUtil;
import com.valvatix.game.AppConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge
{			
	// 网络是否正常
	public static int isConnectionAvailable()
	{
		// Any exception, for example from an unset Global.mainActivity, is logged and falls
		// through to 0, so JS only ever sees 1 or 0.
		try
		{
			ConnectivityManager connectivity = (ConnectivityManager)Global.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null)
			{
				// 获取网络连接管理的对象
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				// Returns 1 only when an active network exists, reports itself connected, and has
				// the state CONNECTED. A missing network or one that is still connecting gives 0.
				if (info != null && info.isConnected())
				{
					if (info.getState() == NetworkInfo.State.CONNECTED)
					{ // 判断当前网络是否已经连接
						return 1;
					}
				}
			}
		} catch (Exception e)
		{
			Log.v("error", e.toString());
		}
		return 0;
	}
	
	/**
	 * 功能：判断一个app是否安装
	 * @param pckName
	 */
	public static int checkAppInstalled(String pckName)
	{
		int ret = 0;
		PackageManager pm = Global.mainActivity.getPackageManager();
		// Flag 0 asks for basic package info only. The loop scans every entry and keeps going
		// after a match, so the result is 1 if any package name equals pckName exactly, else 0. A
		// null pckName never matches.
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		if (pinfo == null)
		{
			return ret;
		}
		String tempName = "";
		for (int i = 0; i < pinfo.size(); i++)
		{
			tempName = pinfo.get(i).packageName;
			if (tempName.equals(pckName))
			{
				ret = 1;
			}
		}
		return ret;
	}
	
	/**
	 * 功能：打开一个已安装的app
	 * @param pckName
	 * @param aPckName
	 */
	public static void openAppByPckName(final String pckName, final String aPckName)
	{
		// Nothing is launched when the package is absent. Otherwise pckName and aPckName form an
		// explicit component, so aPckName must be the class name of an activity in that package.
		// Exceptions from startActivity are not caught here.
		int ret = checkAppInstalled(pckName);
		if (ret == 0)
		{
			return;
		}
		Intent i = new Intent();
		i.setComponent(new ComponentName(pckName, aPckName));
		Global.mainActivity.startActivity(i);
	}
	
	public static void openAppByUrl(String url)
	{
		try {
			// URI_INTENT_SCHEME accepts intent: URIs as well as ordinary ones. A malformed string
			// throws URISyntaxException, which the outer catch drops, so the call does nothing.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			// Adding CATEGORY_BROWSABLE, clearing the component and selector, and removing the URI
			// permission grant flags limit the parsed intent to activities that accept browsable
			// links. They also keep it from granting access to content URIs.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
					| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
					| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
			// When no activity can handle the intent, the method returns silently.
			try {
				Global.mainActivity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}

		} catch (URISyntaxException e) {
		} 
	}
	
	// 开始
	public static int startRecord()
	{
		LogUtil.v("js call startRecord()");
		return AudioManager.getInstance().startRecord();
	}
	
	public static int stopRecord()
	{
		LogUtil.v("js call stopRecord()");
		return AudioManager.getInstance().stopRecord();
	}
	
	public static int cancelRecord()
	{
		LogUtil.v("js call cancelRecord()");
		return AudioManager.getInstance().cancelRecord();
	}
	
	public static void playRecord(String uniqueid, String callbackInfo)
	{
		LogUtil.v("js call playRecord(),uniqueid=" + uniqueid + ",callbackInfo=" + callbackInfo);
		// Each playback callback below sends a uniqueid and a callbackInfo field back to JS
		// together with its result.
		AudioManager.getInstance().play(uniqueid, callbackInfo);
	}
	// 第三方登录
	public static void thirdLogin()
	{
		LogUtil.v("js call thirdLogin()");
		LogingManager.instance().login();
	}
	// 游客登录
	public static void mocksLogin()
	{
		LogUtil.v("js call mocksLogin()");
		LogingManager.instance().mocksLogin();
	}

	public static void SendAllUrl(String g_url_sound_u,String g_url_sound_d,String g_shareDownloadUrl,String g_url_res)
	{
		// Overwrites the four URL fields on the GameInfo singleton. Nothing is checked, so null or
		// empty strings are stored as given.
		GameInfo g = GameInfo.instance();
		g.g_url_sound_up_load = g_url_sound_u;
		g.g_url_sound_down_load = g_url_sound_d;
		g.g_shareDownloadUrl = g_shareDownloadUrl;
		g.g_url_res = g_url_res;
		LogUtil.v("js call sha()" + g_url_sound_u);
	}
	
	public static void SendShareTitle(String title,String text){
		GameInfo g = GameInfo.instance();
		g.g_ShareTitle = title;
		g.g_ShareText = text;
		Log.e("SendShareTitle","SendShareTitle.." + title);
	}
	
	//uid token
	public static void noticeLogined(String userid,String token)
	{
		LogUtil.v("js call noticeLogined()" + "uid=" + userid);
		// These are the same userid and token fields that jsLoginCallback writes, so whichever
		// call runs last wins.
		GameInfo.instance().userid = userid;
		GameInfo.instance().token = token;
	}
	
	// 注销
	public static void logout()
	{
		LogUtil.v("js call loginout()");
		LogingManager.instance().logout();
	}
	// 分享
	public static void share(boolean moments)
	{
		LogUtil.v("js call share()");
		LogingManager.instance().share(moments);
	}
	// 分享房间
	public static void shareRoom(boolean moments,String roomid,String ext,String gameName)
	{
		LogUtil.v("js call shareRoom() roomid=" + roomid + ",ext=" + ext);
		LogingManager.instance().shareRoom(moments,roomid,ext,gameName);
	}
	
	// 保存分享图片
	public static void sharePic(boolean moments,String title,String path)
	{		
		LogUtil.v("js call sharePic() moments="+ moments + ",title=" + title + ",path="+path);
		
		// The last path segment becomes the file name in the save folder. For example,
		// /data/x/shot.jpg is copied to /sdcard/baicai/shot.jpg. mkdir creates only that final
		// folder, not any missing parents.
		String[] dataStr=path.split("/");
		String filePath="/sdcard/baicai/";
		final File file=new File(filePath);
		if(file.exists()==false){
			file.mkdir();
		}
		filePath+= dataStr[dataStr.length-1];
		// A failed copy removes what it left, so the existence check below shows the failure toast.
		try {
			IOUtil.copy(path, filePath);
		} catch (IOException e) {
			e.printStackTrace();
			new File(filePath).delete();
		}
		// Success is judged only by whether the target file exists afterwards.
		final File screenShot=new File(filePath);
		if(screenShot.exists()==true){			
			// Toasts have to be shown on the UI thread, not on the GL thread that JS calls arrive
			// on.
			Global.mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(Global.mainActivity, "图片保存在： /sdcard/baicai/majiang_share.jpg", Toast.LENGTH_SHORT).show();
				}
			});
			
			// The media-scan broadcast asks the system to index the new file so that gallery apps
			// can list it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(screenShot);
			intent.setData(uri);
			Global.mainActivity.sendBroadcast(intent);
		}else{
			Global.mainActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Toast.makeText(Global.mainActivity, "图片保存失败，请重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	// 支付
	public static void pay(final int shopid, final int price, final int count)
	{
		LogUtil.v("js call pay()");
		// The listener ignores succ. The outcome reaches JS only through the code in res, which
		// jsPayCallback reshapes.
		MingyouSdk.instance().pay(shopid, price, count, new MingyouSdk.PayListener()
		{
			@Override
			public void onOrderComplete(boolean succ, final Result res)
			{
				jsPayCallback(res);
			}
		});
	}

	// 设置下载地址
	public static void setUnzipUrl(String url)
	{
		// Only stores the URL in a static field on Global; nothing is downloaded here.
		Global.UnZIPURL = url;
	}

	// 设置服务器地址
	public static void setServerUrl(String url)
	{
		LogUtil.v("js call setServerUrl() " + url);
		Global.SERVER = url;
	}
	
	public static void payZG(String noncestr,String appid,String prepayid,String partnerid, String sign, String app_packageName, String timestamp)
	{
		LogUtil.v("js call pay ZG()");
		// Forwards the seven signed order fields unchanged, so their order must match the
		// parameters of payZG.
		WXPayment.instance().payZG(noncestr,appid,prepayid,partnerid,sign,app_packageName,timestamp);
	}
	
	/**
	 * Implemented in native code through JNI. Calling it before its native library is registered
	 * throws UnsatisfiedLinkError.
	 */
	public static native void meixinLoginSuccJson(String json);
	
	// 登陆回调
	public static void jsLoginCallback(final Result res, String uid, String token)
	{
		// urlEncodeRes rewrites res in place, so its text fields reach the JSON percent-encoded.
		// Passing the same Result through twice would encode them twice.
		urlEncodeRes(res); // URL编码
		JSONObject jobj = new JSONObject();
		try
		{
			// 登录成功码 1 按 0 回传
			jobj.put("code", (res.getCode() == 1) ? 0 : res.getCode());
			jobj.put("error", res.getError());
			// putOpt leaves the external key out when its value is null.
			jobj.putOpt("external", res.getExternal());
			jobj.put("uid", uid);
			jobj.put("token", token);
			jobj.put("humanTip", res.getHumanTip());
			// The login ids held as static fields on LogingManager are sent along with the result.
			jobj.put("unionid", LogingManager.unionid);
			jobj.put("access_token", LogingManager.access_token);
			jobj.put("openid", LogingManager.openid);
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		final String jsonStr = jobj.toString();
		LogUtil.d("jsLoginCallback() uid=" + uid);
		GameInfo g = GameInfo.instance();
		g.userid = uid;
		g.token = token;
		
		Log.e("g.userid","g.userid.." + g.userid);
		
		// evalString must run on the GL thread that owns the JS engine. The JSON text is also a
		// valid JS object literal, so it becomes the call's argument, as in
		// weixinloginCallback({"code":0,...}).
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("weixinloginCallback(" + jsonStr + ")");
			}
		});
	}
	
	public static void jsLogoutCallback()
	{	
		// Tells JS about a logout by calling its handler with no arguments.
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("weixinlogoutCallback()");
			}
		});
	}
	
	// 取消录制回调
	public static void jsCancelRecordCallback(final Result res)
	{
		urlEncodeRes(res);
		JSONObject jobj = new JSONObject();
		try
		{
			jobj.put("code", res.getCode());
			jobj.put("error", res.getError());
			jobj.putOpt("external", res.getExternal());
			jobj.put("humanTip", res.getHumanTip());
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		final String jsonStr = jobj.toString();
		LogUtil.d("jsCancelRecordCallback() " + jsonStr);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("cancelRecordCallback(" + jsonStr + ")");
			}
		});
	}
	
	public static void jsEndRecordCallback(final JSONObject jobj)
	{
		
		// Unlike the other callbacks, this one receives JSON built by the caller and applies no
		// URL encoding.
		final String jsonStr = jobj.toString();
		Log.e("jsUploadSoundCallback","jsUploadSoundCallback" + jsonStr);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("endRecordCallback(" + jsonStr + ")");
			}
		});
	}
	
	// 下载文件回调
	public static void jsDownLoadedSoundCallback(final Result res, String uniqueid, String callbackInfo)
	{
		urlEncodeRes(res);
		JSONObject jobj = new JSONObject();
		try
		{
			jobj.put("code", res.getCode());
			jobj.put("error", res.getError());
			jobj.put("uniqueid", uniqueid);
			jobj.putOpt("external", res.getExternal());
			jobj.put("callbackInfo", callbackInfo);
			jobj.put("humanTip", res.getHumanTip());
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		final String jsonStr = jobj.toString();
		LogUtil.d("jsDownLoadSoundCallback() " + jsonStr);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("downLoadSoundCallback(" + jsonStr + ")");
			}
		});
	}
	

	// 播放准备回调
	public static void jsPreparedPlaySoundCallback(final Result res, AudioFunc.AudioInfo info)
	{
		urlEncodeRes(res);
		JSONObject jobj = new JSONObject();
		try
		{
			jobj.put("code", res.getCode());
			jobj.put("error", res.getError());
			jobj.put("uniqueid", info.uniqueid);
			jobj.putOpt("external", res.getExternal());
			jobj.put("callbackInfo", info.callbackInfo);
			jobj.put("duration", info.duration);
			jobj.put("humanTip", res.getHumanTip());
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		final String jsonStr = jobj.toString();
		LogUtil.d("jsPreparedPlaySoundCallback() " + jsonStr);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("preparedPlaySoundCallback(" + jsonStr + ")");
			}
		});
	}
	
	// 播放完成回调
	public static void jsPlaySoundFinishCallback(final Result res, AudioFunc.AudioInfo info)
	{
		urlEncodeRes(res);
		JSONObject jobj = new JSONObject();
		try
		{
			jobj.put("code", res.getCode());
			jobj.put("error", res.getError());
			jobj.put("uniqueid", info.uniqueid);
			jobj.putOpt("external", res.getExternal());
			jobj.put("callbackInfo", info.callbackInfo);
			jobj.put("humanTip", res.getHumanTip());
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		final String jsonStr = jobj.toString();
		LogUtil.d("jsPlaySoundFinishCallback() " + jsonStr);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("playSoundFinishCallback(" + jsonStr + ")");
			}
		});
	}
	
	// 更新db
	public static void jsUpdateMicDb(final float db)
	{
		LogUtil.d("jsUpdateMicDb() db:" + db);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The float becomes text through string concatenation, so 42.5f gives
				// updateMicDb(42.5).
				Cocos2dxJavascriptJavaBridge.evalString("updateMicDb(" + db + ")");
			}
		});
	}
	
	public static void jsShareCallback(final boolean success)
	{
		LogUtil.d("jsShareCallback() success:" + success);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The boolean prints as true or false, and both are valid JS literals.
				Cocos2dxJavascriptJavaBridge.evalString("shareCallback(" + success+ ")");
			}
		});
	}
	
	// 支付回调
	public static void jsPayCallback(final Result res)
	{
		urlEncodeRes(res);
		JSONObject jobj = new JSONObject();
		try
		{
			// 结果码 2 按 0 回传
			jobj.put("code", (res.getCode() == 2) ? 0 : res.getCode());
			jobj.put("error", res.getError());
			jobj.putOpt("external", res.getExternal());
			jobj.put("humanTip", res.getHumanTip());
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		final String jsonStr = jobj.toString();
		LogUtil.d("jsPayCallback() " + jsonStr);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("payCallback(" + jsonStr + ")");
			}
		});
	}
	
	// 获取推广码回调
	public static void jsGetSpreadCodeCallback(final String installData)
	{
		JSONObject jobj = new JSONObject();
		try
		{
			// JSONObject escapes any quotes and backslashes in installData, so the value stays a
			// single string inside the evaluated call.
			jobj.put("installData", installData);
		} catch (JSONException e)
		{
			LogUtil.e(e);
		}
		final String jsonStr = jobj.toString();
		LogUtil.d("jsGetSpreadCodeCallback() " + jsonStr);
		Global.mainActivity.runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				Cocos2dxJavascriptJavaBridge.evalString("getSpreadCodeCallback(" + jsonStr + ")");
			}
		});
	}
	
	/**
	 * Skips null fields and replaces each non-null one with its UTF-8 form-encoded text, so "a
	 * b&c" becomes "a+b%26c". Every Java platform supports UTF-8, so the catch is not expected to
	 * run.
	 */
	private static void urlEncodeRes(Result res)
	{
		try
		{
			if (res.getError() != null)
				res.setError(URLEncoder.encode(res.getError(), "utf-8"));
			if (res.getExternal() != null)
				res.setExternal(URLEncoder.encode(res.getExternal(), "utf-8"));
			if (res.getHumanTip() != null)
				res.setHumanTip(URLEncoder.encode(res.getHumanTip(), "utf-8"));
		} catch (UnsupportedEncodingException e)
		{
			LogUtil.w(e);
		}
	}
	
	private static void stopPlaying()
	{
		AudioManager.getInstance().stopPlaying();
		AudioManager.getInstance().startPlayThread();
	}
	
	// 获取手机的ip地址
	public static String getIPAddress(){
		ConnectivityManager cm  = (ConnectivityManager)Global.mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns "" when no network is active or connected, or when the active one is neither
		// mobile nor Wi-Fi.
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.isConnected()){
			if(activeNetInfo.getType()==ConnectivityManager.TYPE_MOBILE){
				try {
			        // On mobile data this returns the first non-loopback IPv4 address on any
			        // interface, which need not belong to the mobile interface. IPv6 addresses are
			        // skipped. If none qualifies, or listing the interfaces fails, the method ends
			        // with "".
			        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();en.hasMoreElements();) {
			      	  NetworkInterface intf = en.nextElement();
			            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
			            	InetAddress inetAddress = enumIpAddr.nextElement();
			                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
			                    return  inetAddress.getHostAddress();
			                }
			            }
			        }
			    } catch (SocketException e) {
			        e.printStackTrace();
			    }
		      }else if(activeNetInfo.getType()==ConnectivityManager.TYPE_WIFI){
		    	    WifiManager wifiManager = (WifiManager)Global.mainActivity.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		            // WifiInfo gives the address as an int, and 0 comes out as 0.0.0.0.
		            int ipAddress = wifiInfo.getIpAddress();		            
		            return intIP2StringIP(ipAddress);
		      }
		}
		return "";


	}
	
	public static String intIP2StringIP(int ip) {  
        // Reads the lowest byte first, so 0x0100A8C0 gives 192.168.0.1. The & 0xFF on the top byte
        // drops the sign bits that >> copies in when the value is negative.
        return (ip & 0xFF) + "." + 
               ((ip >> 8) & 0xFF) + "." + 
               ((ip >> 16) & 0xFF) + "." + 
               (ip >> 24 & 0xFF);  
	}  
	
	//获取渠道号
	public static String spreadCode(){
		// Returns the channel id held in AppConfig.
		return AppConfig.channelId;
	}
	

}
