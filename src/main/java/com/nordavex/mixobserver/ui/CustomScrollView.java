/*
 * Scrolls a chapter's stacked pages and reports the page where each gesture will settle.
 * dispatchTouchEvent records the start page and every movement's velocity, because children may
 * consume events before the view intercepts. On lift, a flowing chapter lets the framework scroll
 * or fling and predicts the stop through fling(). Any other chapter cancels the framework's fling,
 * picks a page and animates to it with mSnapScroller, stepped by mSnap.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;
import android.widget.ScrollView;

import com.nordavex.mixobserver.Constant;

/**
 * The vertical scroll view of a chapter, its pages stacked at Constant.CONTENT_H intervals. A
 * flowing chapter scrolls freely; any other chapter settles on whole pages. When the finger
 * lifts, the listener hears whether the page (scrollY / CONTENT_H) where the scroll will settle
 * differs from the one where the gesture began, before the settling scroll runs.
 */
public class CustomScrollView extends ScrollView {
	public interface ScrollViewListener {
		void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);

		void onScrollFinished(boolean pageChanged);
	}

	private final boolean mFlowing;
	private final int mMinFlingVelocity;
	private final OverScroller mSnapScroller;
	private ScrollViewListener mListener;
	private VelocityTracker mVelocityTracker;
	/**
	 * The page (scrollY / page height) at the gesture's down, compared with the settling page to
	 * decide pageChanged.
	 */
	private int mStartPage;
	/** Where the last fling started by the scroll view will stop, or -1. */
	private int mFlingFinalY = -1;

	public CustomScrollView(Context context, boolean flowing) {
		super(context);
		mFlowing = flowing;
		mMinFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		mSnapScroller = new OverScroller(context);
	}

	public void setScrollListener(ScrollViewListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	// Sees every event of a gesture, also those a page takes before the scroll view intercepts.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// A new touch stops a running snap so the snap and the finger do not both move the
			// view.
			mSnapScroller.abortAnimation();
			mStartPage = pageOf(getScrollY());
			if (mVelocityTracker != null) {
				// Clearing at down keeps the previous gesture's movement out of this one's
				// velocity.
				mVelocityTracker.clear();
			}
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	// Reached by the end of a gesture the scroll view itself handles (a drag).
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return super.onTouchEvent(ev);
		}
		if (mFlowing) {
			// Reset so that only a fling started by this lift counts; without one the scroll stays
			// where the drag left it.
			mFlingFinalY = -1;
			boolean handled = super.onTouchEvent(ev);
			int finalY = mFlingFinalY >= 0 ? mFlingFinalY : getScrollY();
			notifyFinished(pageOf(finalY) != mStartPage);
			return handled;
		}
		float velocity = 0;
		// Velocity is only read on a real lift; a cancel counts as zero and settles on the nearest
		// page.
		if (action == MotionEvent.ACTION_UP && mVelocityTracker != null) {
			mVelocityTracker.computeCurrentVelocity(1000);
			velocity = mVelocityTracker.getYVelocity();
		}
		// The scroll view ends its drag without a fling; the snap below replaces it.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		int page;
		// A fast lift moves exactly one page from the start page, whatever the drag covered; a
		// negative velocity means the finger moved up, so the next page.
		if (Math.abs(velocity) > mMinFlingVelocity) {
			page = velocity < 0 ? mStartPage + 1 : mStartPage - 1;
		} else {
			page = Math.round(getScrollY() / (float) pageHeight());
		}
		int maxY = maxScrollY();
		page = Math.max(0, Math.min(page, (maxY + pageHeight() - 1) / pageHeight()));
		// The listener hears the result before the snap starts, from the page number, not the
		// animation.
		notifyFinished(page != mStartPage);
		int y = getScrollY();
		mSnapScroller.startScroll(0, y, 0, Math.min(page * pageHeight(), maxY) - y, 250);
		postOnAnimation(mSnap);
		return true;
	}

	// Steps the snap to a whole page once a frame.
	private final Runnable mSnap = new Runnable() {
		@Override
		public void run() {
			if (mSnapScroller.computeScrollOffset()) {
				scrollTo(0, mSnapScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	@Override
	public void fling(int velocityY) {
		OverScroller scroller = new OverScroller(getContext());
		// A separate scroller with the same 0..maxScrollY bounds predicts the fling's final Y; the
		// framework then runs the real fling.
		scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScrollY());
		mFlingFinalY = scroller.getFinalY();
		super.fling(velocityY);
	}

	private void notifyFinished(boolean pageChanged) {
		if (mListener != null) {
			mListener.onScrollFinished(pageChanged);
		}
	}

	private int pageHeight() {
		// Falls back to the view's own height, at least 1, so pageOf and the snap never divide by
		// zero.
		return Constant.CONTENT_H > 0 ? Constant.CONTENT_H : Math.max(1, getHeight());
	}

	private int pageOf(int y) {
		return y / pageHeight();
	}

	private int maxScrollY() {
		View child = getChildAt(0);
		// The farthest scrollY: the child's height minus the padded inner height, 0 when it fits
		// or there is no child.
		return child == null ? 0 : Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
	}
}
