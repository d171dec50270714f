/*
 * Process-wide helper for the chapter pager. putCache turns a pager position into a chapter index,
 * builds one PageModule per layout, queues each with DownloadManager and stores the array in
 * BigPageCache; the other methods read that array. It also keeps each chapter's last scroll offset
 * in memory. It divides a scroll offset by the content height to pick which page gets the focus.
 */
package com.nordavex.mixobserver.helper;

import android.content.Context;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.data.BigPageCache;
import com.nordavex.mixobserver.download.DownloadManager;
import com.nordavex.mixobserver.entity.GotoPageListener;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.util.Util;

import java.util.HashMap;

/**
 * The reader's chapter state: builds a chapter's PageModules into BigPageCache, keeps each
 * chapter's scroll position, and moves the page focus with it (the page at scrollY / CONTENT_H
 * has it). isPageScrolling is set while the chapter pager is being swiped.
 */
public class PlayerHelper {
	private static PlayerHelper instance;
	private final HashMap<Integer, Integer> mLastScrollY = new HashMap<Integer, Integer>();
	public boolean isPageScrolling = false;

	public static synchronized PlayerHelper getInstance() {
		if (instance == null) {
			instance = new PlayerHelper();
		}
		return instance;
	}

	/** Builds the pages of the chapter at this pager position, one per layout, unless they are held already. */
	public void putCache(Context context, int chapter, GotoPageListener listener) {
		// Pages already built are reused, so a second call for the same position does nothing.
		if (BigPageCache.getInstance().get(chapter) != null) {
			return;
		}
		int content = Util.getChapterId(chapter);
		int count = 0;
		// A missing book or an out-of-range chapter gives an empty array, which is still cached.
		if (Util.getCurrentBook() != null && content >= 0 && content < Util.getCurrentBookTotalContent()) {
			count = Util.getCurrentBook().contents.get(content).layouts.size();
		}
		PageModule[] pages = new PageModule[count];
		for (int i = 0; i < count; i++) {
			pages[i] = new PageModule(context, content, i, listener);
			// a page still to download hears of its zip (DownloadManager adds only those)
			DownloadManager.getInstance().addListenerQueue(pages[i]);
		}
		BigPageCache.getInstance().put(chapter, pages);
	}

	public void setLastScrollY(int chapter, int y) {
		mLastScrollY.put(chapter, y);
	}

	public int getLastScrollY(int chapter) {
		Integer y = mLastScrollY.get(chapter);
		// A chapter never scrolled reads as 0, the top.
		return y == null ? 0 : y;
	}

	/** The chapter's page at scrollY gains the focus, the others lose it. */
	public void checkFocus(int chapter, int scrollY) {
		PageModule[] pages = BigPageCache.getInstance().get(chapter);
		if (pages == null || Constant.CONTENT_H <= 0) {
			return;
		}
		// Example: CONTENT_H 1024 and scrollY 2100 give page 2; a partly visible next page does
		// not count until the offset reaches its top.
		int current = scrollY / Constant.CONTENT_H;
		for (int i = 0; i < pages.length; i++) {
			// Every other page loses the focus before the chosen one gains it.
			if (pages[i] != null && i != current) {
				pages[i].onFocusChanged(false);
			}
		}
		// A scroll beyond the last page leaves no page focused.
		if (current >= 0 && current < pages.length && pages[current] != null) {
			pages[current].onFocusChanged(true);
		}
	}

	public void hideCustomMediaController(int chapter) {
		PageModule[] pages = BigPageCache.getInstance().get(chapter);
		if (pages != null) {
			for (PageModule page : pages) {
				if (page != null) {
					page.hideCustomMediaController();
				}
			}
		}
	}
}
