/*
 * Shows a vertically pannable image in a box exactly size pixels high, mirroring the horizontal
 * pan view. On down it blocks ancestors from intercepting whenever the image can move. A move
 * hands the touch back when the drag becomes mostly horizontal since down, or when the step pushes
 * toward an end already reached.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The vertical viewport of an image pan object: size pixels high (the object's height). While
 * the image can still move in the drag's direction the pan keeps the touch from the views around
 * it (the chapter's scroll view, the chapter pager); a drag that is mostly sideways, or that
 * pushes past the image's end, is handed back to them.
 */
public class CustomImagePanScrollView extends ScrollView {
	private final int mSize;
	private float mDownX, mDownY, mLastY;

	public CustomImagePanScrollView(Context context, int size) {
		super(context);
		mSize = size;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced to the object's size; the width is measured as usual.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = mLastY = ev.getY();
			// With nothing to scroll the parents keep the gesture from the start.
			getParent().requestDisallowInterceptTouchEvent(canScrollVertically(1) || canScrollVertically(-1));
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// An upward step (dy < 0) scrolls the content down, so it needs
			// canScrollVertically(1); once released, the parents stay free until the next down.
			if (Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY) || (dy != 0 && !canScrollVertically(dy < 0 ? 1 : -1))) {
				getParent().requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
