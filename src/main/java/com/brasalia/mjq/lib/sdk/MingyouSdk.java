/*
 * Exposes the game's SDK entry points for startup, WeChat-based login and logout, starting
 * payments, lifecycle forwarding and reading a room id from a launch intent. Startup follows a
 * fixed order: attachBaseContext creates GameInfo, initInApplication registers each payment
 * channel from GameInfo's pay map with PaymentService, and initInActivity switches the shared
 * context to the game activity and creates PayTask. Login and logout post JSON to Global.SERVER
 * through MApiService. Their results are written into the GameInfo singleton, and callers learn
 * the outcome through listener callbacks.
 */
package com.brasalia.mjq.lib.sdk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.audio.AudioFunc;
import com.brasalia.mjq.lib.audio.AudioManager;
import com.brasalia.mjq.lib.model.GameInfo;
import com.brasalia.mjq.lib.model.Global;
import com.brasalia.mjq.lib.model.response.ResLogin;
import com.brasalia.mjq.lib.net.MApiRequest;
import com.brasalia.mjq.lib.net.MApiService;
import com.brasalia.mjq.lib.pay.PayParams;
import com.brasalia.mjq.lib.pay.PayTask;
import com.brasalia.mjq.lib.pay.PaymentService;
import com.brasalia.mjq.lib.third.LogingManager;
import com.brasalia.mjq.lib.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class MingyouSdk {
	/**
	 * Created lazily by instance() and kept for the rest of the process; there is no locking
	 * around creation.
	 */
	protected static MingyouSdk instance;
	/**
	 * Sign-type codes; GameInfo's pay map is keyed by codes of this kind (attachBaseContext looks
	 * one up).
	 */
	public static final int PAY_SIGN_MOBILE_SDK 	= 103;
	public static final int PAY_SIGN_STRONG_MOBILE_MM = 134;//高级版MM支付
	public static final int PAY_SIGN_TELECOM = 101;

	public static final int PAY_SIGN_UNICOM_UNIPAY = 107;//联通支付wap
	public static final int PAY_SIGN_ALIPAY = 1;
	public static final int PAY_SIGN_TELECOM_EGAME = 37;//电信版本
	public static final int PAY_SIGN_GE_REN_FU = 200;//给人付
	public static final int PAY_SIGN_WX_SDK = 147;//微信direct支付
	public static final int PAY_SIGN_UNICOM_SMS = 111;//联通支付

	public static final int PAY_SIGN_MOBILE = 0;//移动
	/**
	 * Holds the Application from attachBaseContext until initInActivity replaces it with the
	 * activity; PaymentService, MApiService and GameInfo are created from whichever is current.
	 */
	private Context context;

	protected MingyouSdk() {
	}

	public static MingyouSdk instance() {
		if (instance == null) {
			instance = new MingyouSdk();
		}
		return instance;
	}
	/**
	 * <p>必须在此函数中完成支付SDK的初始化</p>
	 */
	public void initInApplication( Context application) {
		LogUtil.init();
		LogUtil.d("MingyouSdk initInApplication()");
		// Uses the context field, not the parameter, so attachBaseContext must already have run;
		// otherwise the field is still null here.
		PaymentService ps = PaymentService.create(context);
		// Walks the map by index with keyAt/valueAt and registers each sign type with its class
		// simple name; for example, an entry keyed 147 would register the PAY_SIGN_WX_SDK channel.
		for(int i=0;i<GameInfo.instance().getPayMap().size();i++){
			int signtype = GameInfo.instance().getPayMap().keyAt(i);
			String simpleName = GameInfo.instance().getPayMap().valueAt(i);
			ps.add(signtype, simpleName);
			LogUtil.v(signtype+simpleName);
		}
		// Channels are registered before initInApplication is called on them; login later removes
		// forbidden ones before initInActivity.
		ps.initInApplication();
		MApiService.create(context);
		// Audio is set up with the Application parameter and AMR encoding.
		AudioManager.create(application, AudioFunc.AUDIO_ENCODE_TYPE_AMR);
	}

	/**
	 * <p>一般在进入游戏的时候调用（不可以重复调用）</p>
	 * @param context One/PlayActivity
	 */
	public void initInActivity(Cocos2dxActivity context) {
		LogUtil.d("MingyouSdk initInActivity()" );
		this.context = context;
		// Other classes, such as LogingManager, read the activity from Global.mainActivity, so
		// this must run before them.
		Global.mainActivity = context;
		PaymentService ps = PaymentService.instance();
		ps.setContext(context);
		// PayTask only exists after this call, so pay() depends on initInActivity having run.
		PayTask.create(context);
	}

	public void attachBaseContext( Application application) {
		context = application;
		// Must precede initInApplication, which reads the pay map that GameInfo loads here.
		GameInfo.create(application);
		GameInfo.instance().getPayMap().get((PAY_SIGN_STRONG_MOBILE_MM));
	}

	public void exit( ExitListener exitListener){
		// Always answers synchronously with false, meaning the system exit screen is used.
		exitListener.onExit(false);
	}

	public interface ActionListener {
		void onComplete(boolean success, Result r, String extra);
	}

	public interface ExitListener {
		
		/**
		 * <p>自定义了退出界面，则为true；自动调用系统退出界面，则为false</p>
		 */
		public void onExit(boolean isCustom);
	}


	/**
	 * <p>第三方登录（wx）</p>
	 */
	public void thirdLogin(){
		LogingManager.instance().login();
	}
	/**
	 * <p>用微信用户信息登录游戏后台</p>
	 */
    public void login( JSONObject wxinfo, final LoginListener loginListener){
    	// GameInfo is recreated from the current context on every login.
    	GameInfo.create(context);
    	
    	JSONObject data = new JSONObject();
		try {
			// The request body is {"wxinfo": {...}}; if the put fails, the error is logged and the
			// body is sent without that key.
			data.put("wxinfo", wxinfo);
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		
		// Posts action "wxlogin" and tags the request "login"; exactly one of the two listeners
		// reports back.
		MApiService.instance().exec(new MApiRequest<ResLogin>(ResLogin.class,  Global.SERVER, data, "wxlogin", new Response.Listener<ResLogin>() {
			@Override
			public void onResponse(ResLogin response) {
				GameInfo g = GameInfo.instance();
				// Session state lives in the GameInfo singleton; logout later reads userid and
				// token from here.
				g.isLogined = true;
				g.userid = response.data.uid;
				LogUtil.i("uid="+g.userid);
				g.token = response.data.token;

				PaymentService ps = PaymentService.instance();
				// Forbidden sign types are dropped before initInActivity so those channels are
				// never started for this user.
				for(int sdk : g.forbiddenSdk){
					ps.remove(sdk);
				}
				ps.initInActivity();
				Result r = new Result(1);
				loginListener.onComplete(true, r, g.userid, g.token);		
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// On failure the error becomes a Result, and userid and token are passed as null.
				Result r = MApiService.parseError(e);
				loginListener.onComplete(false, r, null,null);
			}
		}), "login");
    }

    public interface LoginListener{
    	public void onComplete(boolean success, Result r,  String userid, String token);
    }
    
    /**
     * <p>此接口只启动支付流程，并不作支付流程上的验证，例如连续支付合法性</p>
     * @param shopid 商品id
     * @param price 价格
     * @param count 数量
     * @param listener
     */
    public void pay(int shopid,int price, int count, MingyouSdk.PayListener listener){
		GameInfo.instance();
		// Packs the item id, price and count and hands them to PayTask; the result arrives on the
		// listener.
		PayParams p = new PayParams();
		p.shopid = shopid;
		p.price = price;
		p.count = count;
		PayTask.instance().pay(p, listener, false);
    }

    public interface PayListener{
    	public void onOrderComplete(boolean success, Result r);
    }
    
    public void logout( final LogoutListener l) {
    	GameInfo g = GameInfo.instance();
    	// Without a login no request is made; the listener gets Result 1001 at once.
    	if(!g.isLogined){ 
    		Result r = new Result(1001);
    		l.onComplete(false, r);
    		return;
    	}
    
    	Map<String,String> beSignForm = new HashMap<String,String>();

		// The form carries token, userid, an empty ext and format "json", and is sent as a JSON
		// object.
		beSignForm.put("token", g.token);
    	beSignForm.put("userid", g.userid);

    	beSignForm.put("ext", "");
    	beSignForm.put("format", "json");
    	MApiService.instance().exec(new MApiRequest<Object>(Object.class, Global.SERVER, new JSONObject(beSignForm), "logout", new Response.Listener<Object>() {
			@Override
			public void onResponse(Object response) {
				// isLogined is cleared only when the server answers; on an error it stays true.
				GameInfo.instance().isLogined = false;
				l.onComplete(true, new Result(0));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				l.onComplete(false, MApiService.parseError(e));
			}
		}), "logout");
    }
    
    public interface LogoutListener{
    	public void onComplete(boolean success, Result r);
    }
    
    
    
    
    public void exit() {
		PaymentService ps = PaymentService.instance();
		// Unlike exit(ExitListener), this forwards to PaymentService.
		ps.exit();
	}
	
	public void onResume() {
		PaymentService ps = PaymentService.instance();
		// Lifecycle events go only to PaymentService.
		ps.onResume();
	}
	
	public void onPause() {
		PaymentService ps = PaymentService.instance();
		ps.onPause();
	}
	
	
	/**
	 * 处理程序启动，取出分享链接中的房间号
	 */
	public String shareEnterGame(Cocos2dxActivity context) {
		Intent intent = context.getIntent();
		String action = intent.getAction();
		LogUtil.v("action) :" + action);
		LogUtil.v("intent uri :" + intent.getStringExtra("uri"));
		if (Intent.ACTION_VIEW.equals(action)) {
			String schemeStr = intent.getStringExtra("scheme");
			LogUtil.v("schemeStr :" + schemeStr);
			if("sxmj".equals(schemeStr)) {
				String uriString = intent.getStringExtra("uri");
				Uri uri = uriString != null ? Uri.parse(uriString) : null;
				LogUtil.v("schemeStr uri:" + uriString);
				if (uri != null ) {
					LogUtil.v("uri =" + uri);
					String  roomId = uri.getQueryParameter("roomid");  //此处也可以使用getQueryParameterNames方法
					LogUtil.v("roomId =" + roomId);
					if(roomId!=null){
						return  roomId;
					}
				}
			}
		}
		// Returned for any other action or scheme, a missing uri, or a uri without roomid.
		return null;
	}
}
