/*
 * Registration side; NewAnimatorObject reports containerMask right as an observer is added.
 */
package com.nordavex.mixobserver.observer;

/** An animator object that tells its observers (its bound parent) about its area. */
public interface AnimatorAreaSubject {
	void addAnimatorAreaObserver(AnimatorAreaObserver observer);
}
