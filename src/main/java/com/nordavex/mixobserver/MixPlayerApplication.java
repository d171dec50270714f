/*
 * Process-wide application object. onCreate stores itself for getInstance, copies the display size
 * and package name into Constant, and initialises the universal image loader once. It also carries
 * mutable flags and ids that activities and pages read and write, creates the IWXAPI handle lazily
 * and broadcasts the content-menu intent. It saves the current chapter id per book in private
 * preferences.
 */
package com.nordavex.mixobserver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.nordavex.mixobserver.util.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The reader's Application: created once by the host, it records the screen size in Constant,
 * configures the image loader and holds the state that the activities and page objects share.
 */
public class MixPlayerApplication extends Application {
	/**
	 * Set in onCreate; getInstance returns null before the host has created the application.
	 */
	private static MixPlayerApplication instance;

	public static String userName = "";

	public boolean bFirstLogin = true;
	public String contentReadUserStartTime = "";
	public String pageReadUserStartTime = "";
	public boolean hasShowColumnActivity = false;
	public boolean hasCustomActionBar = true;
	public boolean hasShowContentMenu = false;
	public boolean canPlayContentMenu = true;
	public boolean isBackContentFromMinimap = false;
	public int currentChapterFirstPageId;
	public int currentPageId;

	private IWXAPI mIWXAPI;

	public static MixPlayerApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored first so that code reached from the rest of onCreate can already use getInstance.
		instance = this;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		Constant.SCREEN_W = dm.widthPixels;
		Constant.SCREEN_H = dm.heightPixels;
		Constant.APP_PACKAGE_NAME = getPackageName();

		// The guard skips a second init when the loader is already set up.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}

	/**
	 * Reads the metrics live, unlike Constant.SCREEN_W, which keeps the size seen at start.
	 */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public IWXAPI getIWXAPI() {
		// Created on first request with the package name as app id, then reused on later calls.
		if (mIWXAPI == null) {
			mIWXAPI = WXAPIFactory.createWXAPI(this, getPackageName());
		}
		return mIWXAPI;
	}

	/** A tap on a page: the reader toggles its content menu (or opens the catalogue). */
	public void startPageLongEvent() {
		sendBroadcast(new Intent("com.nordavex.activity.updatecontentmenu"));
	}

	// ---- The read chapter (the reader saves it when it closes) ----

	private int currentChapterId;

	public void setCurrentChapterId(int chapterId) {
		currentChapterId = chapterId;
	}

	/** Keeps currentChapterId as the read chapter of the current book (preferences "read_chapter", by book id). */
	public void updateReadChapterDataBase() {
		// Without a book or a book id there is no key, so nothing is written.
		if (Util.getCurrentBook() == null || Util.getCurrentBook().book_id == null) {
			return;
		}
		// apply writes asynchronously; the stored value is whatever setCurrentChapterId last set,
		// or 0 if it was never called.
		getSharedPreferences("read_chapter", Context.MODE_PRIVATE).edit()
				.putInt(Util.getCurrentBook().book_id, currentChapterId).apply();
	}
}
