package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.ui.StateViewHelper;

/**
 * A sound of a page. Here it shows its image resources (if it has any); playing and the channel it
 * takes are the audio object's own job.
 */
@SuppressLint("ViewConstructor")
public class AudioObject extends MixObject {
	private final StateViewHelper stateViewHelper;
	private ChannelChangedListener mChannelChangedListener;

	public AudioObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
		for (ResourceEntity resource : object.resources) {
			if ("image".equals(resource.type)) {
				stateViewHelper.addStateView(resource);
				StateViewHelper.StateView view = stateViewHelper.getStateView(resource.id);
				if (view.getParent() == null) {
					addView(view);
				}
			}
		}
	}

	public void setChannelChangedListener(ChannelChangedListener listener) {
		mChannelChangedListener = listener;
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
