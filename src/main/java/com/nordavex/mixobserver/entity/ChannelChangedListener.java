/*
 * Callback that a page object uses to announce it took a sound channel, so the listeners can stop
 * their own sound.
 */
package com.nordavex.mixobserver.entity;

import com.nordavex.mixobserver.object.MixObject;
import com.nordavex.mixobserver.ui.PageModule;

/** Hears that a sound-making object of a page (src on srcPage) took the given channel. */
public interface ChannelChangedListener {
	void onChannelChanged(PageModule srcPage, MixObject src, int channel);
}
