/*
 * Drives a page animator: each to-parameter is read once (NaN when absent), and apply(f) blends
 * translation, alpha, scale and rotation between the view's own state at f 0 and the targets at f
 * 1. A time-triggered animator runs a ValueAnimator from 0 to 1 whose updates call apply. A
 * page-triggered one is fed the pager's offset through transformPage instead. Every apply call
 * notifies the UIUpdateObservers, so the holder redraws after each step.
 */
package com.nordavex.mixobserver.object;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ObjectEventListener;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.AnimatorAreaSubject;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.observer.UIUpdateObserver;
import com.nordavex.mixobserver.ui.StateViewHelper;
import com.nordavex.mixobserver.util.Util;

import java.util.ArrayList;

/**
 * An animator of a page: shows its first state and moves itself, with the objects bound to it,
 * from its own place and look to the values its parameters give (each optional):
 * toX, toY: where it goes, in the book's pixels on the page (as pRectangle x/y; a bound animator
 * takes its parent's place off, setParentXY); toAlpha: opacity (0..1); toScale: size (1 = its
 * own); toRotate: degrees. duration and delay in ms (1000, 0); repeat: runs after the first
 * (-1: without end). trigger "page": the chapter pager's drag drives it (transformPage): at its
 * own place while its page is shown, at the to-values once the page is gone; else it plays in
 * time when its page is built, gains focus, or gets "play" ("stop" resets it). containerMask
 * yes/no: tells a parent slide whether to clip it to its box. actionType: a tap is a click the
 * page carries out, as a button's. Each step asks the page to redraw (UIUpdateObserver).
 */
@SuppressLint("ViewConstructor")
public class NewAnimatorObject extends MixObject implements AnimatorAreaSubject {
	private final StateViewHelper stateViewHelper;
	/**
	 * Asked to redraw after every apply; each observer is held once.
	 */
	private final ArrayList<UIUpdateObserver> uiUpdateObservers = new ArrayList<UIUpdateObserver>();
	private final ArrayList<SyncObserver> syncObservers = new ArrayList<SyncObserver>();
	/**
	 * Parents told about containerMask as they register.
	 */
	private final ArrayList<AnimatorAreaObserver> areaObservers = new ArrayList<AnimatorAreaObserver>();
	private final boolean mPageTrigger;
	/**
	 * NaN marks an absent parameter; apply then leaves that property as it is.
	 */
	private final float mToX, mToY, mToAlpha, mToScale, mToRotate;
	/**
	 * The running timed animation, or null; resetAnimation cancels it and clears the field.
	 */
	private ValueAnimator mAnimator;
	/**
	 * The bound parent's page position, subtracted so that toX and toY stay page coordinates; 0
	 * for an unbound animator.
	 */
	private int mParentX;
	private int mParentY;
	/**
	 * Last focus seen, so repeated calls with the same value are ignored.
	 */
	private boolean mFocus;

