package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;

import java.io.File;

/**
 * A web view on a page. Here it shows its first resource (a page of the magazine's folder); what
 * else it loads and how is the web browser object's own job.
 */
@SuppressLint("ViewConstructor")
public class WebBrowserObject extends MixObject {
	private final WebView mWebView;

	public WebBrowserObject(Context context, ObjectEntity object) {
		super(context, object);
		mWebView = new WebView(context);
		addView(mWebView, new AbsoluteLayout.LayoutParams(get_W(), get_H(), 0, 0));
		if (!object.resources.isEmpty() && object.resources.get(0).src != null) {
			mWebView.loadUrl(Uri.fromFile(new File(Constant.ROOT_PATH + object.resources.get(0).src)).toString());
		}
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		super.setBindTargetObject(b);
		bindToTarget();
	}

	@Override
	public void clear() {
		removeAllViews();
		mWebView.destroy();
	}
}
