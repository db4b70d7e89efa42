/*
 * Starts BaseActivity once and checks the start-up wiring: the application class,
 * Global.mainActivity, the views in the layout, the hidden web view container, and the channel id
 * 1001, which also forms the hot-update folder name.
 */
package com.valvatix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alnorix.kyqpjy.baidu.R;
import com.brasalia.mjq.lib.model.Global;

import org.cocos2dx.util.GameUtilJni;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Session;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@BeforeClass
	public static void server() throws Exception {
		Session.setUp();
	}

	@Test
	public void startShowsTheLayoutAndReadsTheChannel() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
		assertSame(activity, Global.mainActivity);
		for (int id : new int[] { R.id.mGLSurfaceView, R.id.ceb_input, R.id.webView, R.id.webView_progressBar,
				R.id.back_button, R.id.win_WebView, R.id.win_back_button }) {
			assertNotNull(activity.findViewById(id));
		}
		assertEquals(View.GONE, activity.findViewById(R.id.webView_rel).getVisibility());
		assertEquals("1001", AppConfig.channelId);
		// The folder name is the base folder name followed by _1068 and the channel id, for
		// example <base>_1068_1001.
		assertEquals(GameUtilJni.BaseFloderName + "_1068_1001", GameUtilJni.HotDownloadName);
	}
}
