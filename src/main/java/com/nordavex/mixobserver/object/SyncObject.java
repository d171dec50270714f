package com.nordavex.mixobserver.object;

import java.util.HashMap;

/**
 * A page object that can follow another one (its sync target): the page groups objects linked by
 * their syncTargetId and hands each member the state changes of the others.
 */
public interface SyncObject {
	/** The id of the object this one follows; "" or null when none. */
	String getSyncTargetId();

	/**
	 * Another member of the group moved: percent is its position over all its states (0..1),
	 * stateId its new state, reverse whether it plays backwards, additional its extra values
	 * (e.g. "stateCount").
	 */
	void onSyncStateChanged(SyncObject sender, float percent, String stateId, boolean reverse,
			HashMap<String, Object> additional);
}
