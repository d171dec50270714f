/*
 * Single callback for a sync change; its arguments match notifyObserver, with the sender passed
 * along.
 */
package com.nordavex.mixobserver.observer;

import java.util.HashMap;

/** Hears the state changes of sync objects (the page passes them on to the sender's group). */
public interface SyncObserver {
	void syncUpdate(SyncObservable sender, float percent, String stateId, boolean reverseDirection,
			HashMap<String, Object> additional);
}
