// Stand-in for the Cocos2d-x script bridge: evalString is where the game's script would run. It
// prints the text and keeps it, so that the start and the tests can read what the script was sent.
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxJavascriptJavaBridge {
	public static final List<String> evaluated = new CopyOnWriteArrayList<String>();

	public static int evalString(String value) {
		evaluated.add(value);
		System.out.println("eval: " + value);
		return 0;
	}
}
