/*
 * Contract for a sync object holding its own observers: the page registers, and each state change
 * goes through notifyObserver to every observer's syncUpdate with the same values.
 */
package com.nordavex.mixobserver.observer;

import com.nordavex.mixobserver.object.SyncObject;

import java.util.HashMap;

/** A sync object that reports its own state changes to its observers (the page). */
public interface SyncObservable extends SyncObject {
	String getSlideId();

	String getCurrentStateId();

	void addObserver(SyncObserver obs);

	void removeObserver(SyncObserver obs);

	void notifyObserver(SyncObservable sender, float percent, String stateId, boolean reverse,
			HashMap<String, Object> additional);
}
