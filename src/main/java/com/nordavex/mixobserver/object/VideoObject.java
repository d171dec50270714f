package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;

import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.ui.StateViewHelper;

/**
 * A video of a page. Here it shows its cover (its image resources) on black; playing, its media
 * controller and the channel it takes are the video object's own job.
 */
@SuppressLint("ViewConstructor")
public class VideoObject extends MixObject {
	private final StateViewHelper stateViewHelper;
	private ChannelChangedListener mChannelChangedListener;
	private String mOrientation;

	public VideoObject(Context context, ObjectEntity object) {
		super(context, object);
		setBackgroundColor(Color.BLACK);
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

	/** The page's orientation ("portrait" or "landscape"). */
	public void setOrientation(String orientation) {
		mOrientation = orientation;
	}

	public void setChannelChangedListener(ChannelChangedListener listener) {
		mChannelChangedListener = listener;
	}

	/** Hides the player's controls (the page is being swiped away); no controls are shown here. */
	public void hideCustomMediaController() {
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
