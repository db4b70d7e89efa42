/*
 * Checks that MingyouSdk.logout answers through its listener in three cases. It gives code 1001
 * when GameInfo says no one is logged in. After a mocked login it gives code 0, clears isLogined
 * and sends a logout request with the user id to the server. When isLogined is then forced back to
 * true, it gives 1001 with "not logged in".
 */
package com.brasalia.mjq.lib.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasalia.mjq.lib.JsBridge;
import com.brasalia.mjq.lib.Result;
import com.brasalia.mjq.lib.model.GameInfo;
import com.valvatix.game.BaseActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Session;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MingyouSdkTest {
	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	@Test
	public void logoutReachesServer() {
		Robolectric.buildActivity(BaseActivity.class).setup();
		JsBridge.setServerUrl(Session.SERVER);
		final Result[] got = new Result[1];
		// The lambda keeps only the newest Result, so each assertion reads the outcome of the
		// logout call just before it.
		MingyouSdk.LogoutListener l = (success, r) -> got[0] = r;
		GameInfo.instance().isLogined = false;
		MingyouSdk.instance().logout(l);
		assertEquals(1001, got[0].getCode());
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		JsBridge.mocksLogin();
		assertTrue(Session.awaitEval("weixinloginCallback(").contains("\"code\":0"));
		MingyouSdk.instance().logout(l);
		// Settling lets pending looper and background work run, so the listener has been called
		// before got[0] is read.
		Session.settle();
		assertEquals(0, got[0].getCode());
		assertFalse(GameInfo.instance().isLogined);
		String form = "\"userid\":\"" + GameInfo.instance().userid + "\"";
		assertTrue(StandInServer.requests.stream().anyMatch(s -> s.contains("\"logout\"") && s.contains(form)));
		GameInfo.instance().isLogined = true;
		MingyouSdk.instance().logout(l);
		Session.settle();
		assertEquals(1001, got[0].getCode());
		assertEquals("not logged in", got[0].getError());
	}
}
