/*
 * Page panorama object: the constructor shows one state as the cover and installs a click
 * listener. A click builds the face list from the entity's resources and starts PanoramaActivity
 * with it. Only the cover state's view is held by the StateViewHelper, which clear releases.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nordavex.mixobserver.activity.PanoramaActivity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.ui.StateViewHelper;

import java.util.ArrayList;

/**
 * A panorama of a page. It shows its cover: the state its "coverRes" parameter names, else its
 * first state (the first cube face). A tap opens PanoramaActivity with the cube's faces as the
 * "resources" extra: every resource but the coverRes ones, in the order front, right, back,
 * left, up, down.
 */
@SuppressLint("ViewConstructor")
public class PanoramaObject extends MixObject {
	private final StateViewHelper stateViewHelper;

	public PanoramaObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
		// coverRes falls back to the first state's id; a state without resources shows no cover at
		// all.
		String stateId = getParam("coverRes", object.getStateIdByLogicalPosition(0));
		if (stateId != null && !object.getAllResource(stateId).isEmpty()) {
			stateViewHelper.addStateView(object.getAllResource(stateId));
			addView(stateViewHelper.getStateView(stateId));
		}
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openPanorama();
			}
		});
	}

	private void openPanorama() {
		String coverId = getParam("coverRes", null);
		ArrayList<ResourceEntity> faces = new ArrayList<ResourceEntity>();
		for (ResourceEntity resource : object.resources) {
			// The faces keep the entity's resource order, and without coverRes every resource is a
			// face.
			if (coverId == null || !coverId.equals(resource.id)) {
				faces.add(resource);
			}
		}
		// Because an ArrayList is Serializable, this calls the Serializable putExtra overload,
		// under the key resources.
		mContext.startActivity(new Intent(mContext, PanoramaActivity.class).putExtra("resources", faces));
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
