/*
 * Hosts a Cocos2d-x game screen and connects it to web views, the camera, location, deep links and
 * a hot-update package. onCreate runs the whole setup once; unZipFile runs early and builds
 * GameUtilJni.HotDownloadName, which the later download and unzip-path methods depend on. The
 * static fields (screen size, mContext, the main WebView, latitude/longitude/address, the pending
 * package name and checksum) are shared state that static helpers use from outside the instance. A
 * new update is downloaded with DownloadZIPAct, recorded with SetunZipFileName, and extracted by
 * unZipFile on the next launch. Photos go camera or picker, then crop, then a handler-delayed crop
 * request, then an upload.
 */
package com.valvatix.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.by.cn.OppoSdkManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.duoku.platform.single.DKPlatform;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.brasalia.mjq.lib.JsBridge;
import com.brasalia.mjq.lib.sdk.MingyouSdk;
import com.brasalia.mjq.lib.util.LogUtil;
import com.valvatix.common.ui.widget.WebDialog;
import com.valvatix.common.utils.DeviceHelper;
import com.alnorix.kyqpjy.baidu.R;
import com.tbsSdk.webview.FgGameWebViewActivity;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.util.Properties;
import java.util.zip.ZipException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditBox;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.cocos2dx.util.DownloadHelper;
import org.cocos2dx.util.FileMDFive;
import org.cocos2dx.util.GameUtilJni;
import org.cocos2dx.util.PowerAndSignal;
import org.cocos2dx.util.StoreHelper;
import org.cocos2dx.util.Util;
import org.cocos2dx.util.WriteLog2;
import org.cocos2dx.util.unzip;

/**
 * Extends the Cocos2d-x activity, which supplies mGLSurfaceView and the view-group fields used in
 * onCreate.
 */
@SuppressLint("NewApi")
public class BaseActivity extends Cocos2dxActivity{
	private static final String TAG = "UserInfoFragment";
	private static final int HANDLER_CUT_PICTRUE=8;
	private static final int HANDLER_GET_MAC_SUCC = 9;
	public static final int HANDLER_INIT_PAYMENT = 10;
	private static final int FROM_CAMERA=1;//拍照
	private static final int FROM_PHOTO=2;//相册
	private byte[] hardwareAddress;

	private File mFile;
	/**
	 * Set in onCreate and read by onKeyDown to step the music stream volume.
	 */
	public  static AudioManager audio = null;// 音量控制

	/**
	 * Screen size in pixels, captured in onCreate and used to scale game coordinates into web-view
	 * margins.
	 */
	private static int width;
	private static int height;

	public static int Jingmo = 0;
	public static boolean closeBug = true;
	
	private PowerAndSignal powersignal;
	private static WebView webView;

	private static RelativeLayout webViewRel;
	private static Button webViewBackBtn;
	private static ProgressBar webViewProgress;
	private static RelativeLayout winWebviewRel;
	private LinearLayout linearProgress;

	/**
	 * Set in the constructor, so getInstance works as soon as an instance exists, even before
	 * onCreate.
	 */
	private static BaseActivity instance = null;
	public BaseActivity() {
		instance = this;
	}
	/**
	 * Assigned only in the non-finishing branch of onCreate; onResume, restartApp and the static
	 * web-view helpers cast or use it and need that branch to have run.
	 */
	public static Context mContext;

