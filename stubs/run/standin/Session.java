// Part of the start (and of the tests): starts the stand-in server, points the program's settings at it,
// runs BaseActivity and carries out the calls read from standard input, letting the app's work settle.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import com.valvatix.game.BaseActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Session {
	public static String SERVER;
	private static boolean echo;
	private static int toastsShown;
	private static long lastStep;

	@BeforeClass
	public static void setUp() throws Exception {
		if (SERVER == null) {
			SERVER = StandInServer.start(Integer.getInteger("standin.port", 0));
			System.setProperty("openinstall.base.url", SERVER.substring(0, SERVER.length() - 1));
			System.setProperty("avatar.upload.url", SERVER + "index.php");
		}
	}

	@Test
	public void run() throws Exception {
		echo = true;
		System.out.println("server: " + SERVER);
		String link = System.getProperty("standin.link");
		Intent intent = link == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo(); // the device's memory: this machine's
		memory.totalMem = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getTotalMemorySize();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, intent).setup();
		settle();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty()) {
				continue;
			}
			try {
				call(line.trim(), controller.get());
			} catch (InvocationTargetException e) {
				System.out.println("error: " + e.getCause());
			} catch (Exception e) {
				System.out.println("error: " + e);
			}
			settle();
		}
		controller.pause().stop().destroy();
		settle();
	}

	/** One call from the game's side: "full.class.Name.method arg…"; double quotes group an argument. */
	private static void call(String line, BaseActivity activity) throws Exception {
		List<String> words = new ArrayList<String>();
		Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(line);
		while (m.find()) {
			words.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		String name = words.remove(0);
		Class<?> type = Class.forName(name.substring(0, name.lastIndexOf('.')));
		String methodName = name.substring(name.lastIndexOf('.') + 1);
		Method found = null;
		for (Method method : type.getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == words.size()
					&& (found == null || Modifier.isStatic(method.getModifiers()))) {
				found = method;
			}
		}
		if (found == null) {
			throw new NoSuchMethodException(methodName + " with " + words.size() + " arguments");
		}
		Object target = null;
		if (!Modifier.isStatic(found.getModifiers())) {
			target = type.isInstance(activity) ? activity : instanceOf(type);
		}
		Class<?>[] params = found.getParameterTypes();
		Object[] args = new Object[params.length];
		for (int i = 0; i < args.length; i++) {
			args[i] = convert(words.get(i), params[i]);
		}
		Object result = found.invoke(target, args);
		if (found.getReturnType() != void.class) {
			System.out.println("=> " + result);
		}
	}

	private static Object instanceOf(Class<?> type) throws Exception {
		for (String getter : new String[] { "instance", "getInstance" }) {
			try {
				return type.getMethod(getter).invoke(null);
			} catch (NoSuchMethodException e) {
				// try the other name
			}
		}
		throw new NoSuchMethodException(type.getName() + " has no instance() or getInstance()");
	}

	private static Object convert(String word, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Integer.parseInt(word);
		} else if (type == long.class || type == Long.class) {
			return Long.parseLong(word);
		} else if (type == float.class || type == Float.class) {
			return Float.parseFloat(word);
		} else if (type == double.class || type == Double.class) {
			return Double.parseDouble(word);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(word);
		}
		return word;
	}

	/** Lets the main looper (its clock following real time), background threads and the GL thread run until quiet. */
	public static void settle() {
		long start = System.currentTimeMillis();
		long quietSince = start;
		int seen = -1;
		while (true) {
			boolean busy = step();
			long now = System.currentTimeMillis();
			int shown = Cocos2dxJavascriptJavaBridge.evaluated.size() + toastsShown;
			if (busy || shown != seen) {
				seen = shown;
				quietSince = now;
			}
			if (now - quietSince > 700 || now - start > 8000) {
				return;
			}
		}
	}

	/** Settles until a text starting with prefix has been sent to the script; the newest such text, or null. */
	public static String awaitEval(String prefix) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			List<String> texts = Cocos2dxJavascriptJavaBridge.evaluated;
			for (int i = texts.size() - 1; i >= 0; i--) {
				if (texts.get(i).startsWith(prefix)) {
					return texts.get(i);
				}
			}
			if (System.currentTimeMillis() > end) {
				return null;
			}
			step();
		}
	}

	private static boolean step() {
		long now = System.currentTimeMillis();
		long elapsed = lastStep == 0 ? 0 : Math.min(now - lastStep, 1000);
		lastStep = now;
		org.robolectric.shadows.ShadowLooper main = shadowOf(Looper.getMainLooper());
		boolean busy = !main.isIdle();
		main.idleFor(Duration.ofMillis(elapsed));
		if (echo) {
			busy |= report();
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return busy;
	}

	/** Prints the toasts shown and the activities started since the last report. */
	private static boolean report() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadow = shadowOf(app);
		boolean any = false;
		List<Toast> toasts = shadow.getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) { // a toast keeps its text out of reach: the newest is shown
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			any = true;
		}
		for (Intent started; (started = shadow.getNextStartedActivity()) != null;) {
			System.out.println("start: " + started.toUri(0));
			any = true;
		}
		return any;
	}
}
