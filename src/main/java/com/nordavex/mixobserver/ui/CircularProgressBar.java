/*
 * Custom view drawing download progress: setMyProgress clamps and stores the value and asks for a
 * redraw. onDraw fits a ring in the padded area and draws the grey track, the blue arc and the
 * percentage. While rotating, each draw schedules the next frame, so the ring keeps turning until
 * rotate is cleared or the view is hidden.
 */
package com.nordavex.mixobserver.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page download's progress: a ring filled clockwise from the top by the percentage, the
 * number in its middle. While rotate is set (a download is running) the ring turns, one round a
 * second, with at least a short arc showing; otherwise it stands still.
 */
public class CircularProgressBar extends View {
	private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;
	private boolean mRotate;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTrackPaint.setStyle(Paint.Style.STROKE);
		mTrackPaint.setColor(0xFFD0D0D0);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setColor(0xFF2E7DD7);
		mTextPaint.setColor(0xFF202020);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** progress in percent, 0..100. */
	public void setMyProgress(int progress, boolean rotate) {
		// Clamped, so 150 draws as 100% and -5 as 0%.
		mProgress = Math.max(0, Math.min(100, progress));
		mRotate = rotate;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The ring fits the smaller side of the padded content area; a zero or negative size draws
		// nothing.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// The stroke is a tenth of the size, and the radius takes it off so the stroke stays
		// inside: size 200 gives stroke 20 and radius 90.
		float stroke = size / 10;
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float r = (size - stroke) / 2;
		mTrackPaint.setStrokeWidth(stroke);
		mProgressPaint.setStrokeWidth(stroke);
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		canvas.drawOval(mOval, mTrackPaint);
		float start = -90;
		if (mRotate) {
			// The start angle follows the clock: 250 ms into a second adds 90 degrees, moving the
			// start from the top to the right.
			start += (SystemClock.uptimeMillis() % 1000) * 360 / 1000f;
		}
		// A turning ring keeps a short arc visible even at 0%.
		float sweep = Math.max(mProgress * 360 / 100f, mRotate ? 20 : 0);
		canvas.drawArc(mOval, start, sweep, false, mProgressPaint);
		mTextPaint.setTextSize(size / 4);
		// Moving by half of descent plus ascent centres the text vertically on cy.
		canvas.drawText(mProgress + "%", cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		if (mRotate && getVisibility() == VISIBLE) {
			// Schedules the next frame only while visible, so the loop ends at the first draw that
			// finds rotate off or the view hidden.
			postInvalidateOnAnimation();
		}
	}
}
