/*
 * Robolectric tests for JsBridge, the Java methods the game script calls. Each test calls bridge
 * methods, then checks their return codes, shadowed Android state and the script callbacks
 * recorded in Cocos2dxJavascriptJavaBridge.evaluated. start builds a fresh BaseActivity, points
 * the bridge at Session.SERVER and empties the recorded list. It also leaves Platform with no user
 * and sharing refused, so a test that needs either sets it itself.
 */
package com.brasalia.mjq.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.sharesdk.framework.Platform;

import com.brasalia.mjq.lib.model.GameInfo;
import com.brasalia.mjq.lib.third.LogingManager;
import com.valvatix.game.BaseActivity;

import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import standin.Session;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
	private BaseActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	@Before
	public void start() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		JsBridge.setServerUrl(Session.SERVER);
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		Platform.user = null;
		Platform.shareAllowed = false;
	}

	/**
	 * Waits for a script starting with name + "(", then clears the list so a later call of the
	 * same callback is not mistaken for this one. It returns the JSON argument: for
	 * weixinloginCallback({"code":0}) it cuts the 20 characters of name and parenthesis plus the
	 * final ")", leaving {"code":0}.
	 */
	static JSONObject callback(String name) throws Exception {
		String text = Session.awaitEval(name + "(");
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		return new JSONObject(text.substring(name.length() + 1, text.length() - 1));
	}

	@Test
	public void networkStateAndChannel() throws Exception {
		// Makes Wi-Fi the connected active network and gives the Wi-Fi connection an address, so
		// the bridge reports online with that address in dotted form.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.3.17"));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals(1, JsBridge.isConnectionAvailable());
		assertEquals("192.168.3.17", JsBridge.getIPAddress());
		assertEquals("1001", JsBridge.spreadCode());
		// With no active network the bridge reports offline and an empty IP, even though
		// WifiManager still holds the address.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, JsBridge.isConnectionAvailable());
		assertEquals("", JsBridge.getIPAddress());
		// A guest login with no active network answers 1002, the same code thirdLoginFailures gets
		// from an unreachable server.
		JsBridge.mocksLogin();
		assertEquals(1002, callback("weixinloginCallback").getInt("code"));
	}

	@Test
	public void otherApps() {
		while (shadowOf(activity).getNextStartedActivity() != null);
		// The loop above drained launches made while building BaseActivity. The null check below
		// therefore sees only this call, which starts nothing for a package not yet installed.
		JsBridge.openAppByPckName("com.other.app", "com.other.app.Main");
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, JsBridge.checkAppInstalled("com.other.app"));
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.other.app";
		shadowOf(activity.getPackageManager()).installPackage(pi);
		assertEquals(1, JsBridge.checkAppInstalled("com.other.app"));
		JsBridge.openAppByPckName("com.other.app", "com.other.app.Main");
		assertEquals("com.other.app.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The intent URI names a component and launchFlags 0x3. The assertions show the bridge
		// drops the component, adds CATEGORY_BROWSABLE and clears both low flag bits,
		// FLAG_GRANT_READ_URI_PERMISSION (0x1) and FLAG_GRANT_WRITE_URI_PERMISSION (0x2).
		JsBridge.openAppByUrl("intent://room/1#Intent;scheme=other;component=com.other.app/.Secret;launchFlags=0x3;end");
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertNull(i.getComponent());
		assertTrue(i.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals(0, i.getFlags() & 3);
	}

	@Test
	public void recordAndPlay() throws Exception {
		// The codes the bridge returns here are 0 for the first start, 202 for a second start, 51
		// for the first stop and 203 for a stop after that.
		assertEquals(0, JsBridge.startRecord());
		assertEquals(202, JsBridge.startRecord());
		assertEquals(51, JsBridge.stopRecord());
		assertEquals(203, JsBridge.stopRecord());
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every MediaPlayer the bridge creates, so the failed player's final state can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		JsBridge.playRecord("/voice/none.amr", "a");
		JSONObject r = callback("playSoundFinishCallback");
		assertEquals(51, r.getInt("code"));
		assertEquals("a", r.getString("callbackInfo"));
		// A file with no media info fails with code 51 and echoes callbackInfo, and its player
		// ends released, in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		// Registers 1500 ms of media with no preparation delay for this path, so this playback
		// succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/voice/ok.amr"), new ShadowMediaPlayer.MediaInfo(1500, 0));
		JsBridge.playRecord("/voice/ok.amr", "b");
		Session.awaitEval("playSoundFinishCallback(");
		List<String> texts = Cocos2dxJavascriptJavaBridge.evaluated;
		// callback() cleared the list, so exactly three scripts come from the second play: the
		// download callback, one carrying the duration, and the finish callback.
		assertEquals(3, texts.size());
		assertTrue(texts.get(0).startsWith("downLoadSoundCallback({\"code\":0"));
		// The regex keeps what lies between the parenthesis after the name and the final one, for
		// example f({"duration":1.5}) gives the JSON. The 1500 ms arrive as 1.5 seconds.
		assertEquals(1.5, new JSONObject(texts.get(1).replaceAll("^\\w+\\((.*)\\)$", "$1")).getDouble("duration"), 0);
		assertTrue(texts.get(2).startsWith("playSoundFinishCallback({\"code\":0"));
	}

	/** A microphone that fails at the given step; a failed prepare leaves the recorder in its error state. */
	@Implements(MediaRecorder.class)
	public static class FailingRecorder extends ShadowMediaRecorder {
		static String failing = "";
		/**
		 * Set per recorder when its prepare fails, so only that instance rejects later calls.
		 */
		private boolean broken;

		@Implementation
		protected void setOutputFile(String path) {
			if (broken) throw new IllegalStateException("recorder in error state");
			super.setOutputFile(path);
		}

		@Implementation
		protected void prepare() {
			if (failing.equals("prepare")) {
				broken = true;
				throw new IllegalStateException("microphone busy");
			}
			super.prepare();
		}

		@Implementation
		protected void stop() {
			if (failing.equals("stop")) throw new RuntimeException("stop failed: no audio captured");
			super.stop();
		}
	}

	@Test
	@Config(shadows = FailingRecorder.class)
	public void recorderFailuresRelease() {
		FailingRecorder.failing = "prepare";
		assertEquals(51, JsBridge.startRecord());
		FailingRecorder.failing = "stop";
		// Had startRecord reused the recorder whose prepare failed, that recorder's setOutputFile
		// would throw. The 0 shows a working start after the failure.
		assertEquals(0, JsBridge.startRecord());
		// A throwing stop still yields 51, and the next stop gets 203.
		assertEquals(51, JsBridge.stopRecord());
		assertEquals(203, JsBridge.stopRecord());
	}

	@Test
	public void thirdLoginFailures() throws Exception {
		JsBridge.thirdLogin();
		JSONObject r = callback("weixinloginCallback");
		assertEquals(102, r.getInt("code"));
		// With no Platform user, third-party login gives 102. The tip is compared after
		// URLEncoder.encode with UTF-8, so the callback carries it percent-encoded.
		assertEquals(URLEncoder.encode("请确认安装并启动微信", "utf-8"), r.getString("humanTip"));
		// An unreachable server makes guest login report 1002, with the connection error's name in
		// external.
		JsBridge.setServerUrl("http://127.0.0.1:1/");
		JsBridge.mocksLogin();
		r = callback("weixinloginCallback");
		assertEquals(1002, r.getInt("code"));
		assertTrue(r.getString("external").contains("NoConnectionError"));
	}

	@Test
	public void wechatUserLogsInAndOut() throws Exception {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("openid", "o-7");
		user.put("unionid", "u-7");
		user.put("token", "t-7");
		user.put("nickname", "Ann");
		Platform.user = user;
		JsBridge.thirdLogin();
		JSONObject r = callback("weixinloginCallback");
		assertEquals(0, r.getInt("code"));
		// The result carries the map's unionid and openid, and its token as access_token.
		assertEquals("u-7 t-7 o-7", r.getString("unionid") + " " + r.getString("access_token") + " " + r.getString("openid"));
		// The uid given to the script is also stored in GameInfo, which CenterUrlHelper reads for
		// the upload parameter.
		assertEquals(r.getString("uid"), GameInfo.instance().userid);
		// The login request the server received includes the nickname.
		assertTrue(StandInServer.requests.stream().anyMatch(s -> s.contains("\"wxlogin\"") && s.contains("\"nickname\":\"Ann\"")));
		JsBridge.logout();
		assertEquals("weixinlogoutCallback()", Session.awaitEval("weixinlogoutCallback"));
		assertNull(Platform.user);
	}

	@Test
	public void guestLoginAndShare() throws Exception {
		JsBridge.SendAllUrl("", "", "http://dl.example/get", "http://dl.example/icon.png");
		JsBridge.SendShareTitle("Title", "Text");
		JsBridge.mocksLogin();
		JSONObject r = callback("weixinloginCallback");
		assertEquals(0, r.getInt("code"));
		// With a valid guest login, copying room info puts "Room <id>: <info>" on the clipboard
		// and reports shareCallback(true).
		LogingManager.instance().copyRoomInfoToClipboard("123", "4 players");
		assertEquals("shareCallback(true)", Session.awaitEval("shareCallback("));
		ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Room 123: 4 players", cb.getText().toString());
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		// After the same uid is passed with a wrong token, the same copy reports false.
		JsBridge.noticeLogined(r.getString("uid"), "wrong");
		LogingManager.instance().copyRoomInfoToClipboard("123", "4 players");
		assertEquals("shareCallback(false)", Session.awaitEval("shareCallback("));
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		// shareRoom appends ?roomid=<id> to the download URL and builds the title as name, room id
		// and "-" (Game, 123, -). With sharing refused the callback is false, but lastShare still
		// holds the attempted share.
		JsBridge.shareRoom(false, "123", "4 players", "Game");
		assertEquals("shareCallback(false)", Session.awaitEval("shareCallback("));
		assertEquals("http://dl.example/get?roomid=123", Platform.lastShare.get("url"));
		assertEquals("Game123-", Platform.lastShare.get("title"));
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		Platform.shareAllowed = true;
		JsBridge.share(true);
		assertEquals("shareCallback(true)", Session.awaitEval("shareCallback("));
		// share(true) uses the plain download URL and the title from SendShareTitle.
		assertEquals("http://dl.example/get Title", Platform.lastShare.get("url") + " " + Platform.lastShare.get("title"));
	}

	@Test
	public void sharePicMissingFile() {
		JsBridge.sharePic(false, "t", "/no/such/shot.jpg");
		// A missing picture file is reported to the player by a toast.
		Session.settle();
		assertEquals("图片保存失败，请重试", ShadowToast.getTextOfLatestToast());
	}
}
