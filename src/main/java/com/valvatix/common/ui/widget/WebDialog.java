/*
 * Builds the dialog's whole view in code: a vertical LinearLayout with the optional button on top
 * and a JavaScript-enabled WebView below it. setUrl then loads a page and shows the dialog
 * stretched to full screen.
 */
package com.valvatix.common.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

// A dialog showing a web page; closeButton 1 puts a close button above the page.
public class WebDialog extends Dialog {
	private final WebView webView;

	public WebDialog(Context context, int theme, boolean cancelable, int closeButton) {
		super(context, theme);
		// With cancelable false the back key does not close the dialog, so when closeButton is 1
		// the button is the visible way to close it.
		setCancelable(cancelable);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (closeButton == 1) {
			Button close = new Button(context);
			close.setText("关闭");
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			layout.addView(close);
		}
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		// A height of 0 with weight 1 makes the WebView take all the height the button leaves.
		layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
	}

	public void setUrl(String url) {
		webView.loadUrl(url);
		show();
		// Sizing runs after show(), stretching the window to match its parent in both directions.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
