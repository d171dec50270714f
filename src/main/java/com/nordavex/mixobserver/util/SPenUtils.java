/*
 * Keeps one process-wide flag saying whether the device reports the pen feature. initSPenFeature
 * sets the flag from the activity's PackageManager and isSPenEnable only reads it, so the check
 * returns false unless init has run first. The library hooks touch no state: the install check is
 * always false, the listener setter always returns null, and the reset and monitor methods do
 * nothing. Callers can therefore pass the null listener straight back to
 * resetViewSPenDetachListener.
 */
package com.nordavex.mixobserver.util;

import android.app.Activity;

/**
 * The S-Pen: a pen is a device feature. initSPenFeature asks the device (PackageManager) whether
 * it reports the pen feature PEN_FEATURE; only then is the pen enabled (the catalogue shows its pen
 * button, the reader may listen for the pen). The pen library that would report the pen's detach
 * and switch its monitor is not part of this build, so it counts as not installed: no detach
 * listener is set (null) and there is no monitor to switch.
 */
public class SPenUtils {
	/**
	 * The system feature name asked for. Nothing in the code names one; this neutral name is used
	 * (a device declares it in its system features to offer the pen).
	 */
	public static final String PEN_FEATURE = "android.hardware.stylus";

	/**
	 * Static, so it holds a single answer per process. Every initSPenFeature call overwrites it.
	 */
	private static boolean sEnabled = false;

	/** Looks up whether the device reports the pen; false until this has run. */
	public static void initSPenFeature(Activity activity) {
		sEnabled = activity.getPackageManager().hasSystemFeature(PEN_FEATURE);
	}

	public static boolean isSPenEnable() {
		return sEnabled;
	}

	/** Whether the pen library is there: it is not part of this build. */
	public static boolean isLibraryInstalled() {
		return false;
	}

	/** The pen's detach listener set on the activity; null, as the library is not there. */
	public static Object setViewSPenDetachListener(Activity activity) {
		return null;
	}

	/** Removes a listener setViewSPenDetachListener gave; without the library none is ever given. */
	public static void resetViewSPenDetachListener(Object listener) {
	}

	/** Switches the library's pen monitor with the window focus; without the library there is none. */
	public static void setMonitorEnable(boolean enable) {
	}
}