	public NewAnimatorObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
		mToX = param("toX");
		mToY = param("toY");
		mToAlpha = param("toAlpha");
		mToScale = param("toScale");
		mToRotate = param("toRotate");
		// Only the exact value page selects pager driving; any other trigger plays in time.
		mPageTrigger = "page".equals(getParam("trigger", null));
		if (mPageTrigger) {
			// the reader passes the pager's drag to the pages only while this is set
			MagazineContentPageActivity.sNeedRunPageAnimation = true;
		}
		// Any non-empty actionType makes the animator clickable, and a click passes the entity to
		// every object event listener.
		if (getParam("actionType", null) != null) {
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					for (ObjectEventListener listener : objectEventListeners) {
						listener.onObjectClick(NewAnimatorObject.this.object, true);
					}
				}
			});
		}
	}

	private float param(String name) {
		String value = getParam(name, null);
		// A non-numeric value throws NumberFormatException out of the constructor.
		return value == null ? Float.NaN : Float.parseFloat(value);
	}

	/** null: adds the animator's own frames; a view: adds it (a bound child object). */
	@Override
	public void addView(View child) {
		if (child != null) {
			super.addView(child);
			return;
		}
		// Only the state at logical position 0 is shown; an entity with no states adds nothing.
		String stateId = object.getStateIdByLogicalPosition(0);
		if (stateId != null) {
			stateViewHelper.addStateView(object.getAllResource(stateId));
			StateViewHelper.StateView view = stateViewHelper.getStateView(stateId);
			// A state view that already has a parent is not added again, since Android allows a
			// view only one parent.
			if (view.getParent() == null) {
				super.addView(view);
			}
		}
	}

	public void addUIUpdateObserver(UIUpdateObserver observer) {
		if (!uiUpdateObservers.contains(observer)) {
			uiUpdateObservers.add(observer);
		}
	}

	public void addObserver(SyncObserver observer) {
		if (!syncObservers.contains(observer)) {
			syncObservers.add(observer);
		}
	}

	/** The parent hears at once whether it is to clip the animator (containerMask). */
	@Override
	public void addAnimatorAreaObserver(AnimatorAreaObserver observer) {
		if (!areaObservers.contains(observer)) {
			areaObservers.add(observer);
			String mask = getParam("containerMask", null);
			// Without containerMask the observer is never called; any value but yes means no
			// clipping.
			if (mask != null) {
				observer.animatorAreaUpdate("yes".equals(mask));
			}
		}
	}

	/** true: plays the animation from its start (a page-driven one waits for the pager). */
	public void playAnimation(boolean play) {
		// Resetting first makes every replay start from f 0 and also puts a page-driven animator
		// back at its start.
		resetAnimation();
		if (!play || mPageTrigger) {
			return;
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		// Parsed as a float and then truncated, so 1500.7 gives 1500 ms; a non-numeric value
		// throws.
		mAnimator.setDuration((long) Float.parseFloat(getParam("duration", "1000")));
		mAnimator.setStartDelay((long) Float.parseFloat(getParam("delay", "0")));
		// repeat counts runs after the first, so 2 gives three runs; any negative value repeats
		// without end.
		int repeat = Util.getInt(getParam("repeat", "0"));
		mAnimator.setRepeatCount(repeat < 0 ? ValueAnimator.INFINITE : repeat);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The animated value runs from 0 to 1 under the animator's default easing and goes
				// straight to apply.
				apply((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	/** Stops the animation and puts the animator back at its start. */
	public void resetAnimation() {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		// apply(0) restores the view's own place and look and asks the observers to redraw.
		apply(0f);
	}

	/** The chapter pager turns: offset 0..1, direction of the turn, pageOut for the page leaving. */
	public void transformPage(float offset, float offsetPixels, int direction, boolean pageOut) {
		if (!mPageTrigger) {
			return;
		}
		// the share of this page on the screen: a left turn brings the next chapter in as offset grows
		boolean left = direction == MagazineContentPageActivity.PAGE_DIRECTION_LEFT;
		// Example: on a left turn at offset 0.3, the leaving page (pageOut) has 0.7 shown and gets
		// apply(0.3), while the incoming page has 0.3 shown and gets apply(0.7).
		float shown = left == pageOut ? 1f - offset : offset;
		apply(1f - shown);
	}

	/** Puts the animator at step f (0: its own place and look, 1: the to-values). */
	private void apply(float f) {
		if (!Float.isNaN(mToX)) {
			// Distance from the current x to the scaled target minus the parent's x: a scaled
			// target of 500, parent x 100 and get_X 150 give 250 at f 1 and 125 at f 0.5.
			setTranslationX(f * (Util.scaleX(mToX) - mParentX - get_X()));
		}
		if (!Float.isNaN(mToY)) {
			setTranslationY(f * (Util.scaleY(mToY) - mParentY - get_Y()));
		}
		if (!Float.isNaN(mToAlpha)) {
			// Alpha moves linearly from 1 to toAlpha: toAlpha 0.2 at f 0.5 gives 0.6.
			setAlpha(1f + f * (mToAlpha - 1f));
		}
		if (!Float.isNaN(mToScale)) {
			setScaleX(1f + f * (mToScale - 1f));
			// Y copies X, so the animator always scales evenly.
			setScaleY(getScaleX());
		}
		if (!Float.isNaN(mToRotate)) {
			setRotation(f * mToRotate);
		}
		for (UIUpdateObserver observer : uiUpdateObservers) {
			observer.uiUpdateUpdate();
		}
	}

	/** The bound parent's place on the page. */
	public void setParentXY(int x, int y) {
		// apply reads these on every step, so a change takes effect on the next one.
		mParentX = x;
		mParentY = y;
	}

	@Override
	public void onEvent(String type, String res) {
		if ("play".equals(type)) {
			playAnimation(true);
		} else if ("stop".equals(type)) {
			resetAnimation();
		} else if ("hide".equals(type)) {
			// INVISIBLE keeps the animator's place in the layout, and the animation is not
			// stopped.
			setVisibility(View.INVISIBLE);
		}
	}

	/** Shown: plays again unless it still plays; hidden: back at its start (on a change only). */
	@Override
	public void onFocusChanged(boolean hasFocus) {
		if (mFocus == hasFocus) {
			return;
		}
		mFocus = hasFocus;
		if (!hasFocus) {
			resetAnimation();
		} else if (mAnimator == null || !mAnimator.isStarted()) {
			playAnimation(true);
		}
	}

	@Override
	public void pause() {
		if (mAnimator != null) {
			// Pausing keeps the animated value, so resume continues from the same step.
			mAnimator.pause();
		}
	}

	@Override
	public void resume() {
		if (mAnimator != null) {
			mAnimator.resume();
		}
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		super.setBindTargetObject(b);
		// Hides the animator and registers it with the binder when boundTargetId is set.
		bindToTarget();
	}

	@Override
	public void clear() {
		// Resetting before removing views cancels the animator, so no further updates reach apply.
		resetAnimation();
		removeAllViews();
		stateViewHelper.clear();
	}
}
