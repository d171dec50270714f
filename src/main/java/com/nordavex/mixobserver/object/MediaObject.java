/*
 * Base for page objects that play media. It shows the image resources as a cover through a
 * StateViewHelper. It turns "play", "stop" and "hide" events and focus changes into calls to the
 * subclass's play and stop, and it picks which resource to play. When a subclass starts,
 * takeChannel reports to the one ChannelChangedListener; every MediaObject also listens, and stops
 * itself when another object took the channel. Exceptions from events and focus changes are
 * logged, not thrown.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.ui.StateViewHelper;
import com.nordavex.mixobserver.util.Util;

/**
 * What an audio and a video object share: their image resources shown as a cover, the events
 * "play" (the resource the event names, else the first), "stop" and "hide", autoPlay "yes" when
 * the page gains the focus and a stop when it loses it, and the one sound channel: the object that
 * starts tells its listener (the page, which tells the chapter's other pages), and the others stop.
 */
@SuppressLint("ViewConstructor")
public abstract class MediaObject extends MixObject implements ChannelChangedListener {
	/** The reader's one sound channel: an audio's and a video's sound take it alike. */
	static final int SOUND_CHANNEL = 0;

	protected final StateViewHelper stateViewHelper;
	private ChannelChangedListener mChannelChangedListener;
	private boolean mHasFocus;
	/** Set while the window's pause holds what played, so that resume restarts only that. */
	protected boolean mPausedByWindow;

	public MediaObject(Context context, ObjectEntity object) {
		super(context, object);
		stateViewHelper = new StateViewHelper(context);
	}

	/** Adds the image resources (the cover) as views, above those added before. */
	protected void addCover() {
		for (ResourceEntity resource : object.resources) {
			if ("image".equals(resource.type)) {
				stateViewHelper.addStateView(resource);
				StateViewHelper.StateView view = stateViewHelper.getStateView(resource.id);
				// Views that already have a parent are not added again, so a repeated call does
				// not throw.
				if (view.getParent() == null) {
					addView(view);
				}
			}
		}
	}

	public void setChannelChangedListener(ChannelChangedListener listener) {
		mChannelChangedListener = listener;
	}

	/**
	 * The media resource to play: the one with id res (any when res names none), among them the
	 * one made for the orientation when there is one.
	 */
	protected static ResourceEntity getMediaResource(ObjectEntity object, String res, String orientation) {
		ResourceEntity found = null;
		for (ResourceEntity resource : object.resources) {
			// Skips images, resources with no file, and those whose id differs from a non-null
			// res.
			if ("image".equals(resource.type) || resource.src == null
					|| (res != null && !res.equals(resource.id))) {
				continue;
			}
			// Example: with orientation "landscape" and a portrait match followed by a landscape
			// one, the portrait one is taken first and then replaced. With a null orientation the
			// first match stays.
			if (found == null || (orientation != null && orientation.equals(resource.orientation))) {
				found = resource;
			}
		}
		// When res names no playable resource, the search runs again with any id, so an unknown
		// name still plays the first sound.
		return found == null && res != null ? getMediaResource(object, null, orientation) : found;
	}

	/** Tells the listener that this object took the sound channel. */
	protected void takeChannel() {
		if (mChannelChangedListener != null) {
			// srcPage is the listener itself when it is a PageModule, otherwise null.
			mChannelChangedListener.onChannelChanged(mChannelChangedListener instanceof PageModule
					? (PageModule) mChannelChangedListener : null, this, SOUND_CHANNEL);
		}
	}

	/** Starts the resource with id res (the first when res is null), unless it plays already. */
	protected abstract void play(String res);

	@Override
	public void onEvent(String type, String res) {
		try {
			if ("play".equals(type)) {
				// Made visible before play, so a hidden object plays in view.
				setVisibility(View.VISIBLE);
				play(res);
			} else if ("stop".equals(type)) {
				stop();
			} else if ("hide".equals(type)) {
				// Stopped before hiding, so no sound keeps playing from an invisible object.
				stop();
				setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	@Override
	public void play() {
		play(null);
	}

	@Override
	public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
		// The object's own announcement must not stop it, hence the identity check.
		if (src != this) {
			stop();
		}
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
		try {
			// Playback starts only on the change from no focus to focus, so a repeated focus call
			// does not start the sound again.
			if (hasFocus && !mHasFocus && "yes".equals(getParam("autoPlay", null))) {
				play(null);
			} else if (!hasFocus) {
				stop();
			}
			mHasFocus = hasFocus;
		} catch (Exception e) {
			Util.printExceptionInfo(object, e);
		}
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		super.setBindTargetObject(b);
		bindToTarget();
	}

	@Override
	public void clear() {
		// Stops before the views go, so no player outlives the cleared object.
		stop();
		removeAllViews();
		stateViewHelper.clear();
	}
}
