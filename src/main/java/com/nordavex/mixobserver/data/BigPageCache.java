/*
 * A process-wide, lazily created map from a chapter's pager position to the PageModule array that
 * PlayerHelper.putCache built for it. Callers use get and put. removePage drops one chapter
 * without touching its pages, while clearCache calls clear on every held page before emptying the
 * map.
 */
package com.nordavex.mixobserver.data;

import com.nordavex.mixobserver.ui.PageModule;

import java.util.HashMap;

/** The PageModules of the chapters the reader holds, by chapter pager position. */
public class BigPageCache {
	private static BigPageCache instance;
	/**
	 * Keys are pager positions, not chapter indexes; PlayerHelper maps between them with
	 * Util.getChapterId.
	 */
	private final HashMap<Integer, PageModule[]> mPages = new HashMap<Integer, PageModule[]>();

	public static synchronized BigPageCache getInstance() {
		if (instance == null) {
			instance = new BigPageCache();
		}
		return instance;
	}

	/** The chapter's pages, or null when they are not built. */
	public PageModule[] get(int chapter) {
		return mPages.get(chapter);
	}

	public void put(int chapter, PageModule[] pages) {
		mPages.put(chapter, pages);
	}

	/** Forgets the chapter's pages (they release their views when they leave the window). */
	public void removePage(int chapter) {
		mPages.remove(chapter);
	}

	/** Clears every page held and forgets them all. */
	public void clearCache() {
		for (PageModule[] pages : mPages.values()) {
			for (PageModule page : pages) {
				// Arrays may hold null entries, which are skipped.
				if (page != null) {
					page.clear();
				}
			}
		}
		mPages.clear();
	}
}
