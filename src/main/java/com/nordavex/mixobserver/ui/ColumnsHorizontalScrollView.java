/*
 * Scrolls a row of equal cells and makes every gesture come to rest on a cell edge. onTouchEvent
 * snaps a drag that ends without a fling to the nearest multiple of the scroll width. fling
 * replaces the framework's fling with a smooth scroll to the cell nearest its predicted stop.
 * setScrollPosition jumps to a cell at once or keeps it for onLayout, and any touch down sets the
 * scroll state back to true.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.OverScroller;

/**
 * The catalogue's row of chapter covers. It scrolls in steps of one cell (setScrollWidth): a drag
 * or fling comes to rest on a cell's left edge. setScrollPosition shows a cell, also before the
 * first layout. The scroll state says whether scrolling should move the catalogue's seek bar: the
 * seek bar clears it while the user drags it, and touching the covers sets it again.
 */
public class ColumnsHorizontalScrollView extends HorizontalScrollView {
	public interface ScrollViewListener {
		void onScrollChanged(ColumnsHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener mListener;
	private int mScrollWidth;
	/**
	 * -1 means nothing waits for layout; a position of 0 or more is applied once by onLayout and
	 * then reset.
	 */
	private int mPendingPosition = -1;
	private boolean mScrollState = true;
	private boolean mFlung;

	public ColumnsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollViewListener listener) {
		mListener = listener;
	}

	public void setScrollWidth(int width) {
		mScrollWidth = width;
	}

	/**
	 * Before layout the scroll range is unknown, so the position waits; the cell width is only
	 * read when the scroll happens, so setScrollWidth may still come before layout.
	 */
	public void setScrollPosition(int position) {
		if (isLaidOut()) {
			scrollTo(position * mScrollWidth, 0);
		} else {
			mPendingPosition = position;
		}
	}

	public boolean getScrollState() {
		return mScrollState;
	}

	public void setScrollState(boolean state) {
		mScrollState = state;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mPendingPosition >= 0) {
			scrollTo(mPendingPosition * mScrollWidth, 0);
			mPendingPosition = -1;
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A down that a cover takes first still passes through here, so touching any cover sets
		// the state again.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mScrollState = true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mScrollState = true;
		}
		// Cleared before super so that, on ACTION_UP, it shows whether super started a fling
		// through fling(); without one, with cells 200 wide, a drag released at 530 snaps to
		// round(2.65) * 200 = 600.
		mFlung = false;
		boolean handled = super.onTouchEvent(ev);
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !mFlung && mScrollWidth > 0) {
			smoothScrollTo(Math.round(getScrollX() / (float) mScrollWidth) * mScrollWidth, 0);
		}
		return handled;
	}

	// A fling ends on the cell nearest to where it would have stopped.
	@Override
	public void fling(int velocityX) {
		// With no cell width there is nothing to snap to, and a division by zero would follow.
		if (mScrollWidth <= 0) {
			super.fling(velocityX);
			return;
		}
		mFlung = true;
		View child = getChildAt(0);
		// The scroll range is the content's overflow, 0 when there is no child or it fits.
		int max = child == null ? 0 : Math.max(0, child.getWidth() - getWidth());
		OverScroller scroller = new OverScroller(getContext());
		// A throwaway scroller only predicts where the fling would stop inside 0..max; the view
		// then smooth-scrolls to the nearest cell edge instead.
		scroller.fling(getScrollX(), 0, velocityX, 0, 0, max, 0, 0);
		smoothScrollTo(Math.round(scroller.getFinalX() / (float) mScrollWidth) * mScrollWidth, 0);
	}
}
