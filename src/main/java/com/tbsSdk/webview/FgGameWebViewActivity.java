/*
 * Activity whose whole content is one WebView built in code. onCreate stores the instance in
 * current and onDestroy clears it, so current points to the latest created instance until that
 * instance is destroyed.
 */
package com.tbsSdk.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// Shows the intent's data url; current is the open one, for BaseActivity.closeFgGameWebView.
public class FgGameWebViewActivity extends Activity {
	public static FgGameWebViewActivity current;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getDataString());
	}

	@Override
	protected void onDestroy() {
		// The check stops an older instance's onDestroy from clearing current after a newer
		// instance has replaced it.
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}
}
