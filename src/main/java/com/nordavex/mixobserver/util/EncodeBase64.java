/*
 * Decodes a Base64 string with Android's default flags and reads the resulting bytes as UTF-8
 * text.
 */
package com.nordavex.mixobserver.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/** Base64 of the publication XML (the resources' src of some subVersions). */
public class EncodeBase64 {

	/** The UTF-8 text a Base64 string encodes; throws IllegalArgumentException when it is not Base64. */
	public static String decodeBase64ToString(String encoded) throws UnsupportedEncodingException {
		// Byte sequences that are not valid UTF-8 become replacement characters here rather than
		// an error.
		return new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8");
	}
}
