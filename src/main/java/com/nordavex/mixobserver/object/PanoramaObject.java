package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.ui.StateViewHelper;

/**
 * A panorama of a page. Here it shows its cover: the state its "coverRes" parameter names, else
 * its first state (the first cube face); opening the panorama is the panorama object's own job.
 */
@SuppressLint("ViewConstructor")
public class PanoramaObject extends MixObject {
	private final StateViewHelper stateViewHelper;

	public PanoramaObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
		String stateId = getParam("coverRes", object.getStateIdByLogicalPosition(0));
		if (stateId != null && !object.getAllResource(stateId).isEmpty()) {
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