	/**
	 * Overwritten on every location fix by myListener; they keep 0 and empty until the first fix.
	 */
	public static double latitude=0;
	public static double longitude=0;
	public static String address="";
	/**
	 * Set by DownloadZIPAct and read later by SetunZipFileName, so the two calls must happen in
	 * that order.
	 */
	public static String newZipPackageName="";
    public static String ZIPMD5 = "";
    public static int WebEnterRoom=0;
	@Override  
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);	
		// Restores the camera output file so onActivityResult can still find the photo if the
		// activity was recreated while the camera app was open.
		if (savedInstanceState != null) mFile = (File) savedInstanceState.getSerializable("mFile");
		GameUtilJni.appDataPath = getFilesDir().getPath();
		Log.e("tag","================================================BaseActivity onCreate...1");
		LogUtil.v("onCreate"+getIntent().getAction());
		Intent intent = getIntent();
		String action = intent.getAction();
		LogUtil.v("onCreate action) :"+action);
		LogUtil.v("onCreate intent uri :"+getIntent().getDataString());
		LogUtil.v("onCreate scheme :"+getIntent().getScheme());

		OppoSdkManager.init(this);
		sendWebRoom = false;
		// When the launch only brought an existing task to the front, this copy finishes at once
		// and skips all setup; onDestroy checks the same flag so it doesn't stop listeners that
		// were never created.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {   
			Log.e("BaseActivity", "BaseActivity onCreate...2");
			finish();
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);//音量
			
			ClipboardManager clipboard = (ClipboardManager) getSystemService(getApplicationContext().CLIPBOARD_SERVICE);

 
			DisplayMetrics metric = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(metric);
		    width = metric.widthPixels;     // 屏幕宽度（像素）
		    height = metric.heightPixels;   // 屏幕高度（像素）
			mContext = this;
			Util.initialize(this);			
			GameUtilJni.init(this);
			GameUtilJni.setActivity(this);
			// 更新包 解压
			unZipFile();
		// Starts file logging only when one of the marker files checked by openlogfileIsExists
		// exists in external storage.
		if(openlogfileIsExists())
		{
			WriteLog2 log=WriteLog2.getInstance();
			log.startLog();
		}

			mViewGroupLayout = (ViewGroup) View.inflate(this, R.layout.activity_main, null);
			
			setContentView(mViewGroupLayout);
			setViewGroupLayout();

			mGLSurfaceView = (Cocos2dxGLSurfaceView) findViewById(R.id.mGLSurfaceView);
			// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
			// buffer.
			mGLSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
			mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
			Cocos2dxEditBox mCEBInputView = (Cocos2dxEditBox) findViewById(R.id.ceb_input);
			mGLSurfaceView.setCocos2dxEditText(mCEBInputView);
			
			//webView
			winWebviewRel = (RelativeLayout) findViewById(R.id.winWebView_rel);
			initWebView();

			
			AppConfig.readChannelId(this);
			final String channelId = AppConfig.channelId;
			final String childChannelId = AppConfig.childChannelId;
			
			 Log.e("AppConfig", "AppConfig..."+channelId+".."+childChannelId);
			// 设备初始化
			DeviceHelper.initialize(this);
			// A stored value shorter than 2 characters counts as missing, so the address is read
			// from the device instead; a null result becomes "0", and only a result longer than 2
			// characters is saved, lowercased, for later launches.
			String mac = StoreHelper.getStoreMac();
			if (mac.length() < 2) {
				mac = getMac();
				if (mac == null) {
					mac = "0";
				}
				if (mac.length() > 2) {
					StoreHelper.saveStoreMac(mac.toLowerCase());
				}
			}
			DeviceHelper.mac_address = mac;
			
			// The listener is registered and the options are set before start, so updates arrive
			// every 60 seconds through myListener.
			locationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
			locationClient.registerLocationListener(myListener); // 注册监听函数
			setLocationOption();
			locationClient.start();
			
			// 电信广播
			powersignal = new PowerAndSignal();
			powersignal.m_activity=this;
			powersignal.telPhontLisntener();
			   
			MingyouSdk.instance().initInActivity(this);
			intent = getIntent();
			// A VIEW intent with the "rrpdk" scheme carries a roomid query parameter; for example
			// roomid=123456 sends 123456 to the game, and a non-numeric value is only printed.
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				String schemeStr = intent.getScheme();
				LogUtil.v("oncreate scheme :"+schemeStr);
				if ("rrpdk".equals(schemeStr)){
					String uriString = intent.getDataString();
					Uri uri = Uri.parse(uriString);
				
					LogUtil.v("oncreate schemeStr uri:"+uriString);
					if(uri != null){
						String roomId = uri.getQueryParameter("roomid");
						if(roomId != null)
						{
							LogUtil.v("uri =" +uri);
							LogUtil.v("roomId =" + roomId);
							Log.e("roomId", "++++++++++++++++++=====BaseActivity    "+roomId);
							try{					
							  GameUtilJni.WebStartRoomID(Integer.parseInt(roomId));					
							}catch(NumberFormatException nfe)   
							{   
							  System.out.println(nfe);   
							}
						}
					}					
				}
			} 

 			// Passes the launch intent to the wake-up SDK; results arrive in wakeUpAdapter.
 			OpenInstall.getWakeUp(getIntent(),wakeUpAdapter);
 			PushAgent.getInstance(this).onAppStart();
		}
	}
				
	    //内存
	public static int getmemorybase()
	{
		return DeviceHelper.memory;
	}
	
	/**
	 * Throws instead of returning null when no instance has been constructed yet.
	 */
	public static BaseActivity getInstance() {
		if (instance == null) {
			throw new NullPointerException("BaseActivity isn't create");
		}
		return instance;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads the intent through mContext, so this relies on onCreate having taken its setup
		// branch.
		Intent intent = ((Activity) mContext).getIntent();
		String action = intent.getAction();
		LogUtil.v("onResume action) :"+action);
		DKPlatform.getInstance().resumeBaiduMobileStatistic(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DKPlatform.getInstance().pauseBaiduMobileStatistic(this);
	}
//WebView
	private void initWebView() {
		webViewRel = (RelativeLayout) findViewById(R.id.webView_rel);
		webViewProgress = (ProgressBar) findViewById(R.id.webView_progressBar);
		
		webView = (WebView) findViewById(R.id.webView);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在WebView内侧显示
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);  // 设置显示缩放按钮
                
		try	{
			WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setDisplayZoomControls(false);
			webSettings.setJavaScriptEnabled(true);
			//缩放操作			
			webSettings.setAllowFileAccess(true);// 设置可以访问文件
			webSettings.setBuiltInZoomControls(true);// 设置支持缩放
			webSettings.setSupportZoom(true);
			//其他细节
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mDensity = dm.densityDpi;
			// High, extra-high and TV densities use FAR, low uses CLOSE, and medium or any other
			// density uses MEDIUM.
			if (mDensity == DisplayMetrics.DENSITY_HIGH) {// 判断屏幕密度DPI 
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			} else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
			    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			} else if (mDensity == DisplayMetrics.DENSITY_LOW) {
			    webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
			} else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
			    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			} else if (mDensity == DisplayMetrics.DENSITY_TV) {
			    webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			} else {    
			    webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		webView.setWebChromeClient(new JWebChromeClient());
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return shouldOverrideUrlLoadingByApp(view, url) ? true : super.shouldOverrideUrlLoading(view, url);
			}
			
			// Returning false lets the WebView load the URL itself; returning true means the app
			// handled it. http, https and ftp load in place, a "closewebview" URL hides the view,
			// and any other scheme is parsed as an intent URI and passed to another app.
			private boolean shouldOverrideUrlLoadingByApp(WebView view, String url) {
				if (url.startsWith("http")||url.startsWith("https")||url.startsWith("ftp")) {
					return false;
				} else if(url.startsWith("closewebview")) {
					closeIncludeWebView();
				} else {
					Intent intent;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						return false;
					}
					// Clearing the component and selector makes the system resolve the intent by
					// matching browsable activities rather than a class named in the URL.
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					try {
						getContext().startActivity(intent);
						// Once another app has taken the link, the embedded view is hidden.
						closeIncludeWebView();
					} catch (ActivityNotFoundException e) {
						// If no app can handle the link, the view is shown for the one payment
						// scheme tested here, and false lets the WebView try to load the URL
						// itself.
						if(url.startsWith("alipays")) {
							showIncludeWebView();
						}
						return false;
					}
				}
				return true;
			}
			
		});
		
		// Downloads are not done in the WebView; the URL goes to whatever app handles a VIEW
		// intent for it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url); 
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);				
			}
		});
		
		webViewBackBtn = (Button) findViewById(R.id.back_button);	
		
		webViewBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e(" webViewBackBtn   ", "  webViewBackBtn ");
				closeIncludeWebView();
			}
		});
	}
	
	/**
	 * Resets the container to full size, clears history and cache, and loads the URL while both
	 * the page and its container stay hidden; showIncludeWebView makes them visible later.
	 */
	public  void openIncludeWebView(String url, int left, int top, int right, int bottom) {
        float heightRate = (float) ((height * 1.0) / 700);
        float widthRate = (float) ((width * 1.0) / 1280);
        
        int l = (int) Math.ceil(left * widthRate);
        int t = (int) Math.ceil(top * heightRate);
        int r = (int) Math.ceil(right * widthRate);
        int b = (int) Math.ceil(bottom * heightRate);
        
        float uiScale = Math.min((height - t - b) / 720f, (width - l - r) / 1280f);
       
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		
		webViewRel.setLayoutParams(lp);
		webViewRel.setVisibility(View.GONE);
		
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(url);
      	webView.setVisibility(View.GONE);
    }
	/**
	 * Static so it can be called from the URL handler and the game side; it clears history and
	 * cache before hiding, so the next open starts fresh.
	 */
	public static void closeIncludeWebView(){
		webView.clearHistory();
	    webView.clearCache(true);
	    webView.setVisibility(View.GONE);
	    webViewRel.setVisibility(View.GONE);
	}
	
	public static void showIncludeWebView() {
		webView.setVisibility(View.VISIBLE);
	    webViewRel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens the URL in a separate activity, passing only the URL as intent data.
	 */
	public static void openFgGameWebView(String url, int left, int top, int right, int bottom) {
        Log.e("openFgGameWebView", "openFgGameWebView....url:  "+url);
		Intent intent = new Intent(mContext,FgGameWebViewActivity.class); 
		Uri uri = Uri.parse(url); 
		intent.setData(uri);
        mContext.startActivity(intent);
	}
	
	/**
	 * Finishes the separate web activity only if it currently has a live instance.
	 */
	public static void closeFgGameWebView(){
		if (FgGameWebViewActivity.current != null) {
			FgGameWebViewActivity.current.finish();
		}
	}

	/**
	 * Creates the dialog and gives it the URL; any showing is left to the dialog class.
	 */
	public  void openOnlineServer(String url){
		WebDialog webDialog = new WebDialog(mContext, R.style.BackgroundOnly, true,1);
		webDialog.setUrl(url);
	}
	
	/**
	 * Blanks any previous page, sets up the windowed WebView, loads the URL and places its
	 * container by margins scaled from a 1280x800 design space. For example, on a 2560x1600 screen
	 * both rates are 2.0, so left=100 and top=50 become margins of 200 and 100 pixels.
	 */
	public  void createWinWebview(String url, int left, int top, int right, int bottom) {
		// The previous page is replaced with a blank one before the new load; on the first call
		// winWebview is still null, so this does nothing.
		removeWebview();
		
		winWebview = (WebView)findViewById(R.id.win_WebView);
		winWebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在WebView内侧显示
		winWebview.getSettings().setJavaScriptEnabled(true);
		winWebview.getSettings().setBuiltInZoomControls(false);  // 设置显示缩放按钮
		winWebview.getSettings().setUseWideViewPort(true);
         
		try	{
			winWebview.getSettings().setAppCacheEnabled(true);
			winWebview.getSettings().setLoadsImagesAutomatically(true);
			winWebview.getSettings().setSaveFormData(true);
			winWebview.getSettings().setSupportZoom(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		winWebview.setWebChromeClient(new JWebChromeClient());
		winWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		winWebview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		});
		winWebview.loadUrl(url);
		
		//动态计算webview坐标大小
		float heightRate = (float) ((height * 1.0) / 800);
        float widthRate = (float) ((width * 1.0) / 1280);
        
        int l = (int) Math.ceil(left * widthRate);
        int t = (int) Math.ceil(top * heightRate);
        int r = (int) Math.ceil(right * widthRate);
        int b = (int) Math.ceil(bottom * heightRate);
        
        float uiScale = Math.min((height - t - b) / 800f, (width - l - r) / 1280f);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(l, t, r, b);
		winWebviewRel.setLayoutParams(lp);
		winWebviewRel.setVisibility(View.VISIBLE);
		
		winWebViewBackBtn = (Button) findViewById(R.id.win_back_button);	
		winWebViewBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e(" winWebViewBackBtn   ", "  winWebViewBackBtn ");
				removeWebview();
			}
		});
		
	}
	//隐藏和显示
	public void setVisibleWebview(boolean isVisible) {
		if (winWebview != null) {
			winWebview.setVisibility( (isVisible ? View.VISIBLE  : View.INVISIBLE) );
			winWebviewRel.setVisibility((isVisible ? View.VISIBLE  : View.INVISIBLE));
		}
	}
	
	/**
	 * Loads a blank page so the old content stops, and hides the container while keeping the
	 * WebView for reuse.
	 */
	public void removeWebview() {
		if (winWebview != null) {
			winWebview.loadUrl("about:blank");
			winWebviewRel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("mFile", mFile);
	}

	@Override
	public void onDestroy() {
		Log.e("onDestroy", "onDestroykk....1");
		// Mirrors onCreate: only an instance that ran full setup has a phone listener and location
		// client to stop.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			Log.e("onDestroy", "onDestroykk....2");
			super.onDestroy();
		}else{
			Log.e("onDestroy", "onDestroykk....3");
			super.onDestroy();

			powersignal.unregister_telPhontLisntener();			
			locationClient.stop();
			if(wakeUpAdapter!=null)
			{
				wakeUpAdapter = null;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		Log.e("pqh", "onKeyDown...");		
		int volume=audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (keyCoder) {		
		case KeyEvent.KEYCODE_VOLUME_UP:
		   audio.setStreamVolume(AudioManager.STREAM_MUSIC,volume + 1 ,AudioManager.FLAG_SHOW_UI);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		  audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume - 1,AudioManager.FLAG_SHOW_UI);
			return true;
		default:
			if(webView.canGoBack()&&keyCoder==KeyEvent.KEYCODE_BACK){
				webView.goBack();
			}else{
				webView.setVisibility(View.GONE);
			}	
			break;		
	  }
		return false;
	}	

	 /**
	  * Opens an image picker on external images; the result comes back under FROM_PHOTO.
	  */
	 public void OpenCamera()
	 {
		 	Log.e("A","OpenCamera..");
		 	Intent intent=new Intent(Intent.ACTION_PICK);
		 	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		 	startActivityForResult(intent,FROM_PHOTO);
	 }
	 /**
	  * Stores the target file in mFile before launching the camera, because the capture intent
	  * writes there and onActivityResult reads the photo from it.
	  */
	 public  void  OpenCameraZhaopian()
	 {
		    //调用系统相机
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            mFile = Util.getOutputMediaFile();
            Uri uri = Uri.fromFile(mFile);
           	intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent,FROM_CAMERA);
	 }
	 @Override
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			// Camera and picker results both become a crop request that mHandler starts 100 ms
			// later; the crop returns under IMAGE_CUT.
			if (requestCode == FROM_CAMERA && resultCode == Activity.RESULT_OK) {
			Uri uri = Uri.fromFile(mFile);
			Intent in = getImageClipIntent(uri);
			Message msg = this.mHandler.obtainMessage(HANDLER_CUT_PICTRUE);
			msg.obj = in;
			this.mHandler.sendMessageDelayed(msg, 100);
		} else if (requestCode == FROM_PHOTO && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			Intent in = getImageClipIntent(uri);
			Log.e("A","OpenCamera..1");
			Message msg = this.mHandler.obtainMessage(HANDLER_CUT_PICTRUE);
			msg.obj = in;
			this.mHandler.sendMessageDelayed(msg, 100);
		} else if (requestCode == IMAGE_CUT && data != null) {
			Bitmap bm = (Bitmap) data.getParcelableExtra("data");
			if (bm != null) {
				Log.e("A","bm w.."+bm.getWidth()+".."+bm.getHeight());
				String para = CenterUrlHelper.getUploadParam();
				StringBuilder url = new StringBuilder();
				// The base URL comes from a system property with a built-in default. With plat_id
				// 7 and parameter abc, the request goes to base + "/7/100/member/avatar?api=abc".
				url.append(System.getProperty("avatar.upload.url", "https://api.avatar-host.example/index.php")).append('/').append(AppConfig.plat_id).append('/').append(100)
						.append('/').append("member/avatar").append('?')
						.append("api").append('=').append(para);
				PostAsyncTask ptask = new PostAsyncTask(this, bm);
				ptask.execute(url.toString());
			}
		}
	}
	
	
	/**
	 * 构造剪切图片Intent
	 * 
	 * @param uri
	 * @return
	 */

	private static final int IMAGE_CUT = 3;

	/**
	 * Requests a square 1:1 crop scaled to 100x100, returned inline as a bitmap rather than
	 * written to a file.
	 */
	private Intent getImageClipIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);// 去黑边
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		return intent;
	}
	 /**
	  * Created on the thread that builds the activity, so the delayed crop request is started
	  * there; only HANDLER_CUT_PICTRUE is handled.
	  */
	 public Handler mHandler = new Handler()
		{
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case HANDLER_CUT_PICTRUE:
						Intent in = (Intent)msg.obj;
						startActivityForResult(in, IMAGE_CUT);
						break;
				}
			}
		};
		
	/**
	 * 获取手机mac地址
	 * 
	 * @return
	 */
	public String getMac() {
		// Reads the first line printed by the shell for wlan0's address; if that gives nothing,
		// reads eth0's address file, upper-cases it and keeps 17 characters, the length of a
		// colon-separated six-byte address. Failures are printed, and the result can be empty.
		String macSerial = "";
		String str = "";
		try {
			Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			// Stops at the first non-null line, or when the stream ends without output.
			for (; null != str;) {
				str = input.readLine();
				if (str != null) {
					macSerial = str.trim();// 去空格
					break;
				}
			}
			input.close();
			pp.destroy();
		} catch (Exception ex) {
			// 赋予默认值
			ex.printStackTrace();
		}

		if (null == macSerial || "".equals(macSerial)) {
			try {
				macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return macSerial;
	}

	/**
	 * Any read error is passed to the caller.
	 */
	public static String loadFileAsString(String fileName) throws Exception {
		FileReader reader = new FileReader(fileName);
		String text = loadReaderAsString(reader);
		reader.close();
		return text;
	}

	/**
	 * Reads in 4096-char chunks until read returns -1, so input of any length is joined whole.
	 */
	public static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
			builder.append(buffer, 0, readLength);
			readLength = reader.read(buffer);
		}
		return builder.toString();
	}
	
	
	public WebView winWebview = null;
	public Button winWebViewBackBtn = null;
	
	private FrameLayout container;
	private LinearLayout view;
	
	private boolean sendWebRoom = false;

	
	/**
	 * Finishes this activity, starts the app's launch activity in a cleared task, then kills the
	 * current process so no old state survives.
	 */
	public  void restart() {
		Log.e("pqh", "restartappkk....4");
		finish();
		Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
		Log.e("pqh", "restartappkk....5");
	}
	/**
	 * Casts mContext, so it needs an instance that has run onCreate's setup branch.
	 */
	public static  void restartApp()
	{
		Log.e("pqh", "restartappkk....3");
		
		((BaseActivity)mContext).restart();
	}
	
	/**
	 * True when openlog.txt or IP_PORT_CONFIG_MJ.txt exists at the root of external storage; any
	 * exception gives false.
	 */
	public boolean openlogfileIsExists() {
		boolean exists = false;
		try {
			String Path = Environment.getExternalStorageDirectory().getPath();
			if (Path != null) {

				// 打开日志记录
				{
					String zipP = Path + "/openlog.txt";
					File f = new File(zipP);
					if (f.exists()) {
						exists = true;
					}
					else{
						zipP=Path + "/IP_PORT_CONFIG_MJ.txt";
						f= new File(zipP);
						if (f.exists()) {
							exists = true;
						}
					}
				}
			}
		} catch (Exception e) {

		}

		return exists;
	}

	
	public LocationClient locationClient = null;

	/**
	 * Copies each non-null fix into the static latitude, longitude and address fields read by
	 * other code; null fixes are ignored.
	 */
	public BDLocationListener myListener = new BDLocationListener(){

		@Override
		public void onReceiveLocation(BDLocation location) {
	           if (location != null) {
	        	String adress1 = location.getAddrStr();
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100)
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
					latitude=locData.latitude;
					longitude=locData.longitude;
					address=adress1;
					

			Log.e("locData", "locData.."+locData.latitude+"..."+locData.longitude+adress1);

			
					
	           }
		}
	};	
	
	/**
	 * Only logs the wake-up data; it is set to null in onDestroy.
	 */
	AppWakeUpAdapter wakeUpAdapter  = new AppWakeUpAdapter(){
		@Override
        public void onWakeUp(AppData appData){
			String channelCode = appData.getChannel();
			String bindData = appData.getData();
			Log.d("OpenInstall","getWakeUp : wakeupData = " + appData.toString());
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String schemeStr = intent.getScheme();
			LogUtil.v("shareEnterGame scheme :"+schemeStr);
			if ("rrpdk".equals(schemeStr)){
				String uriString = intent.getDataString();
				Uri uri = Uri.parse(uriString);			
				LogUtil.v("shareEnterGame schemeStr uri:"+uriString);
				if(uri != null){
					LogUtil.v("uri =" + uri);
					String roomId = uri.getQueryParameter("roomid");
					LogUtil.v("roomId =" + roomId);
					if(roomId != null){
						try{					
						  GameUtilJni.WebStartRoomID(Integer.parseInt(roomId));					
						}catch(NumberFormatException nfe)   
						{   
						  System.out.println(nfe);   
						}					
					}
				}					
			}
		} 
		OpenInstall.getWakeUp(intent, wakeUpAdapter);
	}
	


	/**
	 * Asks the install SDK for install data asynchronously and passes its bound data string to the
	 * JavaScript bridge callback.
	 */
	public static void getSpreadCode() {
		Log.d("OpenInstall","getSpreadCode ");
		OpenInstall.getInstall(new AppInstallAdapter() {
			@Override
			public void onInstall(AppData appData) {
				String channelCode = appData.getChannel();
			   String bindData = appData.getData();
			   Log.d("OpenInstall","getInstall : installData = " + appData.toString());
			   JsBridge.jsGetSpreadCodeCallback(bindData);
			}
		});
	}
	
	/**
	 * High-accuracy mode with GPS, bd09ll coordinates, a 60-second scan interval, and address and
	 * direction included in each fix.
	 */
	private void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度,默认值gcj02
		option.setScanSpan(60 * 1000); // 设置发起定位请求的间隔时间为60s
		option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); // 返回的定位结果包含手机机头 的方向
		locationClient.setLocOption(option);
	}


	/**
	 * Reads one byte at a time until end of stream; the caller keeps ownership of the stream.
	 */
	public byte[]  InputStreamToByte(InputStream is) throws IOException{

		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();   
	    int ch;   
		while ((ch = is.read()) != -1) {   
	 		bytestream.write(ch);   
	    }   
	    byte imgdata[] = bytestream.toByteArray();   
	    bytestream.close();
		return imgdata;
	}


	
	
	 /**
	  * Keeps the text after the last '/' as the package name, for example "update_3.zip" from
	  * ".../pkg/update_3.zip", and stores the lowercased checksum for SetunZipFileName. A path
	  * without '/' is used whole.
	  */
	 public void DownloadZIPAct(String path, String md5)
	 {
		String zipName=path.substring(path.lastIndexOf("/")+1, path.length());
		
		newZipPackageName= zipName;
		ZIPMD5 = md5.toLowerCase();
        // Depends on HotDownloadName, which unZipFile sets during onCreate.
        String zipPK = GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/download/";
		
		
		DownloadHelper.instance().httpDownload(path, zipPK, zipName, true);
	 }
		  	
     /**
      * Makes the download and assets folders under the hot-update root; mkdirs reports failure by
      * returning false, so a folder that can't be made passes unnoticed.
      */
     public void  CreateText()   throws IOException  {
    	 String zipPK = GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/download/";
    	 File file = new File(zipPK);
    		if (!file.exists()) {
    			try {
    				file.mkdirs();
    			} catch (Exception e) {
    				
    			}
    	    }
    		 zipPK = GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/assets/";
        	  file = new File(zipPK);
    		if (!file.exists()) {
    			try {
    				file.mkdirs();
    			} catch (Exception e) {
    				
    			}
    	    }
     }   
     /**
      * Records the downloaded package path and checksum so the next onCreate can check and extract
      * it; commit writes synchronously.
      */
     public void SetunZipFileName() {

         String zipP = GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/download/";
         zipP = zipP + newZipPackageName;
         SharedPreferences sp = getSharedPreferences("Datadefault", Context.MODE_PRIVATE);
         SharedPreferences.Editor editor = sp.edit();
         editor.putString("hotdownload", zipP);
         editor.putString("hotdownloadmd5", ZIPMD5);
         editor.commit();
     }
    
     /**
      * Shared by both WebViews; alert, confirm and prompt are shown as native dialogs so page
      * scripts get answers.
      */
     private class  JWebChromeClient extends WebChromeClient{
		 @Override
		 public void onProgressChanged(WebView view, int progress) {
			super.onProgressChanged(view, progress);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			 // Text after "goto=" goes to the game instead of a dialog; for example "x goto=shop"
			 // sends "shop".
			 int ind= message.indexOf("goto=");
			 if(ind>=0) {
				 GameUtilJni.onJsAlert(message.substring(ind + 5));
				 result.confirm();
			 }
			 else {
				 AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				 builder.setTitle("提示").setMessage(message).setPositiveButton("确定", null);
				 builder.setCancelable(false);
				 AlertDialog dialog = builder.create();
				 dialog.show();
				 // The alert is confirmed as soon as it is shown, so the page script continues
				 // without waiting for the button.
				 result.confirm();
			 }
			 return true;
		}

		 @Override
		 public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			 builder.setTitle("提示").setMessage(message)
					 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 result.confirm();
						 }
					 }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 result.cancel();
						 }
					 });
			 // The buttons and the cancel listener all resolve the result, so the waiting script
			 // always gets an answer.
			 builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				 public void onCancel(DialogInterface dialog) {
					 result.cancel();
				 }
			 });
			 builder.setCancelable(false);
			 AlertDialog dialog = builder.create();
			 dialog.show();
			 return true;
		}

		 @Override
		 public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			 AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			 builder.setTitle("提示").setMessage(message);

			 // The single-line field starts with the page's default value, and its text is
			 // returned on confirm.
			 final EditText et = new EditText(view.getContext());
			 et.setSingleLine();
			 et.setText(defaultValue);
			 builder.setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 result.confirm(et.getText().toString());
				 }
			 }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				 public void onClick(DialogInterface dialog, int which) {
					 result.cancel();
				 }
			 });

			 AlertDialog dialog = builder.create();
			 dialog.show();
			 return true;
		}
	 }
    /**
     * Loads the game id and channel from asset property files (a missing file aborts with
     * RuntimeException) and builds the hot-update folder name from them. It then extracts a
     * recorded package only when its file checksum matches the saved one.
     */
    public void unZipFile() {
		Properties pro = new Properties();
		InputStream is;
		try {
			is = getAssets().open("mykjcofing.properties");
			pro.load(is);
			is.close();
		} catch (IOException e) {
			throw new RuntimeException("mykjcofing.properties未配置或配置错误");
		}
		String gameid = pro.getProperty("gid");
		
		Properties pro1 = new Properties();
		try {
			is = getAssets().open("channel.properties");
			pro1.load(is);
			is.close();
		} catch (IOException e) {
			throw new RuntimeException("channel.properties未配置或配置错误");
		}
		String chan = pro1.getProperty("channelId");
		
		GameUtilJni.HotDownloadName = GameUtilJni.BaseFloderName + "_" + gameid + "_" + chan;

		SharedPreferences sp = getSharedPreferences(
				"Datadefault", Context.MODE_PRIVATE);
		// "1" marks no pending package; a value of 10 or more characters is taken as a real
		// package path.
		String readstring = sp.getString("hotdownload", "1");
		String readstringmd5 =sp.getString("hotdownloadmd5", "1");

		if (readstring.length() >= 10) {
			String zipPK = GameUtilJni.getSdcardPath() + "/" + GameUtilJni.HotDownloadName + "/assets";
			File file = new File(readstring);
			Log.e("MD5", FileMDFive.getFileMD5(file));
			final String ZIPMD= FileMDFive.getFileMD5(file);
			// The stored checksum was lowercased by DownloadZIPAct, so this string comparison is
			// case-sensitive against FileMDFive's output.
			if(ZIPMD.equals(readstringmd5))
			{
	           try {
				unzip.unZipFile_new(file, zipPK);
			} catch (ZipException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			}
           // Both keys are reset whether or not extraction ran or the checksums matched, so each
           // recorded package is tried only once.
           SharedPreferences.Editor editor = sp.edit();
           editor.putString("hotdownload", "1"); //key, value
           editor.putString("hotdownloadmd5", "1"); //key, value
           editor.commit();
		}

	}


}
