/*
 * Pages an adapter's items along one axis inside a ViewGroup, each child laid out at page *
 * pageSize on that axis and shown by scrolling the group. populate keeps the current page and its
 * neighbours instantiated. Touches go through startDrag (slop and axis test), then drag the scroll
 * directly. A lift picks a page by velocity or nearest edge and calls setCurrentItem. That call
 * clamps it, repopulates and settles through mScroller, stepped by mSettle, while the listener
 * hears scroll offsets and state changes.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A pager that turns whole pages horizontally or vertically (setOrientation(VERTICAL)). Each page
 * is the pager's size; the adapter's pages next to the current one are kept instantiated, the
 * others are destroyed. The listener hears onPageScrolled, onPageSelected (when a page becomes
 * the current one) and onPageScrollStateChanged with ViewPager's SCROLL_STATE_* values.
 */
public class DirectionalViewPager extends ViewGroup {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private PagerAdapter mAdapter;
	private ViewPager.OnPageChangeListener mListener;
	private final SparseArray<Object> mItems = new SparseArray<Object>();
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private VelocityTracker mVelocityTracker;
	private int mOrientation = HORIZONTAL;
	private int mCurItem;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private float mDownX, mDownY, mLastMotion;
	private boolean mDragging;

	public DirectionalViewPager(Context context) {
		super(context);
		mScroller = new Scroller(context);
		ViewConfiguration conf = ViewConfiguration.get(context);
		mTouchSlop = conf.getScaledTouchSlop();
		mMinFlingVelocity = conf.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		if (mAdapter != null) {
			// The old adapter's items are destroyed inside a start/finishUpdate pair, and the new
			// adapter starts at page 0 with the scroll reset.
			mAdapter.startUpdate(this);
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
			removeAllViews();
		}
		mAdapter = adapter;
		mCurItem = 0;
		mScroller.abortAnimation();
		scrollTo(0, 0);
		populate();
	}

	public PagerAdapter getAdapter() {
		return mAdapter;
	}

	public void setOrientation(int orientation) {
		mOrientation = orientation;
		requestLayout();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	public int getCurrentItem() {
		return mCurItem;
	}

	public void setCurrentItem(int item, boolean smoothScroll) {
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			return;
		}
		// Out-of-range items are clamped, e.g. 7 with 5 pages becomes 4; onPageSelected fires only
		// when the item really changes.
		item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
		boolean changed = item != mCurItem;
		mCurItem = item;
		populate();
		if (smoothScroll) {
			scrollToPage(item);
		} else {
			mScroller.abortAnimation();
			scrollTo(offsetOf(item, true), offsetOf(item, false));
			dispatchScrolled();
			setScrollState(ViewPager.SCROLL_STATE_IDLE);
		}
		if (changed && mListener != null) {
			mListener.onPageSelected(item);
		}
	}

	/** Keeps the pages at mCurItem - 1 .. mCurItem + 1 instantiated. */
	private void populate() {
		if (mAdapter == null) {
			return;
		}
		mAdapter.startUpdate(this);
		// Walks backwards because removeAt shifts the later entries.
		for (int i = mItems.size() - 1; i >= 0; i--) {
			int pos = mItems.keyAt(i);
			// Also drops positions past a shrunken adapter's count.
			if (pos < mCurItem - 1 || pos > mCurItem + 1 || pos >= mAdapter.getCount()) {
				mAdapter.destroyItem(this, pos, mItems.valueAt(i));
				mItems.removeAt(i);
			}
		}
		for (int pos = Math.max(0, mCurItem - 1); pos <= Math.min(mAdapter.getCount() - 1, mCurItem + 1); pos++) {
			if (mItems.get(pos) == null) {
				mItems.put(pos, mAdapter.instantiateItem(this, pos));
			}
		}
		if (mItems.get(mCurItem) != null) {
			mAdapter.setPrimaryItem(this, mCurItem, mItems.get(mCurItem));
		}
		mAdapter.finishUpdate(this);
		requestLayout();
	}

	private int pageSize() {
		return mOrientation == VERTICAL ? getHeight() : getWidth();
	}

	/**
	 * Gives 0 on the axis that does not page, else page * pageSize: horizontally, page 2 of a
	 * 1080-wide pager sits at x = 2160, y = 0.
	 */
	private int offsetOf(int page, boolean x) {
		return (mOrientation == VERTICAL) == x ? 0 : page * pageSize();
	}

	private int scrollPos() {
		return mOrientation == VERTICAL ? getScrollY() : getScrollX();
	}

