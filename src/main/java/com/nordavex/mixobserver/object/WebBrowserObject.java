/*
 * Web view page object: the constructor sets up a WebView with a plain WebViewClient, JavaScript
 * and file access, fills the box with it and loads the first resource. onEvent loads further urls
 * through the same load helper. The window's pause and resume are passed to the WebView, and clear
 * removes and destroys it.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.util.Util;

import java.io.File;

/**
 * A web view on a page. It shows its first resource: a URL, or a page of the magazine's folder
 * (a src without a scheme). A "gotoWeb" event (a gotoWeb button with openIn "window" naming this
 * object) loads the event's url in it. Links open in the box; the window's pause and resume pause
 * and resume the web view.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public class WebBrowserObject extends MixObject {
	private final WebView mWebView;

	public WebBrowserObject(Context context, ObjectEntity object) {
		super(context, object);
		mWebView = new WebView(context);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setAllowFileAccess(true);
		addView(mWebView, new AbsoluteLayout.LayoutParams(get_W(), get_H(), 0, 0));
		// With no resource, or a null src, the view stays blank.
		if (!object.resources.isEmpty() && object.resources.get(0).src != null) {
			load(object.resources.get(0).src);
		}
	}

	/** A url with a scheme as it is; anything else is a file of the magazine's folder. */
	private void load(String url) {
		// A src such as pages/a.html has no scheme and becomes a file URI of ROOT_PATH followed by
		// that path.
		if (Uri.parse(url).getScheme() == null) {
			url = Uri.fromFile(new File(Constant.ROOT_PATH + url)).toString();
		}
		mWebView.loadUrl(url);
	}

	@Override
	public void onEvent(String type, String res) {
		// Any exception while loading is logged with the object and does not reach the page's
		// event dispatch.
		try {
			if ("gotoWeb".equals(type) && res != null) {
				load(res);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	@Override
	public void pause() {
		mWebView.onPause();
	}

	@Override
	public void resume() {
		mWebView.onResume();
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		super.setBindTargetObject(b);
		bindToTarget();
	}

	@Override
	public void clear() {
		removeAllViews();
		// Removed from the layout before it is destroyed.
		mWebView.destroy();
	}
}
