// The start: runs the app under Robolectric (the stand-in for a device) with the stand-in server, and takes
// calls from the game's side on standard input. The setting standin.link becomes the launch intent's data.
package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
	public static void main(String[] args) {
		if (System.getProperty("standin.port") == null) {
			System.setProperty("standin.port", "8089");
		}
		Result result = JUnitCore.runClasses(Session.class);
		for (Failure f : result.getFailures()) {
			System.out.println("failed: " + f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
