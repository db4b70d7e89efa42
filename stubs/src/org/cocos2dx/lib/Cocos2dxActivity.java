// Stand-in for the Cocos2d-x engine's activity: no native library, no rendering. It keeps the members
// the project calls; runOnGLThread runs tasks in order on one thread of its own, as the GL thread would.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {
	private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "GLThread");
		t.setDaemon(true);
		return t;
	});
	private static Context sContext;
	protected ViewGroup mViewGroupLayout;
	protected Cocos2dxGLSurfaceView mGLSurfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	public void setViewGroupLayout() {
	}

	public void runOnGLThread(Runnable task) {
		GL_THREAD.execute(task);
	}
}
