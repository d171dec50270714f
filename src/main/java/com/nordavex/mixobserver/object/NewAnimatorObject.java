package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.observer.AnimatorAreaObserver;
import com.nordavex.mixobserver.observer.AnimatorAreaSubject;
import com.nordavex.mixobserver.observer.SyncObserver;
import com.nordavex.mixobserver.observer.UIUpdateObserver;
import com.nordavex.mixobserver.ui.StateViewHelper;

import java.util.ArrayList;

/**
 * An animator of a page. addView(null) puts its own frames in: here its first state, shown still.
 * Running the animation (playAnimation, resetAnimation, transformPage while the chapter pager
 * turns), its observers and its area are the animator object's own job.
 */
@SuppressLint("ViewConstructor")
public class NewAnimatorObject extends MixObject implements AnimatorAreaSubject {
	private final StateViewHelper stateViewHelper;
	private final ArrayList<UIUpdateObserver> uiUpdateObservers = new ArrayList<UIUpdateObserver>();
	private final ArrayList<SyncObserver> syncObservers = new ArrayList<SyncObserver>();
	private final ArrayList<AnimatorAreaObserver> areaObservers = new ArrayList<AnimatorAreaObserver>();
	private boolean mPlaying;
	private int mParentX;
	private int mParentY;

	public NewAnimatorObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
	}

	/** null: adds the animator's own frames; a view: adds it (a bound child object). */
	@Override
	public void addView(View child) {
		if (child != null) {
			super.addView(child);
			return;
		}
		String stateId = object.getStateIdByLogicalPosition(0);
		if (stateId != null) {
			stateViewHelper.addStateView(object.getAllResource(stateId));
			StateViewHelper.StateView view = stateViewHelper.getStateView(stateId);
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

	@Override
	public void addAnimatorAreaObserver(AnimatorAreaObserver observer) {
		if (!areaObservers.contains(observer)) {
			areaObservers.add(observer);
		}
	}

	public void playAnimation(boolean play) {
		mPlaying = play;
	}

	public void resetAnimation() {
		mPlaying = false;
	}

	/** The chapter pager turns: offset 0..1, direction of the turn, pageOut for the page leaving. */
	public void transformPage(float offset, float offsetPixels, int direction, boolean pageOut) {
	}

	/** The bound parent's place on the page. */
	public void setParentXY(int x, int y) {
		mParentX = x;
		mParentY = y;
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		super.setBindTargetObject(b);
		bindToTarget();
	}

	@Override
	public void clear() {
		removeAllViews();
		stateViewHelper.clear();
	}
}
