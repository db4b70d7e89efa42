// Stand-in for the Cocos2d-x engine's text input box: a plain EditText.
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Cocos2dxEditBox extends EditText {
	public Cocos2dxEditBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
