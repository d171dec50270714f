/*
 * Single-method callback that page objects call when tapped, passing their entity and whether it
 * was a click.
 */
package com.nordavex.mixobserver.entity;

/**
 * Hears the clicks of page objects (the page carries out their actions). isClicked is true for a
 * click and false when a click is taken back (an active toggle button tapped again).
 */
public interface ObjectEventListener {
	void onObjectClick(ObjectEntity objectEntity, boolean isClicked);
}
