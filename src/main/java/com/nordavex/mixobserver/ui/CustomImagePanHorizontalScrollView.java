/*
 * Shows a horizontally pannable image in a box exactly size pixels wide. It decides per gesture
 * whether ancestors may intercept the touch. On down it blocks them whenever the image can move at
 * all. Each move gives the touch back once the drag turns mostly vertical or pushes toward an end
 * the image has already reached.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * The horizontal viewport of an image pan object: size pixels wide (the object's width). While
 * the image can still move in the drag's direction the pan keeps the touch from the views around
 * it (the chapter pager, the chapter's scroll view); a drag that is mostly vertical, or that
 * pushes past the image's end, is handed back to them.
 */
public class CustomImagePanHorizontalScrollView extends HorizontalScrollView {
	private final int mSize;
	private float mDownX, mDownY, mLastX;

	public CustomImagePanHorizontalScrollView(Context context, int size) {
		super(context);
		mSize = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is forced to the object's size whatever the parent offers; the height is
		// measured as usual.
		super.onMeasure(MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY), heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			// An image that fits with nothing to pan leaves the parents free from the start.
			getParent().requestDisallowInterceptTouchEvent(canScrollHorizontally(1) || canScrollHorizontally(-1));
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mLastX;
			mLastX = ev.getX();
			// A leftward step (dx < 0) scrolls the content right, so it needs
			// canScrollHorizontally(1); the vertical test uses the whole displacement since down,
			// not the last step. Once released, the parents stay free until the next down.
			if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX) || (dx != 0 && !canScrollHorizontally(dx < 0 ? 1 : -1))) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
