/*
 * Static page picture: the constructor adds the view of the entity's first state, built by a
 * StateViewHelper, and clear removes it and releases the helper's views; a bound picture hides and
 * registers through bindToTarget.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.StateViewHelper;

/** A picture of a page: shows its resources (its first state) in its box. */
@SuppressLint("ViewConstructor")
public class PictureObject extends MixObject {
	private final StateViewHelper stateViewHelper;

	public PictureObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
		String stateId = object.getStateIdByLogicalPosition(0);
		// An entity without states stays an empty box of its rect's size.
		if (stateId != null) {
			stateViewHelper.addStateView(object.getAllResource(stateId));
			addView(stateViewHelper.getStateView(stateId));
		}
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
