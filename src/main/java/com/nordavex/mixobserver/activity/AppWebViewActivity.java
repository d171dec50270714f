/*
 * A title-less activity whose whole content is one WebView with JavaScript on. It loads the "url"
 * extra, keeps link navigation inside itself, and steps back through its history before letting
 * back close it.
 */
package com.nordavex.mixobserver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The in-app browser of gotoWeb links: shows the extra "url"; links open in it, back goes back. */
public class AppWebViewActivity extends Activity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mWebView = new WebView(this);
		// A plain WebViewClient keeps clicked links in this view rather than handing them to
		// another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		setContentView(mWebView);
		String url = getIntent().getStringExtra("url");
		// Without the extra the view stays blank.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView before the activity itself goes.
		mWebView.destroy();
		super.onDestroy();
	}
}
