/*
 * Plays one sound file of a page object with MediaPlayer, on top of MediaObject's event, focus and
 * channel handling. play creates and prepares a player on the first call and reuses it while it
 * exists. stop releases the player, so the next play starts from the beginning. pause and resume
 * use mPausedByWindow so that only a sound the window paused restarts. Completion calls stop,
 * which frees the player.
 */
package com.nordavex.mixobserver.object;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;

import com.nordavex.mixobserver.Constant;
import com.nordavex.mixobserver.entity.ObjectEntity;
import com.nordavex.mixobserver.entity.ResourceEntity;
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
public class AudioObject extends MediaObject {
	private MediaPlayer mPlayer;

	public AudioObject(Context context, ObjectEntity object) {
		super(context, object);
		// Only the image resources become views; the sound itself has none.
		addCover();
	}

	@Override
	protected void play(String res) {
		// A second play while the sound is playing is ignored, and its res is not looked at.
		if (mPlayer != null && mPlayer.isPlaying()) {
			return;
		}
		if (mPlayer == null) {
			// The orientation is null, so among the matching sounds the first one wins.
			ResourceEntity resource = getMediaResource(object, res, null);
			if (resource == null) {
				return;
			}
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(Constant.ROOT_PATH + resource.src);
				// prepare is synchronous, so the file is loaded on the calling thread.
				player.prepare();
			} catch (Exception e) {
				// On a missing file or bad data the player is released and nothing plays.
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
		// A player that exists but is not playing, such as one paused by the window, continues
		// from its position.
		mPlayer.start();
		// Taking the channel after starting makes the other media objects heard by the listener
		// stop.
		takeChannel();
	}

	@Override
	public void stop() {
		mPausedByWindow = false;
		if (mPlayer != null) {
			// Released rather than stopped, so a stopped sound cannot be resumed.
			mPlayer.release();
			mPlayer = null;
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
		// A sound paused by the window and then stopped stays stopped, because stop clears the
		// flag.
		if (mPausedByWindow && mPlayer != null) {
			mPausedByWindow = false;
			mPlayer.start();
		}
	}
}
