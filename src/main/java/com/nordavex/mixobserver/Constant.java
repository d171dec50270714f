/*
 * Holds the reader's global settings as mutable static fields: the app flavour and package, the
 * magazine folders, the device screen size, the book's own page size, the scale between them and
 * the scaled content area, plus the servers the analytics code posts to. Nothing here computes
 * anything. Other code writes the fields at start and when a book opens, and reads them
 * everywhere, so their values depend on that order.
 */
package com.nordavex.mixobserver;

import android.os.Environment;

/**
 * Settings shared by the whole reader. The screen sizes are set by MixPlayerApplication at start
 * and rescaled by the reader for the open book (initPageOrientation).
 */
public class Constant {
	/** "BOOKSHELF", "IPSVIEWER" or "STANDALONE" (one magazine in its own app). */
	public static String APK_TYPE = "STANDALONE";

	/**
	 * Overwritten by MixPlayerApplication.onCreate with the installed package name.
	 */
	public static String APP_PACKAGE_NAME = "com.nordavex.mixobserver";

	/** The folder holding the magazine folders; ends with "/". */
	public static String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + "/MixObserver/";

	/** The open magazine's folder: BASE_PATH + book + "/". */
	public static String ROOT_PATH = BASE_PATH;

	/**
	 * Device pixels, filled in by MixPlayerApplication.onCreate; zero until then.
	 */
	public static int SCREEN_W;
	public static int SCREEN_H;

	/** The book's own page size, from the publication's width and height. */
	public static float ORIGINAL_SCREEN_W;
	public static float ORIGINAL_SCREEN_H;

	/**
	 * Screen size over book size per axis; stays 1.0 until the reader rescales for a book.
	 */
	public static float SCREEN_X_SCALE_RATE = 1.0f;
	public static float SCREEN_Y_SCALE_RATE = 1.0f;

	/** The page area on the screen: the book's size scaled to fit. */
	public static int CONTENT_W;
	/**
	 * PlayerHelper.checkFocus divides scroll offsets by this height and does nothing while it is
	 * zero or less.
	 */
	public static int CONTENT_H;

	/*
	 * Statistics servers of the analytics code (analytics/*): scheme, host and port, no trailing "/".
	 * They point at this machine (stubs/com/nordavex/stubserver/LocalServer listens on 8001 when run
	 * by itself).
	 */
	/** MCISpss posts the stored "mcispss" rows here. */
	public static String MCI_SPSS_SERVER = "http://127.0.0.1:8001";
	/** SpssOffline sends a stored "spssoffline" row here. */
	public static String SPSS_OFFLINE_SERVER = "http://127.0.0.1:8001";
	/** SpssOnline sends its events here. */
	public static String SPSS_ONLINE_SERVER = "http://127.0.0.1:8001";
	/** ViewAnalytics sends a stored "view" payload here. */
	public static String VIEW_ANALYTICS_SERVER = "http://127.0.0.1:8001";
	/** DownloadAnalytics sends a stored "download" payload here. */
	public static String DOWNLOAD_ANALYTICS_SERVER = "http://127.0.0.1:8001";
}
