/*
 * Wraps Android's error-level logging around a tag fixed when the logger is created. The
 * two-argument e ignores that stored tag and logs under the tag it is given.
 */
package com.nordavex.mixobserver.util;

import android.util.Log;

/**
 * A tagged logger: getLogger(tag) names the tag once, e(msg) logs an error line under it and
 * e(tag, msg) under another tag.
 */
public class MyLogger {
	private final String tag;

	private MyLogger(String tag) {
		this.tag = tag;
	}

	public static MyLogger getLogger(String tag) {
		return new MyLogger(tag);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}

	public void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
