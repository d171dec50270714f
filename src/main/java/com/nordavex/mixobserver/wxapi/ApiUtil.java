/*
 * Turns a bitmap into PNG bytes for a request thumbnail, and builds a transaction id by appending
 * the current time in milliseconds to a type. Two calls with the same type in the same millisecond
 * therefore give the same id.
 */
package com.nordavex.mixobserver.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Helpers for the WeChat requests: a thumbnail's bytes and a unique transaction id. */
public class ApiUtil {
	/** The bitmap as PNG bytes; recycle lets the bitmap go afterwards. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		if (recycle) {
			// Recycling happens after compress has copied the pixels into out, so the returned
			// bytes stay valid.
			bmp.recycle();
		}
		return out.toByteArray();
	}

	/** type followed by the current time, e.g. "webpage1400000000000"; "" type gives the time alone. */
	public static String buildTransaction(String type) {
		return (type == null ? "" : type) + System.currentTimeMillis();
	}
}
