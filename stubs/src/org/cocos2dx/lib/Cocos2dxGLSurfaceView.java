// Stand-in for the Cocos2d-x engine's GL view: it keeps its renderer and edit box and draws nothing.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private Cocos2dxRenderer renderer;
	private Cocos2dxEditBox editText;

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
		this.renderer = renderer;
	}

	public void setCocos2dxEditText(Cocos2dxEditBox editText) {
		this.editText = editText;
	}
}
