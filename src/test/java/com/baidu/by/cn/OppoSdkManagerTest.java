/*
 * Robolectric tests of OppoSdkManager that set DKPlatform's fields to choose the outcome. They
 * then check the script calls recorded in Cocos2dxJavascriptJavaBridge.evaluated, the latest toast
 * and how the game ends. Each test starts with a freshly set-up BaseActivity and an empty
 * evaluated list. reset returns DKPlatform to no uid, no token and unpaid.
 */
package com.baidu.by.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.duoku.platform.single.DKPlatform;
import com.valvatix.game.BaseActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.Session;

@RunWith(RobolectricTestRunner.class)
public class OppoSdkManagerTest {
	private BaseActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	@Before
	public void start() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
	}

	@After
	public void reset() {
		DKPlatform.bdUid = DKPlatform.bdToken = null;
		DKPlatform.paid = false;
	}

	/**
	 * True when any recorded script begins with prefix; the tests use it to show that a callback
	 * was never made.
	 */
	private static boolean sent(String prefix) {
		for (String s : Cocos2dxJavascriptJavaBridge.evaluated) {
			if (s.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void loginReachesScriptOnlyWhenSignedIn() throws Exception {
		OppoSdkManager.initLogin();
		OppoSdkManager.sdkDoLogin();
		Session.settle();
		// Without bdUid and bdToken, a login call sends no bdLoginCallback.
		assertFalse(sent("bdLoginCallback("));
		DKPlatform.bdUid = "bd7";
		DKPlatform.bdToken = "tk7";
		OppoSdkManager.sdkDoLogin();
		String text = Session.awaitEval("bdLoginCallback(");
		// Cuts the prefix and the closing parenthesis to get the JSON argument, so
		// bdLoginCallback({...}) becomes {...}.
		JSONObject o = new JSONObject(text.substring("bdLoginCallback(".length(), text.length() - 1));
		assertEquals("bd7 tk7", o.getString("bduid") + " " + o.getString("bdtoken"));
	}

	@Test
	public void payCenterCallsBackOnlyWhenPaid() {
		DKPlatform.paid = true;
		OppoSdkManager.doPay("6");
		assertNotNull(Session.awaitEval("getBdSdkCallback()"));
		assertEquals("道具购买成功!", ShadowToast.getTextOfLatestToast());
		// Cleared so the paid run's getBdSdkCallback cannot satisfy the unpaid check below.
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		DKPlatform.paid = false;
		OppoSdkManager.doPay("6");
		Session.settle();
		assertEquals("玩家关闭支付中心", ShadowToast.getTextOfLatestToast());
		assertFalse(sent("getBdSdkCallback("));
	}

	@Test
	public void exitEndsTheGame() {
		OppoSdkManager.levelGameCallFunc();
		Session.settle();
		assertTrue(activity.isFinishing());
		// ShadowProcess records the kill of this process id instead of ending the test run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
