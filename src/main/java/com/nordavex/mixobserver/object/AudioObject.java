package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ChannelChangedListener;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
import com.nordavex.mixobserver.ui.PageModule;
import com.nordavex.mixobserver.ui.StateViewHelper;
import com.nordavex.mixobserver.util.Util;

/**
 * A sound of a page: its non-image resource, a file of the book's folder, played by a MediaPlayer;
 * its image resources (if it has any) are shown. "play" starts it (the resource the event names,
 * else the first), "stop" stops it, "hide" stops and hides it; with autoPlay "yes" it starts when
 * its page gains the focus, and it stops when the page loses it. The window's pause and resume
 * pause and resume it. Only one sound plays at a time: the one that starts tells its listener (the
 * page, which tells the chapter's other pages), and the others stop.
 */
@SuppressLint("ViewConstructor")
public class AudioObject extends MixObject implements ChannelChangedListener {
	/** The reader's one sound channel: a video's sound takes it too. */
	static final int SOUND_CHANNEL = 0;

	private final StateViewHelper stateViewHelper;
	private ChannelChangedListener mChannelChangedListener;
	private MediaPlayer mPlayer;
	private boolean mHasFocus;
	private boolean mPausedByWindow;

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

	/**
	 * The media resource to play: the one with id res (any when res names none), among them the
	 * one made for the orientation when there is one.
	 */
	static ResourceEntity getMediaResource(ObjectEntity object, String res, String orientation) {
		ResourceEntity found = null;
		for (ResourceEntity resource : object.resources) {
			if ("image".equals(resource.type) || resource.src == null
					|| (res != null && !res.equals(resource.id))) {
				continue;
			}
			if (found == null || (orientation != null && orientation.equals(resource.orientation))) {
				found = resource;
			}
		}
		return found == null && res != null ? getMediaResource(object, null, orientation) : found;
	}

	/** Tells the listener that src took the sound channel. */
	static void takeChannel(ChannelChangedListener listener, MixObject src) {
		if (listener != null) {
			listener.onChannelChanged(listener instanceof PageModule ? (PageModule) listener : null, src,
					SOUND_CHANNEL);
		}
	}

	@Override
	public void onEvent(String type, String res) {
		try {
			if ("play".equals(type)) {
				setVisibility(View.VISIBLE);
				play(res);
			} else if ("stop".equals(type)) {
				stop();
			} else if ("hide".equals(type)) {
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

	private void play(String res) {
		if (mPlayer != null && mPlayer.isPlaying()) {
			return;
		}
		if (mPlayer == null) {
			ResourceEntity resource = getMediaResource(object, res, null);
			if (resource == null) {
				return;
			}
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(Constant.ROOT_PATH + resource.src);
				player.prepare();
			} catch (Exception e) {
				player.release();
				Util.printExceptionInfo(object, e);
				return;
			}
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer = player;
		}
		mPausedByWindow = false;
		mPlayer.start();
		takeChannel(mChannelChangedListener, this);
	}

	@Override
	public void stop() {
		mPausedByWindow = false;
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	@Override
	public void onChannelChanged(PageModule srcPage, MixObject src, int channel) {
		if (src != this) {
			stop();
		}
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
		try {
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
	public void pause() {
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
			mPausedByWindow = true;
		}
	}

	@Override
	public void resume() {
		if (mPausedByWindow && mPlayer != null) {
			mPausedByWindow = false;
			mPlayer.start();
		}
	}

	@Override
	public void setBindTargetObject(BindTargetObject b) {
		super.setBindTargetObject(b);
		bindToTarget();
	}

	@Override
	public void clear() {
		stop();
		removeAllViews();
		stateViewHelper.clear();
	}
}
