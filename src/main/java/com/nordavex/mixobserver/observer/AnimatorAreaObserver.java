/*
 * Callback an animator calls once, at registration, when it has containerMask.
 */
package com.nordavex.mixobserver.observer;

/** A parent of an animator object: told whether the animator's area masks (clips) its children. */
public interface AnimatorAreaObserver {
	void animatorAreaUpdate(boolean containerMask);
}
