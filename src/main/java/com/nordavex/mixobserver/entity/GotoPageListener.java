/*
 * Interface through which the pages call back into the reader: one method jumps to a chapter or
 * page, the other reaches the chapter pager.
 */
package com.nordavex.mixobserver.entity;

import com.nordavex.mixobserver.ui.CustomViewPager;

/**
 * The reader as the pages see it: a gotoPage action asks it to open a chapter (and page), and
 * slide objects reach its chapter pager through getContentViewPager.
 */
public interface GotoPageListener {
	/** ref is "contentId" or "contentId#page". */
	void onGotoPage(String ref);

	CustomViewPager getContentViewPager();
}
