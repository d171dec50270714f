/*
 * Holds the open book's turning value, passed in through setBookTurning, on a standard ViewPager.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The reader's chapter pager, inflated from the reader's layout. It holds the publication's
 * turning value (the "turning" attribute of the publication element) for the open book.
 */
public class CustomViewPager extends ViewPager {
	private String mBookTurning;

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBookTurning(String turning) {
		mBookTurning = turning;
	}
}
