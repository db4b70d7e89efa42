/*
 * Drives OpenInstallManager through BaseActivity start-ups against the local server that
 * Session.setUp starts. What the manager did is read back from three places: the request lines the
 * server recorded, the texts sent to the script, and the messages logged under the OpenInstall
 * tag. start clears both records, launches the activity with an optional deep link and waits until
 * initialisation leaves INITIALIZING. until polls a condition while advancing the main looper.
 * Tests that need a failing server point the openinstall.base.url property at a closed port and
 * restore it in finally.
 */
package com.fm.openinstall.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fm.openinstall.model.InitState;
import com.fm.openinstall.net.ResultCode;
import com.fm.openinstall.net.TaskResult;
import com.fm.openinstall.util.Prefs;
import com.valvatix.game.BaseActivity;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.Session;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OpenInstallManagerTest {
	/**
	 * Tests write initState and config directly on this object to force a fresh init.
	 */
	private final OpenInstallManager m = OpenInstallManager.getInstance();
	/**
	 * A CopyOnWriteArrayList lets until read the list while result callbacks add to it.
	 */
	private final List<TaskResult> got = new CopyOnWriteArrayList<TaskResult>();

	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	private ActivityController<BaseActivity> start(String link) throws Exception {
		Cocos2dxJavascriptJavaBridge.evaluated.clear();
		StandInServer.requests.clear();
		// A null link gives a plain launch intent; otherwise a VIEW intent carries the link as its
		// data.
		Intent intent = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class, intent).setup();
		// Waiting here keeps a test from calling into the manager while init is still running.
		until(() -> m.initState != InitState.INITIALIZING);
		return c;
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Polls for at most 15 seconds and then returns without failing, so a condition that never
		// holds shows up only as a later failed assertion.
		for (long end = System.currentTimeMillis() + 15000; !done.call() && System.currentTimeMillis() < end;) {
			// Each pass advances the paused main looper by 50 ms and also sleeps 50 ms, so work on
			// other threads can finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static List<String> sent(String method) {
		List<String> found = new ArrayList<String>();
		for (String r : StandInServer.requests) {
			// The trailing space after the method name matters: sent("stats") does not match a
			// "statsEvent " line. The app key kyqpjy01 is fixed in the path.
			if (r.startsWith("POST /api/v2/android/kyqpjy01/" + method + " ")) {
				found.add(r);
			}
		}
		return found;
	}

	private static String closedServer() throws Exception {
		// Binding port 0 picks a free port, and closing it at once leaves a URL on which
		// connections are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		return "http://127.0.0.1:" + closed.getLocalPort();
	}

	/**
	 * Returns the first message under the OpenInstall tag that contains text, or null; the tests
	 * use it as the sign that wake-up data reached the activity.
	 */
	private static String logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OpenInstall")) {
			if (item.msg.contains(text)) {
				return item.msg;
			}
		}
		return null;
	}

	@Test
	public void spreadCodeSendsTheInstallDataTheServerMadeFromTheRequest() throws Exception {
		start(null);
		BaseActivity.getSpreadCode();
		String eval = Session.awaitEval("getSpreadCodeCallback(");
		String id = m.config.getInstallId();
		// Attribution builds install data as installId=<id> plus any clipboard text, so the
		// callback must start with the current install id.
		assertTrue(eval, eval.startsWith("getSpreadCodeCallback({\"installData\":\"installId=" + id));
		assertTrue(sent("install").get(0).contains("installId=" + id));
		// A plain launch carries no link, so no wakeup request may be sent.
		assertTrue(sent("wakeup").isEmpty());

		String base = System.getProperty("openinstall.base.url");
		// With the server unreachable, the callback still fires, now with empty installData.
		System.setProperty("openinstall.base.url", closedServer());
		try {
			Cocos2dxJavascriptJavaBridge.evaluated.clear();
			BaseActivity.getSpreadCode();
			assertEquals("getSpreadCodeCallback({\"installData\":\"\"})", Session.awaitEval("getSpreadCodeCallback("));
		} finally {
			System.setProperty("openinstall.base.url", base);
		}
	}

	@Test
	public void roomLinkSendsTheWakeUpAndTheActivityHearsItsData() throws Exception {
		ActivityController<BaseActivity> c = start("rrpdk://room?roomid=1234&channel=web");
		until(() -> logged("wakeupData") != null);
		// The link is sent URL-encoded as the uri parameter, with ':' as %3A, '/' as %2F, '?' as
		// %3F, '=' as %3D and '&' as %26.
		assertTrue(sent("wakeup").get(0).contains("uri=rrpdk%3A%2F%2Froom%3Froomid%3D1234%26channel%3Dweb"));
		// The server returns the query after '?' as data and its channel parameter as channel, and
		// the activity logs both in this form.
		assertEquals("getWakeUp : wakeupData = AppData{channel=web, data=roomid=1234&channel=web}", logged("wakeupData"));
		// A new intent on the running activity must cause a second wakeup request, which the count
		// of 2 below checks.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("rrpdk://room?roomid=77")));
		until(() -> logged("data=roomid=77}") != null);
		assertEquals(2, sent("wakeup").size());
	}

	@Test
	public void eventStatsReachTheServerAndTheListener() throws Exception {
		start(null);
		m.sendEventStats("{\"event\":\"pay\"}", got::add);
		until(() -> !got.isEmpty());
		assertEquals(ResultCode.SUCCESS, got.get(0).getCode());
		// The event JSON travels form-encoded as the data parameter.
		assertTrue(sent("statsEvent").get(0).contains("data=%7B%22event%22%3A%22pay%22%7D"));
	}

	@Test
	public void initRetriesUntilTheServerAnswersAndItsSavedStateSkipsTheServerNextTime() throws Exception {
		start(null);
		Context ctx = RuntimeEnvironment.getApplication();
		String base = System.getProperty("openinstall.base.url");
		System.setProperty("openinstall.base.url", closedServer());
		try {
			// State, config and the saved FM_init_state are all reset, so init cannot reuse an
			// earlier success.
			m.initState = InitState.IDLE;
			m.config = null;
			Prefs.putString(ctx, "FM_init_state", InitState.IDLE.getValue());
			StandInServer.requests.clear();
			m.init("kyqpjy01", ctx);
			// With the server closed, startInstall reports FAIL within its 1000 ms timeout while
			// init stays INITIALIZING.
			m.startInstall(got::add, 1000);
			until(() -> !got.isEmpty());
			assertEquals(ResultCode.FAIL, got.get(0).getCode());
			assertEquals(InitState.INITIALIZING, m.initState);
		} finally {
			System.setProperty("openinstall.base.url", base);
		}
		until(() -> m.initState == InitState.SUCCESS);
		// Only one init is recorded, because the earlier attempts went to the closed port.
		assertEquals(1, sent("init").size());
		assertEquals(InitState.SUCCESS.getValue(), Prefs.getString(ctx, "FM_init_state"));
		String id = m.config.getInstallId();

		m.initState = InitState.IDLE;
		m.config = null;
		StandInServer.requests.clear();
		// With SUCCESS saved in prefs, init restores the config locally: the install id is the
		// same and no request is sent at all.
		m.init("kyqpjy01", ctx);
		Session.settle();
		assertEquals(InitState.SUCCESS, m.initState);
		assertEquals(id, m.config.getInstallId());
		assertTrue(StandInServer.requests.isEmpty());
	}

	@Test
	public void appliedConfigIsSavedAndStartsOrStopsTheStatsTimer() throws Exception {
		start(null);
		Context ctx = RuntimeEnvironment.getApplication();
		// timerFlag true with a 200 ms timeout starts a timer that sends statsEvent requests; the
		// config is also saved with the install id added.
		m.applyConfig("{\"timerFlag\":true,\"timeout\":200,\"channel\":\"web\"}");
		JSONObject saved = new JSONObject(Prefs.getString(ctx, "FM_config_data"));
		assertTrue(saved.getBoolean("timerFlag"));
		assertEquals(200, saved.getLong("timeout"));
		assertEquals("web", saved.getString("channel"));
		assertEquals(m.config.getInstallId(), saved.getString("installId"));
		until(() -> sent("statsEvent").size() >= 2);
		assertTrue(sent("statsEvent").get(1).contains("data=active"));

		// A config with only timerFlag false replaces the saved one and must stop the timer.
		m.applyConfig("{\"timerFlag\":false}");
		assertFalse(new JSONObject(Prefs.getString(ctx, "FM_config_data")).getBoolean("timerFlag"));
		// The first sleep lets a request already under way land before the record is cleared. The
		// next 800 ms would hold four ticks at 200 ms, yet no statsEvent may arrive in that time.
		Thread.sleep(300);
		StandInServer.requests.clear();
		Thread.sleep(800);
		assertTrue(sent("statsEvent").isEmpty());
	}
}
