package com.valvatix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.alnorix.kyqpjy.baidu.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Session;

@RunWith(RobolectricTestRunner.class)
public class RoomLinkTest {
	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	@Before
	public void clear() {
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
	}

	private static Intent link(String roomId) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("rrpdk://room?roomid=" + roomId));
	}

	/**
	 * Counts the WebStartRoomID texts sent to the script since the last clear.
	 */
	private static long rooms() {
		return Cocos2dxJavascriptJavaBridge.evaluated.stream().filter(s -> s.startsWith("WebStartRoomID")).count();
	}

	@Test
	public void roomLinkAtStartAndWhenSentAgain() {
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class, link("7")).setup();
		assertEquals("WebStartRoomID(7)", Session.awaitEval("WebStartRoomID("));
		c.newIntent(link("9"));
		assertEquals("WebStartRoomID(9)", Session.awaitEval("WebStartRoomID(9"));

		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		// Room id x is tried both as a new intent and at a fresh launch, and neither may produce a
		// call.
		c.newIntent(link("x"));
		Robolectric.buildActivity(BaseActivity.class, link("x")).setup();
		Session.settle();
		assertEquals(0, rooms());
	}

	@Test
	public void webAlertGotoTellsTheScript() {
		WebView web = Robolectric.buildActivity(BaseActivity.class).setup().get().findViewById(R.id.webView);
		boolean[] done = { false };
		JsResult result = new JsResult(r -> done[0] = true);
		assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "http://h/", "ok goto=shop \"a\"", result));
		// Only the text after goto= is passed, as a quoted script string with its inner quotes
		// escaped by backslashes.
		assertEquals("onJsAlert(\"shop \\\"a\\\"\")", Session.awaitEval("onJsAlert("));
		assertTrue(done[0]);
	}
}
