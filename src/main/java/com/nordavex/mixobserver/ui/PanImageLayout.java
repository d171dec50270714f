/*
 * Animates an image between a rectangle and a fitted, centred box over a backdrop that darkens
 * with it. A single fraction, 0 at the rectangle and 1 fully open, drives both: the animator sets
 * it and requests layout, and onLayout interpolates the image's bounds from it. restart opens the
 * view; a touch lift closes it and hides the view once the closing animation ends.
 */
package com.nordavex.mixobserver.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nordavex.mixobserver.Constant;

/**
 * The larger view of an image pan object, laid over its page at the content size. The image
 * grows from the object's rectangle (page coordinates) to the content area, fitted and centred,
 * over a darkening backdrop. A tap shrinks it back into the rectangle and hides the view;
 * restart(Rect) shows it again, growing from the given rectangle.
 */
public class PanImageLayout extends FrameLayout {
	private static final long DURATION = 300;
	private final ImageView mImage;
	private final Rect mFrom = new Rect();
	private final Rect mTo = new Rect();
	/**
	 * 0 at the source rectangle, 1 at the fitted box; closing or reopening starts from wherever it
	 * stands.
	 */
	private float mFraction;
	private ValueAnimator mAnimator;

	public PanImageLayout(Context context, Rect rect, Bitmap bitmap) {
		super(context);
		mImage = new ImageView(context);
		mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		mImage.setImageBitmap(bitmap);
		addView(mImage);
		restart(rect);
	}

	public void restart(Rect rect) {
		mFrom.set(rect);
		setVisibility(View.VISIBLE);
		animateTo(1f);
	}

	private void animateTo(final float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// The running animation is cancelled and the new one starts from the current fraction, so
		// reversing midway continues smoothly.
		mAnimator = ValueAnimator.ofFloat(mFraction, target);
		mAnimator.setDuration(DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mFraction = (Float) animation.getAnimatedValue();
				// Black with alpha up to 0xC0: at fraction 0.5 the alpha is 0x60, giving
				// 0x60000000.
				setBackgroundColor((int) (0xC0 * mFraction) << 24);
				requestLayout();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancel also ends the animator, so this flag stops a close that was interrupted
				// by restart from hiding the view.
				mCancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCancelled && target == 0f) {
					setVisibility(View.GONE);
				}
			}
		});
		mAnimator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The larger view takes every touch; a tap closes it.
		if (event.getActionMasked() == MotionEvent.ACTION_UP && mFraction > 0f) {
			// Only while not already fully shrunk, so a lift on a closed view starts no animation.
			animateTo(0f);
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Before the first layout the content size stands in for the view's size.
		int w = r - l > 0 ? r - l : Constant.CONTENT_W;
		int h = b - t > 0 ? b - t : Constant.CONTENT_H;
		int bw = 1, bh = 1;
		if (mImage.getDrawable() != null) {
			bw = Math.max(1, mImage.getDrawable().getIntrinsicWidth());
			bh = Math.max(1, mImage.getDrawable().getIntrinsicHeight());
		}
		// Fits the image whole: a 500x500 bitmap in 1000x800 scales by min(2, 1.6) = 1.6 to
		// 800x800, so mTo is (100, 0, 900, 800).
		float scale = Math.min(w / (float) bw, h / (float) bh);
		int iw = (int) (bw * scale), ih = (int) (bh * scale);
		mTo.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
		float f = mFraction;
		// Each edge moves linearly from mFrom to mTo by the fraction.
		mImage.layout((int) (mFrom.left + (mTo.left - mFrom.left) * f), (int) (mFrom.top + (mTo.top - mFrom.top) * f),
				(int) (mFrom.right + (mTo.right - mFrom.right) * f), (int) (mFrom.bottom + (mTo.bottom - mFrom.bottom) * f));
	}
}
