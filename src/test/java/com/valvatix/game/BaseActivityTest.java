/*
 * Exercises BaseActivity's game-facing features under Robolectric. These are the two embedded web
 * views and their URL rules, the online-service dialog, the separate web view activity, memory
 * size and restart, avatar pick, crop and upload, location updates, and the volume and back keys.
 * Each test starts a fresh activity after Session.setUp has pointed the upload URL at the local
 * server. Several features are called as static methods and still change the started activity's
 * views and state.
 */
package com.valvatix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnorix.kyqpjy.baidu.R;
import com.brasalia.mjq.lib.JsBridge;
import com.tbsSdk.webview.FgGameWebViewActivity;
import com.valvatix.common.ui.widget.WebDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Session;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	private static BaseActivity start() {
		return Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	/**
	 * Depth-first search: returns v itself if it is a WebView, else the first match among its
	 * children in order, or null.
	 */
	private static WebView webViewIn(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		// The loop condition doubles as the type check, so a view that is not a group ends the
		// loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	@Test
	public void webViewsShowHideAndFollowUrlRules() {
		BaseActivity a = start();
		a.createWinWebview("http://h/win", 10, 10, 10, 10);
		assertEquals("http://h/win", shadowOf(a.winWebview).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.winWebView_rel).getVisibility());
		// Hiding leaves the win web view INVISIBLE, and removeWebview then loads about:blank into
		// it.
		a.setVisibleWebview(false);
		assertEquals(View.INVISIBLE, a.winWebview.getVisibility());
		a.removeWebview();
		assertEquals("about:blank", shadowOf(a.winWebview).getLastLoadedUrl());

		WebView inc = a.findViewById(R.id.webView);
		a.openIncludeWebView("http://h/inc", 0, 0, 0, 0);
		assertEquals("http://h/inc", shadowOf(inc).getLastLoadedUrl());
		// Opening loads the URL but keeps the web view GONE until showIncludeWebView is called.
		assertEquals(View.GONE, inc.getVisibility());
		BaseActivity.showIncludeWebView();
		assertEquals(View.VISIBLE, a.findViewById(R.id.webView_rel).getVisibility());
		WebViewClient client = shadowOf(inc).getWebViewClient();
		// An https URL is left to the web view (false), and the view stays visible.
		assertFalse(client.shouldOverrideUrlLoading(inc, "https://h/next"));
		assertEquals(View.VISIBLE, inc.getVisibility());
		// A link with another scheme is handed to an outside activity as a browsable VIEW intent,
		// and the web view is hidden.
		assertTrue(client.shouldOverrideUrlLoading(inc, "weixin://dl/chat"));
		Intent other = shadowOf(a).getNextStartedActivity();
		assertEquals("weixin://dl/chat", other.getDataString());
		assertTrue(other.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(View.GONE, inc.getVisibility());
		BaseActivity.showIncludeWebView();
		assertTrue(client.shouldOverrideUrlLoading(inc, "closewebview://"));
		assertEquals(View.GONE, inc.getVisibility());
	}

	@Test
	public void onlineServerDialogAndFgGameWebView() {
		BaseActivity a = start();
		a.openOnlineServer("http://h/service");
		Dialog d = ShadowDialog.getLatestDialog();
		// openOnlineServer shows a WebDialog whose web view loads the given URL.
		assertTrue(d instanceof WebDialog && d.isShowing());
		assertEquals("http://h/service", shadowOf(webViewIn(d.getWindow().getDecorView())).getLastLoadedUrl());

		BaseActivity.openFgGameWebView("http://h/fg", 0, 0, 0, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(FgGameWebViewActivity.class.getName(), i.getComponent().getClassName());
		// The started intent is replayed into a real FgGameWebViewActivity to check that it loads
		// the URL and that closeFgGameWebView finishes it.
		ActivityController<FgGameWebViewActivity> fg = Robolectric.buildActivity(FgGameWebViewActivity.class, i).setup();
		assertEquals("http://h/fg", shadowOf(webViewIn(fg.get().getWindow().getDecorView())).getLastLoadedUrl());
		BaseActivity.closeFgGameWebView();
		assertTrue(fg.get().isFinishing());
	}

	@Test
	public void memoryAndRestart() {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		// 3L << 30 bytes is 3 GiB, and getmemorybase reports total memory in MiB: 3 × 1024 = 3072.
		mi.totalMem = 3L << 30;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
		BaseActivity a = start();
		assertEquals(3072, BaseActivity.getmemorybase());
		// restartApp finishes the activity and starts BaseActivity again with
		// FLAG_ACTIVITY_CLEAR_TASK set.
		BaseActivity.restartApp();
		assertTrue(a.isFinishing());
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void avatarPickedCroppedAndUploaded() {
		BaseActivity a = start();
		a.OpenCamera();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri img = Uri.parse("content://media/external/images/media/7");
		// The picked image's URI has to reappear as the data of the crop intent.
		a.onActivityResult(pick.requestCode, Activity.RESULT_OK, new Intent().setData(img));
		Session.settle();
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(img, crop.intent.getData());

		Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// With an empty uid and token, the upload ends in the toast that quotes "api is missing".
		JsBridge.noticeLogined("", "");
		a.onActivityResult(crop.requestCode, Activity.RESULT_OK, cropped);
		Session.settle();
		assertEquals("头像上传失败：api is missing", ShadowToast.getTextOfLatestToast());
		// With uid 77 and token tok, the upload is a POST whose api parameter is uid=77&token=tok,
		// URL-encoded, followed by JPEG data.
		JsBridge.noticeLogined("77", "tok");
		a.onActivityResult(crop.requestCode, Activity.RESULT_OK, cropped);
		Session.settle();
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		String last = StandInServer.requests.get(StandInServer.requests.size() - 1);
		assertTrue(last, last.startsWith("POST /index.php/12/100/member/avatar?api=uid%3D77%26token%3Dtok <jpeg "));

		// the photo's file outlives the activity's recreation while the camera is open
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
		c.get().OpenCameraZhaopian();
		ShadowActivity.IntentForResult shot = shadowOf(c.get()).getNextStartedActivityForResult();
		c.recreate();
		// The result intent is null, as with a camera that wrote to EXTRA_OUTPUT, so the file's
		// URI has to survive the recreation.
		c.get().onActivityResult(shot.requestCode, Activity.RESULT_OK, null);
		Session.settle();
		assertEquals(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), shadowOf(c.get()).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void locationFollowsDevice() {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted before start so the activity can register for updates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		start();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.23);
		l.setLongitude(121.47);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// The simulated fix is delivered through the main looper, so it must be idled before the
		// static latitude and longitude are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(31.23, BaseActivity.latitude, 1e-9);
		assertEquals(121.47, BaseActivity.longitude, 1e-9);
	}

	@Test
	public void volumeAndBackKeys() {
		BaseActivity a = start();
		BaseActivity.audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// Each volume key steps STREAM_MUSIC by one, from 5 to 6 and back to 5.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(6, BaseActivity.audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(5, BaseActivity.audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		WebView inc = a.findViewById(R.id.webView);
		BaseActivity.showIncludeWebView();
		// Two history entries make the first back press go back inside the page, which stays
		// visible; with no history left, the second press hides the view.
		shadowOf(inc).pushEntryToHistory("http://h/1");
		shadowOf(inc).pushEntryToHistory("http://h/2");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(1, shadowOf(inc).getGoBackInvocations());
		assertEquals(View.VISIBLE, inc.getVisibility());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, inc.getVisibility());
	}
}
