/*
 * Video page object built on MediaObject: a VideoView sized to the box sits among the cover views
 * and stays hidden until play. mPlaying records that a path has been set and playback begun, so
 * play sets the path only on the first start and otherwise just restarts. stop tears playback down
 * and shows the cover again. mPausedByWindow, inherited from MediaObject, marks a pause caused by
 * the window, so resume restarts only those.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.activity.MagazineContentPageActivity;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;

/**
 * A video of a page: its non-image resource (the one made for the page's orientation, when the
 * resources name one), a file of the book's folder, played in a VideoView filling the box, with the
 * reader's media controller. While it does not play, its image resources (its cover) show on black.
 * "play" starts it (the resource the event names, else the first), "stop" stops it, "hide" stops
 * and hides it; with autoPlay "yes" it starts when its page gains the focus, and it stops when the
 * page loses it. The window's pause and resume pause and resume it. It takes the sound channel as
 * an audio object does, and stops when another object takes it.
 */
@SuppressLint("ViewConstructor")
public class VideoObject extends MediaObject {
	private final VideoView mVideoView;
	/**
	 * Null until the page sets it; getMediaResource receives it as it is.
	 */
	private String mOrientation;
	/**
	 * True from the first successful play until stop; pause leaves it set.
	 */
	private boolean mPlaying;

	public VideoObject(Context context, ObjectEntity object) {
		super(context, object);
		setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(context);
		// Hidden at first so the cover shows.
		mVideoView.setVisibility(View.INVISIBLE);
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At its end the video stops as if the page stopped it, so the cover returns.
				stop();
			}
		});
		// Added before addCover, so the cover views draw on top of it; showCover hides them while
		// it plays.
		addView(mVideoView, new AbsoluteLayout.LayoutParams(get_W(), get_H(), 0, 0));
		addCover();
	}

	/** The page's orientation ("portrait" or "landscape"): picks the resource made for it. */
	public void setOrientation(String orientation) {
		mOrientation = orientation;
	}

	/** Hides the player's controls (the page is being swiped away). */
	public void hideCustomMediaController() {
		MediaController controller = MagazineContentPageActivity.mediaController;
		// The controller is a shared static, so it is hidden only while this object has a video
		// running.
		if (mPlaying && controller != null) {
			controller.hide();
		}
	}

	/** The cover (every view but the video) shows while the video does not play. */
	private void showCover(boolean show) {
		for (int i = 0; i < getChildCount(); i++) {
			// Compared by reference, so every other child, whatever its kind, counts as cover.
			if (getChildAt(i) != mVideoView) {
				getChildAt(i).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	@Override
	protected void play(String res) {
		// A running video returns at once; one started and then paused skips loading below and
		// only restarts from its position.
		if (mPlaying && mVideoView.isPlaying()) {
			return;
		}
		if (!mPlaying) {
			ResourceEntity resource = getMediaResource(object, res, mOrientation);
			// With no matching resource the cover stays and the channel is not taken.
			if (resource == null) {
				return;
			}
			mVideoView.setVisibility(View.VISIBLE);
			showCover(false);
			if (MagazineContentPageActivity.mediaController != null) {
				mVideoView.setMediaController(MagazineContentPageActivity.mediaController);
			}
			// ROOT_PATH and src are joined with nothing between them.
			mVideoView.setVideoPath(Constant.ROOT_PATH + resource.src);
			mPlaying = true;
		}
		mPausedByWindow = false;
		mVideoView.start();
		// Called on every start, including a restart after a pause.
		takeChannel();
	}

	@Override
	public void stop() {
		// Cleared even when nothing plays, so a later resume cannot restart a stopped video.
		mPausedByWindow = false;
		if (mPlaying) {
			hideCustomMediaController();
			mPlaying = false;
			mVideoView.stopPlayback();
			mVideoView.setVisibility(View.INVISIBLE);
			showCover(true);
		}
	}

	@Override
	public void pause() {
		// Only a running video is marked, so resume never starts one paused through the controller
		// or never started.
		if (mPlaying && mVideoView.isPlaying()) {
			mVideoView.pause();
			mPausedByWindow = true;
		}
	}

	@Override
	public void resume() {
		if (mPausedByWindow) {
			mPausedByWindow = false;
			mVideoView.start();
		}
	}
}
