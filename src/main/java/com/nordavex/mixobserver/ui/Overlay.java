/*
 * Shows a chapter's overlay layout as a page that the reader shifts with translation. syncHMove
 * and syncVMove set absolute offsets, so each call replaces the last rather than adding to it.
 */
package com.nordavex.mixobserver.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordavex.mixobserver.entity.GotoPageListener;

/**
 * An overlay layout of a chapter (a layout of type "overlay"), drawn transparent over the pages of
 * every layout that names it; the reader moves it along while the pages move (syncHMove while
 * chapters swipe, syncVMove while a chapter scrolls).
 */
@SuppressLint("ViewConstructor")
public class Overlay extends PageModule {
	public Overlay(Context context, int chapter, int overlayIndex, GotoPageListener listener) {
		super(context, chapter, overlayIndex, listener, true);
		// touches that none of its objects takes reach the page and the chapter pager beneath
		setLongClickable(false);
	}

	/** The overlay layout's id, as the page layouts name it. */
	public String getOverlayId() {
		// Null when no layout is loaded.
		return getLayout() == null ? null : getLayout().id;
	}

	/** Places the overlay x pixels from the page area's left. */
	public void syncHMove(int x) {
		setTranslationX(x);
	}

	/** Places the overlay y pixels from the page area's top. */
	public void syncVMove(int y) {
		setTranslationY(y);
	}
}