	/**
	 * Children the adapter cannot match to an item give -1 and are not laid out.
	 */
	private int positionOf(View child) {
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.valueAt(i))) {
				return mItems.keyAt(i);
			}
		}
		return -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Every child is measured to exactly the pager's own size, so one page fills the pager.
		int w = getDefaultSize(0, widthMeasureSpec), h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int ws = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(ws, hs);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int pos = positionOf(child);
			if (pos >= 0) {
				int x = offsetOf(pos, true), y = offsetOf(pos, false);
				child.layout(x, y, x + w, y + h);
			}
		}
		// Only at rest is the scroll snapped to the current page, so a resize keeps it in view
		// while a drag or settle is left alone.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			scrollTo(offsetOf(mCurItem, true), offsetOf(mCurItem, false));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		trackVelocity(ev);
		return startDrag(ev);
	}

	/** Starts a drag once the finger moves past the touch slop, mostly along the paging axis. */
	private boolean startDrag(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mLastMotion = mOrientation == VERTICAL ? mDownY : mDownX;
			// A touch during settling catches the page: the animation stops and the drag starts at
			// once.
			mDragging = !mScroller.isFinished();
			if (mDragging) {
				mScroller.abortAnimation();
				setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float along = Math.abs(mOrientation == VERTICAL ? ev.getY() - mDownY : ev.getX() - mDownX);
			float across = Math.abs(mOrientation == VERTICAL ? ev.getX() - mDownX : ev.getY() - mDownY);
			// The drag starts only when the finger has moved past the slop and more along the
			// paging axis than across it; the parent is then kept from stealing the gesture.
			if (!mDragging && along > mTouchSlop && along > across) {
				mDragging = true;
				mLastMotion = mOrientation == VERTICAL ? ev.getY() : ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
				setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
			}
			break;
		}
		// Returning true from onInterceptTouchEvent takes the rest of the gesture from the
		// children.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mAdapter == null) {
			return false;
		}
		trackVelocity(ev);
		float motion = mOrientation == VERTICAL ? ev.getY() : ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startDrag(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				startDrag(ev);
			}
			if (mDragging) {
				int max = (mAdapter.getCount() - 1) * pageSize();
				// The scroll follows the finger's last step, clamped to 0..(count - 1) * pageSize;
				// a finger moving left (motion falling) scrolls forward.
				int to = Math.max(0, Math.min(max, scrollPos() + (int) (mLastMotion - motion)));
				scrollTo(mOrientation == VERTICAL ? 0 : to, mOrientation == VERTICAL ? to : 0);
				dispatchScrolled();
			}
			mLastMotion = motion;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float v = mOrientation == VERTICAL ? mVelocityTracker.getYVelocity() : mVelocityTracker.getXVelocity();
				int size = Math.max(1, pageSize());
				// With pages 1000 wide and the scroll at 2300: a slow lift picks round(2.3) = 2, a
				// fast forward fling (v < 0) picks 3, a fast backward fling picks 2.
				int page = Math.abs(v) > mMinFlingVelocity ? (v < 0 ? scrollPos() / size + 1 : scrollPos() / size)
						: Math.round(scrollPos() / (float) size);
				mDragging = false;
				setCurrentItem(page, true);
			}
			return true;
		}
		return true;
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void scrollToPage(int page) {
		int from = scrollPos(), to = page * pageSize();
		// Already on the page: just back to idle.
		if (from == to) {
			setScrollState(ViewPager.SCROLL_STATE_IDLE);
			return;
		}
		setScrollState(ViewPager.SCROLL_STATE_SETTLING);
		if (mOrientation == VERTICAL) {
			mScroller.startScroll(0, from, 0, to - from, 300);
		} else {
			mScroller.startScroll(from, 0, to - from, 0, 300);
		}
		// Removing the pending runnable first keeps two settle loops from running.
		removeCallbacks(mSettle);
		postOnAnimation(mSettle);
	}

	// Steps the settling scroll once a frame.
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				dispatchScrolled();
				postOnAnimation(this);
			} else if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
				setScrollState(ViewPager.SCROLL_STATE_IDLE);
			}
		}
	};

	private void dispatchScrolled() {
		int size = pageSize();
		if (mListener != null && size > 0) {
			int pos = scrollPos();
			// Splits the scroll into page, fraction and pixels: at 2300 with pages 1000, that is
			// 2, 0.3 and 300.
			mListener.onPageScrolled(pos / size, (pos % size) / (float) size, pos % size);
		}
	}

	private void setScrollState(int state) {
		// Repeated states are not reported twice.
		if (mScrollState != state) {
			mScrollState = state;
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}
}
