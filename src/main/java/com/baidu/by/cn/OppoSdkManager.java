/*
 * Bridges a Cocos2d-x game's JavaScript side to the DKPlatform SDK for SDK init, login, payment
 * and exit. init stores the Activity that every SDK call and Toast uses, so it must run first.
 * initLogin builds the shared login callback and starts SDK initialization, and sdkDoLogin reuses
 * that same callback, so initLogin has to come before it. Results go back to JavaScript through
 * Cocos2dxJavascriptJavaBridge.evalString on the GL thread, while the exit dialog is posted to the
 * UI thread.
 */
package com.baidu.by.cn;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.brasalia.mjq.lib.model.Global;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class OppoSdkManager {

	/**
	 * Passed to every SDK call and Toast, and stays null until init runs.
	 */
	static Activity mActivity = null;

	/**
	 * Assigned only in initLogin; SDK init and sdkDoLogin share it, so both report through one
	 * handler.
	 */
	private static IDKSDKCallBack loginlistener;

	public static void init(Activity mActivity) {
		OppoSdkManager.mActivity = mActivity;
	}

	public static void sdkDoLogin() {
		Log.e("tag", "ppppppp==========9999999999999");
		 DKPlatform.getInstance().invokeBDLogin(mActivity, loginlistener);
	}

	public static void levelGameCallFunc() {
		// The exit call is posted to the UI thread; whatever response string comes back, the app
		// is finished and its process killed.
		Global.mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				/**
				 * 游戏退出接口，bdgameExit(context,游戏退出回调)
				 */
				DKPlatform.getInstance().bdgameExit(mActivity, new IDKSDKCallBack() {
					@Override
					public void onResponse(String paramString) {
						exitGameDirectly();
					}
				});
			}
		});
	}

	public static void initLogin() {
		/**
		 * 百度初始化接口。 第一个参数：需要上下文Activity。
		 * 第二个参数：接收初始化回调对象
		 */

		loginlistener = new IDKSDKCallBack() {// 百度登陆回调对象
			@Override
			public void onResponse(String paramString) {
				try {
					JSONObject mResponseObj = new JSONObject(paramString);
					// getInt throws when function_code is missing or not numeric, which lands in
					// the catch, so nothing reaches JavaScript.
					int code = mResponseObj.getInt("function_code");
					final String bduid = mResponseObj.optString("bd_uid");
					final String bdtoken = mResponseObj.optString("bd_token");
					String bd_oauthid = mResponseObj.optString("bd_oauthid");
					// Only uid and token are forwarded: uid "12" and token "t" become a script
					// call bdLoginCallback({...}) carrying bduid "12" and bdtoken "t"; bd_oauthid
					// is read but not sent.
					JSONObject sendjobj = new JSONObject();
					sendjobj.put("bduid", bduid);
					sendjobj.put("bdtoken", bdtoken);
					final String str = sendjobj.toString();
					// 登陆成功 7000
					if (code == 7000) {
						// The script is evaluated on the GL thread, not on the thread that
						// delivered the SDK callback.
						Global.mainActivity.runOnGLThread(new Runnable() {
							public void run() {
								Cocos2dxJavascriptJavaBridge.evalString("bdLoginCallback(" + str + ")");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		DKPlatform.getInstance().invokeBDInit(mActivity, loginlistener);
	}

	/**
	 * 退出游戏
	 */
	static void exitGameDirectly() {
		// Closes the stored Activity, then kills this process by its own pid, so nothing after
		// this runs.
		mActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		return;
	}
	public static void doPay(String data) {
		// The product id is fixed; the caller's string serves as the price and starts the display
		// name, so data "6" gives price "6" and name "6金币".
		String goodId = "60404";
		String price = data;
		String productName = price + "金币";
		// 1.构造GamePropsInfo对象，传入必要的字段信息
		GamePropsInfo propsFirst = new GamePropsInfo(goodId, price, productName, "");
		// 2.设置可选参数，初始化透传数据到设置到GamePropsInfo对象中
		propsFirst.setThirdPay("qpfangshua");
		// 3.调用百度的支付中心Activity
		DKPlatform.getInstance().invokePayCenterActivity(mActivity, propsFirst, null, null, RechargeCallback);
	}
	/**
	 * Turns function_status_code into user feedback: only 3010 also notifies JavaScript through
	 * getBdSdkCallback(), and every other code, unlisted ones included, just shows a long Toast.
	 * Parse failures are printed and otherwise ignored.
	 */
	static IDKSDKCallBack RechargeCallback = new IDKSDKCallBack() {
		@Override
		public void onResponse(String paramString) {
			Log.d("GamePropsActivity", paramString);
			try {
				JSONObject mResponseObj = new JSONObject(paramString);
				int mStatusCode = mResponseObj.getInt("function_status_code");
				Log.e("tag", "mStatusCode==============" + mStatusCode);

				if (mStatusCode == 3010) {
					Log.e("tag", "ppppppppp==================9999999");
					Global.mainActivity.runOnGLThread(new Runnable() {
						public void run() {
							Cocos2dxJavascriptJavaBridge.evalString("getBdSdkCallback()");
						}
					});
					Toast.makeText(mActivity, "道具购买成功!", Toast.LENGTH_LONG).show();
				} else if (mStatusCode == 3015) {
					Toast.makeText(mActivity, "用户透传数据不合法", Toast.LENGTH_LONG).show();
				} else if (mStatusCode == 3014) {
					Toast.makeText(mActivity, "玩家关闭支付中心", Toast.LENGTH_LONG).show();
				} else if (mStatusCode == 3011) {
					mResponseObj.has("bd_order_id");
					Toast.makeText(mActivity, "购买失败", Toast.LENGTH_LONG).show();
				} else if (mStatusCode == 3013) {
					Toast.makeText(mActivity, "购买出现异常", Toast.LENGTH_LONG).show();
				} else if (mStatusCode == 3012) {
					Toast.makeText(mActivity, "玩家取消支付", Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mActivity, "未知情况", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

}
