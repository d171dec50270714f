package com.nordavex.mixobserver.object;

/**
 * What a page object is bound through (the page): a child object bound to a state of a parent
 * object is shown under the parent only while the parent shows that state.
 */
public interface BindTargetObject {
	/** Records that child_id belongs under parent_id while the parent shows resource_id. */
	void bind(String child_id, String parent_id, String resource_id);

	/** The object id starts showing its state resource_id (firstLoad: the state it opens with). */
	void onStateChangedStart(boolean firstLoad, String id, String resource_id);

	/** The object id has finished changing to its state resource_id. */
	void onStateChangedEnd(String id, String resource_id);
}
