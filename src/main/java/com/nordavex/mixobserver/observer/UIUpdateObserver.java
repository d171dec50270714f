/*
 * Redraw callback, which NewAnimatorObject calls after every animation step.
 */
package com.nordavex.mixobserver.observer;

/** Asked to redraw when an object it holds changed what it draws (the page invalidates). */
public interface UIUpdateObserver {
	void uiUpdateUpdate();
}
